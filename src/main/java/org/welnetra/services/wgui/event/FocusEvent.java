/*
 * A WebEvent for focus gained (201) and focus lost (202); its toString names the id and the
 * source, and release only delegates to the superclass.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class FocusEvent extends WebEvent {
	private static final long serialVersionUID = 4051325626252276023L;

	public static final int FOCUS_GAINED_EVENT_ID = 201;
	public static final int FOCUS_LOST_EVENT_ID = 202;

	public FocusEvent(WComponent source, int id) {
		super(source, id);
	}

	public String toString() {
		String typeStr;
		switch (super.id) {
		case FOCUS_GAINED_EVENT_ID:
			typeStr = "FOCUS_GAINED_EVENT_ID";
			break;
		case FOCUS_LOST_EVENT_ID:
			typeStr = "FOCUS_LOST_EVENT_ID";
			break;
		// Any other id prints as unknown type rather than failing.
		default:
			typeStr = "unknown type";
		}
		return typeStr + "[source=" + getSource() + "]";
	}

	public void release() {
		super.release();
	}
}
