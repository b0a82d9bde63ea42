package org.welnetra.services.wgui.lw;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.event.ChangeEvent;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Lightweight presentation of button. 
 */
public class LWButton extends WButton {

	/**
	 * The change in flag that indicates a change in the 'selected' flag 
	 * <code>selected</code>.
	 */
	public final static long SELECTED_BIT_MASK = 0x800000000L;

	/**
	 * The change in flag that indicates a change in the 'selected image' 
	 * <code>selectedImage</code>.
	 */
	public final static long SELECTED_IMAGE_BIT_MASK = 0x1000000000L;
	
	/**
	 * The change in flag that indicates a change in 
	 * the 'selected image css class'
	 * <code>selectedCssClass</code>.
	 */
	public final static long SELECTED_CSS_CLASS_BIT_MASK = 0x2000000000L;
	
	/**
	 * The change in flag that indicates a change in 
	 * the 'selected disabled image' 
	 * <code>selectedDisabledImage</code>.
	 */
	public final static long SELECTED_DISABLED_IMAGE_BIT_MASK = 0x4000000000L;
	
	/**
	 * The change in flag that indicates a change in 
	 * the 'selected rollover image' 
	 * <code>selectedRolloverImage</code>.
	 */
	public final static long SELECTED_ROLLOVER_IMAGE_BIT_MASK = 0x8000000000L;
	
	/**
	 * The change in flag that indicates a change in 
	 * the 'selected pressed image'
	 * <code>selectedPressedImage</code>.
	 */
	public final static long SELECTED_PRESSED_IMAGE_BIT_MASK = 0x10000000000L;
	/**
	 * The change in flag that is raised after a change has 
	 * occurred in some of the button property that affect event listeners 
	 * abiding to the <code>ChangeListener</code> interface.
	 */
	public final static long CHANGE_BIT_MASK = 0x20000000000L;
	
	/**
	 * This is the default cascading style sheet class of the push buttons.
	 */
	public final static String DEFAULT_CSSCLASS = "LWButton";
	//the set flag for manually checked state selected
	
	protected static final int SET_SELECTED_BIT_MASK = 0x400;
	
	/**
	 * The selected flag.
	 */
	protected boolean selected;
	/**
	 * The hashtable for the selected values for the coresponding user sessions.
	 */
	protected java.util.Hashtable selectedTable;
	/**
	 * The image that will be displayed when the button is selected.
	 */
	protected String selectedImage;
	/**
	 * The hashtable for the selected images for the coresponding user sessions.
	 */
	protected java.util.Hashtable selectedImageTable;

	/**
	 * CSS class of selected button.
	 */
	protected String selectedCssClass;
	/**
	 * The hashtable for the selected css classes for the coresponding 
	 * user sessions.
	 */
	protected java.util.Hashtable selectedCssClassTable;
	
	/**
	 * Selected disabled image.
	 */
	protected String selectedDisabledImage;
	/**
	 * The hashtable for the selected disabled images for the coresponding 
	 * user sessions.
	 */
	protected java.util.Hashtable selectedDisabledImageTable;
	
	/**
	 * Selected rollover image.
	 */
	protected String selectedRolloverImage;
	/**
	 * The hashtable for the selected rollover images for the coresponding 
	 * user sessions.
	 */
	protected java.util.Hashtable selectedRolloverImageTable;
	
	/**
	 * Selected pressed image.
	 */
	protected String selectedPressedImage;
	/**
	 * The hashtable for the selected pressed images for the coresponding 
	 * user sessions.
	 */
	protected java.util.Hashtable selectedPressedImageTable;
	/**
	 * The auto update
	 */
	protected boolean autoUpdate;
	
	/**
	 * Constructor which creates a button with the provided component id.
	 * @param componentId - the component id.
	 */
	public LWButton(int componentId) {
		super(componentId);
	}

	/**
	 * Constructor which creates a button with the provided component id, 
	 * and the provided instance id.
	 * @param componentId - the component id.
	 * @param instanceId - the id of this button.
	 */
	public LWButton(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}
	
	/**
	 * Gets whether the button is selected
	 * @return boolean if the button is selected
	 */
	public boolean isSelected(){
		return selected;
	}
	
	/**
	 * Gets whether the button is manually set or selected
	 * @return boolean if the button is selected
	 */
	public boolean checkSelected() {
		// Only the class-wide setters raise SET_SELECTED_BIT_MASK; the per-session
		// setSelected(boolean, String) never does, so this reports whether a default was set
		// explicitly, even back to false.
		return (setMask & SET_SELECTED_BIT_MASK) > 0;
	}

	/**
	 * Gets whether the button is selected for the specific session
	 * @param sessionId the session for which the information is provided
	 * @return boolean if the button is selected
	 */
	public boolean isSelected(String sessionId){
		// Falls back to the default selected field when the session has no entry or the table is
		// still null.
		return getProperty(sessionId, selectedTable, selected);
	}
	
	/**
	 * Gets whether the button is manually set for the specific session
	 * @param sessionId the session for which the information is provided
	 * @return boolean if the button is selected
	 */
	public boolean checkSelected(String sessionId){
		return checkProperty(sessionId, selectedTable);
	}
	
	/**
	 * Sets whether the button is selected
	 * @param selected - the selected state
	 */
	public void setSelected(String selected){
		
		// The mask bit is raised after the delegate call and even when the value did not change,
		// so checkSelected() turns true on any explicit default assignment.
		setSelected(selected, null);
		setMask = setMask | SET_SELECTED_BIT_MASK;
	}
	
	/**
	 * Sets whether the button is selected
	 * @param selected - the selected state
	 */
	public void setSelected(boolean selected){
		
		setSelected(selected, null);
		setMask = setMask | SET_SELECTED_BIT_MASK;
	}
	
	/**
	 * Sets whether the button is selected for the specific session.
	 * @param selected - the selected state.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelected(String selected, String sessionId){
			// Any text other than "true" in any case, including null, selects false; for example
			// "TRUE" gives true and "yes" gives false.
			setSelected(Boolean.TRUE.toString().equalsIgnoreCase(selected), sessionId);
	}
	
	/**
	 * Sets whether the button is selected for the specific session.
	 * @param selected - the selected state.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelected(boolean selected, String sessionId){
			// A null session id writes the shared default; otherwise only that session's entry is
			// changed and the default stays as it is.
			if (sessionId == null){
				// The channel is asserted only on a real change, so setting the same value twice
				// raises no SELECTED_BIT_MASK.
				if (this.selected != selected) {
					this.selected = selected;
					//flag, if the button default selected is changed
					assertChannel(SELECTED_BIT_MASK, null);
				}
			} else {
				// The table is created lazily on the first session write, sized from the
				// activator's session count with load factor 1, and this first write always
				// asserts the channel.
				if (selectedTable == null) {
					selectedTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedTable.put(sessionId, new Boolean(selected));
					//flag, if the button default selected is changed for particular 
					//session id - selectedTable - bit mask
					assertChannel(SELECTED_BIT_MASK, sessionId);
				} else {
					Boolean selectedBool = new Boolean(selected);
					Boolean b = (Boolean) selectedTable.get(sessionId);
					// A missing entry gives null, which never equals a Boolean, so the first value
					// for a new session always counts as a change.
					if (!selectedBool.equals(b)) {
						selectedTable.put(sessionId, selectedBool);
						//flag, if the button default selected is changed for particular 
						//session id - selectedTable - bit mask
						assertChannel(SELECTED_BIT_MASK, sessionId);
					}
				}
			}
	}

	/**
	 * Removes the selected state for the specific session.
	 * @param sessionId the session for which the information is removed.
	 */
	public void removeSelected(String sessionId){
		// The channel is asserted only if an entry was really removed; a null session id or an
		// absent entry changes nothing.
		if (selectedTable != null && sessionId != null && 
				selectedTable.remove(sessionId) != null){
			assertChannel(SELECTED_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions flag.
	 */
	public void removeSelectedSessionValues(){
		// Clearing asserts the channel with a null session even when the table was already empty.
		if (selectedTable != null){
			selectedTable.clear();
			assertChannel(SELECTED_BIT_MASK, null);
		}
	}
	
	/**
	 * Gets the image source which is displayed when button is selected 
	 * and rendered to lightweight client.
	 * @return image source
	 */
	public String getSelectedImageSource(){
		return selectedImage;
	}
	
	/**
	 * Gets the image source which is displayed when button is selected 
	 * and rendered to lightweight client for the specific session.
	 * @param sessionId the session for which the information is provided.
	 * @return image source
	 */
	public String getSelectedImageSource(String sessionId){
		return (String)getProperty(sessionId, selectedImageTable);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected 
	 * and rendered to lightweight client localized definition.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedImageSource(Locale[] locales){
		if (locales == null){
			return selectedImage;
		}
		// Locale resolution is left to the inherited localizeProperty; a null array skips it and
		// returns the raw default.
		return localizeProperty(selectedImage,locales);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected 
	 * and rendered to lightweight client for the specific session 
	 * localized definition. 
	 * @param sessionId the session for which the information is provided.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedImageSource(String sessionId,Locale[] locales){
		if (locales == null){
			return getSelectedImageSource(sessionId);
		}
		// Resolves the session value first, then localizes it in the context of that session.
		return localizeProperty(getSelectedImageSource(sessionId),
				locales, sessionId);
	}

	/**
	 * Sets the image source which is displayed when button is selected.
	 */	
	public void setSelectedImageSource(String src){
		setSelectedImageSource(src,null);
	}
	
	/**
	 * Sets the image source which is displayed when button is selected for 
	 * the specific session.
	 * @param src - the image source.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelectedImageSource(String src, String sessionId){
			if (sessionId == null){
				// The default is compared through the inherited assertDefaultNotEquals, so the
				// null handling of the default path follows that helper.
				if (assertDefaultNotEquals(selectedImage,src)) {
					selectedImage = src;
					assertChannel(SELECTED_IMAGE_BIT_MASK, null);
				}
			} else {
				if (selectedImageTable == null) {
					selectedImageTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedImageTable.put(sessionId, src);
					assertChannel(SELECTED_IMAGE_BIT_MASK, sessionId);
				} else if (!src.equals(selectedImageTable.get(sessionId))) {
					selectedImageTable.put(sessionId, src);
					assertChannel(SELECTED_IMAGE_BIT_MASK, sessionId);
				}
			}
	}

	/**
	 * Removes the selected image source for the specific session.
	 * @param sessionId the session for which the information is removed.
	 */
	public void removeSelectedImageSource(String sessionId){
		if (selectedImageTable != null && sessionId != null && 
				selectedImageTable.remove(sessionId)!= null){
			assertChannel(SELECTED_IMAGE_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions selected image source.
	 */
	public void removeSelectedImageSourceSessionValues(){
		if (selectedImageTable != null){
			selectedImageTable.clear();
			assertChannel(SELECTED_IMAGE_BIT_MASK, null);
		}
	}
	
	/**
	 * Gets the CSS class which is visualised when button is selected 
	 * and rendered to lightweight client.
	 * @return CSS class
	 */
	public String getSelectedCssClass(){
		return selectedCssClass;
	}
	
	/**
	 * Gets the CSS class which is visualised when button is selected 
	 * and rendered to lightweight client for the specific session.
	 * @param sessionId the session for which the information is provided.
	 * @return CSS class
	 */
	public String getSelectedCssClass(String sessionId){
		return (String)getProperty(sessionId, selectedCssClassTable);
	}
	
	/**
	 * Sets the CSS class which is visualised when button is selected.
	 * @param cssClass the cascading style sheet class name.
	 */
	public void setSelectedCssClass(String cssClass){
		setSelectedCssClass(cssClass,null);
	}
	
	/**
	 * Sets the CSS class which is visualised when button is selected for 
	 * the specific session.
	 * @param cssClass the cascading style sheet class name
	 * for the selected presentation
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelectedCssClass(String cssClass,String sessionId){
			if (sessionId == null){
				// Same pattern as the image setters: the default path compares through the helper,
				// the session path calls cssClass.equals and needs a non-null value.
				if (assertDefaultNotEquals(selectedCssClass, cssClass)) {
					selectedCssClass = cssClass;
					//flag if the selected css class is changed
					assertChannel(SELECTED_CSS_CLASS_BIT_MASK, null);
				}
			} else {
				if (selectedCssClassTable == null) {
					selectedCssClassTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedCssClassTable.put(sessionId, cssClass);
					//flag if the selected css class is changed for particular 
					//session - selectedCssClassTable - bit mask
					assertChannel(SELECTED_CSS_CLASS_BIT_MASK, sessionId);
				} else if (!cssClass.equals(selectedCssClassTable
						.get(sessionId))) {
					selectedCssClassTable.put(sessionId, cssClass);
					//flag if the selected css class is changed for particular 
					//session - selectedCssClassTable - bit mask
					assertChannel(SELECTED_CSS_CLASS_BIT_MASK, sessionId);
				}
			}
	}
	
	/**
	 * Removes the CSS class which is visualised when button is selected for the specific session.
	 * @param sessionId - the session for which the information is removed.
	 */
	public void removeSelectedCssClass(String sessionId){
		if (selectedCssClassTable != null && sessionId != null && 
				selectedCssClassTable.remove(sessionId)!= null){
			assertChannel(SELECTED_CSS_CLASS_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions selected css class values.
	 */
	public void removeSelectedCssClassSessionValues(){
		if (selectedCssClassTable != null){
			selectedCssClassTable.clear();
			assertChannel(SELECTED_CSS_CLASS_BIT_MASK, null);
		}
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and disabled 
	 * and rendered to lightweight client.
	 * @return image source
	 */
	public String getSelectedDisabledImageSource(){
		return selectedDisabledImage;
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and disabled
	 * and rendered to lightweight client for the specific session.
	 * @param sessionId the session for which the information is provided.
	 * @return image source.
	 */
	public String getSelectedDisabledImageSource(String sessionId){
		return (String)getProperty(sessionId,selectedDisabledImageTable);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and disabled
	 * and rendered to lightweight client localized definition.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedDisabledImageSource(Locale[] locales){
		if (locales == null){
			return selectedDisabledImage;
		}
		return localizeProperty(selectedDisabledImage,locales);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and disabeld 
	 * and rendered to lightweight client for the specific session 
	 * localized definition. 
	 * @param sessionId the session for which the information is provided.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedDisabledImageSource(String sessionId,Locale[] locales){
		if (locales == null){
			return getSelectedDisabledImageSource(sessionId);
		}
		return localizeProperty(getSelectedDisabledImageSource(sessionId),
				locales, sessionId);
	}

	/**
	 * Sets the image source which is displayed when button is selected and disabled.
	 * @param src the image source
	 */
	public void setSelectedDisabledImageSource(String src){
		setSelectedDisabledImageSource(src,null);
	}
	
	/**
	 * Sets the image source which is displayed when button is selected and disabled
	 * for the specific session.
	 * @param src - the image source.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelectedDisabledImageSource(String src, String sessionId){
			if (sessionId == null){
				// Default path; the mask is raised only when the helper reports a difference.
				if (assertDefaultNotEquals(selectedDisabledImage,src)) {
					selectedDisabledImage = src;
					assertChannel(SELECTED_DISABLED_IMAGE_BIT_MASK, null);
				}
			} else {
				if (selectedDisabledImageTable == null) {
					selectedDisabledImageTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedDisabledImageTable.put(sessionId, src);
					assertChannel(SELECTED_DISABLED_IMAGE_BIT_MASK, sessionId);
				} else if (!src.equals(selectedDisabledImageTable
						.get(sessionId))) {
					selectedDisabledImageTable.put(sessionId, src);
					assertChannel(SELECTED_DISABLED_IMAGE_BIT_MASK, sessionId);
				}
			}
	}

	/**
	 * Removes the image source which is displayed when button is selected
	 *  and disabled for the specific session.
	 * @param sessionId the session for which the information is removed.
	 */
	public void removeSelectedDisabledImageSource(String sessionId){
		if (selectedDisabledImageTable != null && sessionId != null && 
				selectedDisabledImageTable.remove(sessionId)!= null){
			assertChannel(SELECTED_DISABLED_IMAGE_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions selected and disabled image sources.
	 */
	public void removeSelectedDisabledImageSourceSessionValues(){
		if (selectedDisabledImageTable != null){
			selectedDisabledImageTable.clear();
			assertChannel(SELECTED_DISABLED_IMAGE_BIT_MASK, null);
		}
	}

	/**
	 * Gets the image source which is displayed when button is selected and pressed
	 * and rendered to lightweight client.
	 * @return image source
	 */
	public String getSelectedPressedImageSource(){
		return selectedPressedImage;
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and pressed
	 * and rendered to lightweight client for the specific session.
	 * @param sessionId the session for which the information is provided.
	 * @return image source.
	 */
	public String getSelectedPressedImageSource(String sessionId){
		return (String)getProperty(sessionId,selectedPressedImageTable);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and pressed
	 * and rendered to lightweight client localized definition.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedPressedImageSource(Locale[] locales){
		if (locales == null){
			return selectedPressedImage;
		}
		return localizeProperty(selectedPressedImage,locales);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and pressed
	 * and rendered to lightweight client for the specific session localized definition. 
	 * @param sessionId the session for which the information is provided.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedPressedImageSource(String sessionId,Locale[] locales){
		if (locales == null){
			return getSelectedPressedImageSource(sessionId);
		}
		return localizeProperty(getSelectedPressedImageSource(sessionId),
				locales, sessionId);
	}

	/**
	 * Sets the image source which is displayed when button is selected and pressed.
	 * @param src the image source.
	 */
	public void setSelectedPressedImageSource(String src){
		setSelectedPressedImageSource(src,null);
	}
	
	/**
	 * Sets the image source which is displayed when button is selected and pressed
	 * for the specific session.
	 * @param src - the image source.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelectedPressedImageSource(String src, String sessionId){
			if (sessionId == null){
				// Default path; the mask is raised only when the helper reports a difference.
				if (assertDefaultNotEquals(selectedPressedImage,src)) {
					selectedPressedImage = src;
					assertChannel(SELECTED_PRESSED_IMAGE_BIT_MASK, null);
				}
			} else {
				if (selectedPressedImageTable == null) {
					selectedPressedImageTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedPressedImageTable.put(sessionId, src);
					assertChannel(SELECTED_PRESSED_IMAGE_BIT_MASK, sessionId);
				} else if (!src.equals(selectedPressedImageTable
						.get(sessionId))) {
					selectedPressedImageTable.put(sessionId, src);
					assertChannel(SELECTED_PRESSED_IMAGE_BIT_MASK, sessionId);
				}
			}
	}

	/**
	 * Removes the image source which is displayed when button is selected and pressed
	 * for the specific session.
	 * @param sessionId the session for which the information is removed.
	 */
	public void removeSelectedPressedImageSource(String sessionId){
		if (selectedPressedImageTable != null && sessionId != null && 
				selectedPressedImageTable.remove(sessionId)!= null){
			assertChannel(SELECTED_PRESSED_IMAGE_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions selected and pressed image sources.
	 */
	public void removeSelectedPressedImageSourceSessionValues(){
		if (selectedPressedImageTable != null){
			selectedPressedImageTable.clear();
			assertChannel(SELECTED_PRESSED_IMAGE_BIT_MASK, null);
		}
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and rollover
	 * and rendered to lightweight client.
	 * @return image source
	 */
	public String getSelectedRolloverImageSource(){
		return selectedRolloverImage;
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and rollover
	 * and rendered to lightweight client for the specific session.
	 * @param sessionId the session for which the information is provided.
	 * @return image source.
	 */
	public String getSelectedRolloverImageSource(String sessionId){
		return (String)getProperty(sessionId,selectedRolloverImageTable);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and rollover
	 * and rendered to lightweight client localized definition.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedRolloverImageSource(Locale[] locales){
		if (locales == null){
			return selectedRolloverImage;
		}
		return localizeProperty(selectedRolloverImage,locales);
	}
	
	/**
	 * Gets the image source which is displayed when button is selected and rollover
	 * and rendered to lightweight client for the specific session 
	 * localized definition. 
	 * @param sessionId the session for which the information is provided.
	 * @param locales the supported languages.
	 * @return image source
	 */
	public String getSelectedRolloverImageSource(String sessionId,Locale[] locales){
		if (locales == null){
			return getSelectedRolloverImageSource(sessionId);
		}
		return localizeProperty(getSelectedRolloverImageSource(sessionId),
				locales, sessionId);
	}

	/**
	 * Sets the image source for mouse over presentation which 
	 * is displayed when button is selected.
	 * @param src the image source.
	 */
	public void setSelectedRolloverImageSource(String src){
		setSelectedRolloverImageSource(src,null);
	}
	
	/**
	 * Sets the image source  for mouse over presentation which 
	 * is displayed when button is selected for the specific session.
	 * @param src - the image source.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelectedRolloverImageSource(String src, String sessionId){
			if (sessionId == null){
				// Default path; the mask is raised only when the helper reports a difference.
				if (assertDefaultNotEquals(selectedRolloverImage,src)) {
					selectedRolloverImage = src;
					//flag if the image for the rollover for the selected button is changed
					assertChannel(SELECTED_ROLLOVER_IMAGE_BIT_MASK, null);
				}
			} else {
				if (selectedRolloverImageTable == null) {
					selectedRolloverImageTable = new Hashtable(
							WComponentsActivator.sessionsSize, 1);
					selectedRolloverImageTable.put(sessionId, src);
					//flag if the image for the rollover for the selected button
					// for  particular session id is changed - selectedRolloverImageTable- bit mask
					assertChannel(SELECTED_ROLLOVER_IMAGE_BIT_MASK, sessionId);
				} else if (!src.equals(selectedRolloverImageTable
						.get(sessionId))) {
					selectedRolloverImageTable.put(sessionId, src);
					//flag if the image for the rollover for the selected button
					// for  particular session id is changed - selectedRolloverImageTable- bit mask
					assertChannel(SELECTED_ROLLOVER_IMAGE_BIT_MASK, sessionId);
				}
			}
	}

	/**
	 * Removes the image source for mouse over presentation which 
	 * is displayed when button is selected for the specific session.
	 * @param sessionId the session for which the information is removed.
	 */
	public void removeSelectedRolloverImageSource(String sessionId){
		if (selectedRolloverImageTable != null && sessionId != null && 
				selectedRolloverImageTable.remove(sessionId)!= null){
			assertChannel(SELECTED_ROLLOVER_IMAGE_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * Removes all sessions selected and rollover image sources.
	 */
	public void removeSelectedRolloverImageSourceSessionValues(){
		if (selectedRolloverImageTable != null){
			selectedRolloverImageTable.clear();
			assertChannel(SELECTED_ROLLOVER_IMAGE_BIT_MASK, null);
		}
	}
	
	/**
	 * Fires <code>ChangeEvent</code> events whenever any property/value 
	 * of this button has been changed.
	 */
	protected void fireChangeEvent(ChangeEvent e) {
		int ev = e.getID();
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, 
		// notifying those that are interested in event type
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if ( listeners[i] != null && 
				 listeners[i] == ChangeListener.class && 
				 ev == WebEvent.CHANGE_EVENT_ID ) { 
				
				ChangeListener cl =	(ChangeListener)listeners[i + 1];
				cl.stateChanged(e);
			}
		}
	}
			
	/**
	 * Overrides <code>WButton</code> method to fire the
	 * <code>ChangeEvent</code> when any change has occured.
	 * @param e the <code>WebEvent</code> to forward.
	 */
	public void dispatchEvent(WebEvent e){
		// The superclass handling runs first, and change listeners are notified after it.
		super.dispatchEvent(e);
		//in case of ChangeEvent fire specific event
		if(e instanceof ChangeEvent){
			// Only ChangeEvent instances get the extra listener dispatch; other WebEvents stop
			// after the superclass handling.
			fireChangeEvent((ChangeEvent)e);
		}
	}
	
	/**
	 * Adds the specified change listener to receive "change" 
	 * events from this button. 
	 * @param l the part listener.
	 */
	public void addChangeListener(ChangeListener l) {
		// A null listener is ignored silently and neither the list nor the channel mask changes.
		if (l == null){
			return;
		}
		listenerList.add(ChangeListener.class, l);
		// The mask is raised on every add without checking for duplicates, and only when channel
		// support is on.
		if (channelSupport) {
			assertChannel(CHANGE_BIT_MASK, null);
		}
	}
	
	/**
	 * Removes the specified change listener from receiving "change"
	 * events from this button.
	 * @param l the part listener.
	 */
	public void removeChangeListener(ChangeListener l) {
		if (l == null){
			return;
		}
		// The mask is raised even when l was never registered.
		listenerList.remove(ChangeListener.class, l);
		if (channelSupport) {
			assertChannel(CHANGE_BIT_MASK, null);
		}
	}

	/**
	 * Changes the resource specific properties over the channel bitmask.
	 */
	public void changeResourceAttributes() {
		super.changeResourceAttributes();
		// The selected image masks are all marked changed, but the CSS class mask is not, since it
		// is no resource.
		if (channelSupport) {
			//flag if button selected image is changed
			changeMask |= SELECTED_IMAGE_BIT_MASK;
			//flag if button selected disabled image is changed
			changeMask |= SELECTED_DISABLED_IMAGE_BIT_MASK;
			//flag if button selected rollover image is changed
			changeMask |= SELECTED_ROLLOVER_IMAGE_BIT_MASK;
			//flag if button selected pressed image is changed
			changeMask |= SELECTED_PRESSED_IMAGE_BIT_MASK;
		}
	}	
	
	/**
	 * Drops every per-session selected value for the session after the base release; each remove
	 * asserts its mask only if an entry existed.
	 */
	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);
		removeSelected(sessionId);
		removeSelectedImageSource(sessionId);
		removeSelectedCssClass(sessionId);
		removeSelectedDisabledImageSource(sessionId);
		removeSelectedRolloverImageSource(sessionId);
		removeSelectedPressedImageSource(sessionId);
	}
	
	/**
	 * Sets autoUpdate boolean. By default this field is false.
	 * @param auto boolean
	 */
	public void setAutoUpdate(boolean auto){
		autoUpdate = auto;
	}
	
	/**
	 * Gets the autoUpdate boolean.
	 */
	public boolean isAutoUpdate(){
		return autoUpdate;
	}
	
	/**
	 * Resets the defaults and empties the session tables but keeps the table objects, so later
	 * session writes reuse them without re-creating them. The selected mask bit in setMask is left
	 * for the superclass to handle.
	 */
	public void release() {
		super.release();
		selected = false;
		autoUpdate = false;
		selectedPressedImage = null;
		selectedRolloverImage = null;
		selectedDisabledImage = null;
		selectedCssClass = null;
		selectedImage = null;
		
		if(selectedTable != null){
			selectedTable.clear();
		}
		if(selectedImageTable != null){
			selectedImageTable.clear();
		}
		if(selectedCssClassTable != null){
			selectedCssClassTable.clear();
		}
		if(selectedDisabledImageTable != null){
			selectedDisabledImageTable.clear();
		}
		if(selectedRolloverImageTable != null){
			selectedRolloverImageTable.clear();
		}
		if(selectedPressedImageTable != null){
			selectedPressedImageTable.clear();
		}
	}
	
	/**
	 * Provides textual representation of the button component. 
	 * This value could be used for debugging purposes.
	 * @return String
	 */
	public String toString(){
		// Each default line is followed by the dump of its per-session table; the output is
		// HTML-friendly through the <br> tags.
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("  {selected: ").append(selected).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedTable, sb);
		sb.append("  {selected image: ").append(selectedImage).append(
		"}<br>\n");
		WGUIUtilities.appendHashtable(selectedImageTable, sb);
		sb.append("  {selected image css class: ").append(
				selectedCssClass).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedCssClassTable, sb);
		sb.append("  {selected disabled image: ").append(
				selectedDisabledImage).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedDisabledImageTable, sb);
		sb.append("  {selected rollover image: ").append(
				selectedRolloverImage).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedRolloverImageTable, sb);
		sb.append("  {selected pressed image: ").append(
				selectedPressedImage).append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedPressedImageTable, sb);
		return sb.toString();
	}
}
