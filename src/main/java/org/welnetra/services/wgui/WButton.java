package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Represents gui button. It can have type: simple button, submit, reset.
 * Computation performed by pressing this button is controlled by the value set
 * to this component. For submit and reset type buttons, name can be also set.
 */
public class WButton extends WCommand {

	/**
	 * All names mask
	 */
	public static final long NAME_BIT_MASK = 0x0000000200000000L;

	/**
	 * All values mask
	 */
	public static final long VALUE_BIT_MASK = 0x0000000400000000L;

	/**
	 * Identifies simple button type
	 */
	public final static byte BUTTON_TYPE = 1;

	/**
	 * Identifies SUBMIT user event
	 */
	public final static byte SUBMIT_TYPE = 2;

	/**
	 * Identifies RESET user event
	 */
	public final static byte RESET_TYPE = 3;

	/**
	 * Css class name used as a default css class for this component
	 */
	public static final String DEFAULT_CSSCLASS = "WButton";

	/**
	 * Set change mask
	 */
	protected final static int SET_TYPE_BIT_MASK = 0x00000200;

	/**
	 * User event type set for this button
	 */
	protected int type;

	/**
	 * Name to be selected for this button
	 */
	protected String name;

	/**
	 * Per session values for this button
	 */
	protected Hashtable valueTable;

	/**
	 * Value in "all users" context for this component
	 */
	protected Object value;

	/**
	 * Constructs button with simple user event type.
	 * 
	 * @param componentId user component identificator
	 */
	public WButton(int componentId) {
		this(componentId, BUTTON_TYPE);
	}

	/**
	 * Constructs button with simple user event type.
	 * 
	 * @param componentId user component identificator
	 */
	public WButton(int componentId, String instanceId) {
		this(componentId, instanceId, BUTTON_TYPE);
	}

	/**
	 * Constructs button
	 * 
	 * @param componentId user component identificator
	 * @param type user event type
	 */
	public WButton(int componentId, int type) {
		super(componentId);
		this.type = type;
	}

	/**
	 * Constructs button
	 * @param componentId user component identificator
	 * @param type user event type
	 */
	public WButton(int componentId, String instanceId, int type) {
		super(componentId, instanceId);
		this.type = type;
	}

	/**
	 * Returns default css class of this component if such not set.
	 * 
	 * @return default css class
	 */
	protected String getDefaultCssClass() {
		return "WButton";
	}

	/**
	 * Returns user event type set for this button
	 * 
	 * @return user event type set for this button
	 */
	public int getType() {
		return type;
	}

	/**
	 * Checks if button type has been explicitly set.
	 * 
	 * @return true if button type has been set
	 */
	public boolean checkType() {
		// Any bit set in setMask yields a positive int only because SET_TYPE_BIT_MASK lies below
		// the sign bit; a mask at bit 31 would make this test false.
		return (this.setMask & SET_TYPE_BIT_MASK) > 0;
	}

	/**
	 * Sets user event type for this button
	 * 
	 * @param type user event type
	 */
	public void setType(int type) {
		if (type != this.type) {
			this.type = type;
		}
		// The type is marked as explicitly set even when the new type equals the current one, so
		// checkType() turns true after any call to setType.
		this.setMask |= SET_TYPE_BIT_MASK;
	}

	/**
	 * Returns name set for this button
	 * 
	 * @return name set for this button
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets name for this button
	 * 
	 * @param name name to be set for this button
	 */
	public void setName(String name) {
		// A null name throws NullPointerException here. NAME_BIT_MASK is raised only on a real
		// change, so setting the same name twice reports nothing.
		if (!name.equals(this.name)) {
			this.name = name;
			this.changeMask |= NAME_BIT_MASK;
		}
	}

	/**
	 * Sets name for this button.
	 * 
	 * @param name name to be set for this button
	 */
	public void _setName(String name) {
		// Assigns without touching changeMask, so no name change is reported.
		this.name = name;
	}

	/**
	 * Returns value set for this button for all users
	 * 
	 * @return value set for this button for all users.
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * Returns value set for this button for specified user
	 * 
	 * @param sessionId session identifier
	 * @return value set for this button for specified session
	 */
	public Object getValue(String sessionId) {
		return getProperty(sessionId, valueTable);
	}

	/**
	 * Returns localized value set for this button for all users
	 * 
	 * @param locales preference sorted locales
	 * @return localized value set for this button for all users
	 */
	public Object getValue(Locale[] locales) {
		if (this.value == null) {
			return null;
		}

		if (locales == null) {
			return this.value;
		}
		// The value is localized through its string form, so a non-string value is passed to
		// localizeProperty as its toString() result.
		return this.localizeProperty(this.value.toString(), locales);
	}

	/**
	 * Returns localized value set for this button and specified user
	 * 
	 * @param sessionId session identifier
	 * @param locales preference sorted locales
	 * @return localized value set for this button for specified user
	 */
	public String getValue(String sessionId, Locale[] locales) {
		Object valueObj = getProperty(sessionId, valueTable);
		if (valueObj == null) {
			return null;
		}

		if (locales == null) {
			return valueObj.toString();
		}
		// Unlike the all-users overload, this one always returns a String, so an unlocalized value
		// is converted with toString().
		return this.localizeProperty(valueObj.toString(), locales, sessionId);
	}

	/**
	 * Sets value for all users
	 * 
	 * @param value value to be set for all users
	 */
	public void setValue(Object value) {
		setValue(value, null);
	}

	/**
	 * Sets value for all users
	 * 
	 * @param value value to be set for all users
	 */
	public void setValue(String value) {
		setValue(value, null);
	}

	/**
	 * Sets value for specified user
	 * 
	 * @param value to be set for specified user
	 * @param sessionId session identifier
	 */
	public void setValue(String value, String sessionId) {
		setValue0(value, sessionId);
	}

	/**
	 * Sets value for specified user
	 * 
	 * @param value to be set for specified user
	 * @param sessionId session identifier
	 */
	public void setValue(Object value, String sessionId) {
		setValue0(value, sessionId);
	}
	
	protected void setValue0(Object value, String sessionId) {
		// A null sessionId stands for the all-users value; a change there is announced on the
		// channel with no session.
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.value, value)) {
				this.value = value;
				assertChannel(VALUE_BIT_MASK, null);
			}
		} else if (value != null) {
			if (valueTable == null) {
				// The per-session table is built lazily with load factor 1.0, so it grows only
				// once it holds more entries than sessionsSize.
				valueTable = new Hashtable(WComponentsActivator.sessionsSize,
						1.0f);
				valueTable.put(sessionId, value);

				assertChannel(VALUE_BIT_MASK, sessionId);
			} else {
				// A change is raised only when the stored value differs by equals(), so repeating
				// the same value per session is silent.
				if (!value.equals(valueTable.get(sessionId))) {
					valueTable.put(sessionId, value);

					assertChannel(VALUE_BIT_MASK, sessionId);
				}
			}
		}
	}

	/**
	 * Removes value for specified session
	 * 
	 * @param sessionId session identifier
	 */
	public void removeValue(String sessionId) {
		// A call before any per-session value was set, or with a null session, does nothing and
		// raises no change.
		if (this.valueTable == null || sessionId == null) {
			return;
		}

		Object prop = this.valueTable.remove(sessionId);
		// The change channel is notified only when the session really had a value.
		if (prop != null) {
			assertChannel(VALUE_BIT_MASK, sessionId);
		}
	}

	/**
	 * Removes value session values
	 */
	public void removeValueSessionValues() {
		if (this.valueTable != null) {
			this.valueTable.clear();
			// The change is raised for all users even when the table was already empty.
			assertChannel(VALUE_BIT_MASK, null);
		}
	}

	/**
	 * Releases all session dependent data
	 */
	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);
		// Session values are dropped after the superclass has released its own session data.
		removeValue(sessionId);
	}

	/**
	 * Changes masks depending on attributes values.
	 */
	public void changeResourceAttributes() {
		super.changeResourceAttributes();

		if (channelSupport) {
			// With channel support on, the value is always marked as changed here, whether or not
			// it differs.
			changeMask |= VALUE_BIT_MASK;
		}
	}

	/**
	 * Releases internally maintained session independent data and sets internal
	 * references to null.
	 */
	public void release() {
		super.release();
		this.name = null;
		this.value = null;
		if (this.valueTable != null) {
			// The table is emptied but kept, so later per-session values reuse it.
			this.valueTable.clear();
		}
	}

	/**
	 * Returns string contained button's properties
	 * 
	 * @return string contained button's properties
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());

		sb.append("  {type: ").append(this.type).append("}<br>\n");
		sb.append("  {name: ").append(this.name).append("}<br>\n");
		sb.append("  {value: ").append(this.value).append("}<br>\n");
		WGUIUtilities.appendHashtable(valueTable, sb);

		return sb.toString();
	}

}
