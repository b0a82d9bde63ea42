package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Adds a selected state and a text to a resource; each has a default plus per-session overrides
 * and its own change bit.
 */
public abstract class WSelect extends WInput {
	// mask bits
	static public final long SELECTED_BIT_MASK = 0x800000L;
	static public final long TEXT_BIT_MASK = 0x1000000L;
	// set mask bits
	static final protected int SET_SELECTED_BIT_MASK = 0x40;
	//
	protected boolean selected;
	protected Hashtable selectedTable;
	protected String text;
	protected Hashtable textTable;
	protected boolean hasSelected;

	public WSelect(int type) {
		super(type);
	}

	public WSelect(int type, String id) {
		super(type, id);
	}

	/** Returns the default selected state. */
	public boolean isSelected() {
		return selected;
	}

	/** Returns true if the default selected state has been set. */
	public boolean checkSelected() {
		// hasSelected lets the first default assignment notify even when the value equals the
		// field's initial false.
		return hasSelected;
	}

	/** Returns the selected state for the given session, or the default one if none. */
	public boolean isSelected(String sessionId) {
		return getProperty(sessionId, selectedTable, selected);
	}

	/** Returns true if a selected state is set for the given session. */
	public boolean checkSelected(String sessionId) {
		return checkProperty(sessionId, selectedTable);
	}

	/** Sets the default selected state from its string form. */
	public void setSelected(String selected) {
		setSelected(selected, null);
		// The set-mask bit is raised only by these public default setters; _setSelected and the
		// session-id overload leave it alone.
		setMask |= SET_SELECTED_BIT_MASK;
	}

	/** Sets the default selected state. */
	public void setSelected(boolean selected) {
		setSelected(selected, null);
		setMask |= SET_SELECTED_BIT_MASK;
	}

	/** Sets the default selected state without notifying the channel. */
	public void _setSelected(boolean selected) {
		// Changes the state without touching the change mask, so nothing is sent to the channel.
		this.selected = selected;
		hasSelected = true;
	}

	/** Sets the selected state for the given session from its string form. */
	public void setSelected(String selected, String sessionId) {
		// Any string other than "true", in any case, and also null, means false.
		setSelected(Boolean.TRUE.toString().equalsIgnoreCase(selected)? true : false, sessionId);
	}

	/** Sets the selected state for the given session. */
	public void setSelected(boolean selected, String sessionId) {
		if (sessionId == null) {
			if (!hasSelected || this.selected != selected) {
				this.selected = selected;
				assertChannel(SELECTED_BIT_MASK, null);
			}
			hasSelected = true;
		}
		else if (selectedTable == null) {
			selectedTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			selectedTable.put(sessionId, new Boolean(selected));
			// A new table notifies only when the session value differs from the default; later
			// changes in an existing table compare against the stored session value instead.
			if (this.selected != selected)
				assertChannel(SELECTED_BIT_MASK, sessionId);
		}
		else {
			Boolean selectedBool = new Boolean(selected);
			Boolean existingValue = (Boolean) selectedTable.get(sessionId);
			// A missing entry (null) never equals the new Boolean, so the first value for a
			// session in an existing table always notifies.
			if (!selectedBool.equals(existingValue) ) {
				selectedTable.put(sessionId, selectedBool);
				assertChannel(SELECTED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeSelected(String sessionId) 
	{	
		if (selectedTable != null && sessionId != null && selectedTable.remove(sessionId) != null)
			assertChannel(SELECTED_BIT_MASK, sessionId);
	}

	public void removeSelectedSessionValues() {
		if (selectedTable != null) {
			selectedTable.clear();
			assertChannel(SELECTED_BIT_MASK, null);
		}
	}

	/** Returns the default text for this resource. */
	public String getText() {
		return text;
	}

	/** Returns the text for this resource for the given sessionId. */
	public String getText(String sessionId) {
		Object textObj = getProperty(sessionId, textTable);
		return (textObj != null)? textObj.toString() : null;
	}

	/** Returns the localized default text for this resource for the given locales.
	 * @param locales the locales to localize for
	 * @return the localized default text for this resource for the given locales. 
	 */
	public String getText(Locale[] locales) {
		// Null text stays null instead of being localized.
		return (text == null)? null : ((locales == null)? text : localizeProperty(text, locales));
	}

	/** Returns the localized text for this resource for the given sessionId and locales. 
	 * @param locales the locales to localize for
	 * @return the localized text for this resource for the given sessionId and locales.
	 */
	public String getText(String sessionId, Locale[] locales) {
		Object textObj = getProperty(sessionId, textTable);
		return (textObj == null) ? null : ((locales == null)? textObj.toString() : localizeProperty(textObj.toString(), locales, sessionId));
	}

	/** Sets the default text.  */
	public void setText(String text) {
		setText(text, null);
	}

	/** Sets the default text without notifying the channel.  */
	public void _setText(String text) {
		this.text = text;
	}

	/** Sets the text for the given sessionId.  */
	public void setText(String text, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.text, text)) {
				this.text = text;
				assertChannel(TEXT_BIT_MASK, null);
			}
		}
		else if (textTable == null) {
			textTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			textTable.put(sessionId, text);
			assertChannel(TEXT_BIT_MASK, sessionId);
		}
		else {
			// A null text throws NullPointerException, here and in the put above, as a Hashtable
			// holds no null; removeText clears the session text.
			if (!text.equals(textTable.get(sessionId))) {
				textTable.put(sessionId, text);
				assertChannel(TEXT_BIT_MASK, sessionId);
			}
		}
	}

	public void removeText(String sessionId) 
	{	
		if (textTable != null && sessionId != null && textTable.remove(sessionId) != null)
			assertChannel(TEXT_BIT_MASK, sessionId);
	}

	public void removeTextSessionValues() {
		if (textTable != null) {
			textTable.clear();
			assertChannel(TEXT_BIT_MASK, null);
		}
	}

	public void changeResourceAttributes() {
		super.changeResourceAttributes();
		if (channelSupport)
			changeMask |= TEXT_BIT_MASK;
	}

	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);
		// The superclass removes its own per-session values first.
		removeSelected(sessionId);
		removeText(sessionId);
	}	
	
	public void release() {
		super.release();
		selected = false;
		hasSelected = false;
		text = null;
		if (selectedTable != null) {
			selectedTable.clear();
			// Unlike the base class, these tables are dropped after clearing and are created again
			// on the next per-session set.
			selectedTable = null;
		}
		if (textTable != null) {
			textTable.clear();
			textTable = null;
		}
	}
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("  {selected: ").append(selected).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedTable, sb);					

		sb.append("  {text: ").append(text).append("}<br>\n");
		WGUIUtilities.appendHashtable(textTable, sb);
				
		return sb.toString();
	}
}
