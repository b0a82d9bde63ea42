/*
 * Stand-in for the web framework's API (org.welnetra.services.webfw.channel): a browser channel
 * that markup is pushed to. Written from its callers.
 */
package org.welnetra.services.webfw.channel;

import java.util.Locale;

public interface Channel {

    /** Returns the channel's id: the id of the HTTP session it belongs to. */
    String getChannelID();

    /** Returns the locales of the channel's browser, or null. */
    Locale[] getLocales();

    /** Pushes the markup to the browser. */
    void sendHTMLEvent(String markup) throws ChannelException;
}
