package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

/**
 * Modifier flags packed into one int. Bit 4 (value 16) is not assigned, so ALT_GRAPH is 32 and the
 * buttons are 64, 128 and 256.
 */
public class InputEvent extends WebEvent {
	private static final long serialVersionUID = 3835156177066537015L;

	public static final int SHIFT_MASK = 1;
	public static final int CTRL_MASK = 1 << 1;
	public static final int META_MASK = 1 << 2;
	public static final int ALT_MASK = 1 << 3;
	/**
	 * Shift plus Ctrl gives modifiers 1|2 = 3, for which isShiftDown and isControlDown both return
	 * true.
	 */
	public static final int ALT_GRAPH_MASK = 1 << 5;
	public static final int BUTTON1_MASK = 1 << 6;
	public static final int BUTTON2_MASK = 1 << 7;
	public static final int BUTTON3_MASK = 1 << 8;

	protected int modifiers;

	/**
	 * Initializes an InputEvent object with a specific associated component and
	 * modifiers.
	 */
	public InputEvent(WComponent source, int id, int modifiers) {
		// Delegates first, then stores the modifiers, which otherwise default to 0.
		this(source, id);
		this.modifiers = modifiers;
	}

	/**
	 * Initializes an InputEvent object with a specific associated component.
	 */
	public InputEvent(WComponent source, int id) {
		super(source, id);
	}

	public boolean isShiftDown() {
		return (modifiers & SHIFT_MASK) != 0;
	}

	public boolean isControlDown() {
		return (modifiers & CTRL_MASK) != 0;
	}

	public boolean isMetaDown() {
		return (modifiers & META_MASK) != 0;
	}

	public boolean isAltDown() {
		return (modifiers & ALT_MASK) != 0;
	}

	public boolean isAltGraphDown() {
		return (modifiers & ALT_GRAPH_MASK) != 0;
	}

	/** Return the modifiers state */
	public int getModifiers() {
		return modifiers;
	}

	/*
	 * Sets the modifiers for the EVENT
	 */
	public void setModifiers(int mods) {
		modifiers = mods;
	}

	/**
	 * Clears the modifiers so a reused event reports no keys held.
	 */
	public void release() {
		super.release();
		modifiers = 0;
	}
}
