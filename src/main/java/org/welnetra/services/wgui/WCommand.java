package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.ActionListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Base class for clickable components. It adds five per-session string attributes (reference,
 * target, cmdtarget, pressed image, pressed CSS class) and action listener dispatch. Each
 * attribute has a default field used for the null session id and a lazily created Hashtable of
 * per-session values.
 */
public abstract class WCommand extends WLabel {
	/**
	 * Bit mask for the {@link WCommand#reference} channel
	 */
	public static final long REFERENCE_BIT_MASK = 1<<27;

	/**
	 * Bit mask for the {@link WCommand#target} channel
	 */
	public static final long TARGET_BIT_MASK = 1<<28;

	/**
	 * Bit mask for the {@link WCommand#cmdtarget} channel
	 */
	public static final long CMD_TARGET_BIT_MASK = 1<<29;

	/**
	 * Bit mask for the {@link WCommand#pressedImage} channel
	 */
	public static final long PRESSED_IMAGE_BIT_MASK = 1<<30;

	/**
	 * Bit mask for the {@link WCommand#pressedCssClass} channel
	 */
	public static final long PRESSED_CSS_CLASS_BIT_MASK = 1L<<31;

	/**
	 * Bit mask for the action performed channel
	 */
	public static final long ACTION_PERFORMED_BIT_MASK = 1L<<32;

	/**
	 * Session table that holds values for different session identifiers
	 */
	protected Hashtable referenceTable;
	/**
	 * Value of the reference attribute
	 */
	protected String reference;

	/**
	 * Session table that holds values for different session identifiers
	 */
	protected Hashtable targetTable;
	/**
	 * Value of the HTML target attribute
	 */
	protected String target;

	/**
	 * Session table that holds values for different session identifiers
	 */
	protected Hashtable cmdTargetTable;
	/**
	 * Value of the HTML cmdtarget attribute
	 */
	protected String cmdtarget;

	/**
	 * Session table that holds values for different session identifiers
	 */
	protected Hashtable pressedImageTable;
	/**
	 * Attribute for getting the image source that can be rendered in case of
	 * pressed event
	 */
	protected String pressedImage;

	/**
	 * Session table that holds values for different session identifiers
	 */
	protected Hashtable pressedCssClassTable;
	/**
	 * Reference to an external CSS class that can be rendered in case
	 * of pressed event
	 */
	protected String pressedCssClass;


	/**
	 * Constructor for the default component instance
	 * @param componentId Component's id
	 */
	public WCommand(int componentId) {
		super(componentId);
	}

	/**
	 * Constructor for the GUI component instance
	 * @param componentId Component's id
	 * @param iName Instance name of the component
	 */
	public WCommand(int componentId, String iName) {
		super(componentId, iName);
	}


	/**
	 * Returns the value of the {@link #reference} attribute
	 * @return String The value of the {@link #reference} attribute
	 * @see #setReference(String)
	 * @see #getReference(String)
	 */
	public String getReference() {
		//returns the default value for the null session id
		return reference;
	}

	/**
	 * Returns the value of the {@link #reference} attribute of the specified session id
	 * @param id The session identifier
	 * @return String The value of the {@link #reference} attribute
	 * @see #setReference(String, String)
	 * @see #getReference()
	 */
	public String getReference(String id) {
		// The value for a given session comes from the session table via getProperty. The table
		// may still be null if no session value was ever set.
		return (String)getProperty(id, referenceTable);
	}

	/**
	 * Sets the value of the {@link #reference} attribute of the default session
	 * @param reference An external XML file containing definitions for component navigation objects
	 * @see #getReference()
	 * @see #getReference(String)
	 * @see #setReference(String, String)
	 */
	public void setReference(String reference) {
		setReference(reference, null);
	}


	/**
	 * Sets the value of the {@link #reference} attribute of the specified session id
	 * @param id The session identifier
	 * @param reference An external XML file containing definitions for component navigation objects
	 * @see #getReference(String)
	 * @see #removeReference(String)
	 * @see #setReference(String)
	 * @see #getReference()
	 */
	public void setReference(String reference, String id) {
		// A null id writes the default field. A non-null id writes the session table. Either path
		// calls assertChannel only when the stored value actually changes, so repeated sets of the
		// same value stay silent.
		if (null == id) {
			//DEFAULT
			if(assertDefaultNotEquals(this.reference, reference)){
				this.reference = reference;
				assertChannel(REFERENCE_BIT_MASK, null);
			}
		} else if (referenceTable == null) {
			// The table is created on the first session write. Its initial capacity is sized to
			// the expected session count, and load factor 1 means it does not rehash until that
			// count is exceeded.
			referenceTable = new Hashtable (WComponentsActivator.sessionsSize,1);
			// Hashtable rejects null values, so a per-session reference must be non-null. Removing
			// it is done through removeReference instead.
			referenceTable.put(id, reference);
			assertChannel(REFERENCE_BIT_MASK, id);
		} else if(!reference.equals(referenceTable.get(id))) {
			referenceTable.put(id, reference);
			assertChannel(REFERENCE_BIT_MASK, id);
		}
	}

	/**
	 * Removes the previously set value of the {@link #reference} attribute of the specified session id
	 * @param id Session identifier
	 * @see #setReference(String, String)
	 * @see #removeReferenceSessionValues()
	 */
	public void removeReference(String id) {
		if(referenceTable != null && id != null) {
			Object value = referenceTable.remove(id);
			// The channel is asserted only if an entry really existed. Removing an unknown or
			// already removed session id produces no change notification.
			if(value != null) {
				assertChannel(REFERENCE_BIT_MASK, id);
			}
		}
	}
	
	/**
	 * Removes all previously set session values of the {@link #reference} attribute 
	 * except the default one
	 * @see #removeReference(String)
	 * @see #setReference(String, String)
	 */
	public void removeReferenceSessionValues(){
		if(referenceTable != null){
			referenceTable.clear();
			// Clearing affects every session at once, so the change is reported with a null id
			// rather than per session.
			assertChannel(REFERENCE_BIT_MASK, null);
		}
	}


	/**
	 * Returns the value of the {@link #target} attribute
	 * @return String The value of the {@link #target} attribute
	 * @see #setTarget(String)
	 * @see #getTarget(String)
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Returns the value of the {@link #target} attribute of the specified session id
	 * @param id The session identifier
	 * @return String The value of the {@link #target} attribute
	 * @see #setTarget(String, String)
	 * @see #getTarget()
	 */
	public String getTarget(String id) {
		return (String)getProperty(id, targetTable);
	}

	/**
	 * Sets the value of the {@link #target} attribute of the default session
	 * @param target The target window, when the user selects the component and a document is loaded
	 * @see #getTarget()
	 * @see #getTarget(String)
	 * @see #setTarget(String, String)
	 */
	public void setTarget(String target) {
		setTarget(target, null);
	}


	/**
	 * Sets the value of the {@link #target} attribute of the specified session id
	 * @param id The session identifier
	 * @param target The target window, when the user selects the component and a document is loaded
	 * @see #getTarget(String)
	 * @see #removeTarget(String)
	 * @see #setTarget(String)
	 * @see #getTarget()
	 */
	public void setTarget(String target, String id) {
		// Same pattern as setReference: null id writes the default, otherwise a non-null target is
		// stored per session and only changes are asserted.
		if (null == id) {
			//DEFAULT
			if(assertDefaultNotEquals(this.target, target)){
				this.target = target;
				assertChannel(TARGET_BIT_MASK, null);
			}
		} else if (targetTable == null) {
			targetTable = new Hashtable (WComponentsActivator.sessionsSize,1);
			// Per-session targets must be non-null, because Hashtable throws NullPointerException
			// on a null value.
			targetTable.put(id, target);
			assertChannel(TARGET_BIT_MASK, id);
		} else if(!target.equals(targetTable.get(id))) {
			targetTable.put(id, target);
			assertChannel(TARGET_BIT_MASK, id);
		}
	}

	/**
	 * Removes the previously set value of the {@link #target} attribute of the specified session id
	 * @param id Session identifier
	 * @see #setTarget(String, String)
	 * @see #removeTargetSessionValues()
	 */
	public void removeTarget(String id) {
		if(targetTable != null && id != null) {
			Object value = targetTable.remove(id);
			if(value != null) {
				assertChannel(TARGET_BIT_MASK, id);
			}
		}
	}
	
	/**
	 * Removes all previously set session values of the {@link #target} attribute 
	 * except the default one
	 * @see #removeTarget(String)
	 * @see #setTarget(String, String)
	 */
	public void removeTargetSessionValues(){
		if(targetTable != null){
			targetTable.clear();
			assertChannel(TARGET_BIT_MASK, null);
		}
	}


	/**
	 * Returns the value of the {@link #cmdtarget} attribute
	 * @return String The value of the {@link #cmdtarget} attribute
	 * @see #setCmdTarget(String)
	 * @see #getCmdTarget(String)
	 */
	public String getCmdTarget() {
		return cmdtarget;
	}

	/**
	 * Returns the value of the {@link #cmdtarget} attribute of the specified session id
	 * @param id The session identifier
	 * @return String The value of the {@link #cmdtarget} attribute
	 * @see #setCmdTarget(String, String)
	 * @see #getCmdTarget()
	 */
	public String getCmdTarget(String id) {
		return (String)getProperty(id, cmdTargetTable);
	}

	/**
	 * Sets the value of the {@link #cmdtarget} attribute of the default session
	 * @param target The target window for components that are supposed to be forms
	 * @see #getCmdTarget()
	 * @see #getCmdTarget(String)
	 * @see #setCmdTarget(String, String)
	 */
	public void setCmdTarget(String target) {
		setCmdTarget(target, null);
	}


	/**
	 * Sets the value of the {@link #cmdtarget} attribute of the specified session id
	 * @param id The session identifier
	 * @param target The target window for components that are supposed to be forms
	 * @see #getCmdTarget(String)
	 * @see #removeCmdTarget(String)
	 * @see #setCmdTarget(String)
	 * @see #getCmdTarget()
	 */
	public void setCmdTarget(String target, String id) {
		// Same pattern as setReference, applied to the cmdtarget field and cmdTargetTable.
		if (null == id) {
			//DEFAULT
			if(assertDefaultNotEquals(this.cmdtarget, target)){
				this.cmdtarget = target;
				assertChannel(CMD_TARGET_BIT_MASK, null);
			}
		} else if (cmdTargetTable == null) {
			cmdTargetTable = new Hashtable (WComponentsActivator.sessionsSize,1);
			// Per-session cmdtarget values must be non-null, for the same Hashtable reason.
			cmdTargetTable.put(id, target);
			assertChannel(CMD_TARGET_BIT_MASK, id);
		} else if(!target.equals(cmdTargetTable.get(id))) {
			cmdTargetTable.put(id, target);
			assertChannel(CMD_TARGET_BIT_MASK, id);
		}
	}

	/**
	 * Removes the previously set value of the {@link #cmdtarget} attribute of the specified session id
	 * @param id Session identifier
	 * @see #setCmdTarget(String, String)
	 * @see #removeCmdTargetSessionValues()
	 */
	public void removeCmdTarget(String id) {
		if(cmdTargetTable != null && id != null) {
			Object value = cmdTargetTable.remove(id);
			if(value != null) {
				assertChannel(CMD_TARGET_BIT_MASK, id);
			}
		}
	}
	
	/**
	 * Removes all previously set session values of the {@link #cmdtarget} attribute 
	 * except the default one
	 * @see #removeCmdTarget(String)
	 * @see #setCmdTarget(String, String)
	 */
	public void removeCmdTargetSessionValues(){
		if(cmdTargetTable != null){
			cmdTargetTable.clear();
			assertChannel(CMD_TARGET_BIT_MASK, null);
		}
	}


	/**
	 * Returns the image source attached to this component
	 * @return String The image source
	 * @see #getPressedImageSource(Locale[])
	 * @see #setPressedImageSource(String)
	 * @see #getPressedImageSource(String)
	 * @see #getPressedImageSource(String, Locale[])
	 */
	public String getPressedImageSource() {
		return pressedImage;
	}

	/**
	 * Returns the image source attached to this component
	 * @param id The session identifier
	 * @return String The image source
	 * @see #getPressedImageSource(Locale[])
	 * @see #setPressedImageSource(String, String)
	 * @see #getPressedImageSource()
	 */
	public String getPressedImageSource(String id) {
		return (String) getProperty(id, pressedImageTable);
	}

	/**
	 * Returns the localized image source attached to this component in the default session
	 * @param locs Locales
	 * @return String The localized image source
	 * @see #getPressedImageSource()
	 * @see #setPressedImageSource(String)
	 * @see #getPressedImageSource(String)
	 * @see #getPressedImageSource(String, Locale[])
	 */
	public String getPressedImageSource(Locale[] locs) {
		// A null locale array skips localization and returns the raw default source.
		if(locs == null) {
			return pressedImage;
		}
		return localizeProperty (pressedImage, locs);
	}
	
	/**
	 * Returns the localized image source attached to this component in the specified session
	 * @param id The session identifier
	 * @param locs Locales
	 * @return String The localized image source
	 * @see #getPressedImageSource(String)
	 * @see #setPressedImageSource(String, String)
	 * @see #getPressedImageSource(Locale[])
	 */
	public String getPressedImageSource(String id, Locale[] locs) {
		if(locs == null) {
			// With no locales, the unlocalized session value is returned as is. Otherwise the
			// session value is localized with the session id passed along.
			return getPressedImageSource(id);
		}
		return localizeProperty (getPressedImageSource(id), locs, id);
	}

	/**
	 * Sets the image source attached to this component
	 * @param src The image source
	 * @see #getPressedImageSource()
	 * @see #setPressedImageSource(String, String)
	 * @see #getPressedImageSource(String)
	 */
	public void setPressedImageSource(String src) {
		setPressedImageSource(src, null);
	}
	
	/**
	 * Sets the image source attached to this component
	 * @param src The image source
	 * @param id The session identifier
	 * @see #getPressedImageSource()
	 * @see #getPressedImageSource(String)
	 * @see #setPressedImageSource(String)
	 */
	public void setPressedImageSource(String src, String id) {
		// Same pattern as setReference, applied to the pressed image source.
		if (null == id) {
			//DEFAULT
			if(assertDefaultNotEquals(this.pressedImage, src)){
				this.pressedImage = src;
				assertChannel(PRESSED_IMAGE_BIT_MASK, null);
			}
		} else if (pressedImageTable == null) {
			pressedImageTable = new Hashtable (WComponentsActivator.sessionsSize,1);
			// Per-session image sources must be non-null, because Hashtable rejects null values.
			pressedImageTable.put(id, src);
			assertChannel(PRESSED_IMAGE_BIT_MASK, id);
		} else if(!src.equals(pressedImageTable.get(id))) {
			pressedImageTable.put(id, src);
			assertChannel(PRESSED_IMAGE_BIT_MASK, id);
		}
	}

	/**
	 * Removes the previously set value of the {@link #pressedImageTable} attribute of the specified session id
	 * @param id Session identifier
	 * @see #setPressedImageSource(String, String)
	 * @see #removePressedImageSourceSessionValues()
	 */
	public void removePressedImageSource(String id) {
		if(pressedImageTable != null && id != null) {
			Object value = pressedImageTable.remove(id);
			if(value != null) {
				assertChannel(PRESSED_IMAGE_BIT_MASK, id);
			}
		}
	}
	
	/**
	 * Removes all previously set session values of the {@link #pressedImageTable} attribute 
	 * except the default one
	 * @see #removePressedImageSource(String)
	 * @see #setPressedImageSource(String, String)
	 */
	public void removePressedImageSourceSessionValues(){
		if(pressedImageTable != null){
			pressedImageTable.clear();
			assertChannel(PRESSED_IMAGE_BIT_MASK, null);
		}
	}


	/**
	 * Returns the name of the CSS class that is to be applied
	 * when the action event is generated
	 * @return String The class name
	 * @see #setPressedCssClass(String)
	 * @see #setPressedCssClass(String, String)
	 * @see #getPressedCssClass(String)
	 */
	public String getPressedCssClass() {
		return pressedCssClass;
	}

	/**
	 * Returns the name of the CSS class that is to be applied
	 * when the action event is generated
	 * @param id The session identifier
	 * @return String The class name
	 * @see #setPressedCssClass(String, String)
	 * @see #getPressedCssClass()
	 */
	public String getPressedCssClass(String id) {
		return (String) getProperty(id, pressedCssClassTable);
	}

	/**
	 * Sets the name of the CSS class that is to be applied
	 * when the action event is generated
	 * @param cssClass The class name
	 * @see #getPressedCssClass()
	 * @see #getPressedCssClass(String)
	 * @see #setPressedCssClass(String, String)
	 */
	public void setPressedCssClass(String cssClass) {
		setPressedCssClass(cssClass, null);
	}


	/**
	 * Sets the name of the CSS class that is to be applied
	 * when the action event is generated
	 * @param id The session identifier
	 * @param cssClass The class name
	 * @see #getPressedCssClass(String)
	 * @see #removePressedCssClass(String)
	 * @see #setPressedCssClass(String)
	 * @see #getPressedCssClass()
	 */
	public void setPressedCssClass(String cssClass, String id) {
		// Same pattern as setReference, applied to the pressed CSS class.
		if (null == id) {
			//DEFAULT
			if(assertDefaultNotEquals(pressedCssClass, cssClass)){
				this.pressedCssClass = cssClass;
				assertChannel(PRESSED_CSS_CLASS_BIT_MASK, null);
			}
		} else if (pressedCssClassTable == null) {
			pressedCssClassTable = new Hashtable (WComponentsActivator.sessionsSize,1);
			// Per-session CSS class names must be non-null, because Hashtable rejects null values.
			pressedCssClassTable.put(id, cssClass);
			assertChannel(PRESSED_CSS_CLASS_BIT_MASK, id);
		} else if(!cssClass.equals(pressedCssClassTable.get(id))) {
			pressedCssClassTable.put(id, cssClass);
			assertChannel(PRESSED_CSS_CLASS_BIT_MASK, id);
		}
	}


	/**
	 * Removes the previously set value of the pressedCssClass attribute of the specified session id
	 * @param id Session identifier
	 * @see #setPressedCssClass(String, String)
	 * @see #removePressedCssClassSessionValues()
	 */
	public void removePressedCssClass(String id) {
		if(pressedCssClassTable != null && id != null) {
			Object value = pressedCssClassTable.remove(id);
			if(value != null) {
				assertChannel(PRESSED_CSS_CLASS_BIT_MASK, id);
			}
		}
	}
	
	/**
	 * Removes all previously set session values of the {@link #pressedCssClassTable} attribute 
	 * except the default one
	 * @see #removePressedCssClass(String)
	 * @see #setPressedCssClass(String, String)
	 */
	public void removePressedCssClassSessionValues(){
		if(pressedCssClassTable != null){
			pressedCssClassTable.clear();
			assertChannel(PRESSED_CSS_CLASS_BIT_MASK, null);
		}
	}


	/**
	 * Invokes listeners registered for action events.
	 * @param ae The action event to be handled by the component
	 */
	protected void fireActionEvent(ActionEvent ae) {
		ActionListener al;
		int id = ae.getID();
		// The array is read once up front. Listeners added or removed during dispatch therefore do
		// not affect this pass.
		Object [] listeners = listenerList.getListenerList();
		// listener list holds (class, listener) pairs
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != null && listeners[i] == ActionListener.class && id == ActionEvent.PERFORMED_EVENT_ID) {
				al = (ActionListener)listeners[i+1];
				al.actionPerformed (ae);
			}
		}
	}

	/**
	 * Dispatches the action WebEvents and extracts the corresponding listeners.
	 * @param we The WebEvent to be handled by the component
	 */
	public void dispatchEvent(WebEvent we) {
		// The superclass handles the event first, so its processing completes before any action
		// listeners run.
		super.dispatchEvent(we);
		if (we instanceof ActionEvent) {
			fireActionEvent((ActionEvent) we);
		}
	}


	/**
	 * Adds the specified action listener to the component, so that the listener receives
	 * events from this component.
	 * @param l The new listener to be added
	 * @see #removeActionListener(ActionListener)
	 */
	public void addActionListener(ActionListener l) {
		// Null listeners are ignored silently, so the listener list never holds a null entry.
		if (l == null) {
			return;
		}
		listenerList.add(ActionListener.class, l);
		// A channel change is asserted for the default session whenever the listener set changes.
		assertChannel(MOUSE_CLICKED_BIT_MASK, null);
	}

	/**
	 * Removes the specified action listener from the component, so that it no longer
	 * receives action events from this component. This method performs no function,
	 * if the listener specified by the argument was not previously added
	 * to this component
	 * @param l The action listener to be removed.
	 * @see #addActionListener(ActionListener)
	 */
	public void removeActionListener(ActionListener l) {
		if (l == null) {
			return;
		}

		// Removing a listener that was never added leaves the list unchanged, but the channel is
		// still asserted.
		listenerList.remove(ActionListener.class, l);
		assertChannel(MOUSE_CLICKED_BIT_MASK, null);
	}
	
	/**
	 * Removes all session values of the specified session from the component except
	 * the default one
	 */
	public void releaseSession(String id) {
		// Superclass session data is released first. After that, every per-session attribute of
		// this class is dropped for the id, and each removal asserts its own channel only if a
		// value existed.
		super.releaseSession(id);
		removeReference(id);
		removeTarget(id);
		removeCmdTarget(id);
		removePressedImageSource(id);
		removePressedCssClass(id);
	}
	
	/**
	 * Marks the pressed image as changed when the resource attributes change
	 * @see WComponent#changeResourceAttributes()
	 */
	public void changeResourceAttributes() {
		super.changeResourceAttributes();
		// Localized image sources depend on resources. When resource attributes change, the
		// pressed image is marked dirty, but only if channel support is on.
		if(channelSupport)changeMask |= PRESSED_IMAGE_BIT_MASK;
	}

	/**
	 * Releases all bounded to this component resources and clean up its state 
	 */
	public void release() {
		// Superclass state is released first. The session tables are then cleared but kept
		// allocated, so later session writes reuse them without recreating.
		super.release();
		
		cmdtarget = null;
		target = null;
		reference = null;
		pressedImage = null;
		pressedCssClass = null;
		
		if(referenceTable != null) referenceTable.clear();
		if(targetTable != null) targetTable.clear();
		if(cmdTargetTable != null) cmdTargetTable.clear();
		if(pressedImageTable != null) pressedImageTable.clear();
		if(pressedCssClassTable != null) pressedCssClassTable.clear();
	}
	
	/**
	 * Debug dump in HTML-friendly form. Each attribute prints its default value followed by its
	 * session table.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		
		sb
		.append("  {reference: ").append(reference).append("}<br>\n");
		WGUIUtilities.appendHashtable(referenceTable, sb);
		
		sb
		.append("  {reftarget: ").append(target).append("}<br>\n");
		WGUIUtilities.appendHashtable(targetTable, sb);
		
		sb
		.append("  {cmdtarget: ").append(cmdtarget).append("}<br>\n");
		WGUIUtilities.appendHashtable(cmdTargetTable, sb);
		
		sb
		.append("  {pressed image: ").append(pressedImage).append("}<br>\n");
		WGUIUtilities.appendHashtable(pressedImageTable, sb);
		
		sb
		.append("  {pressed image: ").append(pressedImage).append("}<br>\n");
		WGUIUtilities.appendHashtable(pressedImageTable, sb);
		
		sb
		.append("  {pressed image css class: ").append(pressedCssClass).append("}<br>\n");
		WGUIUtilities.appendHashtable(pressedCssClassTable, sb);
		
		return sb.toString();
	}
}
