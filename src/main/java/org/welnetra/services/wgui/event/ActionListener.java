/*
 * Callback interface that receives ActionEvent instances through actionPerformed.
 */
package org.welnetra.services.wgui.event;

import java.util.EventListener;

public interface ActionListener extends EventListener {
	public void actionPerformed(ActionEvent event);
}
