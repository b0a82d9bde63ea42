/*
 * Starts an OSGi bundle that publishes a debug log, a components registry and a channel dispatcher
 * as services, and registers itself twice as a ManagedService. It then opens two service trackers
 * whose customizers are the registry and dispatcher singletons, so those objects receive the HTTP,
 * listener, channel, writer and resource services they depend on. The public statics (bundle
 * context, log, size settings) are shared state read by other classes, for example the dispatcher.
 * updated() overwrites those statics from configuration. stop() unwinds in reverse: trackers
 * first, then registrations, then the log.
 */
package com.zalnoren.mbs.impl.services.wgui.activator;

import com.zalnoren.mbs.impl.services.wgui.WComponentsRegistryImpl;
import com.zalnoren.mbs.impl.services.wgui.channel.ChannelDispatcherImpl;
import com.zalnoren.mbs.impl.services.wgui.log.WComponentsLogImpl;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.resprovider.ResourceProvider;

import java.util.Dictionary;
import java.util.Hashtable;

import org.welnetra.services.webfw.channel.ChannelsManager;
import org.welnetra.services.wgui.WComponentsPool;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.event.LazyInitListener;
import org.welnetra.services.wgui.event.WEventsPool;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle activator for this package.
 * Registers the WComponentsLog, the WComponentsRegistry and the ChannelDispatcher
 * services, and itself as a ManagedService for the "wgui.pools" and
 * "wgui.security" configurations.
 *
 * The components registry tracks HttpService and LazyInitListener services,
 * the channel dispatcher tracks ChannelsManager, ChannelWriter and
 * ResourceProvider services.
 *
 * Initialize the following configuration properties:
 * WEB_EVENTS_POOL
 * WEB_EVENTS_POOL_SIZE
 * WEB_COMPONENTS_POOL
 * WEB_COMPONENTS_SESSION_SIZE
 * WEB_COMPONENTS_EXPECTED_THREADS_SIZE
 * WEB_COMPONENTS_EXPECTED_COMPONENTS_SIZE
 * WEB_COMPONENTS_EXPECTED_INSTANCES_SIZE
 * WEB_COMPONENTS_EXPECTED_OPTIONS_SIZE
 * WEB_COMPONENTS_EXPECTED_GROUPS_SIZE
 */
public class WComponentsActivator implements BundleActivator, ManagedService {

    // WComponent alias
    public static final String WGUI_FRONT_ALIAS                       = "/wgui";

    // configurations for the WEvents pool
    public static final String     WEB_EVENTS_POOL                        = "WEB_EVENTS_POOL";
    /**
     * Expected as an Integer and applied directly to the WEventsPool singleton through setSize.
     */
    public static final String     WEB_EVENTS_POOL_SIZE                   = "WEB_EVENTS_POOL_SIZE";

    // configurations for the WComponents pool
    public static final String     WEB_COMPONENTS_POOL                    = "WEB_COMPONENTS_POOL";
    /**
     * These size keys are each read as an Integer and copied into the matching static below.
     */
    public static final String     WEB_COMPONENTS_SESSION_SIZE            = "WEB_COMPONENTS_SESSION_SIZE";
    public static final String     WEB_COMPONENTS_EXPECTED_THREADS_SIZE   = "WEB_COMPONENTS_EXPECTED_THREADS_SIZE";
    public static final String     WEB_COMPONENTS_EXPECTED_COMPONENTS_SIZE = "WEB_COMPONENTS_EXPECTED_COMPONENTS_SIZE";
    public static final String     WEB_COMPONENTS_EXPECTED_INSTANCES_SIZE   = "WEB_COMPONENTS_EXPECTED_INSTANCES_SIZE";
    public static final String     WEB_COMPONENTS_EXPECTED_OPTIONS_SIZE = "WEB_COMPONENTS_EXPECTED_OPTIONS_SIZE";
    public static final String     WEB_COMPONENTS_EXPECTED_GROUPS_SIZE = "WEB_COMPONENTS_EXPECTED_GROUPS_SIZE";

    /**
     * Set first in start(). The dispatcher uses it to get and unget tracked services, so it must
     * be non-null before any tracker opens.
     */
    public static BundleContext    bc;
    /**
     * The shared log, which the dispatcher also uses for errors and debug output during tracker
     * callbacks.
     */
    public static WComponentsLog   log;

    /**
     * Changed only when a configuration carries WEB_EVENTS_POOL. Otherwise it stays false.
     */
    public static boolean          hasEventsPool                          = false;
    /**
     * These defaults hold until updated() supplies a value. expectedThreadsSize becomes the
     * initial capacity of the dispatcher's per-thread queue.
     */
    public static int              sessionsSize                           = 7;
    public static int              expectedThreadsSize                    = 3;
    public static int              expectedComponentsSize                 = 200;
    public static int              expectedInstancesSize                  = 3;
    public static int              expectedOptionsSize                    = 30;
    public static int              expectedGroupsSize                     = 3;
    /**
     * Handles kept so stop() can withdraw each service. Each one is set to null once it has been
     * unregistered.
     */
    private ServiceRegistration    logReg;
    private ServiceRegistration    poolReg;
    private ServiceRegistration    securityReg;
    private ServiceRegistration    wcRegistryReg;
    private ServiceRegistration    chDispatcherReg;
    private ServiceTracker         wcTracker;
    private ServiceTracker         cdTracker;
    private WComponentsRegistryImpl    wcRegistry;
    private ChannelDispatcherImpl       chDispatcher;
    private HashIntObjNS               mappings;

    /**
     * The bundle is starting so initialize the configuration data required by the bundle.
     *
     * @param _bc The bundle's bundle context
     * @throws Exception Fail to start successfully.
     */
    public void start(BundleContext _bc) throws Exception {
        // Stored before any service or tracker exists, because tracker callbacks read it.
        bc = _bc;
        // debug level -> debug flag name
        mappings = new HashIntObjNS(22);
        // Maps a debug level number to a flag name. Levels 0 and 1 are fixed here, and the rest
        // come from WComponentsLog constants.
        mappings.put(0, "DEBUG_ALL");
        mappings.put(1, "PRINT_ON_CONSOLE");
        mappings.put(WComponentsLog.SYSTEM_TIMES_LEVEL, "WGUI8_SYSTEM_TIMES");
        mappings.put(WComponentsLog.REGISTRY_LEVEL, "WGUI1_REGISTRY_LEVEL");
        mappings.put(WComponentsLog.DISPATCHER_LEVEL, "WGUI2_DISPATCHER_LEVEL");
        mappings.put(WComponentsLog.FRONT_CONTROLLER_LEVEL, "WGUI3_FRONT_CONTROLLER_LEVEL");
        mappings.put(WComponentsLog.COMPONENT_LEVEL, "WGUI4_COMPONENT_LEVEL");
        mappings.put(WComponentsLog.RENDER_KIT_LEVEL, "WGUI5_RENDER_KIT_LEVEL");

        // The log is built and registered before the other services, so anything started later can
        // already log.
        log = new WComponentsLogImpl(bc, mappings, "wgui.debug", null);
        logReg = bc.registerService(WComponentsLog.class.getName(), log, null);

        // Both ManagedService registrations publish this same object, told apart only by PID.
        // updated() reads the same keys from either configuration, so whichever arrives last
        // overwrites any key it contains.
        Dictionary props = new Hashtable(1, 1.0f);
        props.put(Constants.SERVICE_PID, "wgui.pools");
        poolReg = _bc.registerService(ManagedService.class.getName(), this, props);

        props = new Hashtable(1, 1.0f);
        props.put(Constants.SERVICE_PID, "wgui.security");
        securityReg = _bc.registerService(ManagedService.class.getName(), this, props);

        // This singleton is both published as a service and used as the first tracker's
        // customizer.
        wcRegistry = WComponentsRegistryImpl.getInstance();
        wcRegistryReg = bc.registerService(WComponentsRegistry.class.getName(), wcRegistry, null);

        chDispatcher = ChannelDispatcherImpl.getInstance();
        chDispatcherReg = bc.registerService(ChannelDispatcher.class.getName(), chDispatcher, null);

        // Matches either class, giving "(|(objectClass=<HttpService
        // name>)(objectClass=<LazyInitListener name>))".
        String wcfilter = "(|(" + Constants.OBJECTCLASS + "=" + HttpService.class.getName() + ')'
                + '(' + Constants.OBJECTCLASS + '=' + LazyInitListener.class.getName() + "))";
        try {
            // A malformed filter is rethrown as a BundleException, so start() fails instead of
            // running without the tracker.
            wcTracker = new ServiceTracker(_bc, _bc.createFilter(wcfilter), wcRegistry);
        } catch (InvalidSyntaxException shouldNotHappen) {
            throw new BundleException("Invalid components registry filter syntax!!!", shouldNotHappen);
        }
        // open() calls the registry's addingService for matching services that are already
        // registered, not just future ones.
        wcTracker.open();

        String cdfilter = "(|(" + Constants.OBJECTCLASS + "=" + ChannelsManager.class.getName() + ')'
                + '(' + Constants.OBJECTCLASS + '=' + ChannelWriter.class.getName() + ')'
                + '(' + Constants.OBJECTCLASS + '=' + ResourceProvider.class.getName() + "))";
        try {
            // The dispatcher keeps the ChannelsManager, the ResourceProvider, and the writers
            // keyed by their integer browser type.
            cdTracker = new ServiceTracker(_bc, _bc.createFilter(cdfilter), chDispatcher);
        } catch (InvalidSyntaxException shouldNotHappen) {
            throw new BundleException("Invalid channel dispatcher filter syntax!!!", shouldNotHappen);
        }
        cdTracker.open();
    }


    /**
     * Stops the Bundle for this package.
     *
     * @param bc The bundle context.
     */
    public void stop(BundleContext bc) throws Exception {
        // Trackers close first, so each tracked service passes through removedService while the
        // registry and dispatcher still hold it.
        if (wcTracker != null) {
            wcTracker.close();
        }
        if (cdTracker != null) {
            cdTracker.close();
        }
        // The service is unregistered before dispose(), so it is withdrawn before its state is
        // cleared.
        if (wcRegistryReg != null) {
            wcRegistryReg.unregister();
            wcRegistryReg = null;
            wcRegistry.dispose();
        }
        // dispose() empties the writers and the per-thread queue. The static singleton inside
        // ChannelDispatcherImpl keeps the instance, so a later start() gets the same object back.
        if (chDispatcherReg != null) {
            chDispatcherReg.unregister();
            chDispatcherReg = null;
            chDispatcher.dispose();
            chDispatcher = null;
        }
        if (securityReg != null) {
            securityReg.unregister();
            securityReg = null;
        }
        if (poolReg != null) {
            poolReg.unregister();
            poolReg = null;
        }
        if (logReg != null) {
            logReg.unregister();
            logReg = null;
        }
        // Closed last, because the tracker and dispatcher teardown above may still write errors to
        // it.
        if (log != null) {
            log.close();
        }
        mappings.removeAll();
        mappings = null;
    }


    // ManagedService

    public void updated(Dictionary props) throws ConfigurationException {
        // no configuration available yet
        if (props == null) {
            // A null dictionary means no configuration yet, so the defaults or earlier values stay
            // in force.
            return;
        }
        WEventsPool eventsPool = WEventsPool.getInstance();
        // Each value is cast to the type shown, so a value of another type throws
        // ClassCastException out of updated().
        Boolean bEventsPool = (Boolean) props.get(WEB_EVENTS_POOL);
        if (bEventsPool != null) {
            hasEventsPool = bEventsPool.booleanValue();
        }
        Integer eventsSize = (Integer) props.get(WEB_EVENTS_POOL_SIZE);
        if (eventsSize != null) {
            eventsPool.setSize(eventsSize.intValue());
        }
        WComponentsPool cmpPool = WComponentsPool.getInstance();
        // Applied only when present, like every key here.
        String[] maxSizes = (String[]) props.get(WEB_COMPONENTS_POOL);
        if (maxSizes != null) {
            cmpPool.setMaximumSizes(maxSizes);
        }
        // A key that is absent leaves its static unchanged. For example, a configuration with only
        // WEB_COMPONENTS_SESSION_SIZE=10 sets sessionsSize to 10 and leaves expectedThreadsSize at
        // 3.
        Integer sessSize = (Integer) props.get(WEB_COMPONENTS_SESSION_SIZE);
        if (sessSize != null) {
            sessionsSize = sessSize.intValue();
        }
        // The dispatcher reads this only when it first creates its queue, so a later change does
        // not resize an existing queue.
        Integer thSize = (Integer) props.get(WEB_COMPONENTS_EXPECTED_THREADS_SIZE);
        if (thSize != null) {
            expectedThreadsSize = thSize.intValue();
        }
        Integer cmpSize = (Integer) props.get(WEB_COMPONENTS_EXPECTED_COMPONENTS_SIZE);
        if (cmpSize != null) {
            expectedComponentsSize = cmpSize.intValue();
        }
        Integer instSize = (Integer) props.get(WEB_COMPONENTS_EXPECTED_INSTANCES_SIZE);
        if (instSize != null) {
            expectedInstancesSize = instSize.intValue();
        }
        Integer optSize = (Integer) props.get(WEB_COMPONENTS_EXPECTED_OPTIONS_SIZE);
        if (optSize != null) {
            expectedOptionsSize = optSize.intValue();
        }
        Integer grSize = (Integer) props.get(WEB_COMPONENTS_EXPECTED_GROUPS_SIZE);
        if (grSize != null) {
            expectedGroupsSize = grSize.intValue();
        }
    }
}
