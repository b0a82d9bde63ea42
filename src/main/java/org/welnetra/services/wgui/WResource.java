/*
 * Holds a web GUI resource's display attributes: resource types, localization arguments, tooltip,
 * accelerator key, onblur and onfocus strings, and a focus request. Each is kept as a default
 * value plus an optional Hashtable of per-session overrides keyed by session id. Setters store a
 * value and flag the change, either through assertChannel with the attribute's mask bit or, for
 * types and args, through changeResourceAttributes, which enqueues the component on the channel
 * dispatcher when channels are supported. Getters that take locales pass the chosen value, the
 * resource types and the session's args to WGUIUtilities.localizeProperty. dispatchEvent routes
 * focus events to FocusListeners, filtered by each listener's event mask.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.event.FocusEvent;
import org.welnetra.services.wgui.event.FocusListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;

public abstract class WResource extends WComponent {
	// mask bits
	static public final long TOOLTIP_BIT_MASK = 0x800L;
	/**
	 * Each bit names one attribute in the calls to assertChannel. FOCUS_GAINED and FOCUS_LOST are
	 * also raised together by raiseFocusBits whenever focus listeners change.
	 */
	static public final long ACCELERATOR_BIT_MASK = 0x1000L;
	static public final long FOCUS_GAINED_BIT_MASK = 0x2000L;
	static public final long FOCUS_LOST_BIT_MASK = 0x4000L;
	static public final long FOCUS_BIT_MASK = 0x8000L;
	// set mask bits
	static public final int SET_FOCUS_BIT_MASK = 0x10;
	//
	protected Hashtable acceleratorKeyTable;
	/**
	 * Each attribute pairs a default field with a session table. The table is created lazily on
	 * the first session-specific set, sized by WComponentsActivator.sessionsSize with load factor
	 * 1.
	 */
	protected String acceleratorKey;
	protected Hashtable tooltipTable;
	protected String tooltip;
	protected Hashtable onfocusTable;
	protected String onfocus;
	protected Hashtable onblurTable;
	protected String onblur;
	/**
	 * Default localization arguments; argsTable holds per-session replacements that
	 * getArgs(sessionId) prefers.
	 */
	protected Object[] args;
	protected Hashtable argsTable;
	/**
	 * The first element is what getResourceType returns; the whole array is handed to
	 * localizeProperty.
	 */
	protected String[] resourceTypes;
	protected WComponent parent;
	/**
	 * Once this table exists, isFocused(sessionId) answers from it alone instead of falling back
	 * to focused.
	 */
	protected Hashtable focusedTable;
	protected boolean focused;

	public WResource(int componentType) {
		super(componentType);
	}

	public WResource(int componentType, String instanceId) {
		super(componentType, instanceId);
	}

	public WComponent getParent() {
		return parent;
	}

	/** Use this method to dispatch the changes occurred when changing some of the resource attributes: type, args, accelerator key, tool tip, etc. */
	public void changeResourceAttributes() {
		// don't need it when channels unsupported
		if (channelSupport)
			chDispatcher.enqueueWebComponent(this);
	}

	/** Returns the resource type. */
	public String getResourceType() {
		// A null or empty array yields null rather than throwing.
		return (resourceTypes != null && resourceTypes.length > 0) ? resourceTypes[0] : null;
	}

	public String[] getResourceTypes() {
		return resourceTypes;
	}

	/** Sets the resource type. */
	public void setResourceType(String resourceType) {
		// Replaces any earlier list with a one-element array.
		resourceTypes = new String[] { resourceType };
		changeResourceAttributes();
	}

	/** Sets the resource types. */
	public void setResourceTypes(String[] resourceTypes) {
		this.resourceTypes = resourceTypes;
		changeResourceAttributes();
	}

	public void setArgs(Object[] args) {
		setArgs(args, null);
	}

	public void setArgs(Object[] args, String sessionId) {
		// A null session sets the default; otherwise the value goes into argsTable. Either way
		// changeResourceAttributes runs, even if the value is unchanged. A null args with a
		// session id throws NullPointerException, as a Hashtable holds no null values.
		if (sessionId == null)
			this.args = args;
		else {
			if (argsTable == null)
				argsTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			argsTable.put(sessionId, args);
		}
		changeResourceAttributes();
	}

	/** Returns the default arguments used for localization. */
	public Object[] getArgs() {
		return args;
	}

	/** Returns the arguments for the given session, falling back to the default arguments. */
	public Object[] getArgs(String sessionId) {
		Object attr;
		// Falls back to the defaults when there is no table, no session id or no entry; for
		// example, session "s1" with no entry returns args.
		if ((argsTable == null) || (sessionId == null) || ((attr = argsTable.get(sessionId)) == null))
			return args;
		return (Object[]) attr;
	}

	public void removeArgs(String sessionId) {
		// Dispatches only when an entry was actually removed, so removing an absent session is
		// silent.
		if (argsTable != null && sessionId != null && argsTable.remove(sessionId) != null)
			changeResourceAttributes();
	}

	public void removeArgsSessionValues() {
		if (argsTable != null) {
			argsTable.clear();
			changeResourceAttributes();
		}
	}
	
	protected String localizeProperty(String property, Locale[] locales) {
		return localizeProperty(property, locales, null);
	}
	
	protected String localizeProperty(String property, Locale[] locales, String sessionId) {
		// Uses the session's own args when present, else the default args, via getArgs(sessionId).
		return WGUIUtilities.localizeProperty(resourceTypes, property, getArgs(sessionId), locales);
	}
	
	/** Returns the tooltip. */
	public String getTooltip() {
		return tooltip;
	}

	public String getTooltip(String sessionId) {
		return (String) getProperty(sessionId, tooltipTable);
	}

	public String getTooltip(Locale[] locales) {
		// Null locales return the raw value without localization.
		if (locales == null) 
			return tooltip;
		return localizeProperty(tooltip, locales);
	}

	public String getTooltip(String sessionId, Locale[] locales) {
		if (locales == null) 
			return getTooltip(sessionId);
		// The session value is localized with that session's args, not the default ones.
		return localizeProperty(getTooltip(sessionId), locales, sessionId);
	}

	/** Sets the tooltip. */
	public void setTooltip(String tooltip) {
		setTooltip(tooltip, null);
	}

	public void setTooltip(String tooltip, String sessionId) {
		if (sessionId == null) {
			// Only when assertDefaultNotEquals reports a change are the field and TOOLTIP_BIT_MASK
			// updated.
			if (assertDefaultNotEquals(this.tooltip, tooltip)) {
				this.tooltip = tooltip;
				assertChannel(TOOLTIP_BIT_MASK, null);
			}
		}
		else if (tooltipTable == null) {
			tooltipTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			tooltipTable.put(sessionId, tooltip);
			assertChannel(TOOLTIP_BIT_MASK, sessionId);
		}
		else {
			// Comparing with the stored value keeps a repeated set from flagging again. A null
			// tooltip throws NullPointerException here.
			if (!tooltip.equals(tooltipTable.get(sessionId))) {
				tooltipTable.put(sessionId, tooltip);
				assertChannel(TOOLTIP_BIT_MASK, sessionId);
			}
		}
	}

	public void removeTooltip(String sessionId) 
	{	
		if (tooltipTable != null && sessionId != null && tooltipTable.remove(sessionId) != null)
			assertChannel(TOOLTIP_BIT_MASK, sessionId);
	}
	
	public void removeTooltipSessionValues() {
		if (tooltipTable != null) {
			// A null session in assertChannel is used after clearing every session's value at
			// once.
			tooltipTable.clear();
			assertChannel(TOOLTIP_BIT_MASK, null);
		}
	}

	/** Returns the keyboard shortcut.   */
	public String getAcceleratorKey() {
		return acceleratorKey;
	}

	public String getAcceleratorKey(String sessionId) {
		return (String) getProperty(sessionId, acceleratorKeyTable);
	}
	
	public String getAcceleratorKey(Locale[] locales) {
		if (locales == null) 
			return acceleratorKey;
		return localizeProperty(acceleratorKey, locales);
	}

	public String getAcceleratorKey(String sessionId, Locale[] locales) {
		if (locales == null) 
			return getAcceleratorKey(sessionId);
		return localizeProperty(getAcceleratorKey(sessionId), locales, sessionId);
	}

	/** Sets a keyboard shortcut.  */
	public void setAcceleratorKey(String acceleratorKey) {
		setAcceleratorKey(acceleratorKey, null);
	}

	/**
	 * Same default and session scheme as setTooltip, flagged with ACCELERATOR_BIT_MASK.
	 */
	public void setAcceleratorKey(String acceleratorKey, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.acceleratorKey, acceleratorKey)) {
				this.acceleratorKey = acceleratorKey;
				assertChannel(ACCELERATOR_BIT_MASK, null);
			}
		}
		else if (acceleratorKeyTable == null) {
			acceleratorKeyTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			acceleratorKeyTable.put(sessionId, acceleratorKey);
			assertChannel(ACCELERATOR_BIT_MASK, sessionId);
		}
		else {
			if (!acceleratorKey.equals(acceleratorKeyTable.get(sessionId))) {
				acceleratorKeyTable.put(sessionId, acceleratorKey);
				assertChannel(ACCELERATOR_BIT_MASK, sessionId);
			}
		}
	}

	public void removeAcceleratorKey(String sessionId) 
	{	
		if (acceleratorKeyTable != null && sessionId != null && acceleratorKeyTable.remove(sessionId) != null)
			assertChannel(ACCELERATOR_BIT_MASK, sessionId);
	}
	
	public void removeAcceleratorKeySessionValues() {
		if (acceleratorKeyTable != null) {
			acceleratorKeyTable.clear();
			assertChannel(ACCELERATOR_BIT_MASK, null);
		}
	}

	public String getOnblur() {
		return onblur;
	}

	public String getOnblur(String sessionId) {
		return (String) getProperty(sessionId, onblurTable);
	}

	public void setOnblur(String onblur) {
		setOnblur(onblur, null);
	}

	/**
	 * Same scheme as setTooltip; onblur changes are flagged with FOCUS_LOST_BIT_MASK.
	 */
	public void setOnblur(String onblur, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.onblur, onblur)) {
				this.onblur = onblur;
				assertChannel(FOCUS_LOST_BIT_MASK, null);
			}
		}
		else if (onblurTable == null) {
			onblurTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			onblurTable.put(sessionId, onblur);
			assertChannel(FOCUS_LOST_BIT_MASK, sessionId);
		}
		else {
			if (!onblur.equals(onblurTable.get(sessionId))) {
				onblurTable.put(sessionId, onblur);
				assertChannel(FOCUS_LOST_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOnblur(String sessionId) 
	{	
		if (onblurTable != null && sessionId != null && onblurTable.remove(sessionId) != null)
			assertChannel(FOCUS_LOST_BIT_MASK, sessionId);
	}

	public void removeOnblurSessionValues() {
		if (onblurTable != null) {
			onblurTable.clear();
			assertChannel(FOCUS_LOST_BIT_MASK, null);
		}
	}

	public String getOnfocus() {
		return onfocus;
	}

	public String getOnfocus(String sessionId) {
		return (String) getProperty(sessionId, onfocusTable);
	}

	public void setOnfocus(String onfocus) {
		setOnfocus(onfocus, null);
	}

	/**
	 * Same scheme as setTooltip; onfocus changes are flagged with FOCUS_GAINED_BIT_MASK.
	 */
	public void setOnfocus(String onfocus, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.onfocus, onfocus)) {
				this.onfocus = onfocus;
				assertChannel(FOCUS_GAINED_BIT_MASK, null);
			}
		}
		else if (onfocusTable == null) {
			onfocusTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
			onfocusTable.put(sessionId, onfocus);
			assertChannel(FOCUS_GAINED_BIT_MASK, sessionId);
		}
		else {
			if (!onfocus.equals(onfocusTable.get(sessionId))) {
				onfocusTable.put(sessionId, onfocus);
				assertChannel(FOCUS_GAINED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOnfocus(String sessionId) 
	{	
		if (onfocusTable != null && sessionId != null && onfocusTable.remove(sessionId) != null)
			assertChannel(FOCUS_GAINED_BIT_MASK, sessionId);
	}

	public void removeOnfocusSessionValues() {
		if (onfocusTable != null) {
			onfocusTable.clear();
			assertChannel(FOCUS_GAINED_BIT_MASK, null);
		}
	}

	/**
	 * Requests focusing on this resource.
	 */
	public void requestFocus() {

		// Sets the default request and records SET_FOCUS_BIT_MASK in setMask so checkFocused()
		// reports it. The per-session variant below leaves setMask untouched.
		focused = true;
		assertChannel(FOCUS_BIT_MASK, null);
		setMask |= SET_FOCUS_BIT_MASK;

	}

	/**
	 * Requests focusing on this resource for specific session.
	 */
	public void requestFocus(String sessionId) {
		if (focusedTable == null)
			focusedTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
		// A null sessionId throws NullPointerException from the Hashtable. Entries are only
		// dropped by release clearing the table.
		focusedTable.put(sessionId, Boolean.TRUE);
		assertChannel(FOCUS_BIT_MASK, sessionId);
	}

	/**
	 * Returns true if this resource is requested to be focused.
	 */
	public boolean isFocused() {
		return focused;
	}

	/**
	 * Returns true if this resource is requested to be focused.
	 */
	public boolean checkFocused() {
		// SET_FOCUS_BIT_MASK is 0x10, so a set bit gives a positive result.
		return (setMask & SET_FOCUS_BIT_MASK) > 0;
	}

	/**
	 * Returns true if this resource is requested to be focused.
	 */
	public boolean isFocused(String sessionId) {
		// Without a table the default applies. Once any session requested focus, another session
		// with no entry gets false even if focused is true.
		if (focusedTable == null)
			return focused;
		Boolean isFocused = (Boolean) focusedTable.get(sessionId);
		if (isFocused == null)
			return false;
		return isFocused.booleanValue();
	}

	/**
	 * Returns true if this resource is requested to be focused.
	 */
	public boolean checkFocused(String sessionId) {
		return checkProperty(sessionId, focusedTable);
	}

	//
	//	FOCUS LISTENER
	//

	/**
	 * Adds a <code>FocusListener</code> to the resource.
	 * @param l the listener
	 */
	public void addFocusListener(FocusListener l) {
		// A null listener is ignored, so no mask bits are raised and nothing is enqueued.
		if (l == null)
			return;

		listenerList.add(FocusListener.class, l);
		if (channelSupport) 
		{
			// Adding or removing a focus listener flags both focus bits and enqueues the
			// component, so the focus handlers are resent.
			raiseFocusBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}

	/**
	 * Removes a <code>FocusListener</code> object.
	 * @param l the listener
	 */
	public void removeFocusListener(FocusListener l) {
		if (l == null)
			return;

		listenerList.remove(FocusListener.class, l);
		if (channelSupport) 
		{
			raiseFocusBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}

	protected void raiseFocusBits() {
		changeMask |= FOCUS_GAINED_BIT_MASK;
		changeMask |= FOCUS_LOST_BIT_MASK; 
	}
	
	/**
	 * Drops this session's args, accelerator, tooltip, onblur and onfocus overrides. Each removal
	 * flags its own change only if an entry existed.
	 */
	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);
		removeArgs(sessionId);
		removeAcceleratorKey(sessionId);
		removeTooltip(sessionId);
		removeOnblur(sessionId);
		removeOnfocus(sessionId);
	}		
	
	///
	///   EVENTS
	///

	protected void fireFocusEvent(FocusEvent e) {
		int eventId = e.getID();
		// The array is read as pairs of class and listener, walked from the end in steps of two,
		// so later-added listeners are notified first.
		Object[] list = listenerList.getListenerList();
	
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == null)
				continue;
	
			if (list[i] == FocusListener.class) {
				FocusListener fl = (FocusListener) list[i + 1];
				// Each listener receives only event IDs whose mask bit is set in its filter; other
				// event IDs fall through the switch untouched.
				int eventFilter = fl.getEventFilter();
				switch (eventId) {
					case FocusEvent.FOCUS_GAINED_EVENT_ID:
						if ((eventFilter & FocusListener.FOCUS_GAINED_EVENT_MASK) != 0) {
							fl.focusGained(e);
						}
						break;
					case FocusEvent.FOCUS_LOST_EVENT_ID:
						if ((eventFilter & FocusListener.FOCUS_LOST_EVENT_MASK) != 0) {
							fl.focusLost(e);
						}
						break;
				}
			}
		}
	}

	public void dispatchEvent(WebEvent e) {
		// The superclass handles the event first, then focus events go to the focus listeners.
		super.dispatchEvent(e);
		// filter event type

		if (e instanceof FocusEvent) {
			fireFocusEvent((FocusEvent) e);
		}
	}

	/**
	 * Defaults are nulled and the session tables are cleared but kept allocated for reuse.
	 */
	public void release() {
		super.release();
		resourceTypes = null;
		tooltip = null;
		acceleratorKey = null;
		onblur = null;
		onfocus = null;
		args = null;
		focused = false;
		if (argsTable != null)
			argsTable.clear();
		if (onfocusTable != null)
			onfocusTable.clear();
		if (onblurTable != null)
			onblurTable.clear();
		if (acceleratorKeyTable != null)
			acceleratorKeyTable.clear();
		if (tooltipTable != null)
			tooltipTable.clear();
		if (focusedTable != null)
			focusedTable.clear();
	}
		
	public String toString() {
		// Builds a debug dump with one "<br>"-terminated line per value, each session table
		// appended after its default by appendHashtable.
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		int i;
		if (resourceTypes != null)
			for (i = 0; i < resourceTypes.length; i++)
				sb.append("  {next resourceType: ").append(resourceTypes[i]).append("}<br>\n");

		if (args != null)
			for (i = 0; i < args.length; i++)
				sb.append("  {next arg: ").append(args[i]).append("}<br>\n");
		WGUIUtilities.appendHashtable(argsTable, sb);					

		sb.append("  {acceleratorKey: ").append(acceleratorKey).append("}<br>\n");
		WGUIUtilities.appendHashtable(acceleratorKeyTable, sb);					

		sb.append("  {tooltip: ").append(tooltip).append("}<br>\n");
		WGUIUtilities.appendHashtable(tooltipTable, sb);
		
		sb.append("  {onblur: ").append(onblur).append("}<br>\n");
		WGUIUtilities.appendHashtable(onblurTable, sb);

		sb.append("  {onfocus: ").append(onfocus).append("}<br>\n");
		WGUIUtilities.appendHashtable(onfocusTable, sb);
				
		return sb.toString();
	}
}
