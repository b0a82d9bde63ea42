package com.zalnoren.mbs.impl.services.wgui.channel;

import com.zalnoren.mbs.impl.services.wgui.WComponentsRegistryImpl;
import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashIntObjS;
import com.zalnoren.util.resprovider.ResourceProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelException;
import org.welnetra.services.webfw.channel.ChannelsManager;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The ChannelDispatcherImpl class is used to notify the subscribed channels
 * after the properties of the components have been changed.<br>
 * <br>
 * If a component has not changed properties at a concrete time, the changes
 * for this component wouldn't be dispatched to the channels used in its view.<br>
 * <br>
 * The channel dispatcher tracks the ChannelsManager service, one or more
 * ChannelWriter services and the ResourceProvider service.<br>
 * <br>
 * Components are enqueued per thread; when <code>toChannel()</code> is called,
 * the queued components of the current thread are written through the
 * ChannelWriter of each of their page aliases to the subscribed channels.
 */
public class ChannelDispatcherImpl implements ChannelDispatcher, ServiceTrackerCustomizer {

    public static final String    CHANNEL_DISPATCHER_HEADER = "[Channel Dispatcher]";

    /**
     * This holds the lazily created singleton; getInstance() is not synchronized.
     */
    static ChannelDispatcherImpl  chDispatcher;
    private ChannelsManager       chManager;
    private ResourceProvider      resProvider; 
    private HashIntObjS           channelWriters;
    private Hashtable             componentsQueue;


    /** Default singleton constructor */
    private ChannelDispatcherImpl() {
    }

    /** Singleton initializer */
    public static ChannelDispatcherImpl getInstance() {
        // The instance is created on first use; the activator calls this during start().
        if (chDispatcher == null) {
            chDispatcher = new ChannelDispatcherImpl();
        }
        return(chDispatcher);
    }

    // ChannelDispatcher

    public ResourceProvider getResourceProvider() {
        return resProvider;
    }

    // ServiceTrackerCustomizer

    public Object addingService(ServiceReference ref) {
        Object service = WComponentsActivator.bc.getService(ref);
        if (service instanceof ChannelsManager) {
            chManager = (ChannelsManager) service;
        } else if (service instanceof ChannelWriter) {
            // Writers are keyed by their "wgui_browser_type" service property, which must be an
            // Integer. A writer without the property or with one of any other type is logged and
            // not stored, but it is still returned so the tracker keeps tracking it.
            Integer writerId = getWriterId(ref);
            if (writerId == null) {
                return(service);
            }
            if (channelWriters == null) {
                channelWriters = new HashIntObjS();
            }
            // A second writer with the same id replaces the first in the map.
            channelWriters.put(writerId.intValue(), service);
        } else if (service instanceof ResourceProvider) {
            resProvider = (ResourceProvider) service;
        }
        return service;
    }

    public void modifiedService(ServiceReference ref, Object service) {
        // A property change is handled as a fresh add, so a writer whose id changes is stored
        // under the new id, but its entry under the old id is not removed. The service got again
        // by the add is released once, so that it is held only once.
        addingService(ref);
        WComponentsActivator.bc.ungetService(ref);
    }

    public void removedService(ServiceReference ref, Object service) {
        WComponentsActivator.bc.ungetService(ref);
        // A removed ChannelsManager or ResourceProvider clears the single reference, even if
        // another instance of the same service is still tracked.
        if (service instanceof ChannelsManager) {
            chManager = null;
        } else if (service instanceof ChannelWriter) {
            if (channelWriters == null) {
                return;
            }
            Integer writerId = getWriterId(ref);
            if (writerId != null) {
                channelWriters.remove(writerId.intValue());
            }
        } else if (service instanceof ResourceProvider) {
            resProvider = null;
        }
    }

    public synchronized void dispose() {
        if (channelWriters != null) {
            channelWriters.removeAll();
            channelWriters = null;
        }
        if (componentsQueue != null) {
            componentsQueue.clear();
            componentsQueue = null;
        }
    }

    /**
     * The queue is keyed by the calling thread, so each request thread collects its own changed
     * components until it calls toChannel(). Duplicates are ignored, so a component is queued at
     * most once per thread.
     */
    public synchronized void enqueueWebComponent(WComponent wComponent) {
        if (wComponent == null) return;

        // The map is created lazily and sized by expectedThreadsSize from the configuration.
        if (componentsQueue == null)
            componentsQueue = new Hashtable(WComponentsActivator.expectedThreadsSize, 1.0f);
        Thread current = Thread.currentThread();
        Object componentsObj = componentsQueue.get(current);
        Vector components;
        if (componentsObj == null) {
            components = new Vector(3);
            components.addElement(wComponent);
        } else {
            components = (Vector) componentsObj;
            if (!components.contains(wComponent)) {
                components.addElement(wComponent);
            }
        }
        componentsQueue.put(current, components);
    }

    public synchronized void dequeueWebComponent(WComponent wComponent) {
        if (componentsQueue == null || wComponent == null) return;

        Thread current = Thread.currentThread();
        Object componentsObj = componentsQueue.get(current);
        if (componentsObj != null) {
            Vector components = (Vector) componentsObj;
            if (components.contains(wComponent)) {
                components.removeElement(wComponent);
                componentsQueue.put(current, components);
            }
        }
    }

    /**
     * This removes the component from every thread's queue.
     */
    public synchronized void cleanComponent(WComponent wComponent) {
        if (componentsQueue == null || wComponent == null) return;

        Enumeration e = componentsQueue.keys();
        while (e.hasMoreElements()) {
            Thread current = (Thread) e.nextElement();
            Object componentsObj = componentsQueue.get(current);
            if (componentsObj != null) {
                Vector components = (Vector) componentsObj;
                if (components.contains(wComponent)) {
                    components.removeElement(wComponent);
                    componentsQueue.put(current, components);
                }
            }
        }
    }

    public synchronized void toChannel() {
        // If any collaborator is missing, the thread's queue is left in place and is not cleared,
        // so it is flushed on a later call.
        if (chManager == null || channelWriters == null || componentsQueue == null) {
            if (WComponentsActivator.log.isDebugOn(WComponentsLog.DISPATCHER_LEVEL))
                WComponentsActivator.log.debug(null, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL,
                        "Unable to notify channels for sessionId: ");
            return;
        }

        Thread current = Thread.currentThread();
        Vector components = (Vector) componentsQueue.get(current);
        if (components == null) {
            if (WComponentsActivator.log.isDebugOn(WComponentsLog.DISPATCHER_LEVEL))
                WComponentsActivator.log.debug(null, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL,
                        "No need to notify channels for sessionId: ");
            return;
        }

        for(int i = 0; i < components.size(); i++) {
            WComponent cmp = (WComponent) components.elementAt(i);
            Enumeration pageAliases = cmp.getAllPageAliases();
            if (pageAliases != null) {
                while (pageAliases.hasMoreElements()) {
                    String pageAlias = (String) pageAliases.nextElement();
                    int chWrId;
                    try {
                        chWrId = cmp.getChannelWriterId(pageAlias);
                    } catch (NoSuchElementException e) {
                        WComponentsActivator.log.error(cmp, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL, e.getMessage(), e);
                        continue;
                    }
                    Object o = channelWriters.get(chWrId);
                    if (o == null) {
                        // there is no ChannelWriter for this chWrId
                        continue;
                    }
                    Enumeration e = chManager.getSubscribedChannels(pageAlias);
                    while (e.hasMoreElements()) {
                        Channel channel = (Channel) e.nextElement();
                        String currentSessionId = channel.getChannelID();
                        // The global change mask takes precedence. A session-specific mask is
                        // consulted only when no global change is set, and a component with
                        // neither mask set is skipped for that channel.
                        long changeMask = cmp.getChangeMask();
                        if (changeMask == 0) {
                            changeMask = cmp.getChangeMask(currentSessionId);
                        }
                        if (changeMask == 0) {
                            // there is no need to notify for this components
                            continue;
                        }
                        // A locale stored in the HTTP session overrides the locales the channel
                        // reports.
                        Locale[] locales = getLocale(currentSessionId);
                        if (locales == null) {
                            locales = channel.getLocales();
                        }
                        boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
                        if (isSystemTimeInfo) {
                            WComponentsActivator.log.timeStamp("Sending channel event for session id " + currentSessionId);
                        }
                        StringBuffer toChannel = new StringBuffer();
                        ChannelWriter writer = (ChannelWriter) o;
                        // The writer appends markup to the buffer, and nothing is sent when it
                        // appends nothing.
                        writer.writeToChannel(cmp, currentSessionId, locales, toChannel);
                        try {
                            if (toChannel.length() > 0) {
                                String channelMarkup = toChannel.toString();
                                if (WComponentsActivator.log.isDebugOn(WComponentsLog.DISPATCHER_LEVEL))
                                    WComponentsActivator.log.debug(cmp, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL,
                                        "Sending channel event: \n " + channelMarkup + "\n for session " + currentSessionId);
                                channel.sendHTMLEvent(channelMarkup);
                                if (isSystemTimeInfo) {
                                    WComponentsActivator.log.timeStamp("Channel event sent for session id " + currentSessionId, true);
                                }
                            }
                        } catch (ChannelException ce) {
                            WComponentsActivator.log.error(null, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL, ce.getMessage(), ce);

                        }
                    }
                }
            }
            // Reset happens once per component after all its aliases and channels are handled,
            // even when nothing was sent, so its change state does not carry over to the next
            // flush.
            WComponentWrapper.resetComponent(cmp);
        }
        // The thread's queue entry is dropped so that the next request on this thread starts
        // empty.
        componentsQueue.remove(current);
    }

    // Private

    /**
     * Returns the writer's browser type id, or null, after logging, when the property is missing
     * or not an Integer.
     */
    private Integer getWriterId(ServiceReference ref) {
        Object writerIdObj = ref.getProperty(ChannelWriter.BROWSER_TYPE_KEY);
        try {
            return new Integer(((Integer) writerIdObj).intValue());
        } catch (RuntimeException e) {
            WComponentsActivator.log.error(null, CHANNEL_DISPATCHER_HEADER, WComponentsLog.DISPATCHER_LEVEL, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the locale or locales stored in the session with the given id,
     * or null if there are none.
     */
    private Locale[] getLocale(String sessionId) {
        // This reads the registry's sessions table directly, and it returns null when that table
        // is not yet created.
        Hashtable sessions = WComponentsRegistryImpl.getInstance().sessions;
        if (sessions == null) return null;
        HttpSession session = (HttpSession) sessions.get(sessionId);
        if (session != null) {
            Object localeObj = session.getAttribute("locale.attr.name");
            if (localeObj instanceof Locale) {
                return new Locale[]{(Locale)localeObj};
            } else if (localeObj instanceof Locale[]) {
                return (Locale[])localeObj;
            }
        }
        return null;
    }

}
