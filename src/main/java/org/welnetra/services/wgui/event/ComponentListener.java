package org.welnetra.services.wgui.event;

/**
 * Mask bits are powers of two, so a filter can combine them with OR, for example 1|4 = 5 for added
 * and modified.
 */
public interface ComponentListener extends Filterable {
	// the filter event mask
	int COMPONENT_ADDED_EVENT_MASK = 1;

	int COMPONENT_REMOVED_EVENT_MASK = 2;

	int COMPONENT_MODIFIED_EVENT_MASK = 4;

	/**
	 * the component is being added to the current channel queue
	 */
	void componentAdded(ComponentEvent event);

	/**
	 * the component is being removed from the current channel queue
	 */
	void componentRemoved(ComponentEvent event);

	/**
	 * the component options are being modified
	 */
	void componentModified(ComponentEvent event);
}
