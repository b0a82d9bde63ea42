/*
 * Keeps a process-wide table of web components keyed by numeric component id. Each slot holds
 * either one WComponent or a Vector of instances that share that id, and the table answers lookups
 * by id, by id and instance id, or as a flat list. When a lookup misses and lazy init is
 * requested, the registered LazyInitListener services are asked to build the component. As a
 * service tracker customizer, it collects those listeners and, when an HttpService appears, mounts
 * the request servlet under the front alias. Session binding callbacks keep a table of live HTTP
 * sessions, so per-session component state can be released and sessions invalidated on dispose.
 */
package com.zalnoren.mbs.impl.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashIntObjS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.event.LazyInitListener;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.welnetra.services.wgui.lw.LWRadio;
import org.welnetra.services.wgui.util.WGUIUtilities;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The table methods synchronize on this instance; the tracker callbacks and the servlet helpers do
 * not.
 */
public class WComponentsRegistryImpl implements WComponentsRegistry, ServiceTrackerCustomizer {
    
    public static final String REGISTRY_HEADER = "[WComponentsRegistry]";
    
    /**
     * Single shared instance, created on the first getInstance call; the private constructor
     * leaves getInstance as the only way to obtain one.
     */
    static WComponentsRegistryImpl wcRegistry;
    
    private HttpService httpService;
    
    /**
     * Live sessions keyed by session id, filled by valueBound and emptied by valueUnbound; it
     * stays null until the first session is bound and is set back to null by dispose.
     */
    public Hashtable sessions;
    /**
     * Maps each component id to one WComponent, or to a Vector once a second component with the
     * same id is put; it is null until the first put and again after dispose.
     */
    private HashIntObjS components;
    /**
     * Lazy-init providers added and removed by the service tracker callbacks, asked in arrival
     * order when a lookup requests lazy init.
     */
    private Vector lazyInitListeners;
    
    private WComponentsRegistryImpl() {}
    
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static WComponentsRegistryImpl getInstance() {
        if (wcRegistry == null) {
            wcRegistry = new WComponentsRegistryImpl();
        }
        return wcRegistry;
    }
    
    public synchronized Enumeration listAll() {
        // Flattens the table into a new Vector: single entries are added as they are and Vector
        // entries contribute all their instances, so with ids 1 to A and 2 to [B, C] the
        // enumeration yields A, B and C in the table's key order.
        Vector ret = new Vector(WComponentsActivator.expectedComponentsSize);
        
        if (components != null) {
            int cmpKeys[] = components.keys;
            for (int i = 0; i < cmpKeys.length; i++) {
                Object val = components.get(cmpKeys[i]);
                if (val instanceof WComponent) {
                    ret.addElement(val);
                } else if (val instanceof Vector) {
                    WGUIUtilities.addAll(ret, (Vector) val);
                }
            }
        }
        return ret.elements();
    }

    /**
     * Same flattening as listAll, but the caller receives the new Vector itself and may change it
     * without touching the table.
     */
    public synchronized Vector getComponents() {
        Vector ret = new Vector(WComponentsActivator.expectedComponentsSize);
        
        if (components != null) {
            int cmpKeys[] = components.keys;
            for (int i = 0; i < cmpKeys.length; i++) {
                Object val = components.get(cmpKeys[i]);
                if (val instanceof WComponent) {
                    ret.addElement(val);
                } else if (val instanceof Vector) {
                    WGUIUtilities.addAll(ret, (Vector) val);
                }
            }
        }
        return ret;
    }
    
    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#find(int)
     */
    public Enumeration find(int componentId) {
        return find(componentId, false);
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#find(int, boolean)
     */
    public synchronized Enumeration find(int componentId, boolean lazyInit) {
        if (WComponentsActivator.log.isDebugOn(WComponentsLog.REGISTRY_LEVEL)) {
            WComponentsActivator.log.debug(componentId, REGISTRY_HEADER, WComponentsLog.REGISTRY_LEVEL, "Searching for component with id : "+componentId+" with lazy init "+lazyInit);
        }
        // search returns a copy, so appending lazily built components below changes only the
        // result, not the stored table.
        Vector cmps = search(componentId);
        // Every listener that claims the id is asked, with a null instance id, so several
        // providers can each add a component; stored and newly built components are returned
        // together.
        if (lazyInit && lazyInitListeners != null) {
            boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
            Enumeration listeners = lazyInitListeners.elements();
            while (listeners.hasMoreElements()) {
                LazyInitListener l = (LazyInitListener) listeners.nextElement();
                if (l.isOwnComponent(componentId, null)) {
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Lazy initializing component id " + componentId);
                    }
                    WComponent cmp = l.initWComponent(componentId, null);
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Initialized component id " + componentId, true);
                    }
                    // A listener that claims the id but builds nothing adds no element.
                    if (cmp != null) {
                        cmps.addElement(cmp);
                    }
                }
            }
        }
        return cmps.elements();
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#findFirst(int)
     */
    public WComponent findFirst(int componentId) {
        return findFirst(componentId, false);
    }
    
    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#findFirst(int, boolean)
     */
    public synchronized WComponent findFirst(int componentId, boolean lazyInit) {
        if (WComponentsActivator.log.isDebugOn(WComponentsLog.REGISTRY_LEVEL)) {
            WComponentsActivator.log.debug(componentId, REGISTRY_HEADER, WComponentsLog.REGISTRY_LEVEL, "Searching for the first component with id : "+componentId+" with lazy init "+lazyInit);
        }
        WComponent cmp = null;
        if (components != null) {
            Object o = components.get(componentId);
            // A stored Vector holds at least two components, since put creates it with two and
            // remove collapses it back to a single entry at one, so element 0 exists.
            if (o instanceof Vector) {
                Vector v = (Vector) o;
                return (WComponent) v.elementAt(0);
            } else if (o instanceof WComponent) {
                return (WComponent) o;
            }
        }
        
        // Runs only when the table holds nothing for the id; each claiming listener's result
        // replaces the previous one, so with two claiming listeners the second one's component is
        // returned, even if it is null.
        if (lazyInit && lazyInitListeners != null) {
            boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
            Enumeration listeners = lazyInitListeners.elements();
            while (listeners.hasMoreElements()) {
                LazyInitListener l = (LazyInitListener) listeners.nextElement();
                if (l.isOwnComponent(componentId, null)) {
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Lazy initializing component id " + componentId);
                    }
                    cmp = l.initWComponent(componentId, null);
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Initialized component id " + componentId, true);
                    }
                }
            }
        }
        return cmp;
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#find(int, String)
     */
    public WComponent find(int componentId, String instanceId) {
        return find(componentId, instanceId, false);
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#find(int, String, boolean)
     */
    public synchronized WComponent find(int componentId, String instanceId, boolean lazyInit) {
        if (WComponentsActivator.log.isDebugOn(WComponentsLog.REGISTRY_LEVEL)) {
            WComponentsActivator.log.debug(componentId, REGISTRY_HEADER, WComponentsLog.REGISTRY_LEVEL, "Searching for component with id : "+componentId+" and instance "+instanceId+" with lazy init "+lazyInit);
        }
        WComponent cmp = null;
        if (components != null) {
            Object o = components.get(componentId);
            if (o instanceof Vector) {
                Vector v = (Vector) o;
                String cmpInstanceId;
                // An instance id matches when both are equal strings or both are null; with stored
                // instances "a" and null, asking for null returns the second, and asking for "b"
                // finds nothing in the table.
                for (int i = 0; i < v.size(); i++) {
                    cmp = (WComponent) v.elementAt(i);
                    cmpInstanceId = cmp.getInstanceId();
                    if (cmpInstanceId != null && cmpInstanceId.equals(instanceId)) {
                        return cmp;
                    } else if (cmpInstanceId == null && instanceId == null) {
                        return cmp;
                    }
                }
            } else if (o instanceof WComponent) {
                cmp = (WComponent) o;
                String cmpInstanceId = cmp.getInstanceId();
                if (cmpInstanceId != null && cmpInstanceId.equals(instanceId)) {
                    return cmp;
                } else if (cmpInstanceId == null && instanceId == null) {
                    return cmp;
                }
            }
        }
        
        // cmp still refers to the last component examined in the loop, so it is cleared before the
        // fallback; without this a non-matching component would be returned when lazy init is off.
        cmp = null;
        // As in findFirst, the last claiming listener's result is returned, but listeners are
        // asked with the requested instance id.
        if (lazyInit && lazyInitListeners != null) {
            boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
            Enumeration listeners = lazyInitListeners.elements();
            while (listeners.hasMoreElements()) {
                LazyInitListener l = (LazyInitListener) listeners.nextElement();
                if (l.isOwnComponent(componentId, instanceId)) {
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Lazy initializing component id " + componentId);
                    }
                    cmp = l.initWComponent(componentId, instanceId);
                    if (isSystemTimeInfo) {
                        WComponentsActivator.log.timeStamp("Initialized component id " + componentId, true);
                    }
                }
            }
        }
        return cmp;
    }
    
    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#put(org.welnetra.services.wgui.WComponent)
     */
    public synchronized void put(WComponent cmp) {
        // A null component is rejected before its id is read.
        if (cmp == null) {
            throw new NullPointerException("Web Component MUST not ne NULL!!!");
        }
        Object o = null;
        int componentId = cmp.getComponentId();
        
        // The first put creates the table; nothing is stored yet, so the lookup is skipped.
        if (components == null) {
            components = new HashIntObjS();
        } else {
            o = components.get(componentId);
        }
        // Example for id 5: putting A stores A, putting B replaces it with the Vector [A, B], and
        // putting C appends to give [A, B, C]; the same component put twice is stored twice.
        if (o == null) {
            components.put(componentId, cmp);
        } else if (o instanceof WComponent) {
            Vector cmps = new Vector(WComponentsActivator.expectedInstancesSize);
            cmps.addElement(o);
            cmps.addElement(cmp);
            components.put(componentId, cmps);
        } else if (o instanceof Vector) {
            Vector cmps = (Vector) o;
            cmps.addElement(cmp);
        }
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#remove(org.welnetra.services.wgui.WComponent)
     */
    public void remove(WComponent cmp) {
        // Removes the first stored component with the same component id and instance id, which is
        // not necessarily cmp itself.
        if (cmp == null) {
            throw new NullPointerException("Web Component MUST not ne NULL!!!");
        }
        
        remove(cmp.getComponentId(), cmp.getInstanceId());
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#removeById(int)
     */
    public synchronized void removeById(int componentId) {
        if (components == null) {
            return;
        }
        // Drops the whole entry, including every instance stored under the id.
        components.remove(componentId);
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#remove(int, String) 
     */
    public synchronized void remove(int componentId, String instanceId) {
        if (components == null) {
            return;
        }
        Object o = components.get(componentId);
        if (o == null) {
            return;
        } else if (o instanceof WComponent) {
            String cmpInstanceId = ((WComponent) o).getInstanceId();
            // Instance ids compare as in find: equal strings or both null.
            if (cmpInstanceId == null ? instanceId == null : cmpInstanceId.equals(instanceId)) {
                components.remove(componentId);
            }
        } else if (o instanceof Vector) {
            Vector cmps = (Vector) o;
            int size = cmps.size();
            WComponent cmp;
            String cmpInstanceId;
            // Only the first matching instance is removed; the loop stops right after the removal,
            // so the cached size is never read past the shrink.
            for (int i = 0; i < size; i++) {
                cmp = (WComponent) cmps.elementAt(i);
                cmpInstanceId = cmp.getInstanceId();
                if (cmpInstanceId != null && cmpInstanceId.equals(instanceId)) {
                    cmps.removeElementAt(i);
                    break;
                } else if (cmpInstanceId == null && instanceId == null) {
                    cmps.removeElementAt(i);
                    break;
                }
            }
            // Collapsing a one-element Vector back to a plain entry keeps Vectors at two or more
            // instances, which findFirst relies on; with [A, B], removing A leaves B stored
            // directly.
            if (cmps.size() == 1) {
                components.put(componentId, cmps.elementAt(0));
            }
        }
    }

    /**
     * @see org.welnetra.services.wgui.WComponentsRegistry#dispose()
     */
    public void dispose() {
        // only the component table is disposed under the lock: invalidating a session below calls
        // valueUnbound, which an expiring session's own thread may already be waiting in
        synchronized (this) {
            if (components != null) {
                components.removeAll();
                components = null;
            }
        }
        // Each recorded session is invalidated, then the table is emptied and dropped so that a
        // later valueBound starts a new one.
        if (sessions != null) {
            Object element;
            HttpSession session;
            for (Enumeration sessionIds = sessions.keys(); sessionIds.hasMoreElements();) {
                element = sessionIds.nextElement();
                session = (HttpSession) sessions.get(element);
                session.invalidate();
            }
            sessions.clear();
            sessions = null;
        }
    }

    /**
     * Deselects, for the given session, every other registered radio of the same kind whose name
     * equals the given radio's name; for r1, r2 and r3 named "color" and r4 named "size", passing
     * r1 clears r2 and r3 only.
     */
    public synchronized void updateRadioButtons(WResource radio, String sessionId) {
        if (components != null) {
            boolean isRadio = radio instanceof WRadio;
            boolean isLWRadio = radio instanceof LWRadio;
            
            // Any other resource type has no group to update.
            if (!isRadio && !isLWRadio)
                return;
            
            Object val;
            int cmpKeys[] = components.keys;
            for (int i = 0; i < cmpKeys.length; i++) {
                val = components.get(cmpKeys[i]);
                // Plain and lightweight radios are paired only with their own kind, which lets
                // updateRadioButtons0 cast the second argument to the first argument's type.
                if (val instanceof WRadio && isRadio) {
                    WRadio r = (WRadio) val;
                    // equals skips the radio that was just chosen.
                    if (!radio.equals(r)) {
                        updateRadioButtons0(radio, r, sessionId);
                    }
                } else if (val instanceof LWRadio && isLWRadio) {
                    LWRadio lwr = (LWRadio) val;
                    if (!radio.equals(lwr)) {
                        updateRadioButtons0(radio, lwr, sessionId);
                    }
                    
                } else if (val instanceof Vector) {
                    Vector v = (Vector) val;
                    for (int j = 0; j < v.size(); j++) {
                        Object o = v.elementAt(j);
                        if (o instanceof WRadio && isRadio) {
                            WRadio r = (WRadio) o;
                            if (!radio.equals(r)) {
                                updateRadioButtons0(radio, r, sessionId);
                            }
                        } else if (o instanceof LWRadio && isLWRadio) {
                            LWRadio lwr = (LWRadio) o;
                            if (!radio.equals(lwr)) {
                                updateRadioButtons0(radio, lwr, sessionId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both arguments are of the same radio kind; a radio without a name is never grouped with
     * others.
     */
    protected void updateRadioButtons0(WResource radio, WResource next, String sessionId) {
        if (radio instanceof WRadio) {
            WRadio r = (WRadio) radio;
            WRadio rnext = (WRadio) next;
            String name = r.getName();
            if (name != null && name.equals(rnext.getName())) {
                rnext.setSelected(false, sessionId);
            }
        } else if (radio instanceof LWRadio) {
            LWRadio lwr = (LWRadio) radio;
            LWRadio lwrnext = (LWRadio) next;
            String name = lwr.getName();
            if (name != null && name.equals(lwrnext.getName())) {
                lwrnext.setSelected(false, sessionId);
            }
        }
    }

    public synchronized void valueBound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        if (sessions == null) {
            // The table is created on the first bound session, sized from the activator with a
            // load factor of 1.
            sessions = new Hashtable(WComponentsActivator.sessionsSize, 1);
        }
        // Keyed by session id, so binding the same session again keeps one entry.
        sessions.put(session.getId(), session);
    }

    /**
     * Forgets the session and tells every stored component, including every instance in Vector
     * entries, to release the state it keeps for this session id.
     */
    public synchronized void valueUnbound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        String sessionId = session.getId();
        if (sessions != null) {
            sessions.remove(sessionId);
        }
        int cmpKeys[];
        WComponent cmp;
        Object o;
        if (components != null) {
            cmpKeys = components.keys;
            for (int i = 0; i < cmpKeys.length; i++) {
                o = components.get(cmpKeys[i]);
                if (o instanceof WComponent) {
                    cmp = (WComponent) o;
                    cmp.releaseSession(sessionId);
                } else if (o instanceof Vector) {
                    Vector cmps = (Vector) o;
                    for (int j = 0; j < cmps.size(); j++) {
                        cmp = (WComponent) cmps.elementAt(j);
                        cmp.releaseSession(sessionId);
                    }
                }
            }
        }
    }

    /*-----------------------------------------------------------------------
     * ServiceTrackerCustomizer methods
     *-----------------------------------------------------------------------
     */

    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
     */
    public Object addingService(ServiceReference ref) {
        // This getService is balanced by the ungetService in removedService.
        Object service = WComponentsActivator.bc.getService(ref);
        if (service instanceof LazyInitListener) {
            LazyInitListener l = (LazyInitListener) service;
            // Listeners are kept in arrival order, and that order decides which claiming
            // listener's component findFirst and find by instance return.
            if (lazyInitListeners == null) {
                lazyInitListeners = new Vector(3);
            }
            lazyInitListeners.addElement(l);
        } else if (service instanceof HttpService) {
            // The servlet is registered as soon as the Http service arrives.
            this.httpService = (HttpService) service;
            registerServlets();
        }
        // Returning the service object makes the tracker track it and hand it back in
        // removedService.
        return service;
    }

    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void modifiedService(ServiceReference ref, Object service) {
    }
    
    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void removedService(ServiceReference ref, Object service) {
        if (service instanceof LazyInitListener) {
            LazyInitListener l = (LazyInitListener) service;
            if (lazyInitListeners != null) {
                lazyInitListeners.removeElement(l);
            }
        } else if (service instanceof HttpService) {
            // Unregisters before clearing the field, because unregisterServlets does nothing once
            // httpService is null.
            unregisterServlets();
            this.httpService = null;
        }
        WComponentsActivator.bc.ungetService(ref);
    }

    /**
     * Mounts a new RequestProcessorServlet at the front alias with the shared WGUIHttpContext;
     * servlet and alias errors are logged rather than thrown, so the tracker callback completes.
     */
    private void registerServlets() {
        if (httpService == null) {
            return;
        }
        try {
            HttpContext ctx = WGUIHttpContext.getInstance();
            httpService.registerServlet(WComponentsActivator.WGUI_FRONT_ALIAS, new RequestProcessorServlet(), null , ctx);
        } catch (ServletException se) {
            WComponentsActivator.log.error(null, REGISTRY_HEADER, WComponentsLog.REGISTRY_LEVEL, se.getMessage(), se);
        } catch (NamespaceException ne) {
            WComponentsActivator.log.error(null, REGISTRY_HEADER, WComponentsLog.REGISTRY_LEVEL, ne.getMessage(), ne);
        }
    }
    
    private void unregisterServlets() {
        if (httpService == null) {
            return;
        }
        httpService.unregister(WComponentsActivator.WGUI_FRONT_ALIAS);
    }
    
    /**
     * Returns a new Vector holding the stored instances for the id, empty when none are stored, so
     * callers own the result.
     */
    private synchronized Vector search(int componentId) {
        Object o;
        Vector retrieved = new Vector(WComponentsActivator.expectedInstancesSize);
        if (components != null) {
            o = components.get(componentId);
            if (o instanceof Vector) {
                retrieved.addAll((Vector) o);
            } else if (o instanceof WComponent) {
                retrieved.addElement(o);
            }
        }
        return retrieved;
    }
}
