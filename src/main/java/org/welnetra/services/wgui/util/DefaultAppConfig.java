package org.welnetra.services.wgui.util;

import java.util.Dictionary;
import java.util.Hashtable;

import org.welnetra.services.webfw.util.xml.XMLAppConfig;
import org.virtuas.tm2.event.EventHandler;

/**
 *  Use this class to implement basic functionalities of the application configuration.
 */
public abstract class DefaultAppConfig extends XMLAppConfig {

    /**
     * Caches only instances that are EventHandler objects, keyed by class name; other loaded
     * classes get a new instance on each getInstance call.
     */
    private Hashtable handlersCache = new Hashtable(7, 1.0f);

    //the front servlet alias
    protected String frontAlias;
    /**
     * <code>Dictinonary</code> that contains all servlets added for a concrete application for gui.
     */
    private Hashtable servlets;

    public DefaultAppConfig(String frontAlias) {
        this.frontAlias = frontAlias;
    }

    /**
     * Provides resource types from the properties
     * @return String[][] the resource types, or null
     */
    public String[][] getResources(){
        return null;
    }

    /**
     * Provides initialization parameters for servlets registration. It redefines according to the application specific.
     * @param servletAlias name of a servlet for which is needed set of parameters.
     * @return Dictionary
     */
    public Dictionary getInitParams(String servletAlias) {
        return null;
    }

    /**
     * Handles an error that occurred during deployment by printing its stack trace.
     * @param res Throwable
     */
    public void handleDeploymentError(Throwable res) {
        res.printStackTrace();
    }

    /**
     * Get class instance from application class loader.
     *
     * @param clazz the class name.
     * @return Object the instance.
     */
    protected Object getInstance(String clazz){
        if(clazz == null) return null;

        // A cached EventHandler is shared by every caller asking for the same class name, so
        // handlers must not keep per-request state.
        Object res = handlersCache.get(clazz);
        if(res == null){
            try {
                // Loads through this config's own class loader, so the class must be visible to
                // the bundle that defines the concrete subclass.
                res = (getClass().getClassLoader().loadClass(clazz)).newInstance();

            } catch (Exception notFound) {
                // Any failure (class not found, no public no-arg constructor, instantiation error)
                // is reported through handleDeploymentError and yields null, never an exception.
                handleDeploymentError(notFound);
                return null;
            }
            if(res instanceof EventHandler){
                handlersCache.put(clazz, res);
            }
            return res;
        }
        return res;
    }

     /**
     * Initializes the servlets with their aliases.
     * @return <code>Hashtable</code>
     */
    protected abstract Hashtable initServlets();


    /**
     * Retreives the servlet instances with their aliases
     * @return <code>Dictionary</code>
     */
    public final Dictionary getServlets() {
        // Lazy: initServlets runs only on the first call; if it returns null, it is called again
        // on the next call.
        if(servlets == null){
            servlets = initServlets();
        }
        return servlets;
    }

    /**
     * Retreives the front servlet alias for this application.
     * @return String
     */
    public String getFrontAlias() {
        return frontAlias;
    }

    /**
     * After release the handler cache is null, so getInstance must not be called again on this
     * instance or it throws NullPointerException.
     */
    public void release() {
      frontAlias = null;
      if(handlersCache != null) {
        handlersCache.clear();
        handlersCache = null;
      }
      if(servlets != null) {
        servlets.clear();
        servlets = null;
      }
    }
}
