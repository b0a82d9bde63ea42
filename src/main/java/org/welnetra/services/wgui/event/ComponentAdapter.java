package org.welnetra.services.wgui.event;

/**
 * Empty implementations so subclasses override only the callbacks they need. The event filter must
 * still be given.
 */
public abstract class ComponentAdapter implements ComponentListener {

	/**
	 * the component is being added to the current channel queue
	 */
	public void componentAdded(ComponentEvent event) {

	}

	/**
	 * the component is being removed from the current channel queue
	 */
	public void componentRemoved(ComponentEvent event) {

	}

	public void componentModified(ComponentEvent event) {

	}

	public abstract int getEventFilter();

}
