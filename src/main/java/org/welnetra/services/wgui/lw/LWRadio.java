package org.welnetra.services.wgui.lw;

/**
 * Radio button
 */
public class LWRadio extends LWButton {
	
	/**
	 * This is the default cascading style sheet class of the radio buttons.
	 */
	public final static String DEFAULT_CSSCLASS = "LWRadio";

	/**
	 * Constructor which creates a radio button.
	 * @param componentId - the component id.
	 */
	public LWRadio(int componentId) {
		super(componentId);
	}
	
	/**
	 * Constructor which creates a radio button with provided id.
	 * @param componentId - the component id.
	 * @param instanceId - the id of this radio button.
	 */
	
	public LWRadio(int componentId, String instanceId){
		super(componentId, instanceId);
	}
	
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}
	
	/**
	 * Sets whether the button is selected for the specific session.
	 * @param selected - the selected state.
	 * @param sessionId the session for which the information is provided.
	 */
	public void setSelected(boolean selected, String sessionId){
		// Selecting a radio first lets the registry update the other radio buttons for this
		// session, and only then stores the new state; a deselect skips the registry.
		if(selected){
			wcRegistry.updateRadioButtons(this, sessionId);
		}
		super.setSelected(selected, sessionId);
	}
}
