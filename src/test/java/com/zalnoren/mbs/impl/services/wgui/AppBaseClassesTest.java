/*
 * Exercises the base classes an application builds on: WGUIActivator, DefaultAppConfig and
 * DefaultHandler. The activator part checks that start sets the static registry and dispatcher,
 * that services matching the subclass's extra filter reach handleAddingService, and that stop
 * clears the registry. The config part counts calls to overridden hooks. It shows that servlets
 * are built once, that getInstance keeps handlers, builds java.lang.Object anew and reports
 * unknown names. The handler part checks that a failing internalHandle is printed to System.err
 * and answered by errorHandle.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.virtuas.tm2.event.Context;
import org.welnetra.services.wgui.PageRequestBean;
import org.welnetra.services.wgui.util.DefaultAppConfig;
import org.welnetra.services.wgui.util.DefaultHandler;
import org.welnetra.services.wgui.util.WGUIActivator;

/** Job 16: the application base classes. */
public class AppBaseClassesTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    /** An application's activator that tracks Runnable services too. */
    static class App extends WGUIActivator {
        /**
         * Collects each service handed to handleAddingService so that the test can count them.
         */
        final Vector extra = new Vector();

        public void internalStart(BundleContext bc) {
        }

        public void internalStop(BundleContext bc) {
        }

        protected String getAdditionalServicesFilter() {
            // Makes the base class track Runnable services as well.
            return "(objectClass=" + Runnable.class.getName() + ")";
        }

        protected void handleAddingService(Object service) {
            extra.addElement(service);
        }
    }

    /** A handler whose work fails for the session "bad". */
    public static class Handler extends DefaultHandler {
        protected String internalHandle(String sessionID, PageRequestBean bean, Context context) {
            // Failing for one session id lets the same handler show both the normal path and the
            // error path.
            if (sessionID.equals("bad")) {
                throw new IllegalStateException();
            }
            return "/next";
        }

        protected String errorHandle(String sessionID, PageRequestBean bean, Context context) {
            return "/error";
        }
    }

    @Test
    public void anApplicationTracksTheLibraryServicesAndHandsOutItsHandlers() throws Exception {
        App app = new App();
        // Starting sets the static fields on WGUIActivator that the assertions below read.
        app.start(h.context());
        assertNotNull(WGUIActivator.registry);
        assertNotNull(WGUIActivator.dispatcher);
        Runnable task = new Runnable() {
            public void run() {
            }
        };
        // Registered after start; the size check shows that tracking hands it to
        // handleAddingService exactly once.
        h.context().registerService(Runnable.class.getName(), task, null);
        assertEquals(1, app.extra.size());
        app.stop(h.context());
        assertNull(WGUIActivator.registry);

        // A one-element array lets the anonymous config count calls: +1 for each servlet build and
        // +100 for each deployment error.
        final int[] built = new int[1];
        DefaultAppConfig config = new DefaultAppConfig("/wgui") {
            protected Hashtable initServlets() {
                built[0]++;
                return new Hashtable();
            }

            public void handleDeploymentError(Throwable t) {
                built[0] += 100;
            }
        };
        config.getServlets();
        config.getServlets();
        // The second getServlets reuses the table built by the first.
        assertEquals(1, built[0]);
        Object handler = callGetInstance(config, Handler.class.getName());
        // For the Handler class name the same instance comes back each time, while
        // java.lang.Object is created anew on each call.
        assertSame(handler, callGetInstance(config, Handler.class.getName()));
        assertNotSame(callGetInstance(config, "java.lang.Object"), callGetInstance(config, "java.lang.Object"));
        // An unknown class gives null and one handleDeploymentError call, so the count goes from 1
        // to 101.
        assertNull(callGetInstance(config, "no.such.Class"));
        assertEquals(101, built[0]);

        assertEquals("/next", ((Handler) handler).handle(new PageRequestBean(), context("good")));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to catch the stack trace that handle prints. It is
        // restored in finally so that later tests still write to the console.
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("/error", ((Handler) handler).handle(new PageRequestBean(), context("bad")));
        } finally {
            System.setErr(err);
        }
        // The printed trace names the exception thrown by internalHandle, while handle still
        // returned errorHandle's view.
        assertTrue(log.toString().contains("java.lang.IllegalStateException"));
    }

    private static Object callGetInstance(DefaultAppConfig config, String name) throws Exception {
        // getInstance is not public, so it is reached by reflection.
        java.lang.reflect.Method m = DefaultAppConfig.class.getDeclaredMethod("getInstance", new Class[] {String.class});
        m.setAccessible(true);
        return m.invoke(config, new Object[] {name});
    }

    private static Context context(final String sessionId) {
        // Handler only needs the session id.
        return new Context() {
            public String getSessionId() {
                return sessionId;
            }
        };
    }
}
