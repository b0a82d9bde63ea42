/*
 * Form submit and reset callbacks that take an ActionEvent, with filter masks 1 and 2.
 */
package org.welnetra.services.wgui.event;

public interface FormActionListener extends Filterable {
	// the filter event mask
	int FORM_SUBMITTED_EVENT_MASK = 1;
	int FORM_RESET_EVENT_MASK = 2;
	
	void formSubmitted(ActionEvent e);
	void formReset(ActionEvent e);
}
