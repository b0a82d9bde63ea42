package org.welnetra.services.wgui.lw;

/**
 * Lightweight checkbox component class.
 */
public class LWCheckBox extends LWButton {
	
	/**
	 * This is the default cascading style sheet class of the check boxes.
	 */
	public final static String DEFAULT_CSSCLASS = "LWCheckBox";

	/**
	 * Constructor which creates a checkbox.
	 * @param componentId - the component id.
	 */
	public LWCheckBox(int componentId) {
		super(componentId);
	}
	
	/**
	 * Constructor which creates a checkbox with provided id.
	 * @param componentId - the component id.
	 * @param instanceId - the id of this checkbox.
	 */
	
	public LWCheckBox(int componentId, String instanceId){
		super(componentId, instanceId);
	}

	/**
	 * Overrides the button default so checkboxes render with their own CSS class while keeping all
	 * the LWButton selection state.
	 */
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}
}
