/*
 * No-op FocusListener base; subclasses override the callbacks they need and must still supply
 * getEventFilter.
 */
package org.welnetra.services.wgui.event;

public abstract class FocusAdapter implements FocusListener {

	public void focusGained(FocusEvent event) {

	}

	public void focusLost(FocusEvent event) {

	}

	public abstract int getEventFilter();
}
