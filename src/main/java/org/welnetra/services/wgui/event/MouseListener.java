/*
 * Seven mouse callbacks, each with a one-bit filter mask from 1 to 64; for example, clicked plus
 * pressed is 1 | 4 = 5, and all seven together give 127.
 */
package org.welnetra.services.wgui.event;

public interface MouseListener extends Filterable {
	// the filter event mask
	int MOUSE_CLICKED_EVENT_MASK = 1;

	int MOUSE_DOUBLE_CLICKED_EVENT_MASK = 2;

	int MOUSE_PRESSED_EVENT_MASK = 4;

	int MOUSE_RELEASED_EVENT_MASK = 8;

	int MOUSE_ENTERED_EVENT_MASK = 16;

	int MOUSE_EXITED_EVENT_MASK = 32;

	int MOUSE_MOVED_EVENT_MASK = 64;

	void mouseClicked(MouseEvent e);

	void mouseDoubleClicked(MouseEvent e);

	void mousePressed(MouseEvent e);

	void mouseReleased(MouseEvent e);

	void mouseEntered(MouseEvent e);

	void mouseExited(MouseEvent e);

	void mouseMoved(MouseEvent e);
}
