/*
 * Stand-in for the web framework's browser push server: a ChannelsManager whose channels print the
 * pushed markup on the console instead of sending it to a browser. Channels are subscribed per
 * page alias; a channel's id is the id of the HTTP session it belongs to.
 */
package stubs;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelsManager;

public class ConsoleChannelsManager implements ChannelsManager {

    /** page alias -> Vector of channels */
    private final Hashtable channels = new Hashtable();

    /** Subscribes the channel of the session to the page alias, once. */
    public synchronized void subscribe(String pageAlias, String sessionId) {
        Vector v = (Vector) channels.get(pageAlias);
        if (v == null) {
            v = new Vector();
            channels.put(pageAlias, v);
        }
        for (int i = 0; i < v.size(); i++) {
            if (((Channel) v.elementAt(i)).getChannelID().equals(sessionId)) {
                return;
            }
        }
        v.addElement(new ConsoleChannel(sessionId));
    }

    public synchronized Enumeration getSubscribedChannels(String pageAlias) {
        Vector v = (Vector) channels.get(pageAlias);
        return v == null ? new Vector().elements() : ((Vector) v.clone()).elements();
    }

    private static class ConsoleChannel implements Channel {
        private final String id;

        ConsoleChannel(String id) {
            this.id = id;
        }

        public String getChannelID() {
            return id;
        }

        public Locale[] getLocales() {
            return null;
        }

        public void sendHTMLEvent(String markup) {
            System.out.println("[channel " + id + "] " + markup);
        }
    }
}
