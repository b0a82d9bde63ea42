package org.welnetra.services.wgui;

import org.virtuas.tm2.event.Event;

/**
 * The request bean that an application's <code>EventHandler</code> receives.
 */
public class PageRequestBean implements Event {
}
