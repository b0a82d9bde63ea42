package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

/**
 * Change event sent when the selection of a component changes; its id is 350.
 */
public class SelectionChangedEvent extends ChangeEvent {

	public static final int SELECTION_CHANGED_EVENT_ID = 350;

	/**
	 * The id is passed on unchecked; SELECTION_CHANGED_EVENT_ID is the value meant for it.
	 */
	public SelectionChangedEvent(WComponent cmp, int id) {
		super(cmp, id);
	}
}
