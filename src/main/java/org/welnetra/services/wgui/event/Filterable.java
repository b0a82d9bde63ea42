package org.welnetra.services.wgui.event;

import java.util.EventListener;

/**
 * Returns a bitmask of the event kinds the listener wants, built from the listener's *_MASK
 * constants.
 */
public interface Filterable extends EventListener {
	// returns the event mask filter associated with a listener
	int getEventFilter();
}
