/*
 * An InputEvent for mouse actions that adds a point, a click count and a popup trigger flag to the
 * inherited modifier bits. The full constructor fills all of these at once. The short constructor
 * leaves them at zero or false, for setPoint and setSource to fill later. release resets them
 * after InputEvent.release has cleared the modifiers.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class MouseEvent extends InputEvent {

	private static final long serialVersionUID = 3256718477036303669L;

	public static final int MOUSE_CLICKED_EVENT_ID = 501;

	public static final int MOUSE_DOUBLE_CLICKED_EVENT_ID = 502;

	public static final int MOUSE_PRESSED_EVENT_ID = 503;

	public static final int MOUSE_RELEASED_EVENT_ID = 504;

	public static final int MOUSE_MOVED_EVENT_ID = 505;

	public static final int MOUSE_ENTERED_EVENT_ID = 506;

	public static final int MOUSE_EXITED_EVENT_ID = 507;

	public static final int MOUSE_DRAGGED_EVENT_ID = 508;

	protected int clickCount;

	protected boolean popupTrigger;

	protected int x;

	protected int y;

	/**
	 * Constructs a MouseEvent object with the specified source component,
	 * type, modifiers, coordinates, and click count.
	 */
	public MouseEvent(WComponent source, int id, int modifiers, int x, int y,
			int clickCount, boolean popupTrigger) {
		// Calls the two-argument super constructor and assigns modifiers directly, which has the
		// same effect as the three-argument InputEvent constructor.
		super(source, id);
		this.modifiers = modifiers;
		this.x = x;
		this.y = y;
		this.clickCount = clickCount;
		this.popupTrigger = popupTrigger;
	}

	public MouseEvent(WComponent source, int id) {
		super(source, id);
	}

	public void setPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Rejects null with a NullPointerException before writing the inherited source field.
	 */
	public void setSource(WComponent source) {
		if (source == null)
			throw new NullPointerException("MouseEvent source cannot be null!");
		this.source = source;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getClickCount() {
		return clickCount;
	}

	public boolean isPopupTrigger() {
		return popupTrigger;
	}

	public String toString() {
		String typeStr;
		switch (id) {
		case MOUSE_CLICKED_EVENT_ID:
			typeStr = "MOUSE_CLICKED_EVENT_ID";
			break;
		case MOUSE_DOUBLE_CLICKED_EVENT_ID:
			typeStr = "MOUSE_DOUBLE_CLICKED_EVENT_ID";
			break;
		case MOUSE_PRESSED_EVENT_ID:
			typeStr = "MOUSE_PRESSED_EVENT_ID";
			break;
		case MOUSE_RELEASED_EVENT_ID:
			typeStr = "MOUSE_RELEASED_EVENT_ID";
			break;
		case MOUSE_MOVED_EVENT_ID:
			typeStr = "MOUSE_MOVED_EVENT_ID";
			break;
		case MOUSE_ENTERED_EVENT_ID:
			typeStr = "MOUSE_ENTERED_EVENT_ID";
			break;
		case MOUSE_EXITED_EVENT_ID:
			typeStr = "MOUSE_EXITED_EVENT_ID";
			break;
		case MOUSE_DRAGGED_EVENT_ID:
			typeStr = "MOUSE_DRAGGED_EVENT_ID";
			break;
		// Ids outside 501 to 508 print as unknown type.
		default:
			typeStr = "unknown type";
		}
		return typeStr + (", source=" + getSource()) + "," + " (" + x + "," + y
				+ ")" + ", mods=" + getModifiers() + ", clickCount="
				+ clickCount;
	}

	public void release() {
		super.release();
		// The chained assignment sets all three ints to zero.
		x = y = clickCount = 0;
		popupTrigger = false;
	}
}
