/*
 * Callback interface that receives ErrorEvent instances through errorOccured.
 */
package org.welnetra.services.wgui.event;

public interface ErrorListener {
	public void errorOccured(ErrorEvent ee);
}
