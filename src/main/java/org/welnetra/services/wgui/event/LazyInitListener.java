package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

/**
 * Builds components on demand by id and name.
 */
public interface LazyInitListener {

	/**
	 * initializes the component with the given identifier and name
	 * 
	 * @param compid
	 *            the component identifier
	 * @param compName
	 *            the component name
	 * @return the initialized component
	 */
	public WComponent initWComponent(int compid, String compName);

	/**
	 * Tells whether this listener is responsible for creating the given component.
	 */
	public boolean isOwnComponent(int compid, String compName);
}
