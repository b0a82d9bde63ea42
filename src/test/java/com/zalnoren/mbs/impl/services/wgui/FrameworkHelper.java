package com.zalnoren.mbs.impl.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * Test helper: an embedded Felix with the Felix HTTP Jetty bundle (and ConfigAdmin), where the
 * bundle's own activator is started on the system bundle's context with the classes of the class
 * path. Requests go to /wgui over real HTTP and keep the session cookie.
 */
public class FrameworkHelper {

    public Framework framework;
    public WComponentsActivator activator;
    public int port;
    private String cookie;

    public FrameworkHelper(boolean configAdmin) throws Exception {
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
        if (configAdmin) {
            install("org.apache.felix.configadmin");
        }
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

    public void stop() throws Exception {
        stopActivator();
        framework.stop();
        framework.waitForStop(10000);
    }

    /** Gives the configuration to ConfigAdmin (installed when asked for). */
    public void configure(String pid, Dictionary props) throws Exception {
        ConfigurationAdmin ca = (ConfigurationAdmin) context().getService(
                context().getServiceReference(ConfigurationAdmin.class.getName()));
        ca.getConfiguration(pid, null).update(props);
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

    /** Returns the kept session's id. */
    public String sessionId() {
        return cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1).split("\\.")[0];
    }
}
