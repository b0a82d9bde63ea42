/*
 * Focus callbacks with filter bit masks 1 and 2; both combined give 3.
 */
package org.welnetra.services.wgui.event;

public interface FocusListener extends Filterable {
	// the filter event mask
	int FOCUS_GAINED_EVENT_MASK = 1;

	int FOCUS_LOST_EVENT_MASK = 2;

	void focusGained(FocusEvent event);

	void focusLost(FocusEvent event);
}
