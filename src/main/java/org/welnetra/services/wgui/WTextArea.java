package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * The WTextArea component represents controlled multiple-line
 * text input element with scroll attributes.
 */ 
public class WTextArea extends WInput {

    /**
     * A constants specifying that the content wrap
     * is set to WTextArea component.
     */
    public static final long WRAP_BIT_MASK = 1 << 23;
        
    /**
     * A constants specifying that the rows attribute as part of
     * the markup is set to the WTextArea component.
     */
    public static final long ROWS_BIT_MASK = 1 << 24;
        
    /**
     * A constants specifying that the columns attribute as part of
     * the markup is set to the WTextArea component.
     */
    public static final long COLS_BIT_MASK = 1 << 25;
        
    /**
     * A constants specifying that the onselect attribute as part 
     * of the markup is set to the WTextArea component.
     */
    public static final long SELECT_BIT_MASK = 1 << 26;

    /**
     * A constants specifying that the pattern attribute as part 
     * of the markup is set to the WTextArea component.
     */
    public static final long PATTERN_BIT_MASK = 1 << 27;
         
    /**
     * A constants specifying that the value of the 'class' attribute as
     * part of the markup is set to the WTextArea component.
     */
    public static final String DEFAULT_CSSCLASS = "WTextArea";

    /**
     * A constants specifying that the wrap attribute is set
     * to the WTextArea component.
     */
    protected static final int SET_WRAP_BIT_MASK = 1 << 6;

    /**
     * A constants specifying that the rows attribute is set
     * to the WTextArea component.
     */
    protected static final int SET_ROWS_BIT_MASK = 1 << 7;

    /**
     * A constants specifying that the cols attribute is set
     * to the WTextArea component.
     */
    protected static final int SET_COLS_BIT_MASK = 1 << 8;

    /**
     * A constants specifying that the pattern attribute is set
     * to the WTextArea component.
     */
    protected static final int SET_PATTERN_BIT_MASK = 1 << 9;
        
    /**
     * A constants specifying that the  'No Wrap' type 
     * is set to the WTextArea component.
     */
    public static final byte NO_WRAP_TYPE = 1;
        
    /**
     * A constants specifying that the 'Soft Wrap' type 
     * is set to the WTextArea component.
     */
    public static final byte SOFT_WRAP_TYPE = 2;
        
    /**
     * A constants specifying that the 'Hard Wrap' type 
     * is set to the WTextArea  component.
     */
    public static final byte HARD_WRAP_TYPE = 3;
    
    /**
     * Key-value table stores the session-local wrap text types, if any.
     */
    protected HashObjIntS wrapTable;
        
    /**
     * The wrap type for the WTextArea component.
     * Valid values are:
     * 	<ul>
     * 		<li> NO_WRAP_TYPE - The text in the text area
     * 		will always be presented in one line and lines 
     * 		will grow automatically. 
     *  	<li> SOFT_WRAP_TYPE - The text is automatically wrapped. 
     *		<li> HARD_WRAP_TYPE - The text is wrapped as specified 
     *		by the text input.
     *	</ul>
     * @see #rows
     * @see #cols
     */
    protected int wrap=NO_WRAP_TYPE;

    /**
     * The value of the constraint the content of the WTextArea 
     * component should satisfy.
     */
    protected String pattern;
     
    /**
     * Key-value table stores the session-local rows attribute for a WTextArea
     * component, if any.
     */
    protected HashObjIntS rowsTable;

    /**
     * The default value of the rows attribute for a WTextArea 
     * component.
     */
    protected int rows;
        
    /**
     * Key-value table stores the session-local cols attribute for a WTextArea
     * component, if any.
     */
    protected HashObjIntS colsTable;

    /**
     * The default value of the cols attribute for a WTextArea
     * component.
     */
    protected int cols;
       
    /**
     * Key-value table stores the session-local selection changed event handlers,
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
     * Creates WTextArea component.
     * 
     * @param componentId   the component id
     */
    public WTextArea(int componentId){	
    	this(componentId, null);
	}

    /**
     * Creates WTextArea component.
     * The instance id is provided manually.
     * 
     * @param componentId the component id
     * @param instanceId the instance id
     */
    public WTextArea(int componentId, String instanceId) {
    	// The superclass constructor runs first, so the setters below can use setMask and
    	// assertChannel on a fully built component.
    	super(componentId, instanceId);
    	
    	// Initial layout.
    	setRows(2);
    	// These calls set the rows and cols bits in setMask, so the component reports both as
    	// explicitly set.
    	setColumns(20);
    }

    /**
     * Returns the default styling class name.
     * 
     * @return the default styling class name
     * @see WComponent#getDefaultCssClass()
     */
    protected String getDefaultCssClass() {
    	return DEFAULT_CSSCLASS;
    }

    /**
     * Returns the value of the constraint the content of the WTextArea 
     * component should satisfy.
     * 
     * @return the value of the constraint the content of the WTextArea 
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
    	// SET_PATTERN_BIT_MASK is 1 << 9, well below the sign bit, so a set bit always gives a
    	// positive result and "> 0" is a valid test.
    	return (setMask & SET_PATTERN_BIT_MASK) > 0;
    }

    /**
     * Sets the value of the constraint the content of the WTextArea 
     * component should satisfy.
     * 
     * @param pattern the pattern property to be set
     */
    public void setPattern(String pattern) {
    	// This is a reference comparison, not equals(): an equal but distinct string still counts
    	// as a change and asserts the channel.
    	if (pattern != this.pattern) {
    		this.pattern = pattern;
    		
    		assertChannel(PATTERN_BIT_MASK, null);
    	}
    	// The set bit is recorded even when the value is unchanged or null, so once setPattern has
    	// been called, checkPattern stays true until something outside this class clears the bit.
    	setMask |= SET_PATTERN_BIT_MASK;
    }
    
    /**
     * Returns the default rows attribute as part of the markup for this shared
     * <code>WTextArea</code> component.
     *
     * @return the session-independent rows attribute for this component
     * @see #setRows(String)
     */
    public int getRows() {
    	return rows;
    }
    
    /**
     * Tells whether the value corresponding to the rows proeprty 
     * is explicitly set to this component. 
     * 
     * @return a boolean value indincating if the rows property is set
     * 
     * @see #setRows(String)
     */
    public boolean checkRows() {
        return (setMask & SET_ROWS_BIT_MASK) > 0;
    }

    /**
     * Returns the session-local rows attribute as part of the markup for this <code>WTextArea</code>
     * component. If the session-local rows is empty, then the default 
     * session-independent rows is returned.
     *
     * @param sessioId the session, in which the rows attribute is rendered
     * @return the possibly session-local rows attribute as part of for this 
     * component
     * @see #setRows(int)
     */
    public int getRows(String sessioId) {
    	// Falls back to the shared rows value when the session has no entry in rowsTable or the
    	// table is still null.
    	return getProperty(sessioId, rowsTable, rows);
    }
    
    /**
     * Tells whether a value corresponding to a specific key, that is possibly
     * session-local, is explicitly set to this component, with respect to the
     * provided session ID.
     * 
     * @return a boolean value indicating if the value corresponding to the sesion id 
     * is set to this component
     * 
     * @see WComponent#getProperty(String, Hashtable)
     */
    public boolean checkRows(String sessionId) {
        return checkProperty(sessionId, rowsTable);
    }
    
    /**
     * Sets the default rows attribute as part of the markup for this shared
     * <code>WTextArea</code> component. The method should be used with caution
     * since the change of a session-independent result has effect upon all
     * sessents using this component and not on isolated level to a separate
     * session.
     *
     * @param rows the default session-independent rows value for this
     * component
     * @see #getRows()
     * @see #setRows(int)
     * @see java.lang.Integer#parseInt(String)
     * @see #release()
     * 
     * @throws NumberFormatException if invalid <code>rows</code> parameter is passed
     */
    public void setRows(String rows) {
    	// Parsing happens before any state changes, so a NumberFormatException leaves rows and
    	// setMask as they were.
    	int rowsInt = Integer.parseInt(rows);
    	setRows(rowsInt, null);
    	// -1 is the "unset" value: passing it clears SET_ROWS_BIT_MASK, so checkRows() reports
    	// false; any other value, including 0, sets the bit. For example, setRows("-1") stores -1
    	// and clears the bit, while setRows("0") stores 0 and sets it.
    	setMask = rowsInt != -1 ? 
					setMask | SET_ROWS_BIT_MASK : 
					setMask & (~SET_ROWS_BIT_MASK);
	}

    /**
     * Sets the default rows attribute as part of the markup for this shared
     * <code>WTextArea</code> component by invoking the
     * method {@link #setRows(int, String)} with <code>null</code> second
     * parameter and recording whether the property is set.
     * 
     * @param rows the default session-independent value for this
     * component
     * @see #getRows()
     * @see #setRows(String)
     * @see #removeRowsSessionValues()
     */
    public void setRows(int rows) {
    	setRows(rows, null);
    	// Same rule as setRows(String): -1 clears the set bit, and any other value sets it.
    	setMask = rows != -1 ? 
				setMask | SET_ROWS_BIT_MASK : 
				setMask & (~SET_ROWS_BIT_MASK);
    }

    /**
     * Sets the (possibly session-local) rows attribute as part of the markup
     * for this <code>WTextArea</code> component, with respect to the provided session ID.
     *
     * @param rows the session-local rows value for this component
     * @param sessionId the session ID to which the local property belongs
     * @throws NumberFormatException if invalid <code>rows</code> parameter is passed
     * @see #getRows(String)
     * @see #setRows(int)
     * @see #setRows(String)
     */
    public void setRows(String rows, String sessionId) {
    	// This overload never touches setMask, even when sessionId is null; only the
    	// single-argument setters record or clear the set bit.
    	int rowsInt = Integer.parseInt(rows);
    	setRows(rowsInt, sessionId);
	}
    
    /**
     * Sets the (possibly session-local) rows attribute as part of the markup
     * for this <code>WTextArea</code> component, with respect to the provided session ID.
     * A <code>null</code> session id sets the session-independent value.
     *
     * @param rowsInt the session-local rows value for this component
     * @param sessionId the session ID to which the local property belongs
     * @see #getRows(String)
     * @see #setRows(int)
     * @see #setRows(String)
     */
    public void setRows(int rowsInt, String sessionId) {
    	if (sessionId == null) {
    		// For the shared value, the channel is asserted only on a real change, so setting the
    		// same number twice sends nothing.
    		if (rowsInt != rows) {
    			rows = rowsInt;
    			
    			assertChannel(ROWS_BIT_MASK, null);
    		}
    	} else {
			// The table is created lazily on the first session-local value, sized to the expected
			// session count with load factor 1.0, so components that never get per-session rows
			// keep no table.
			if (rowsTable == null) {
	    		rowsTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
	    		rowsTable.put(sessionId, rowsInt);
	    		assertChannel(ROWS_BIT_MASK, sessionId);
			} else {
	    		// Unlike the shared branch, the session branch asserts the channel even when the
	    		// stored value is unchanged.
	    		rowsTable.put(sessionId, rowsInt);
	    		assertChannel(ROWS_BIT_MASK, sessionId);
			}
    	}
    }

    /**
     * Removes the session-local rows value for this wtext component, if any.
     * 
     * @param sessionId the session ID to which the local property belongs
     * @see #setRows(int, String)
     * @see #getRows(String)
     */
    public void removeRows(String sessionId) {
    	if (rowsTable == null || sessionId == null) {
    		return;
    	}
    	
		try {
			// A return of -1 is taken to mean no value was removed, so no channel is asserted. A
			// session value that really was -1 is therefore removed silently. A
			// NoSuchElementException for an absent key is treated the same way.
			if (rowsTable.remove(sessionId) != -1) {
				assertChannel(ROWS_BIT_MASK, sessionId);
			}
		} catch (NoSuchElementException nse) {
			// it is ok.
		}
    }

    /**
     * Removes all session values for the rows attribute for this <code>WTextArea</code> component.
     * After this set, the {@link #getRows(String)} returns session-independent values.
     * 
     * @see #removeRows(String)
     * @see #getRows(String)
     */
    public void removeRowsSessionValues() {
    	if (rowsTable != null) {
    		// Afterwards every session reads the shared rows value, so the channel is asserted
    		// once with a null session to cover all of them.
    		rowsTable.removeAll();
    		
    		assertChannel(ROWS_BIT_MASK, null);
    	}
    }
    
    /**
     * Returns the default cols attribute as part of the markup for this shared
     * <code>WTextArea</code> component.
     *
     * @return the session-independent cols attribute for this component
     * @see #setColumns(String)
     */
    public int getColumns() {
    	return cols;
    }
    
    /**
     * Tells whether the value corresponding to the columns proeprty 
     * is explicitly set to this component. 
     * 
     * @return a boolean value indincating if the columns property is set
     * 
     * @see #setColumns(String)
     */
    public boolean checkColumns() {
        return (setMask & SET_COLS_BIT_MASK) > 0;
    }

    /**
     * Returns the session-local cols attribute as part of the markup for this <code>WTextArea</code>
     * component. If the session-local cols is empty, then the default 
     * session-independent cols is returned.
     *
     * @param sessioId the session, in which the cols attribute is rendered
     * @return the possibly session-local cols attribute as part of for this 
     * component
     * @see #setColumns(int)
     */
    public int getColumns(String sessioId) {
    	// Falls back to the shared cols value when the session has no entry in colsTable or the
    	// table is still null.
    	return getProperty(sessioId, colsTable, cols);
    }
    
    /**
     * Tells whether a value corresponding to a specific key, that is possibly
     * session-local, is explicitly set to this component, with respect to the
     * provided session ID.
     * 
     * @return a boolean value indicating if the value corresponding to the sesion id 
     * is set to this component
     * 
     * @see WComponent#getProperty(String, Hashtable)
     */
    public boolean checkColumns(String sessionId) {
        return checkProperty(sessionId, colsTable);
    }
    
    /**
     * Sets the default cols attribute as part of the markup for this shared
     * <code>WTextArea</code> component. The method should be used with caution
     * since the change of a session-independent result has effect upon all
     * sessents using this component and not on isolated level to a separate
     * session.
     *
     * @param cols the default session-independent cols value for this
     * component
     * @see #getColumns()
     * @see #setColumns(int)
     * @see java.lang.Integer#parseInt(String)
     * @see #release()
     * 
     * @throws NumberFormatException if invalid <code>cols</code> parameter is passed
     */
    public void setColumns(String cols) {
    	// Parsing happens before any state changes, so a NumberFormatException leaves cols and
    	// setMask as they were.
    	int colsInt = Integer.parseInt(cols);
    	setColumns(colsInt, null);
    	// -1 clears SET_COLS_BIT_MASK and any other value sets it; for example, setColumns("-1")
    	// makes checkColumns() return false.
    	setMask = colsInt != -1 ? 
							setMask | SET_COLS_BIT_MASK : 
							setMask & (~SET_COLS_BIT_MASK);
	}

    /**
     * Sets the default cols attribute as part of the markup for this shared
     * <code>WTextArea</code> component by invoking the
     * method {@link #setColumns(int, String)} with <code>null</code> second
     * parameter and recording whether the property is set.
     * 
     * @param cols the default session-independent value for this
     * component
     * @see #getColumns()
     * @see #setColumns(String)
     * @see #removeColumnsSessionValues()
     */
    public void setColumns(int cols) {
    	setColumns(cols, null);
    	setMask = cols != -1 ? 
				setMask | SET_COLS_BIT_MASK : 
				setMask & (~SET_COLS_BIT_MASK);
    }

    /**
     * Sets the (possibly session-local) cols attribute as part of the markup
     * for this <code>WTextArea</code> component, with respect to the provided session ID.
     *
     * @param cols the session-local cols value for this component
     * @param sessionId the session ID to which the local property belongs
     * @throws NumberFormatException if invalid <code>cols</code> parameter is passed
     * @see #getColumns(String)
     * @see #setColumns(int)
     * @see #setColumns(String)
     */
    public void setColumns(String cols, String sessionId) {
    	int colsInt = Integer.parseInt(cols);
    	setColumns(colsInt, sessionId);
	}
    
    /**
     * Sets the (possibly session-local) cols attribute as part of the markup
     * for this <code>WTextArea</code> component, with respect to the provided session ID.
     * A <code>null</code> session id sets the session-independent value.
     *
     * @param colsInt the session-local cols value for this component
     * @param sessionId the session ID to which the local property belongs
     * @see #getColumns(String)
     * @see #setColumns(int)
     * @see #setColumns(String)
     */
    public void setColumns(int colsInt, String sessionId) {
    	if (sessionId == null) {
    		// The channel is asserted only when the shared value actually changes.
    		if (colsInt != cols) {
    			cols = colsInt;
    			
    			assertChannel(COLS_BIT_MASK, null);
    		}
    	} else {
			// The table is created lazily on the first session value, sized to the expected
			// session count with load factor 1.0.
			if (colsTable == null) {
	    		colsTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
	    		colsTable.put(sessionId, colsInt);
	    		assertChannel(COLS_BIT_MASK, sessionId);
			} else {
	    		colsTable.put(sessionId, colsInt);
	    		assertChannel(COLS_BIT_MASK, sessionId);
			}
    	}
    }

    /**
     * Removes the session-local cols value for this wtext component, if any.
     * 
     * @param sessionId the session ID to which the local property belongs
     * @see #setColumns(int, String)
     * @see #getColumns(String)
     */
    public void removeColumns(String sessionId) {
    	if (colsTable == null || sessionId == null) {
    		return;
    	}
    	
		try {
			// -1 is read as nothing removed, so a stored session value of -1 is dropped without
			// asserting the channel.
			if (colsTable.remove(sessionId) != -1) {
				assertChannel(COLS_BIT_MASK, sessionId);
			}
		} catch (NoSuchElementException nse) {
			// it is ok.
		}
    }

    /**
     * Removes all session values for the columns attribute for this <code>WTextArea</code> 
     * component. After this set, the {@link #getColumns(String)} returns session-independent values.
     * 
     * @see #removeColumns(String)
     * @see #getColumns(String)
     */
    public void removeColumnsSessionValues() {
    	if (colsTable != null) {
    		colsTable.removeAll();
    		
    		assertChannel(COLS_BIT_MASK, null);
    	}
    }

    /**
     * Returns the default wrap type attribute of this shared
     * <code>WTextArea</code> component.
     *
     * @return the session-independent wrap type of this component
     * @see #setWrapType(String)
     */
    public int getWrapType() {
    	return wrap;
    }

    /**
     * Tells whether the value corresponding to the wrap type property is
     * explicitly set to this component.
     * 
     * @return a boolean value indincating if the wrap type property is set
     * @see #setWrapType(String)
     */
    public boolean checkWrapType() {
        return (setMask & SET_WRAP_BIT_MASK) > 0;
    }

    /**
     * Returns the session-local wrap type of this component. If the session
     * local wrap type is empty, then the default session-independent wrap type
     * is returned.
     *
     * @param sessioId the session, in which the wrap type attribute is rendered
     * @return the possibly session-local wrap type for this component
     * @see #setWrapType(int)
     */
    public int getWrapType(String sessioId) {
    	// Falls back to the shared wrap value when the session has no entry in wrapTable or the
    	// table is still null.
    	return getProperty(sessioId, wrapTable, wrap);
    }
    
    /**
     * Tells whether a value corresponding to a specific key, that is possibly
     * session-local, is explicitly set to this component, with respect to the
     * provided session ID.
     * 
     * @return a boolean value indicating if the value corresponding to the
     * sesion id is set to this component
     * 
     * @see WComponent#getProperty(String, Hashtable)
     */
    public boolean checkWrapType(String sessionId) {
        return checkProperty(sessionId, wrapTable);
    }

    /**
     * Sets the default wrap type attribute of this shared <code>WTextArea</code>
     * component. The method should be used with caution since the change of a
     * session-independent result has effect upon all sessents using this
     * component and not on isolated level to a separate session.
     *
     * @param wrap the default session-independent wrap type value for this
     * component
     * @see #getWrapType()
     * @see #setWrapType(int)
     * @see java.lang.Integer#parseInt(String)
     * @see #release()
     * 
     * @throws NumberFormatException if invalid <code>wrap</code> parameter is
     * passed
     */
    public void setWrapType(String wrap) {
    	// The wrap value is not checked against NO_WRAP_TYPE, SOFT_WRAP_TYPE or HARD_WRAP_TYPE;
    	// any parsed int is stored, and -1 clears the set bit.
    	int wrapInt = Integer.parseInt(wrap);
    	setWrapType(wrapInt, null);
    	setMask = wrapInt != -1 ? 
    						setMask | SET_WRAP_BIT_MASK : 
    						setMask & (~SET_WRAP_BIT_MASK);
	}

    /**
     * Sets the default wrap type attribute for this shared <code>WTextArea</code>
     * component by invoking the method
     * {@link #setWrapType(int, String)} with <code>null</code> second
     * parameter and recording whether the property is set.
     * 
     * @param wrap the default session-independent value for this
     * component
     * @see #getWrapType()
     * @see #setWrapType(String)
     * @see #removeWrapTypeSessionValues()
     */
    public void setWrapType(int wrap) {
    	// Same rule as setWrapType(String): -1 clears SET_WRAP_BIT_MASK, and any other value sets
    	// it.
    	setWrapType(wrap, null);
    	setMask = wrap != -1 ? 
				setMask | SET_WRAP_BIT_MASK : 
				setMask & (~SET_WRAP_BIT_MASK);
    }

    /**
     * Sets the (possibly session-local) wrap type for this component, with
     * respect to the provided session ID.
     *
     * @param wrap the session-local wrap type value for this component
     * @param sessionId the session ID to which the local property belongs
     * @throws NumberFormatException if invalid <code>wrap</code> parameter
     * is passed
     * @see #getWrapType(String)
     * @see #setWrapType(int)
     * @see #setWrapType(String)
     */
    public void setWrapType(String wrap, String sessionId) {
    	int wrapInt = Integer.parseInt(wrap);
    	setWrapType(wrapInt, sessionId);
	}
    
    /**
     * Sets the (possibly session-local) wrap type attribute for this 
     * <code>WTextArea</code> component, with respect to the provided session ID.
     * A <code>null</code> session id sets the session-independent value.
     *
     * @param wrapInt the session-local wrap type value for this component
     * @param sessionId the session ID to which the local property belongs
     * @see #getWrapType(String)
     * @see #setWrapType(int)
     * @see #setWrapType(String)
     */
    public void setWrapType(int wrapInt, String sessionId) {
    	if (sessionId == null) {
    		// The channel is asserted only when the shared wrap value actually changes.
    		if (wrapInt != wrap) {
    			wrap = wrapInt;
    			
    			assertChannel(WRAP_BIT_MASK, null);
    		}
    	} else {
			// The table is created lazily on the first session value, sized to the expected
			// session count with load factor 1.0.
			if (wrapTable == null) {
	    		wrapTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
	    		wrapTable.put(sessionId, wrapInt);
	    		assertChannel(WRAP_BIT_MASK, sessionId);
			} else {
	    		wrapTable.put(sessionId, wrapInt);
	    		assertChannel(WRAP_BIT_MASK, sessionId);
			}
    	}
    }

    /**
     * Removes the session-local wrap type for this component, if any.
     * 
     * @param sessionId the session ID to which the local property belongs
     * @see #setWrapType(int, String)
     * @see #getWrapType(String)
     */
    public void removeWrapType(String sessionId) {
    	if (wrapTable == null || sessionId == null) {
    		return;
    	}
    	
		try {
			// -1 is read as nothing removed, so the channel is asserted only when an entry other
			// than -1 was dropped.
			if (wrapTable.remove(sessionId) != -1) {
				assertChannel(WRAP_BIT_MASK, sessionId);
			}
		} catch (NoSuchElementException nse) {
			// it is ok.
		}
    }

    /**
     * Removes all session values for the wrap text type attribute for this <code>WTextArea</code> 
     * component. After this set, the {@link #getWrapType(String)} returns session-independent values.
     * 
     * @see #removeWrapType(String)
     * @see #getWrapType(String)
     */
    public void removeWrapTypeSessionValues() {
    	if (wrapTable != null) {

    		// Afterwards every session reads the shared wrap value, so the channel is asserted
    		// once with a null session.
    		wrapTable.removeAll();
    		assertChannel(WRAP_BIT_MASK, null);
    	}
    }

    /**
     * Returns the default selection changed event handlers by default.
     * These event handlers are executed when a selected text is changed.
     *
     * @return the selection changed event handlers by default
     *
     * @see #setOnselect(String)
     * @see #listenerList
     */
    public String getOnselect() {
    	return onselect;
    }

   /**
     * Returns the session-local selection changed event handlers of this component. 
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
    	// This uses the object-valued getProperty overload on a Hashtable, so the result is cast
    	// back to String; the default applies when the session has none.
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
            // The shared handler is replaced and the channel asserted only when
            // assertDefaultNotEquals reports a difference.
            if (assertDefaultNotEquals(this.onselect, onselect)) {
        		this.onselect = onselect;
            	
            	assertChannel(SELECT_BIT_MASK, null);
            }
    	} else {
			if (onselectTable == null) {
	    		// Hashtable rejects null keys and values, so a null onselect with a non-null
	    		// session would throw here.
	    		onselectTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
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
    		// The channel is asserted only when an entry was actually present for the session.
    		if (onselectTable.remove(sessionId) != null) {
    			assertChannel(SELECT_BIT_MASK, sessionId);
    		}
    	}
	}

    /**
     * Removes all session values for the selection changed event handlers
     * specific for this <code>WTextArea</code> component. After this call, the 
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
     * Adds an {@link org.welnetra.services.wgui.event.SelectionChangedListener} for this <code>WTextArea</code>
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
		// The listener type is resolved once and cached in a static field. Two threads racing here
		// may both resolve it, but both store the same Class object.
		listenerList.add(SelectionChangedListener.class, l);
		
		// A listener change affects every session, so the channel is asserted with a null session.
		assertChannel(SELECT_BIT_MASK, null);
    }

    /**
     * Removes an {@link org.welnetra.services.wgui.event.SelectionChangedListener} from
     * this <code>WTextArea</code> component.
     *
     * @param l the <code>SelectionChangedListener</code> to be removed from the
     * component <code>WTextArea</code> component.
     *
     * @see #addSelectionChangedListener(org.welnetra.services.wgui.event.SelectionChangedListener)
     * @see #listenerList
     */
    public void removeSelectionChangedListener(SelectionChangedListener l) {
    	if (l == null) {
    		return;
    	}
		// The same lazily resolved class key is needed here as in addSelectionChangedListener, so
		// the removal targets the same listener slot.
		listenerList.remove(SelectionChangedListener.class, l);
		
		assertChannel(SELECT_BIT_MASK, null);
    }
 
	/**
	 * Releases all session-local values marking the delta data persistent for
	 * the given session.
	 *
	 * @param sessionId the session, to which the component has been rendered
	 */
    public void releaseSession(String sessionId) {
    	// The superclass releases its own session data first; each remove call below then asserts
    	// its channel only if that session had a local value.
    	super.releaseSession(sessionId);
    	
    	removeRows(sessionId);
    	removeColumns(sessionId);
    	removeWrapType(sessionId);
    	removeOnselect(sessionId);
    }

	/**
	 * Releases all component's local data marking the delta data
	 * persistent. This is a convenient alternative to calling self for all
	 * sessions where this component has been possibly rendered.
	 */
    public void release() {
    	// The shared values are reset directly instead of through the setters, so no channels are
    	// asserted here and setMask is left as the superclass release() leaves it.
    	super.release();
    	
    	// resets wrap to the initial value
    	wrap = NO_WRAP_TYPE;
    	
    	// resets rows value to the default value
    	rows = 2;
    	
    	// resets columns value to the default value
    	cols = 20;
    	pattern = null;
    	onselect = null;
    	
    	// The tables are emptied but kept, so later session values reuse them without
    	// reallocating.
    	if (wrapTable != null) {
    		wrapTable.removeAll();
    	}
    	
    	if (rowsTable != null) {
        	rowsTable.removeAll();
    	}
    	
    	if (colsTable != null) {
        	colsTable.removeAll();
    	}
    	
    	if (onselectTable != null) {
    		onselectTable.clear();
    	}
    }

    /**
     * Debug string, holding the developer information and the state of
     * this <code>WTextArea</code> component.
     *
     * @return the string, describing this WTextArea instance
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append(super.toString());

    	// The output mixes "<br>" with newlines, so the dump reads the same in an HTML page and in
    	// plain text.
    	sb.append("  {wrap: ").append(wrap).append("}<br>\n");
    	WGUIUtilities.appendHashtable(wrapTable, sb);
    	
    	sb.append("  {pattern: ").append(pattern).append("}<br>\n");
    	
    	sb.append("  {rows: ").append(rows).append("}<br>\n");
    	WGUIUtilities.appendHashtable(rowsTable, sb);

    	sb.append("  {columns: ").append(cols).append("}<br>\n");
    	WGUIUtilities.appendHashtable(colsTable, sb);
    	
    	sb.append("  {onselect: ").append(onselect).append("}<br>\n");
    	WGUIUtilities.appendHashtable(onselectTable, sb);
    	
    	return sb.toString();
    }
}
