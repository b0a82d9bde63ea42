/*
 * Checks that the channel dispatcher writes each changed component to the channels subscribed to
 * its page, using the ChannelWriter registered for browser type 1, and then clears the change
 * masks. A fake ChannelsManager returns two channels for "/page" only: one whose id is the test
 * session and one named "other". Each channel records what it is sent into sent. The writer
 * formats "id=value@locale", which shows which value, session or shared, and which locale each
 * channel got.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelsManager;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.channel.ChannelWriter;

/** Job 10: channel push. */
public class ChannelPushTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    /**
     * Each entry is a channel id, a space and the markup sent to that channel.
     */
    private final Vector sent = new Vector();

    @Test
    public void changedComponentsAreWrittenToTheChannelsOfTheirPageThenReset() throws Exception {
        String sid = h.registerViews(new String[] {"/view"});
        // This request creates the session that the registry keeps under sid.
        h.get("/wgui?cId=0");
        HttpSession session = (HttpSession) WComponentsRegistryImpl.getInstance().sessions.get(sid);
        // The session's locale is German while both channels report English. The expected "@de"
        // for the session's channel shows that the session locale comes first.
        session.setAttribute("locale.attr.name", Locale.GERMAN);
        final Vector channels = new Vector();
        channels.addElement(channel(sid, Locale.ENGLISH));
        channels.addElement(channel("other", Locale.ENGLISH));
        h.context().registerService(ChannelsManager.class.getName(), new ChannelsManager() {
            public Enumeration getSubscribedChannels(String pageAlias) {
                return pageAlias.equals("/page") ? channels.elements() : new Vector().elements();
            }

            public void subscribe(String pageAlias, String sessionId) {
            }
        }, null);
        Hashtable props = new Hashtable();
        props.put(ChannelWriter.BROWSER_TYPE_KEY, new Integer(1));
        h.context().registerService(ChannelWriter.class.getName(), new ChannelWriter() {
            public void writeToChannel(WComponent comp, String sessionId, Locale[] locales, StringBuffer out) {
                Object value = ((WInput) comp).getValue(sessionId);
                // The session value comes first, then the shared value when the session has none.
                out.append(comp.getComponentId()).append('=').append(value == null ? ((WInput) comp).getValue() : value)
                        .append('@').append(locales[0]);
            }
        }, props);
        ChannelDispatcher dispatcher = (ChannelDispatcher) h.context().getService(
                h.context().getServiceReference(ChannelDispatcher.class.getName()));

        WTextField field = new WTextField(1);
        WComponentWrapper.setPageAlias(field, "/page", 1);
        WComboBox combo = new WComboBox(2);
        combo.addOption(new WOption(3));
        // The combo gets no page alias of its own; the expected output shows it still reaches
        // "/page", through this mapping.
        WComponentWrapper.addChannelMappings(field, combo, 1);
        WComponentWrapper.addChannelMappings(new WLabel(4), combo, 1);
        // A first push flushes the changes made while building the components, and sent is
        // cleared, so the assertions see only the changes below.
        dispatcher.toChannel();
        sent.clear();

        field.setValue("x", sid);
        combo.setValue("y", sid);
        dispatcher.toChannel();
        // Session-scoped changes go only to the channel whose id is that session: field 1 and
        // combo 2, both in German.
        assertEquals(Arrays.asList(new String[] {sid + " 1=x@de", sid + " 2=y@de"}), sent);
        assertEquals(0, field.getChangeMask(sid));
        assertEquals(0, combo.getChangeMask(sid));
        // A shared value: the session's channel still gets its own "x", while "other", which has
        // no session value, gets "z" in English. The combo is unchanged and is not sent again.
        field.setValue("z");
        dispatcher.toChannel();
        assertEquals(Arrays.asList(new String[] {sid + " 1=x@de", sid + " 2=y@de", sid + " 1=x@de", "other 1=z@en"}), sent);
    }

    private Channel channel(final String id, final Locale locale) {
        return new Channel() {
            public String getChannelID() {
                return id;
            }

            public Locale[] getLocales() {
                return new Locale[] {locale};
            }

            public void sendHTMLEvent(String markup) {
                sent.addElement(id + " " + markup);
            }
        };
    }
}
