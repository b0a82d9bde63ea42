/*
 * Key typed, pressed and released callbacks with filter bits 1, 2 and 4; all three combined give
 * 7.
 */
package org.welnetra.services.wgui.event;

public interface KeyListener extends Filterable {
	// the filter event mask
	int KEY_TYPED_EVENT_MASK = 1;
	int KEY_PRESSED_EVENT_MASK = 2;
	int KEY_RELEASED_EVENT_MASK = 4;

	void keyTyped(KeyEvent e);

	void keyPressed(KeyEvent e);

	void keyReleased(KeyEvent e);
}
