/*
 * Stand-in for the web framework's API (org.welnetra.services.webfw.channel): the service that
 * keeps the browser channels subscribed per page alias. Written from its callers.
 */
package org.welnetra.services.webfw.channel;

import java.util.Enumeration;

public interface ChannelsManager {

    /** Returns the channels subscribed to the page alias (an empty enumeration when none). */
    Enumeration getSubscribedChannels(String pageAlias);

    /** Subscribes the channel of the HTTP session to the page alias. */
    void subscribe(String pageAlias, String sessionId);
}
