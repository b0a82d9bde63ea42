package org.welnetra.services.wgui.event;

import java.util.EventListener;

/**
 * This listener is specially designed to be registered on
 * web component models, implementing a model level selectable
 * interface.
 */
public interface SelectionChangedListener extends EventListener {

	/**
	 * This method is called whenever the selection in the listened
	 * component model is changed.
	 * 
	 * @param event the event containing detailed data
	 */
	public void selectionChanged(SelectionChangedEvent event);
}
