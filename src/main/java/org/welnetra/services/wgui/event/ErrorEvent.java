/*
 * A WebEvent carrying a Throwable and an error view string, both null until set and again after
 * release.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class ErrorEvent extends WebEvent {
	private static final long serialVersionUID = 6900069176845767769L;

	protected Throwable ex;
	protected String errorView;

	public ErrorEvent(WComponent cmp, int eventId) {
		// The eventId argument is ignored; every instance gets the inherited ERROR_EVENT_ID.
		super(cmp, ERROR_EVENT_ID);
	}

	public void setThrowable(Throwable ex) {
		this.ex = ex;
	}

	public Throwable getThrowable() {
		return ex;
	}

	public String getErrorView() {
		return errorView;
	}

	public void setErrorView(String errorView) {
		this.errorView = errorView;
	}

	public void release() {
		super.release();
		ex = null;
		errorView = null;
	}
}
