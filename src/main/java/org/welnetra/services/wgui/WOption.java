/*
 * Models one option inside a select-style component, with a label, a reference and a target. Each
 * is held as a default plus optional per-session values in Hashtables keyed by session id. Default
 * setters compare through assertDefaultNotEquals, and session setters create their table lazily;
 * both signal the channel on a first write or a change. Selecting an option finds the enclosing
 * WComboBox by walking up the parents, then lets it update its options unless it is a multi-select
 * WList. Page aliases and channel writer ids come from the parent when there is one.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.util.WGUIUtilities;

public class WOption extends WSelect {

	/** Channel bit mask indicating that the Label attribute has been changed */
	public static final long LABEL_BIT_MASK = (long)0x01 << 25;

	/** Channel bit mask indicating that the Reference attribute has been changed */
	public static final long REFERENCE_BIT_MASK = (long)0x01 << 26;

	/** Channel bit mask indicating that the Target attribute has been changed */
	public static final long TARGET_BIT_MASK = (long)0x01 << 27;

	/** The default CSS class name used to render the component */
	public static final String DEFAULT_CSSCLASS = "WOption";

	protected String                     label;

	protected Hashtable                  labelTable;

	protected Hashtable                  referenceTable;

	protected String                     reference;

	protected Hashtable                  targetTable;

	protected String                     target;

	protected String                     comparatorSessionId;

	protected Locale                     comparatorLocale;

	/**
	 * Stays -1 until setPosition assigns an index.
	 */
	protected int                        position                  = -1;

	/**
	 * Holds the very table passed to setPosition, shared with its caller rather than copied.
	 */
	protected HashObjIntS                positionTable;

	public WOption(int componentId) {
		super(componentId);
	}

	public WOption(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	protected String getDefaultCssClass() {
		return WOption.DEFAULT_CSSCLASS;
	}

	public WInput getParentInput() {
		// Casts the raw parent, so a parent that is not a WInput throws ClassCastException; a null
		// parent yields null.
		return (WInput)parent;
	}

	public void setText(String text, String sessionId) {
		super.setText(text, sessionId);
	}

	public void setCompareOptions(String comparatorSessionId, Locale comparatorLocale) {
		this.comparatorSessionId = comparatorSessionId;
		this.comparatorLocale = comparatorLocale;
	}

	public String getLabel() {
		return label;
	}

	public String getLabel(String sessionId) {
		Object labelObj = getProperty(sessionId, labelTable);
		if(labelObj != null) {
			return labelObj.toString();
		}
		return null;
	}

	/**
	 * A null label short-circuits to null, and a null locale array returns the raw label without
	 * localizing.
	 */
	public String getLabel(Locale[] locales) {
		if(label == null) {
			return null;
		}
		if(locales == null) {
			return label;
		}
		return localizeProperty(label, locales);
	}

	/**
	 * Reads the session value through getProperty; a null result stays null whatever the locales.
	 */
	public String getLabel(String sessionId, Locale[] locales) {
		Object labelObj = getProperty(sessionId, labelTable);
		if(labelObj == null) {
			return null;
		}
		if(locales == null) {
			return labelObj.toString();
		}
		return localizeProperty(labelObj.toString(), locales, sessionId);
	}

	public void setLabel(String label) {
		setLabel(label, null);
	}

	/**
	 * Session values must be non-null: Hashtable rejects null values on put, and the change check
	 * calls label.equals. The first session write always signals; later ones signal only when the
	 * text differs.
	 */
	public void setLabel(String label, String sessionId) {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.label, label)) {
				this.label = label;
				assertChannel(WOption.LABEL_BIT_MASK, null);
			}
		} else {
			if(labelTable == null) {
				labelTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				labelTable.put(sessionId, label);
				assertChannel(WOption.LABEL_BIT_MASK, sessionId);
			} else {
				Object old = labelTable.get(sessionId);
				if(!label.equals(old)) {
					labelTable.put(sessionId, label);
					assertChannel(WOption.LABEL_BIT_MASK, sessionId);
				}
			}
		}
	}

	public void removeLabel(String sessionId) {
		if(labelTable != null && sessionId != null) {
			Object ret = labelTable.remove(sessionId);
			if(ret != null) {
				assertChannel(WOption.LABEL_BIT_MASK, sessionId);
			}
		}
	}

	public void removeLabelSessionValues() {
		if(labelTable != null) {
			labelTable.clear();
			assertChannel(WOption.LABEL_BIT_MASK, null);
		}
	}

	public int getPosition() {
		return position;
	}

	public int getPosition(String sessioId) {
		return getProperty(sessioId, positionTable, position);
	}

	public boolean checkPosition(String sessionId) {
		return checkProperty(sessionId, positionTable);
	}

	/**
	 * Package-private; sets the index and its per-session table together.
	 */
	void setPosition(HashObjIntS positions, int position) {
		this.positionTable = positions;
		this.position = position;
	}

	/**
	 * Only selecting triggers the combo update, and it runs before the parent's setSelected.
	 * needUpdate is false only for a WList whose multiple flag is on. That flag is read from the
	 * session value when checkMultipleSelection(sessionId) reports one, and from the default
	 * otherwise. For example, a WList with multiple set to true skips updateOptions, while a plain
	 * WComboBox always gets updateOptions(this, sessionId).
	 */
	public void setSelected(boolean selected, String sessionId) {
		WComboBox combo = getSelect();
		if(selected && combo != null) {
			boolean needUpdate = true;
			if(combo instanceof WList) {
				WList list = (WList)combo;
				needUpdate = !(list.checkMultipleSelection(sessionId)
						? list.hasMultipleSelection(sessionId) : list.hasMultipleSelection());
			}
			if(needUpdate) {
				combo.updateOptions(this, sessionId);
			}
		}
		super.setSelected(selected, sessionId);
	}

	/**
	 * Calls getParentInput reflectively on each ancestor. With no parent the loop meets null,
	 * getClass throws, the catch breaks out, and null is returned. If the loop stops on an object
	 * that is not a combo box, the final cast throws ClassCastException.
	 */
	public WComboBox getSelect() {
		Object parentInput = getParentInput();
		// walk up the parent chain reflectively until a combo box is found
		while(!(parentInput instanceof WComboBox)) {
			try {
				// Passing null as both argument arrays looks up and invokes the no-argument
				// getParentInput.
				parentInput = parentInput.getClass().getMethod("getParentInput", null).invoke(parentInput, null);
			} catch(Exception ex) {
				break;
			}
		}
		return (WComboBox)parentInput;
	}

	public String getReference() {
		return reference;
	}

	public String getReference(String sessionId) {
		return (String)getProperty(sessionId, referenceTable);
	}

	public void setReference(String reference) {
		setReference(reference, null);
	}

	/**
	 * Same rules as setLabel: session references must be non-null, and only a first write or a
	 * real change signals.
	 */
	public void setReference(String reference, String sessionId) {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.reference, reference)) {
				this.reference = reference;
				assertChannel(WOption.REFERENCE_BIT_MASK, null);
			}
		} else {
			if(referenceTable == null) {
				referenceTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				referenceTable.put(sessionId, reference);
				assertChannel(WOption.REFERENCE_BIT_MASK, sessionId);
			} else {
				Object old = referenceTable.get(sessionId);
				if(!reference.equals(old)) {
					referenceTable.put(sessionId, reference);
					assertChannel(WOption.REFERENCE_BIT_MASK, sessionId);
				}
			}
		}
	}

	/**
	 * Signals only if the session held a reference, so a second removal sends nothing.
	 */
	public void removeReference(String sessionId) {
		if(referenceTable != null && sessionId != null) {
			Object ret = referenceTable.remove(sessionId);
			if(ret != null) {
				assertChannel(WOption.REFERENCE_BIT_MASK, sessionId);
			}
		}
	}

	public void removeReferenceSessionValues() {
		if(referenceTable != null) {
			referenceTable.clear();
			assertChannel(WOption.REFERENCE_BIT_MASK, null);
		}
	}

	public String getTarget() {
		return target;
	}

	public String getTarget(String sessionId) {
		return (String)getProperty(sessionId, targetTable);
	}

	public void setTarget(String target) {
		setTarget(target, null);
	}

	/**
	 * Follows setReference, with TARGET_BIT_MASK as the channel bit.
	 */
	public void setTarget(String target, String sessionId) {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.target, target)) {
				this.target = target;
				assertChannel(WOption.TARGET_BIT_MASK, null);
			}
		} else {
			if(targetTable == null) {
				targetTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				targetTable.put(sessionId, target);
				assertChannel(WOption.TARGET_BIT_MASK, sessionId);
			} else {
				Object old = targetTable.get(sessionId);
				if(!target.equals(old)) {
					targetTable.put(sessionId, target);
					assertChannel(WOption.TARGET_BIT_MASK, sessionId);
				}
			}
		}
	}

	public void removeTarget(String sessionId) {
		if(targetTable != null && sessionId != null) {
			Object ret = targetTable.remove(sessionId);
			if(ret != null) {
				assertChannel(WOption.TARGET_BIT_MASK, sessionId);
			}
		}
	}

	public void removeTargetSessionValues() {
		if(targetTable != null) {
			targetTable.clear();
			assertChannel(WOption.TARGET_BIT_MASK, null);
		}
	}

	/**
	 * When channel support is on, the label bit is added to changeMask directly, without
	 * assertChannel, on top of whatever the parent marks.
	 */
	public void changeResourceAttributes() {
		super.changeResourceAttributes();
		if(channelSupport) {
			changeMask |= WOption.LABEL_BIT_MASK;
		}
	}

	public void releaseSession(String sessionId) {
		// Parent state goes first; the position table is left as is.
		super.releaseSession(sessionId);
		removeLabel(sessionId);
		removeReference(sessionId);
		removeTarget(sessionId);
	}

	public void release() {
		// Defaults are nulled and tables emptied without a channel signal.
		super.release();
		target = null;
		reference = null;
		label = null;
		if(labelTable != null) {
			labelTable.clear();
		}
		if(referenceTable != null) {
			referenceTable.clear();
		}
		if(targetTable != null) {
			targetTable.clear();
		}
	}

	public String toString() {
		// Debug dump in the parent's format: each default is followed by its session table.
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("  {label: ").append(label).append("}<br>\n");
		WGUIUtilities.appendHashtable(labelTable, sb);
		sb.append("  {reference: ").append(reference).append("}<br>\n");
		WGUIUtilities.appendHashtable(referenceTable, sb);
		sb.append("  {target: ").append(target).append("}<br>\n");
		WGUIUtilities.appendHashtable(targetTable, sb);
		return sb.toString();
	}

	/**
	 * With a parent, the option reports its container's page aliases instead of its own; without
	 * one the inherited lookup applies.
	 */
	public Enumeration getAllPageAliases() {
		if(parent != null) {
			return parent.getAllPageAliases();
		}
		return super.getAllPageAliases();
	}

	/**
	 * Channel writer ids come from the parent in the same way.
	 */
	public int getChannelWriterId(String pageAlias) {
		if(parent != null) {
			return parent.getChannelWriterId(pageAlias);
		}
		return super.getChannelWriterId(pageAlias);
	}
}
