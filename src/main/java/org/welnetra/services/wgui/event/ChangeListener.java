/*
 * Callback interface that receives ChangeEvent instances through stateChanged.
 */
package org.welnetra.services.wgui.event;

import java.util.EventListener;

public interface ChangeListener extends EventListener {
	public void stateChanged(ChangeEvent event);
}
