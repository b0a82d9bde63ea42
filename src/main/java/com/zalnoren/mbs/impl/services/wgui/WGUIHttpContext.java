/*
 * Supplies the single HttpContext used when the registry mounts its servlet: it lets every request
 * through, loads resources from this class's class loader and names the MIME type only for HTML
 * files.
 */
package com.zalnoren.mbs.impl.services.wgui;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.http.HttpContext;

public class WGUIHttpContext implements HttpContext { 
 
    private static WGUIHttpContext context;
    
    private WGUIHttpContext() { 
    }
    
    public static WGUIHttpContext getInstance() {
        if (context == null) {
            context = new WGUIHttpContext();
        }
        return context;
    }
    /**
     * @see org.osgi.service.http.HttpContext#handleSecurity(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException {
        return true;
    }

    /**
     * @see org.osgi.service.http.HttpContext#getResource(java.lang.String)
     */
    public URL getResource(String name) {
        // Names resolve through this class's own class loader; a missing name yields null.
        return getClass().getClassLoader().getResource(name);
    }

    /**
     * @see org.osgi.service.http.HttpContext#getMimeType(java.lang.String)
     */
    public String getMimeType(String name) {
        // The suffix check is case-sensitive: "index.htm" gives text/html, while "INDEX.HTML" and
        // "logo.png" give null.
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html";
        }
        return null;
    }
}
