/*
 * Link-styled command component that forwards its constructors to WCommand and supplies "WLink" as
 * its default CSS class.
 */
package org.welnetra.services.wgui;

public class WLink extends WCommand {
    
    public static final String DEFAULT_CSSCLASS = "WLink";
    
    public WLink(int componentId) {
        super(componentId);
    }
    
    public WLink(int componentId, String instanceId) {
        super(componentId, instanceId);
    }
    
    protected String getDefaultCssClass() {
        return DEFAULT_CSSCLASS;
    }
    
}
