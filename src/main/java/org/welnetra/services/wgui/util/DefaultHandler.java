package org.welnetra.services.wgui.util;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import org.welnetra.services.wgui.PageRequestBean;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.virtuas.tm2.TM2Exception;
import org.virtuas.tm2.event.Context;
import org.virtuas.tm2.event.Event;
import org.virtuas.tm2.event.EventHandler;

/**
 *  Extend this class to create default implementation (implements try-catch block
 *  with pattern for error handling) of <code>EventHandler</code> for application use.
 */
public class DefaultHandler implements EventHandler {

    /**
     * Final so every handler gets the same error pattern; subclasses override internalHandle and
     * errorHandle instead.
     */
    public final String handle(Event event, Context context) throws TM2Exception {
        String view = null;
        // The event must be a PageRequestBean; any other Event type fails here with
        // ClassCastException before the try block.
        PageRequestBean bean = (PageRequestBean) event;
        String sessionID = context.getSessionId();
        try {
          view = internalHandle(sessionID, bean, context);
        } catch (Exception ex) {
          WComponentsActivator.log.error(null, "[Default Handler]", WComponentsLog.FRONT_CONTROLLER_LEVEL, ex.getMessage(), ex);
          view = errorHandle(sessionID, bean, context);
        }
        return view;
    }

    /**
     * Provides a way for overriding the handle method.
     * @param sessionID
     * @param bean the <code>PageRequestBean</code> object
     * @param context the <code>Context</code> object
     * @return just redirects the next page that is expected to be given Navigator.
     * @throws Exception any occured exception will be thrown.
     */
    protected String internalHandle(String sessionID, PageRequestBean bean, Context context) throws Exception{
        // Returning null leaves the next view undecided for the caller.
        return null;
    }

    /**
     * Handles error in case of exception occurence in internalHandle.
     * @param sessionID
     * @param bean the <code>PageRequestBean</code> object
     * @param context the <code>Context</code> object
     * @return <code>String</code>
     */
    protected String errorHandle(String sessionID, PageRequestBean bean, Context context){
        return null;
    }
}
