package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

/**
 * Key event with a key code; ids are 401 typed, 402 pressed and 403 released.
 */
public class KeyEvent extends InputEvent {

	public static final int KEY_TYPED_EVENT_ID = 401;

	public static final int KEY_PRESSED_EVENT_ID = 402;

	public static final int KEY_RELEASED_EVENT_ID = 403;

	/**
	 * Stays 0 until setKeyCode is called. release() sets it back to 0.
	 */
	protected int keyCode;

	public KeyEvent(WComponent source, int id) {
		super(source, id);
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public String toString() {
		String typeStr;
		// Ids outside 401 to 403 print as "unknown type".
		switch (super.id) {
		case KEY_TYPED_EVENT_ID:
			typeStr = "KEY_TYPED_EVENT_ID";
			break;
		case KEY_PRESSED_EVENT_ID:
			typeStr = "KEY_PRESSED_EVENT_ID";
			break;
		case KEY_RELEASED_EVENT_ID:
			typeStr = "KEY_RELEASED_EVENT_ID";
			break;
		default:
			typeStr = "unknown type";
		}
		return typeStr + ", source=" + getSource() + ", keyCode=" + keyCode
				+ ", mods=" + getModifiers();
	}

	/**
	 * Zeroes the key code so a reused event starts fresh.
	 */
	public void release() {
		super.release();
		keyCode = 0;
	}
}
