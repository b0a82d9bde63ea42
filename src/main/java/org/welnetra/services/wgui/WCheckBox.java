package org.welnetra.services.wgui;

import org.welnetra.services.wgui.validator.ValidationException;

/**
 * Represents gui check box.
 */
public class WCheckBox extends WSelect {

	/**
	 * Css class name used as a default css class for this component
	 * if there is not server defined or per session defined css class
	 */
	public static final String DEFAULT_CSSCLASS = "WCheckBox";

	/**
	 * Constructs check box
	 * @param componentId user component identificator
	 */
	public WCheckBox(int componentId) {
		super(componentId);
	}
	
	/**
	 * Constructs check box
	 * @param componentId user component identificator
	 */
	public WCheckBox(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	/**
	 * Returns default css class of this component if such not set.
	 * @return default css class
	 */
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}

	/**
	 * Sets value for specified session, or for all users if sessionId is null
	 * @param value state to be set
	 * @param sessionId session identifier
	 */
	protected void setValue0(Object value, String sessionId) throws ValidationException {
		// Delegates to WSelect unchanged; the override only adds ValidationException to the
		// declared throws.
		super.setValue0(value, sessionId);
	}

	public void release() {
		// Adds no cleanup beyond WSelect.
		super.release();
	}

}
