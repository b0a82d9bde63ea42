package com.zalnoren.mbs.impl.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.http.HttpService;
import org.welnetra.services.wgui.event.ActionListener;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.ComponentListener;
import org.welnetra.services.wgui.event.ContainerModelListener;
import org.welnetra.services.wgui.event.ErrorListener;
import org.welnetra.services.wgui.event.FocusListener;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.event.KeyEvent;
import org.welnetra.services.wgui.event.KeyListener;
import org.welnetra.services.wgui.event.MouseListener;
import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.event.WindowListener;

/**
 * Test rule: an embedded Felix with the Felix HTTP Jetty bundle and ConfigAdmin, where the
 * bundle's own activator is started on the system bundle's context with the classes of the class
 * path. Requests go to /wgui over real HTTP and keep the session cookie.
 */
public class FrameworkHelper extends ExternalResource {

    public Framework framework;
    public WComponentsActivator activator;
    public int port;
    private String cookie;

    /** Starts the framework, with Felix HTTP Jetty and ConfigAdmin, and the bundle's activator. */
    protected void before() throws Exception {
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        Map config = new HashMap();
        config.put("org.osgi.framework.storage", new File("target/felix-cache-" + port).getAbsolutePath());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("org.osgi.framework.system.packages.extra",
                "javax.servlet;version=3.1.0, javax.servlet.http;version=3.1.0, javax.servlet.descriptor;version=3.1.0,"
                + " javax.servlet.annotation;version=3.1.0, org.osgi.service.http;version=1.2.1, org.osgi.service.cm;version=1.6");
        config.put("org.osgi.framework.system.capabilities.extra",
                "osgi.contract;osgi.contract=JavaServlet;version:Version=\"3.1\";"
                + "uses:=\"javax.servlet,javax.servlet.http,javax.servlet.descriptor,javax.servlet.annotation\"");
        config.put("org.osgi.service.http.port", String.valueOf(port));
        config.put("org.apache.felix.http.host", "127.0.0.1");
        framework = ((FrameworkFactory) Class.forName("org.apache.felix.framework.FrameworkFactory").newInstance())
                .newFramework(config);
        framework.start();
        install("org.apache.felix.http.jetty");
        install("org.apache.felix.configadmin");
        startActivator();
    }

    private void install(String name) throws Exception {
        Bundle b = context().installBundle(new File("target/test-bundles/" + name + ".jar").toURI().toString());
        b.start();
    }

    public BundleContext context() {
        return framework.getBundleContext();
    }

    /** Starts the bundle's activator and waits until the front controller answers. */
    public void startActivator() throws Exception {
        activator = new WComponentsActivator();
        activator.start(context());
        for (int i = 0; i < 100 && get("/wgui").startsWith("404"); i++) {
            Thread.sleep(50);
        }
    }

    public void stopActivator() throws Exception {
        if (activator != null) {
            activator.stop(context());
            activator = null;
        }
    }

    protected void after() {
        try {
            stopActivator();
            framework.stop();
            framework.waitForStop(10000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers, with the HttpService, a view at each alias that prints its name (the alias
     * without "/"), the session id and the query string; "?empty=page" makes page the session's
     * fallback view, "?end" ends the session. Returns the kept session's id.
     */
    public String registerViews(String[] aliases) throws Exception {
        HttpService http = (HttpService) context().getService(context().getServiceReference(HttpService.class.getName()));
        for (int i = 0; i < aliases.length; i++) {
            final String name = aliases[i].substring(1);
            http.registerServlet(aliases[i], new HttpServlet() {
                protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    if (req.getParameter("empty") != null) {
                        req.getSession().setAttribute("empty.response.attr.name", req.getParameter("empty"));
                    }
                    resp.getWriter().print(name + "|" + req.getSession().getId() + "|" + req.getQueryString());
                    if (req.getParameter("end") != null) {
                        req.getSession().invalidate();
                    }
                }
            }, null, null);
        }
        return request(aliases[0], null).split("\\|")[1];
    }

    /** Gives the configuration to ConfigAdmin (installed when asked for). */
    public void configure(String pid, Dictionary props) throws Exception {
        ConfigurationAdmin ca = (ConfigurationAdmin) context().getService(
                context().getServiceReference(ConfigurationAdmin.class.getName()));
        ca.getConfiguration(pid, null).update(props);
    }

    /** The "wgui.debug" levels of each area: 100 none, 101 all, 102 by id, 103 by type. */
    public static Hashtable debugLevels(int registry, int dispatcher, int front, int component, int renderKit) {
        Hashtable props = new Hashtable();
        props.put("WGUI1_REGISTRY_LEVEL", new Integer(registry));
        props.put("WGUI2_DISPATCHER_LEVEL", new Integer(dispatcher));
        props.put("WGUI3_FRONT_CONTROLLER_LEVEL", new Integer(front));
        props.put("WGUI4_COMPONENT_LEVEL", new Integer(component));
        props.put("WGUI5_RENDER_KIT_LEVEL", new Integer(renderKit));
        return props;
    }

    /** Gives the "wgui.debug" configuration and waits until the level is on. */
    public void configureDebug(Dictionary props, final int level) throws Exception {
        configure("wgui.debug", props);
        await(new Callable() {
            public Object call() {
                return Boolean.valueOf(WComponentsActivator.log.isDebugOn(level));
            }
        });
    }

    /** Waits up to five seconds for the condition, which ConfigAdmin's thread makes true. */
    public static void await(Callable condition) throws Exception {
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(condition.call()); i++) {
            Thread.sleep(50);
        }
    }

    public String get(String path) throws Exception {
        return request(path, null);
    }

    /**
     * Sends the request (a POST when a body is given) with the kept session cookie; returns the
     * status, a space, then the Location header for a redirect or the body otherwise.
     */
    public String request(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        if (status / 100 == 3) {
            return status + " " + c.getHeaderField("Location");
        }
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        return status + " " + bytes.toString("UTF-8");
    }

    /**
     * Returns a listener of every kind (action, focus, mouse, component, container model, window,
     * error, change, key, selection, form action) that notes "method id" of each event it gets,
     * with the given event filter; an event whose id is fail makes it throw.
     */
    public static Object recorder(final Vector log, final int filter, final int fail) {
        Class[] types = {ActionListener.class, FocusListener.class, MouseListener.class, ComponentListener.class,
            ContainerModelListener.class, WindowListener.class, ErrorListener.class, ChangeListener.class,
            KeyListener.class, SelectionChangedListener.class, FormActionListener.class};
        return Proxy.newProxyInstance(FrameworkHelper.class.getClassLoader(), types, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("getEventFilter")) {
                    return new Integer(filter);
                }
                if (args == null || !(args[0] instanceof WebEvent)) {
                    return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : (Object) new Integer(0);
                }
                WebEvent e = (WebEvent) args[0];
                log.addElement(m.getName() + " " + e.getID() + (e instanceof KeyEvent
                        ? " " + ((KeyEvent) e).getKeyCode() + "/" + ((KeyEvent) e).getModifiers() : ""));
                if (e.getID() == fail) {
                    throw new IllegalStateException("listener failed");
                }
                return null;
            }
        });
    }
}
