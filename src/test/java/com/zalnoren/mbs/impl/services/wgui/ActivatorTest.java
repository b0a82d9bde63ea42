/*
 * Checks the bundle lifecycle through FrameworkHelper, which has already started the activator
 * when each test begins. A started bundle registers the log, registry and channel dispatcher
 * services and one ManagedService for each of the three "wgui." pids, and it mounts the /wgui
 * front controller. Stopping removes all of these, and starting again restores the same state.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ManagedService;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.log.WComponentsLog;

/** Job 1: bundle lifecycle. */
public class ActivatorTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();

    @Test
    public void startRegistersServicesAndFrontControllerStopRemovesThemRestartWorks() throws Exception {
        assertStarted();
        h.stopActivator();
        BundleContext bc = h.context();
        assertNull(bc.getServiceReference(WComponentsLog.class.getName()));
        assertNull(bc.getServiceReference(WComponentsRegistry.class.getName()));
        assertNull(bc.getServiceReference(ChannelDispatcher.class.getName()));
        // The wildcard filter matches any "wgui." pid; OSGi returns null, not an empty array, when
        // nothing matches.
        assertNull(bc.getServiceReferences(ManagedService.class.getName(), "(service.pid=wgui.*)"));
        // With the front controller's servlet gone, the path is not found.
        assertTrue(h.get("/wgui").startsWith("404"));

        // A restart on the same context must register everything again.
        h.startActivator();
        assertStarted();
    }

    private void assertStarted() throws Exception {
        BundleContext bc = h.context();
        assertNotNull(bc.getServiceReference(WComponentsLog.class.getName()));
        assertNotNull(bc.getServiceReference(WComponentsRegistry.class.getName()));
        assertNotNull(bc.getServiceReference(ChannelDispatcher.class.getName()));
        String[] pids = {"wgui.pools", "wgui.security", "wgui.debug"};
        for (int i = 0; i < pids.length; i++) {
            // There must be exactly one ManagedService per pid, so a duplicate registration after
            // the restart fails the count.
            ServiceReference[] refs = bc.getServiceReferences(ManagedService.class.getName(),
                    "(service.pid=" + pids[i] + ")");
            assertEquals(pids[i], 1, refs.length);
        }
        // no component and no fallback view: the front controller's ServletException
        String answer = h.get("/wgui");
        assertTrue(answer, answer.startsWith("500") && answer.contains("Unable to find forward view"));
    }
}
