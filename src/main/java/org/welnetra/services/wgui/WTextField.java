package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Represents single-line controlled text input.
 */ 
public class WTextField extends WInput {

	/**
	 * A constant specifying that the maximum number
	 * of chars constraint is set to the WTextField component.
	 */
	public static final long MAX_LENGTH_BIT_MASK = 1 << 23;
    
	/**
	 * A constant specifying that the onselect attribute
 	 * is set to the WTextField component.
	 */
	public static final long SELECT_BIT_MASK = 1 << 24;

	/**
	 * A constant specifying that the pattern attribute
 	 * is set to the WTextField component.
	 */
	public static final long PATTERN_BIT_MASK = 1 << 25;
 
	/**
	 * A constants specifying that the value of the 'class'
	 * attribute as part of the markup is set to the
	 * WTextField component.
	 */
	public static final String DEFAULT_CSSCLASS = "WTextField";

	/**
	 * A constants specifying that the password attribute is set
	 * to the WTextField component.
	 */
	protected static final int SET_PASSWORD_BIT_MASK = 1 << 6;
    
	/**
	 * A constants specifying that the maxchars attribute is set
	 * to the WTextField component.
	 */
	protected static final int SET_MAX_LENGTH_BIT_MASK = 1 << 7;

	/**
	 * A constants specifying that the pattern attribute is set
	 * to the WTextField component.
	 */
	protected static final int SET_PATTERN_BIT_MASK = 1 << 8;
    
	/**
	 * Key-value table for session-local maximum number of chars constraint
	 * for this <code>WTextField</code> component, if any.
	 */
	protected HashObjIntS maxLengthTable;
    
	/**
	 * The value of the constraint, imposing limitation on the maximum
	 * number of chars that can be entered in this
	 * <code>WTextField</code> component.
	 * @see #getMaxLength()
	 * @see #setMaxLength(String)
	 */
	protected int maxLength = -1;
    
	/**
	 * True if this component is a password field where received text characters 
	 * will be replaced with a certain character in order to hide the text.
	 */
	protected boolean isPassword = false;

	/**
	 * The value of the constraint the content of the WTextField 
	 * component should satisfy.
	 */
	protected String pattern;
    
	/**
     * Key-value table stores the session-local onselect event handlers,
     * if any.
     */
    protected Hashtable onselectTable;

	/**
	 * The selection changed event handlers
	 * by default. These event handlers are executed
	 * when a selected text is changed.
	 */
	protected String onselect;
     	
	/**
	 * Creates WTextField component.
	 * 
	 * @param componentId   the component id
	 */
	public WTextField(int componentId) {   	
		// Unlike WTextArea, no initial values are set here, so maxLength stays -1 and its set bit
		// stays clear.
		super(componentId);
	}

	/**
	 * Creates WTextField component.
	 * The instance id is provided manually.
	 * 
	 * @param componentId the component id
	 * @param instanceId the instance id
	 */
	public WTextField(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	/**
	 * Creates WTextField component.
	 * 
	 * @param componentId   the component id
	 * @param isPassword  the flag indicating is the <code>WTextField</code> component is password
	 */
	public WTextField(int componentId, boolean isPassword) {
		this(componentId);
		// This records SET_PASSWORD_BIT_MASK even for false, so checkPassword() is true for
		// components built through the password constructors.
		setPassword(isPassword);
	}

	/**
	 * Creates WTextField component.
	 * The instance id is provided manually.
	 * 
	 * @param componentId the component id
	 * @param instanceId the instance id
	 * @param isPassword the flag indicating is the <code>WTextField</code> component is password
	 */
	public WTextField(int componentId, String instanceId, boolean isPassword) {
		this(componentId, instanceId);
		// This records SET_PASSWORD_BIT_MASK even for false, so checkPassword() is true for
		// components built through the password constructors.
		setPassword(isPassword);
	}
	
	/**
	 * Returns the default styling class name.
	 * 
	 * @return the default styling class name
	 *
	 * @see WComponent#getDefaultCssClass()
	 */
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}
	
	/**
	 * Tells whether the <code>WTextField</code> component is a password field
	 * where received text characters will be replaced with a certain
	 * character in order to hide the text.
	 * 
	 * @return true if the <code>WTextField</code> component is password
	 * @see #setPassword(boolean)
	 */
	public boolean isPassword() {
		return isPassword;
	}

	/**
	 * Tells whether the password property is explicitly set to this
	 * <code>WTextField</code> component.
	 * 
	 * @return a boolean value indicating if the password property is set
	 */
	public boolean checkPassword() {
	    return (setMask & SET_PASSWORD_BIT_MASK) > 0;
	}

	/**
	 * Sets whether the <code>WTextField</code> component should be as password
	 * field where received text characters will be replaced with a certain
	 * character in order to hide the text.
	 * 
	 * @param isPassword the password state of the <code>WTextField</code>
	 * component
	 */
	void setPassword(boolean isPassword) {
		// isPassword has no session-local form and asserts no channel, so changing it after the
		// component has been rendered sends nothing.
		this.isPassword = isPassword;
		
		// records WTextField setting
	    setMask |= SET_PASSWORD_BIT_MASK;
	}
	
	/**
     * Returns the value of the constraint the content of the WTextField 
     * component should satisfy.
     * 
     * @return the value of the constraint the content of the WTextField 
     * component should satisfy
     */
    public String getPattern() {
    	return pattern;
    }
    
    /**
     * Tells whether the value corresponding to the pattern proeprty 
     * is explicitly set to this component. 
     * 
     * @return a boolean value indincating if the pattern property is set
     * 
     * @see #setPattern(String)
     */
    public boolean checkPattern() {
    	return (setMask & SET_PATTERN_BIT_MASK) > 0;
    }

    /**
     * Sets the value of the constraint the content of the WTextField 
     * component should satisfy.
     * 
     * @param pattern the pattern property to be set
     */
    public void setPattern(String pattern) {
    	// This is a reference comparison: an equal but distinct string still counts as a change
    	// and asserts the channel.
    	if (pattern != this.pattern) {
    		this.pattern = pattern;
    		
    		assertChannel(PATTERN_BIT_MASK, null);
    	}
    	// The set bit is recorded even when the value is unchanged or null.
    	setMask |= SET_PATTERN_BIT_MASK;
    }
	
	/**
	 * Returns the default maximum number of chars constraint for this component.
	 *  
	 * @return the session-independent maximum number of chars
	 * @see #setMaxLength(String)
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Tells whether a session-independend maximum number of chars is set
	 * for this <code>WTextField</code> component.
	 * 
	 * @return a boolean indicating if the maximum number of chars
	 * property is set
	 */
	public boolean checkMaxLength() {
	    return (setMask & SET_MAX_LENGTH_BIT_MASK) > 0;
	}
	
	/**
	 * Returns the maximum number of chars constraint for this component, 
	 * with respect to ssession pecified by the given session identifier.
	 * 
	 * @param sessioId the session, in which the maximum number of
	 * chars attribute is requested
	 * @return the possibly session-local  maximum number of chars for this
	 * component
	 */
	public int getMaxLength(String sessioId) {
		// Falls back to the shared maxLength, which defaults to -1, when the session has no entry.
		return getProperty(sessioId, maxLengthTable, maxLength);
	}

	/**
	 * Tells whether session-local maximum number of chars value
	 * is explicitly set to this
	 * <code>WTextField</code> component, with respect to the provided
	 * session ID.
	 * 
	 * @return a boolean value indincating if the maximum number of chars
	 * is set to this component
	 * 
	 * @see WComponent#getProperty(String, Hashtable)
	 */
	public boolean checkMaxLength(String sessionId) {
	    return checkProperty(sessionId, maxLengthTable);
	}
	    
	/**
	 * Sets the default maximum number of chars of the default session-independent result this shared
	 * <code>WTextField</code> component. The method should be used with caution
	 * since the change of a session-independent result has effect upon all
	 * sessents using this component and not on isolated level to a separate
	 * session.
	 *  
	 * @param maxLength the default session-independent maximum number of chars 
	 * @see #getMaxLength()
	 * @see #setMaxLength(int)
	 * @see java.lang.Integer#parseInt(String)
	 * @see #release()
	 * 
	 * @throws NumberFormatException if invalid <code>maxLength</code> parameter
	 * is passed
 	 */
	public void setMaxLength(String maxLength) {
		int maxLengthInt = Integer.parseInt(maxLength);
		setMaxLength(maxLengthInt, null);
	    // -1 is the "no limit" default: passing it clears SET_MAX_LENGTH_BIT_MASK. For example,
	    // setMaxLength("40") sets the bit, and setMaxLength("-1") clears it again.
	    setMask = maxLengthInt != -1 ? 
	    									setMask | SET_MAX_LENGTH_BIT_MASK
	    									: setMask & (~SET_MAX_LENGTH_BIT_MASK);
	}

	/**
	 * Sets the default maximum number of chars  attribute for this shared
	 * <code>WTextField</code> component by invoking the
	 * method {@link #setMaxLength(int, String)} with <code>null</code>
	 * second parameter and recording whether the property is set.
	 * 
	 * @param maxLength the default session-independent maximum number of
	 * chars  value for this
	 * component
	 * @see #getMaxLength()
	 * @see #setMaxLength(String)
	 * @see #removeMaxLengthSessionValues()
	 */
	public void setMaxLength(int maxLength) {
		setMaxLength(maxLength, null);
	    // Same rule as setMaxLength(String): -1 clears the set bit, and any other value sets it.
	    setMask = maxLength != -1 ? setMask | SET_MAX_LENGTH_BIT_MASK
	    								   : setMask & (~SET_MAX_LENGTH_BIT_MASK);
	}

	/**
	 * Sets the (possibly session-local) maximum number of chars attribute for this
	 * <code>WTextField</code> component, with respect to the provided session ID.
	 * 
	 * @param maxLength       the session-local maximum number of chars
	 *                             value for this component
	 * @param sessionId        the session ID to which the local property
	 *                             belongs
	 * 
	 * @throws NumberFormatException if invalid <code>maxLength</code> parameter
	 * is passed
	 * @see #getMaxLength(String)
	 * @see #setMaxLength(int)
	 * @see #setMaxLength(String)
	 */
	public void setMaxLength(String maxLength, String sessionId) {
		int maxLengthInt = Integer.parseInt(maxLength);
		setMaxLength(maxLengthInt, sessionId);
	}
	
	/**
	 * Sets the (possibly session-local) maximum number of chars attribute for this
	 * <code>WTextField</code> component, with respect to the provided session ID.
	 * A <code>null</code> session id sets the session-independent value, which
	 * should be used with caution since the change has effect upon all
	 * sessents using this component.
	 * 
	 * @param maxLength       the session-local maximum number of chars
	 *                             value for this component
	 * @param sessionId        the session ID to which the local property
	 *                             belongs
	 * 
	 * @see #getMaxLength(String)
	 * @see #setMaxLength(int)
	 * @see #setMaxLength(String)
	 */
	public void setMaxLength(int maxLength, String sessionId) {
		if (sessionId == null) {
			// The channel is asserted only when the shared limit actually changes.
			if (maxLength != this.maxLength) {
				this.maxLength = maxLength;
				
				assertChannel(MAX_LENGTH_BIT_MASK, null);
			}
		} else {
			// The table is created lazily on the first session value, sized to the expected
			// session count with load factor 1.0.
			if (maxLengthTable == null) {
				maxLengthTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
				maxLengthTable.put(sessionId, maxLength);
				assertChannel(MAX_LENGTH_BIT_MASK, sessionId);
			} else {
				maxLengthTable.put(sessionId, maxLength);
				assertChannel(MAX_LENGTH_BIT_MASK, sessionId);
			}
		}
	}

	/**
	 * Removes the session-local maximum number of chars attribute for this shared
	 * <code>WTextField</code> component.
	 * 
	 * @param sessionId        the session ID to which the local property
	 *                             belongs
	 * @see #setMaxLength(int, String)
	 * @see #getMaxLength(String)
	 */
	public void removeMaxLength(String sessionId) {
		if (maxLengthTable != null && sessionId != null) {
			try {
				// -1 is read as nothing removed, so a session limit of -1 is dropped without
				// asserting the channel.
				if (maxLengthTable.remove(sessionId) != -1) {
					assertChannel(MAX_LENGTH_BIT_MASK, sessionId);
				}
			} catch (NoSuchElementException nse) {
				// It's ok
			}
		}
	}

	/**
	 * Removes all session values for the maximum number of chars attribute for the <code>WTextField</code> 
	 * component. After this set, the {@link #getMaxLength(String)} returns session-independent values.
	 * 
	 * @see #removeMaxLength(String)
	 * @see #getMaxLength(String)
	 */
	public void removeMaxLengthSessionValues() {
		if (maxLengthTable != null) {
			// Afterwards every session reads the shared limit, so the channel is asserted once
			// with a null session.
			maxLengthTable.removeAll();

			assertChannel(MAX_LENGTH_BIT_MASK, null);
		}
	}

	/**
	 * Returns the default selection changed event handlers by default.
     * These event handlers are executed when a selected text is changed.
     *
     * @return the selection changed event handlers by default
     * @see #setOnselect(String)
     * @see #listenerList
	 */
	public String getOnselect() {
    	return onselect;
    }

	/**
     * Returns the session-local changed selected text event handlers of this component. 
     * If the session-local selection changed event handlers is empty, then the default 
     * session-independent selection changed event handlers is returned.
     *
     * @param sessionId the session, in which the selection changed event handlers attribute 
     * is rendered
     * @return the possibly session-local selection changed event handlers for this component
     * 
     * @see #setOnselect(String)
     * @see #listenerList
     */
	public String getOnselect(String sessionId) {
		String sessionOnselect = (String) getProperty(sessionId, onselectTable);
		return (sessionOnselect == null) ? onselect : sessionOnselect;
	}

    /**
     * Sets the changed selected text event handlers by default.
     * The method is convenient alternative of the standard
     * collection as a more convenient way of assigning event handlers
     * declaratively, for example, to WGUI components via a binding URI.
     * 
     * @param onselect   the changed selected text event handlers by default
     *
     * @see #getOnselect()
     * @see #release()
     * @see #listenerList
     */
	public void setOnselect(String onselect) {
		setOnselect(onselect, null);
	}

	/**
     * Sets the (possibly session-local) changed selected text event handlers for
     * this component, with respect to the provided session ID.
     * If the session id is <code>null</code>, the method behaves as
     * {@link #setOnselect(String)}.
     *
     * @param onselect the session-local changed selected text event handlers
     * for this component
     * @param sessionId the session ID to which the local property belongs
     * @see #getOnselect(String)
     * @see #setOnselect(String)
     * @see #releaseSession(String)
     * @see #listenerList
     */
	public void setOnselect(String onselect, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.onselect, onselect)) {
				this.onselect = onselect;

				assertChannel(SELECT_BIT_MASK, null);
			}
		} else {
			if (onselectTable == null) {
				onselectTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				// Hashtable rejects null values, so a null onselect with a non-null session throws
				// here.
				onselectTable.put(sessionId, onselect);
				assertChannel(SELECT_BIT_MASK, sessionId);
			} else if (!onselect.equals(onselectTable.get(sessionId))) {
				onselectTable.put(sessionId, onselect);
				assertChannel(SELECT_BIT_MASK, sessionId);
			}
		}
	}
    
	/**
     * Removes the session-local changed selected text event handlers for this
     * component, if any. A <code>null</code> session id is ignored.
     * 
     * @param sessionId the session ID to which the local property belongs
     * @see #setOnselect(String, String)
     * @see #getOnselect(String)
     */
	public void removeOnselect(String sessionId) {
		if (onselectTable != null && sessionId != null) {
			if (onselectTable.remove(sessionId) != null) {
				assertChannel(SELECT_BIT_MASK, sessionId);
			}
		}
	}

	/**
     * Removes all session values for the selection changed event handlers
     * specific for this <code>WTextField</code> component. After this call, the 
     * {@link #getOnselect(String)} returns the session-independent values.
     * 
     * @see #removeOnselect(String)
     * @see #getOnselect(String)
     */
	public void removeOnselectSessionValues() {
		if (onselectTable != null) {
			onselectTable.clear();

			assertChannel(SELECT_BIT_MASK, null);
		}
	}

	/**
     * Adds an {@link org.welnetra.services.wgui.event.SelectionChangedListener} for this <code>WTextField</code>
     * component.
     *
     * @param l the <code>SelectionChangedListener</code> to be added to this
     * component
     *
     * @see #removeSelectionChangedListener(org.welnetra.services.wgui.event.SelectionChangedListener)
     * @see #listenerList
     */
    public void addSelectionChangedListener(SelectionChangedListener l) {
    	if (l == null) {
    		return;
    	}
		// The listener type is resolved once and cached in a static field shared by all instances
		// of this class.
		listenerList.add(SelectionChangedListener.class, l);
		
		assertChannel(SELECT_BIT_MASK, null);
    }

    /**
     * Removes an {@link org.welnetra.services.wgui.event.SelectionChangedListener} from
     * this <code>WTextField</code> component.
     *
     * @param l the <code>SelectionChangedListener</code> to be removed from the
     * component <code>WTextField</code> component.
     *
     * @see #addSelectionChangedListener(org.welnetra.services.wgui.event.SelectionChangedListener)
     * @see #listenerList
     */
    public void removeSelectionChangedListener(SelectionChangedListener l) {
    	if (l == null) {
    		return;
    	}
		listenerList.remove(SelectionChangedListener.class, l);
		
		assertChannel(SELECT_BIT_MASK, null);
    }
	
	/**
	 * Releases all session-local values marking the delta data persistent for
	 * the given session.
	 * 
	 * @param sessionId
	 *            the session, to which the component has been rendered
	 */
	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);

		removeMaxLength(sessionId);
		removeOnselect(sessionId);
	}

	/**
	 * Releases all component's local data marking the delta data persistent.
	 * This is a convenient alternative to calling self for all sessions where
	 * this component has been possibly rendered.
	 */
	public void release() {
		// isPassword and the setMask bits are not reset here, so password fields stay password
		// fields after release.
		super.release();
		// isPassword is left unchanged
		
		// resets maximum number of chars value to the default value
		maxLength = -1;
		pattern = null;
		onselect = null;

		if (maxLengthTable != null) {
			maxLengthTable.removeAll();
			// Unlike onselectTable, this table is discarded after being emptied, so the next
			// session value recreates it.
			maxLengthTable = null;
		}

		if (onselectTable != null) {
			onselectTable.clear();
		}
	}

	/**
	 * Debug string, holding the developer information and the state of this
	 * <code>WTextField</code> component.
	 * 
	 * @return the string, describing this WTextField instance
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());

		sb.append("  {maxLength: ").append(maxLength).append("}<br>\n");
		WGUIUtilities.appendHashtable(maxLengthTable, sb);

		sb.append("  {pattern: ").append(pattern).append("}<br>\n");

		sb.append("  {onselect: ").append(onselect).append("}<br>\n");
		WGUIUtilities.appendHashtable(onselectTable, sb);

		return sb.toString();
	}
}
