package org.welnetra.services.wgui.event;

/**
 * No-op callbacks; subclasses override the ones they want and supply the filter mask.
 */
public abstract class ContainerModelAdapter implements ContainerModelListener {
	/**
	 * a row is added to the container
	 */
	public void rowInserted(ContainerModelEvent e) {

	}

	/**
	 * a row is removed from the container
	 */
	public void rowRemoved(ContainerModelEvent e) {

	}

	/**
	 * the container has been modified
	 */
	public void rowChanged(ContainerModelEvent e) {

	}

	public void columnInserted(ContainerModelEvent e) {

	}

	public void columnRemoved(ContainerModelEvent e) {

	}

	public void columnChanged(ContainerModelEvent e) {

	}

	public abstract int getEventFilter();
}
