/*
 * A WebEvent carrying a changed value string and a forward view string, both null until set;
 * release calls the superclass release and then resets both to null.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class ChangeEvent extends WebEvent {
	private static final long serialVersionUID = 3257006540476002610L;

	protected String value;
	protected String forwardView;

	public ChangeEvent(WComponent cmp, int id) {
		super(cmp, id);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getForwardView() {
		return forwardView;
	}

	public void setForwardView(String forwardView) {
		this.forwardView = forwardView;
	}
	
	public void release() {
		super.release();
		value = null;
		forwardView = null;
	}
}
