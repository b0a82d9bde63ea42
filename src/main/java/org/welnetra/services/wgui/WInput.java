/*
 * Holds the state of a form input component whose attributes can differ per browser session. For
 * the name, value, readonly flag and four script handler attributes, it keeps a default field plus
 * a Hashtable that maps session ids to overrides; most tables are created only by the first
 * session-specific setter. Each setter compares the new value with the stored one and only on a
 * change calls assertChannel with the attribute's bit and the session id, where null stands for
 * the default. Incoming web events pass through dispatchEvent to typed fire methods that walk
 * listenerList. Adding or removing listeners marks handler bits and enqueues the component.
 * releaseSession drops one session's overrides, and release resets everything for reuse.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.event.ChangeEvent;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.KeyEvent;
import org.welnetra.services.wgui.event.KeyListener;
import org.welnetra.services.wgui.event.SelectionChangedEvent;
import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;
import org.welnetra.services.wgui.validator.ValidationException;
import org.welnetra.services.wgui.validator.Validator;

/**
 * Abstract, so a concrete input type must extend it; both constructors only forward their ids to
 * WResource.
 */
public abstract class WInput extends WResource {

    /**
     * Bits 16 to 22 of changeMask, one per attribute; the shift is done in int and widened to
     * long, which gives the values in the trailing comments.
     */
    public static final long NAME_BIT_MASK = 1 << 16; // 65536
    public static final long VALUE_BIT_MASK = 1 << 17; // 131072
    public static final long READONLY_BIT_MASK = 1 << 18; // 262144
    public static final long KEY_PRESS_BIT_MASK = 1 << 19; // 524288
    public static final long KEY_DOWN_BIT_MASK = 1 << 20; // 1048576
    public static final long KEY_UP_BIT_MASK = 1 << 21; // 2097152
    public static final long CHANGE_BIT_MASK = 1 << 22; // 4194304

    /**
     * Kept in setMask, not changeMask, and records only that a session-independent setReadonly
     * overload was called, which checkReadonly reports.
     */
    protected static final int SET_READONLY_BIT_MASK = 1 << 5; // 32

    protected String name;

    protected String autocomplete;

    /**
     * Maps session id to value override; it stays null until the first session-specific setValue,
     * so readers must allow for a missing table.
     */
    protected Hashtable valueTable;

    /**
     * Default value used for sessions without an entry in valueTable; any Object, turned into text
     * with toString when localized.
     */
    protected Object value;

    /**
     * Maps session id to a Boolean override, created lazily like valueTable.
     */
    protected Hashtable readonlyTable;

    protected boolean readonly;

    /**
     * Each on* table maps session ids to script strings and pairs with the default String field
     * declared right after it.
     */
    protected Hashtable onkeypressTable;

    protected String onkeypress;

    protected Hashtable onkeydownTable;

    protected String onkeydown;

    protected Hashtable onkeyupTable;

    protected String onkeyup;

    protected Hashtable onchangeTable;

    protected String onchange;

    /**
     * Consulted by setValue0 before anything is stored; if it throws ValidationException, neither
     * the default nor any session value changes.
     */
    protected Validator validator;

    /**
     * Only stored and reported in this class; release resets it to false.
     */
    protected boolean autoUpdate;
    
    /**
     * Set only by callers and reset by release; registering a listener here does not touch these
     * flags.
     */
    protected boolean hasonchangeEvent;
    
    protected boolean hasonselectionchangedEvent;
    
    public WInput(int componentId) {
        super(componentId);       
    }
    
    public WInput(int componentId, String instanceId) {
        super(componentId, instanceId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The equality test keeps a repeated call with the same name from raising the change bit.
        if (!name.equals(this.name)) {
            this.name = name;
            changeMask |= NAME_BIT_MASK;
        }
    }

    /**
     * Stores the name without raising NAME_BIT_MASK, so no update is signalled.
     */
    public void _setName(String name) {
        this.name = name;
    }

    public String getAutocomplete() {
        return autocomplete;
    }

    public void setAutocomplete(String autocomplete) {
        // Null-safe comparison: null to null is no change, while null to a string or back counts
        // as one; only a change raises NAME_BIT_MASK.
        if (autocomplete == null ? this.autocomplete != null : !autocomplete.equals(this.autocomplete)) {
            this.autocomplete = autocomplete;
            changeMask |= NAME_BIT_MASK;
        }
    }

    /**
     * Returns the default only; per-session overrides are read through getValue(String).
     */
    public Object getValue() {
        return value;
    }
    
    /**
     * Hands the session lookup to getProperty together with valueTable, which may still be null at
     * this point.
     */
    public Object getValue(String sessionId) {
        return getProperty(sessionId, valueTable);
    }
    
    /**
     * A null value gives null and null locales give the raw object; otherwise the value's string
     * form is localized.
     */
    public Object getValue(Locale[] locales) {
        if (value == null) {
            return null;
        }
        if (locales == null) {
            return value;
        }
        return localizeProperty(value.toString(), locales);
    }
    
    /**
     * Unlike the overload above, this always returns a String, even without locales, and passes
     * the session id on to localizeProperty.
     */
    public String getValue(String sessionId, Locale[] locales) {
        Object valueObj = getProperty(sessionId, valueTable);
        if (valueObj == null) {
            return null;
        }
        if (locales == null) {
            return valueObj.toString();
        }
        return localizeProperty(valueObj.toString(), locales, sessionId);
    }
    
    /**
     * Both one-argument overloads pass a null session, so they change the default value.
     */
    public void setValue(Object value) throws ValidationException {
        setValue(value, null);
    }

    public void setValue(String value) throws ValidationException {
        setValue(value, null);
    }
    
    public void setValue(String value, String sessionId) throws ValidationException {
        setValue0(value, sessionId);
    }

    public void setValue(Object value, String sessionId) throws ValidationException {
        setValue0(value, sessionId);
    }
    
    /**
     * Every setValue overload ends here. Validation runs first on every path, including a null
     * value. After that, a null session updates the default, while a non-null session with a null
     * value stores nothing.
     */
    protected void setValue0(Object value, String sessionId) throws ValidationException {
        if (validator != null) {
            validator.validate(value);
        }
        if (sessionId == null) {
            // set default (session independent) value of the attribute
            if (assertDefaultNotEquals(this.value, value)) {
                this.value = value;
                assertChannel(VALUE_BIT_MASK, null);
            }
        } else if (value != null) {
            if (valueTable == null) {
                // Initial capacity comes from sessionsSize with load factor 1.0, so the table does
                // not grow until it holds more entries than that capacity.
                valueTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
                valueTable.put(sessionId, value);
                // The first override is compared with the default, not with a previous entry.
                // Example: with default "a", setValue("a", "s1") stores the entry for s1 but
                // raises nothing.
                if (!value.equals(this.value)) {
                    assertChannel(VALUE_BIT_MASK, sessionId);
                }
            } else if (!value.equals(valueTable.get(sessionId))) {
                valueTable.put(sessionId, value); // The value for the given sessionId is changed
                // Update the value for the given session
                assertChannel(VALUE_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Signals only when an entry existed; a null session id is ignored rather than touching the
     * default.
     */
    public void removeValue(String sessionId) {
        if (valueTable != null && sessionId != null) {
            if (valueTable.remove(sessionId) != null) {
                assertChannel(VALUE_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Drops every override and signals once with a null session, even if the table was already
     * empty.
     */
    public void removeValueSessionValues() {
        if (valueTable != null) {
            valueTable.clear();
            assertChannel(VALUE_BIT_MASK, null);
        }
    }
    
    /**
     * Forces a value signal for one session, or for the default when null, without changing any
     * stored state.
     */
    public void updateValue(String sessionId) {
        assertChannel(VALUE_BIT_MASK, sessionId);  
    }

    public boolean hasOnChangeEvent() {
		return hasonchangeEvent;
	}
    
    public void setOnChangeEvent(boolean hasonchangeEvent) {
    	this.hasonchangeEvent = hasonchangeEvent;
	}

    public boolean hasOnSelectionChangedEvent() {
		return hasonselectionchangedEvent;
	}

    public void setOnSelectionChangedEvent(boolean hasonselectionchangedEvent) {
    	this.hasonselectionchangedEvent = hasonselectionchangedEvent;
	}

    /**
     * Default flag only; isReadonly(String) consults the overrides.
     */
    public boolean isReadonly() {
        return readonly;
    }

    /**
     * Checks if {@link #setReadonly(boolean) setReadonly} was called for this instance.
     * 
     * @return boolean <code>true</code> if {@link #setReadonly(boolean) setReadonly} was called for this instance,
     *         <code>false</code> otherwise.
     */
    public boolean checkReadonly() {
        // The > 0 test works because bit 5 is far from the int sign bit.
        return (setMask & SET_READONLY_BIT_MASK) > 0;
    }
    
    public boolean isReadonly(String sessionId) {
        // Passes the default flag to getProperty along with the override table.
        return getProperty(sessionId, readonlyTable, readonly);  
    }
    
    /**
     * Delegates to checkProperty with readonlyTable; unlike checkReadonly() it does not look at
     * setMask.
     */
    public boolean checkReadonly(String sessionId) {
        return checkProperty(sessionId, readonlyTable);
    }
    
    public void setReadonly(String readonly) {
        setReadonly(readonly, null);
        // Marked after the default is updated, even when the flag did not change; the session
        // overloads never set this bit.
        setMask |= SET_READONLY_BIT_MASK; 
    }
    
    public void setReadonly(boolean readonly) {
        setReadonly(readonly, null);
        setMask |= SET_READONLY_BIT_MASK; 
    }

    public void setReadonly(String readonly, String sessionId) {
        // Only a case-insensitive "true" gives true: "TRUE" is true, while "yes", "1" or null give
        // false.
        setReadonly(Boolean.TRUE.toString().equalsIgnoreCase(readonly), sessionId);
    }
    
    public void setReadonly(boolean readonly, String sessionId) {
        if (sessionId == null) {
            // set the default (session independent) value of the attribute
            if (this.readonly != readonly) {
                this.readonly = readonly;
                assertChannel(READONLY_BIT_MASK, null);
            }
        } else if (readonlyTable == null) {
            // The first session override always signals, unlike setValue0, which compares it with
            // the default.
            readonlyTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
            readonlyTable.put(sessionId, new Boolean(readonly));
            assertChannel(READONLY_BIT_MASK, sessionId);
        } else {
            // Boxed so it can be compared with the stored Boolean; a missing entry (null) counts
            // as a change.
            Boolean readonlyBool = new Boolean(readonly);
            Boolean existingReadonly = (Boolean) readonlyTable.get(sessionId);
            if (!readonlyBool.equals(existingReadonly)) {
                // The readonly for the given sessionId is changed
                readonlyTable.put(sessionId, readonlyBool);
                // Update the readonly for the given session
                assertChannel(READONLY_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Same contract as removeValue, applied to the readonly bit.
     */
    public void removeReadonly(String sessionId) {
        if (readonlyTable != null && sessionId != null) {
            if (readonlyTable.remove(sessionId) != null) {
                assertChannel(READONLY_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Clears all readonly overrides and signals with a null session, as removeValueSessionValues
     * does for values.
     */
    public void removeReadonlySessionValues() {
        if (readonlyTable != null) {
            readonlyTable.clear();
            assertChannel(READONLY_BIT_MASK, null);
        }
    }
    
    public String getOnchange() {
        return onchange;
    }

    public String getOnchange(String sessionId) {
        // The cast holds because setOnchange only ever puts Strings into this table.
        return (String) getProperty(sessionId, onchangeTable);  
    }
    
	public void setOnchange(String onchange) {
        setOnchange(onchange, null);
    }

    /**
     * Follows the setReadonly pattern: the first session entry creates the table and always
     * signals, and later entries signal only when they differ from that session's stored entry.
     */
    public void setOnchange(String onchange, String sessionId) {
        if (sessionId == null) {
            // set the default (session independent) value of the attribute
            if (assertDefaultNotEquals(this.onchange, onchange)) {
                this.onchange = onchange;
                assertChannel(CHANGE_BIT_MASK, null);
            }
        } else if (onchangeTable == null) {
            onchangeTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
            onchangeTable.put(sessionId, onchange);
            assertChannel(CHANGE_BIT_MASK, sessionId);
        } else if (!onchange.equals(onchangeTable.get(sessionId))) {
            // The value for the given sessionId is changed
            onchangeTable.put(sessionId, onchange);
            // Send the result
            assertChannel(CHANGE_BIT_MASK, sessionId);
        }
    }

    /**
     * Signals only when the session had an entry; a null session id does nothing.
     */
    public void removeOnchange(String sessionId) {
        if (onchangeTable != null && sessionId != null) {
            if (onchangeTable.remove(sessionId) != null) {
                assertChannel(CHANGE_BIT_MASK, sessionId);   
            }
        }
    }
    
    public void removeOnchangeSessionValues() {
        if (onchangeTable != null) {
            onchangeTable.clear();
            assertChannel(CHANGE_BIT_MASK, null);
        }
    }
	
    public String getOnkeydown() {
        return onkeydown;
    }

    public String getOnkeydown(String sessionId) {
        return (String) getProperty(sessionId, onkeydownTable);  
    }
    
    public void setOnkeydown(String onkeydown) {
        setOnkeydown(onkeydown, null);
    }
    
    /**
     * Mirrors setOnchange, using onkeydownTable and KEY_DOWN_BIT_MASK.
     */
    public void setOnkeydown(String onkeydown, String sessionId) {
        if (sessionId == null) {
            // set the default (session independent) value of the attribute
            if (assertDefaultNotEquals(this.onkeydown, onkeydown)) {
                this.onkeydown = onkeydown;
                assertChannel(KEY_DOWN_BIT_MASK, null);
            }
        } else if (onkeydownTable == null) {
            onkeydownTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
            onkeydownTable.put(sessionId, onkeydown);
            assertChannel(KEY_DOWN_BIT_MASK, sessionId);
        } else if (!onkeydown.equals(onkeydownTable.get(sessionId))) {
            // The value for the given sessionId is changed
            onkeydownTable.put(sessionId, onkeydown);
            // Send the result
            assertChannel(KEY_DOWN_BIT_MASK, sessionId);
        }
    }

    public void removeOnkeydown(String sessionId) {
        if (onkeydownTable != null && sessionId != null) {
            if (onkeydownTable.remove(sessionId) != null) {
                assertChannel(KEY_DOWN_BIT_MASK, sessionId);
            }
        }
    }
    
    public void removeOnkeydownSessionValues() {
        if (onkeydownTable != null) {
            onkeydownTable.clear();
            assertChannel(KEY_DOWN_BIT_MASK, null);
        }
    }
	
    public String getOnkeypress() {
        return onkeypress;
    }

    public String getOnkeypress(String sessionId) {
        return (String) getProperty(sessionId, onkeypressTable);  
    }
    
    /**
     * A null session, so only the default handler changes.
     */
    public void setOnkeypress(String onkeypress) {
        setOnkeypress(onkeypress, null);
    }

    /**
     * Mirrors setOnchange, using onkeypressTable and KEY_PRESS_BIT_MASK.
     */
    public void setOnkeypress(String onkeypress, String sessionId) {
        if (sessionId == null) {
            // set default (session independent) value of the attribute
            if (assertDefaultNotEquals(this.onkeypress, onkeypress)) {
                this.onkeypress = onkeypress;
                assertChannel(KEY_PRESS_BIT_MASK, null);
            }
        } else if (onkeypressTable == null) {
            onkeypressTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
            onkeypressTable.put(sessionId, onkeypress);
            assertChannel(KEY_PRESS_BIT_MASK, sessionId);
        } else if (!onkeypress.equals(onkeypressTable.get(sessionId))) {
            // The value for the given sessionId is changed
            onkeypressTable.put(sessionId, onkeypress);
            // Send the result
            assertChannel(KEY_PRESS_BIT_MASK, sessionId);
        }
    }
    
    public void removeOnkeypress(String sessionId) {
        if (onkeypressTable != null && sessionId != null) {
            if (onkeypressTable.remove(sessionId) != null) {
                assertChannel(KEY_PRESS_BIT_MASK, sessionId);
            }
        }
    }
    
    public void removeOnkeypressSessionValues() {
        if (onkeypressTable != null) {
            onkeypressTable.clear();
            assertChannel(KEY_PRESS_BIT_MASK, null);
        }
    }

    public String getOnkeyup() {
        return onkeyup;
    }

    public String getOnkeyup(String sessionId) {
        return (String) getProperty(sessionId, onkeyupTable);  
    }
    
    public void setOnkeyup(String onkeyup) {
        setOnkeyup(onkeyup, null);
    }

    /**
     * Mirrors setOnchange, using onkeyupTable and KEY_UP_BIT_MASK.
     */
    public void setOnkeyup(String onkeyup, String sessionId) {
        if (sessionId == null) {
            // set default (session independent) value of the attribute
            if (assertDefaultNotEquals(this.onkeyup, onkeyup)) {
                this.onkeyup = onkeyup;
                assertChannel(KEY_UP_BIT_MASK, null);
            }
        } else if (onkeyupTable == null) {
            onkeyupTable = new Hashtable(WComponentsActivator.sessionsSize, 1.0f);
            onkeyupTable.put(sessionId, onkeyup);
            assertChannel(KEY_UP_BIT_MASK, sessionId);
        } else if (!onkeyup.equals(onkeyupTable.get(sessionId))) {
            // The value for the given sessionId is changed
            onkeyupTable.put(sessionId, onkeyup);
            // Send the result
            assertChannel(KEY_UP_BIT_MASK, sessionId);
        }
    }
    
    public void removeOnkeyup(String sessionId) {
        if (onkeyupTable != null && sessionId != null) {
            if (onkeyupTable.remove(sessionId) != null) {
                assertChannel(KEY_UP_BIT_MASK, sessionId);
            }
        }
    }
    
    public void removeOnkeyupSessionValues() {
        if (onkeyupTable != null) {
            onkeyupTable.clear();
            assertChannel(KEY_UP_BIT_MASK, null);
        }
    }
    
    /**
     * Replaces any previous validator; null turns validation off for later setValue calls.
     */
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    // ----------------- Listeners ---------------------------------
    
    protected void fireChangeEvent(ChangeEvent e) {
		int eventId = e.getID();
        // The array holds (class, listener) pairs: index i is the registration class and i + 1 the
        // instance, so stepping by 2 from length - 2 visits each pair.
        Object[] list = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] != null && list[i] == ChangeListener.class) {
            	// Only CHANGE_EVENT_ID reaches stateChanged; a ChangeEvent with any other id is
            	// dropped.
            	switch (eventId) {
            	case WebEvent.CHANGE_EVENT_ID:
            		ChangeListener cl = (ChangeListener) list[i + 1];
            		cl.stateChanged(e);
            		break;
            	default :
            		break;
            	}
            }
        }    	
	}

    protected void fireKeyEvent(KeyEvent e) {
		int eventId = e.getID();
        Object[] list = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2) {
            // The == identity test matches only listeners registered under exactly
            // KeyListener.class.
            if (list[i] != null && list[i] == KeyListener.class) {
                KeyListener kl = (KeyListener) list[i + 1];
                // Each listener chooses its events with a filter mask: 1 keyTyped (401), 2
                // keyPressed (402), 4 keyReleased (403). For example, a filter of 6 receives
                // pressed and released but not typed.
                int eventFilter = kl.getEventFilter();
            	// An id outside the three key ids reaches no listener.
            	switch (eventId) {
	            	case KeyEvent.KEY_TYPED_EVENT_ID:
	            	if ((eventFilter & KeyListener.KEY_TYPED_EVENT_MASK) != 0) {
	            		kl.keyTyped(e);
	            	}
	            	break;
	            	case KeyEvent.KEY_PRESSED_EVENT_ID:
	            	if ((eventFilter & KeyListener.KEY_PRESSED_EVENT_MASK) != 0) {
	            		kl.keyPressed(e);
	            	}
	            	break;
	            	case KeyEvent.KEY_RELEASED_EVENT_ID:
	            	if ((eventFilter & KeyListener.KEY_RELEASED_EVENT_MASK) != 0) {
	            		kl.keyReleased(e);
	            	}
	            	break;
	            	default:
	            	break;
            	}
            }
        }    	
	}

    protected void fireSelectionChangedEvent(SelectionChangedEvent e) {
		int eventId = e.getID();
        Object[] list = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2) {
            // As in fireChangeEvent, only SELECTION_CHANGED_EVENT_ID is delivered.
            if (list[i] != null && list[i] == SelectionChangedListener.class) {
                switch (eventId) {
	            	case SelectionChangedEvent.SELECTION_CHANGED_EVENT_ID:
					SelectionChangedListener sl = (SelectionChangedListener) list[i + 1];
	            	sl.selectionChanged(e);
	            	break;
	            	default:
	            	break;
            	}
            }
        }    	
	}

    public void dispatchEvent(WebEvent e) {
		// The superclass handles the event first; then at most one typed fire method runs, chosen
		// by the first instanceof test that matches.
		super.dispatchEvent(e);
		if (e instanceof KeyEvent) {
			fireKeyEvent((KeyEvent) e);
		} else if (e instanceof SelectionChangedEvent) {
			fireSelectionChangedEvent((SelectionChangedEvent) e);
		} else if (e instanceof ChangeEvent) {
			fireChangeEvent((ChangeEvent) e);
		}
	}
    
    /**
     * Registers a <code>ChangeListener</code>.
     * 
     * @param l <code>ChangeListener</code>.
     * @see ChangeListener
     */
    public void addChangeListener(ChangeListener l) {
        // A null listener is ignored and no bits change.
        if (l == null) {
            return;
        }
        listenerList.add(ChangeListener.class, l);
        // With channel support the change bit is raised and the component is queued with
        // chDispatcher; without it only listenerList changes.
        if (channelSupport) {
        	raiseChangeBits();
            chDispatcher.enqueueWebComponent(this);
        }
    }

    /**
     * Removes a <code>ChangeListener</code>.
     * 
     * @param l <code>ChangeListener</code>.
     * @see ChangeListener
     */
    public void removeChangeListener(ChangeListener l) {
        if (l == null) {
            return;
        }
        listenerList.remove(ChangeListener.class, l);
        // Removal raises the same bit as adding, whether or not the listener was actually
        // registered.
        if (channelSupport) {
        	raiseChangeBits();
            chDispatcher.enqueueWebComponent(this);
        }
    }

    /**
     * Registers a <code>KeyListener</code>.
     * 
     * @param l <code>KeyListener</code>.
     * @see KeyListener
     */
    public void addKeyListener(KeyListener l) {
        if (l == null) {
            return;
        }
        listenerList.add(KeyListener.class, l);
        // All three key bits are raised together because a single KeyListener may filter for any
        // mix of typed, pressed and released events.
        if (channelSupport) {
            raiseKeyBits();
            chDispatcher.enqueueWebComponent(this);
        }
    }
	
    /**
     * Removes a <code>KeyListener</code>.
     * 
     * @param l <code>KeyListener</code>.
     * @see KeyListener
     */
    public void removeKeyListener(KeyListener l) {
        if (l == null) {
            return;
        }
        listenerList.remove(KeyListener.class, l);
        // Same as removeChangeListener, but for the three key bits.
        if (channelSupport) {
        	raiseKeyBits();
            chDispatcher.enqueueWebComponent(this);
        }
    }

    /**
     * Touches only changeMask; the callers enqueue the component themselves.
     */
    protected void raiseKeyBits() {
		changeMask |= KEY_PRESS_BIT_MASK;
		changeMask |= KEY_UP_BIT_MASK;
		changeMask |= KEY_DOWN_BIT_MASK;
	}    

    protected void raiseChangeBits() {
		changeMask |= CHANGE_BIT_MASK;
	}    

    // ----------------- Listeners ---------------------------------
    
    public void releaseSession(String sessionId) {
        // Superclass cleanup runs first, then each per-session override is removed; each remove
        // signals only for attributes that had an entry for this session.
        super.releaseSession(sessionId);
        
        removeValue(sessionId);
        removeOnchange(sessionId);
        removeOnkeydown(sessionId);
        removeOnkeypress(sessionId);
        removeOnkeyup(sessionId);
        removeReadonly(sessionId);
    }

    public void changeResourceAttributes() {
        super.changeResourceAttributes();
        if (channelSupport) {
            // With channel support the value bit is marked as well, so a resource attribute change
            // also sends the value again.
            changeMask |= VALUE_BIT_MASK;
        }
    }
    
    public void setAutoUpdate(boolean auto) {
        autoUpdate = auto;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Clears state so the instance can be reused. The tables are emptied but kept.
     */
    public void release() {
        // After super.release the fields return to their initial state. The per-session tables are
        // cleared but kept, so later session setters take their existing-table branch.
        super.release();
        
        readonly = false;
        if (readonlyTable != null) {
            readonlyTable.clear();
        }
        name = null;
        autocomplete = null;
        validator = null;
        autoUpdate = false;
        hasonchangeEvent = false;
        hasonselectionchangedEvent = false;
        value = null;
        if (valueTable != null) {
            valueTable.clear();
        }
        onchange = null;
        onkeyup = null;
        onkeydown = null;
        onkeypress = null;
        if (onkeypressTable != null) {
            onkeypressTable.clear();
        }
        if (onkeydownTable != null) {
            onkeydownTable.clear();
        }
        if (onkeyupTable != null) {
            onkeyupTable.clear();
        }
        if (onchangeTable != null) {
            onchangeTable.clear();
        }
    }

    public String toString() {
        // Builds an HTML-style dump with one "{field: value}<br>" line per default field, each
        // followed by its session table as appended by WGUIUtilities.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("  {name: ").append(name).append("}<br>\n");
        sb.append("  {value: ").append(value).append("}<br>\n");
        WGUIUtilities.appendHashtable(valueTable, sb);
        sb.append("  {readonly: ").append(readonly).append("}<br>\n");
        WGUIUtilities.appendHashtable(readonlyTable, sb);
        sb.append("  {onkeypress: ").append(onkeypress).append("}<br>\n");
        WGUIUtilities.appendHashtable(onkeypressTable, sb);
        sb.append("  {onkeydown: ").append(onkeydown).append("}<br>\n");
        WGUIUtilities.appendHashtable(onkeydownTable, sb);
        sb.append("  {onkeyup: ").append(onkeyup).append("}<br>\n");
        WGUIUtilities.appendHashtable(onkeyupTable, sb);
        sb.append("  {onchange: ").append(onchange).append("}<br>\n");
        WGUIUtilities.appendHashtable(onchangeTable, sb);
        return sb.toString();
    }

}
