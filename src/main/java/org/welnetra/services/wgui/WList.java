/*
 * Adds a row count and a multiple-selection flag to a combo box, each held as a default plus
 * optional per-session overrides. A null session id writes the default and signals the channel
 * only when the value changes. Any other id writes into a table that is created on first use.
 * setMask records whether a default was set explicitly; the check methods report it and
 * WOption.setSelected reads it. Value setters store the value through the parent and then select
 * the matching options.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.welnetra.services.wgui.util.WGUIUtilities;
import org.welnetra.services.wgui.validator.ValidationException;

public class WList extends WComboBox {

	/** Channel bit mask indicating that the Size attribute has been changed */
	public static final long SIZE_BIT_MASK = (long)0x01 << 25;

	/** Channel bit mask indicating that the Multiple attribute has been changed */
	public static final long MULTIPLE_BIT_MASK = (long)0x01 << 26;

	/** The default CSS class name used to render the component */
	public static final String DEFAULT_CSSCLASS = "WList";

	/**
	 * Bit in the inherited setMask, not a channel mask, marking that a default size was set
	 * through a one-argument setSize.
	 */
	protected static final int SET_SIZE_BIT_MASK  = 0x040;

	/**
	 * Same as above for the multiple flag, set by either one-argument setMultipleSelection.
	 */
	protected static final int SET_MULTIPLE_BIT_MASK = 0x080;

	protected int               size;

	/**
	 * Null until the first session write, then created with sessionsSize capacity and a load
	 * factor of 1.0.
	 */
	protected HashObjIntS       sizeTable;

	protected boolean           multiple;

	protected Hashtable         multipleTable;

	public WList(int componentId) {
		super(componentId);
	}

	public WList(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	protected String getDefaultCssClass() {
		return WList.DEFAULT_CSSCLASS;
	}

	public int getSize() {
		return size;
	}

	public boolean checkSize() {
		return (setMask & WList.SET_SIZE_BIT_MASK) > 0;
	}

	public int getSize(String sessionId) {
		return getProperty(sessionId, sizeTable, size);
	}

	public boolean checkSize(String sessionId) {
		return checkProperty(sessionId, sizeTable);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text before any state
	 * changes; "-1" stores -1 and clears the set bit, while "5" stores 5 and sets it.
	 */
	public void setSize(String size) {
		int sizeInt = Integer.parseInt(size);
		setSize(sizeInt, null);
		setMask = sizeInt != -1 ? (setMask | WList.SET_SIZE_BIT_MASK) : (setMask & ~WList.SET_SIZE_BIT_MASK);
	}

	public void setSize(int size) {
		setSize(size, null);
		setMask = size != -1 ? (setMask | WList.SET_SIZE_BIT_MASK) : (setMask & ~WList.SET_SIZE_BIT_MASK);
	}

	public void setSize(String size, String sessionId) {
		int sizeInt = Integer.parseInt(size);
		setSize(sizeInt, sessionId);
	}

	/**
	 * Session writes signal on every call, even when the stored value is unchanged; only the
	 * default is compared first.
	 */
	public void setSize(int sizeInt, String sessionId) {
		if(sessionId == null) {
			if(sizeInt != this.size) {
				this.size = sizeInt;
				assertChannel(WList.SIZE_BIT_MASK, null);
			}
		} else {
			if(sizeTable == null) {
				sizeTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
				sizeTable.put(sessionId, sizeInt);
				assertChannel(WList.SIZE_BIT_MASK, sessionId);
			} else {
				sizeTable.put(sessionId, sizeInt);
				assertChannel(WList.SIZE_BIT_MASK, sessionId);
			}
		}
	}

	public void removeSize(String sessionId) {
		if(sizeTable != null && sessionId != null) {
			try {
				// A missing session may come back as -1 or as NoSuchElementException; both mean
				// nothing was removed, so no signal is sent.
				int ret = sizeTable.remove(sessionId);
				if(ret != -1) {
					assertChannel(WList.SIZE_BIT_MASK, sessionId);
				}
			} catch (NoSuchElementException e) {}
		}
	}

	public void removeSizeSessionValues() {
		if(sizeTable != null) {
			sizeTable.removeAll();
			assertChannel(WList.SIZE_BIT_MASK, null);
		}
	}

	public boolean hasMultipleSelection() {
		return multiple;
	}

	public boolean checkMultipleSelection() {
		return (setMask & WList.SET_MULTIPLE_BIT_MASK) > 0;
	}

	public boolean hasMultipleSelection(String sessionId) {
		return getProperty(sessionId, multipleTable, multiple);
	}

	public boolean checkMultipleSelection(String sessionId) {
		return checkProperty(sessionId, multipleTable);
	}

	/**
	 * Unlike size, the set bit is set for any value, false included.
	 */
	public void setMultipleSelection(String multiple) {
		setMultipleSelection(multiple, null);
		setMask |= WList.SET_MULTIPLE_BIT_MASK;
	}

	public void setMultipleSelection(boolean multiple) {
		setMultipleSelection(multiple, null);
		setMask |= WList.SET_MULTIPLE_BIT_MASK;
	}

	public void setMultipleSelection(String multiple, String sessionId) {
		// Only a case-insensitive "true" gives true; "yes" or null give false.
		setMultipleSelection(Boolean.TRUE.toString().equalsIgnoreCase(multiple), sessionId);
	}

	public void setMultipleSelection(boolean multiple, String sessionId) {
		if(sessionId == null) {
			if(this.multiple != multiple) {
				this.multiple = multiple;
				assertChannel(WList.MULTIPLE_BIT_MASK, null);
			}
		} else {
			if(multipleTable == null) {
				multipleTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				multipleTable.put(sessionId, new Boolean(multiple));
				assertChannel(WList.MULTIPLE_BIT_MASK, sessionId);
			} else {
				Boolean b = new Boolean(multiple);
				// A missing entry makes get return null, which b never equals, so the first write
				// for a session always stores and signals.
				if(!b.equals(multipleTable.get(sessionId))) {
					multipleTable.put(sessionId, b);
					assertChannel(WList.MULTIPLE_BIT_MASK, sessionId);
				}
			}
		}
	}

	public void removeMultipleSelection(String sessionId) {
		if(multipleTable != null && sessionId != null) {
			Object ret = multipleTable.remove(sessionId);
			if(ret != null) {
				assertChannel(WList.MULTIPLE_BIT_MASK, sessionId);
			}
		}
	}

	public void removeMultipleSelectionSessionValues() {
		if(multipleTable != null) {
			multipleTable.clear();
			assertChannel(WList.MULTIPLE_BIT_MASK, null);
		}
	}

	/**
	 * A null value is still stored but selects no option.
	 */
	public void setValue(String value, String sessionId) throws ValidationException {
		super.setValue0(value, sessionId);
		if(value != null) {
			selectOption(value, sessionId);
		}
	}

	public void setValue(Object value, String sessionId) throws ValidationException {
		super.setValue0(value, sessionId);
		// An Object[] selects each element by its toString, so {"a", "b"} selects both; values of
		// other non-String types are stored but select nothing.
		if(value != null && !"".equals(value)) {
			if(value instanceof Object[]) {
				Object[] vals = (Object[])value;
				for(int i = 0; i < vals.length; i++) {
					selectOption(vals[i].toString(), sessionId);
				}
			} else if(value instanceof String) {
				selectOption(value.toString(), sessionId);
			}
		}
	}

	public void releaseSession(String sessionId) {
		// Parent session state is released before this list's own overrides.
		super.releaseSession(sessionId);
		removeSize(sessionId);
		removeMultipleSelection(sessionId);
	}

	public void release() {
		super.release();
		multiple = false;
		// Resets size to the -1 "unset" marker.
		size = -1;
		// Tables are emptied in place without a channel signal, unlike the remove...SessionValues
		// methods.
		if(sizeTable != null) {
			sizeTable.removeAll();
		}
		if(multipleTable != null) {
			multipleTable.clear();
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("  {multiple: ").append(multiple).append("}<br>\n");
		WGUIUtilities.appendHashtable(multipleTable, sb);
		sb.append("  {size: ").append(size).append("}<br>\n");
		WGUIUtilities.appendHashtable(sizeTable, sb);
		return sb.toString();
	}
}
