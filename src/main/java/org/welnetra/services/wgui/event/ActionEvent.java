/*
 * A WebEvent for action and form events, carrying a forward view string that stays null until set
 * and is cleared again by release.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class ActionEvent extends WebEvent {

	/**
	 * Event ids 101 to 104, passed to the constructor as its id.
	 */
	public final static int PERFORMED_EVENT_ID = 101;
	public final static int FORM_SUBMITTED_EVENT_ID = 102;
	public final static int FORM_RESET_EVENT_ID = 103;
	public final static int FORM_ACTION_EVENT_ID = 104;

	private static final long serialVersionUID = 4050483434655068469L;

	protected String forwardView;

	public ActionEvent(WComponent cmp, int id) {
		super(cmp, id);
	}

	public String getForwardView() {
		return forwardView;
	}

	public void setForwardView(String forwardView) {
		this.forwardView = forwardView;
	}

	public void release() {
		super.release();
		forwardView = null;
	}
}
