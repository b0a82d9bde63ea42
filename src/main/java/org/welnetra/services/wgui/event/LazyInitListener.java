package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

/**
 * Builds components on demand by id and instance id.
 */
public interface LazyInitListener {

	/**
	 * initializes the component with the given identifier and instance id
	 * 
	 * @param componentId
	 *            the component identifier
	 * @param instanceId
	 *            the instance id of the component
	 * @return the initialized component
	 */
	public WComponent initWComponent(int componentId, String instanceId);

	/**
	 * Tells whether this listener is responsible for creating the given component.
	 */
	public boolean isOwnComponent(int componentId, String instanceId);
}
