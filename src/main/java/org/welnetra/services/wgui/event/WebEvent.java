package org.welnetra.services.wgui.event;

import java.util.EventObject;

import javax.servlet.http.HttpServletRequest;

import org.welnetra.services.webfw.util.Releasable;
import org.welnetra.services.wgui.WComponent;

/**
 * The main prototype for all other event classes.
 * The WebEvent holds all basic information
 * about the event, like the {@link WComponent} to which it
 * points, and the unique id. The subclasses of
 * WebEvent hold the additional information
 * needed for the representation. The event ID is used as an unique way
 * to identify the type of the created event. 
 * 
 */
public abstract class WebEvent extends EventObject implements Releasable {
    
    /**
     * The ActionEvent id.
     */
    public static final int ACTION_EVENT_ID = 100;
    
    /**
     * The FocusEvent id.
     */
    public static final int FOCUS_EVENT_ID = 200;
    
    /**
     * The ChangeEvent id.
     */
    public static final int CHANGE_EVENT_ID = 300;
    
    /**
     * The <code>SelectionChangedEvent</code> id.
     */
    public static final int SELECTION_CHANGE_EVENT_ID = 350;
    
    /**
     * The KeyEvent id.
     */
    public static final int KEY_EVENT_ID = 400;
    
    /**
     * The MouseEvent id.
     */
    public static final int MOUSE_EVENT_ID = 500;

    /**
     * The ComponentEvent id.
     */
    public static final int COMPONENT_EVENT_ID = 600;
    
    /**
     * The ContainerEvent id.
     * 
     */
    public static final int CONTAINER_MODEL_EVENT_ID = 700;
    
    /**
     * The <code>ErrorEvent</code> id.
     * It will be a general event for all the errors like I/O problems,
     * handling problems or something like this.
     */
    public static final int ERROR_EVENT_ID = 800;
    
    /**
     * The event group id of all events that pertain to
     * Window state changes. Essentially, this list
     * corresponds to all methods on the WindowListener
     * interface.
     */
	public static final int WINDOW_EVENT_ID = 900; 
	
    /**
     * The id of this event.
     */
    protected int id = -1;
    
    /**
     * True if the event was already consumed. 
     */
    protected boolean consumed = false;
    
    /**
     *  Http request as a part of an event
     */
    protected HttpServletRequest request;

    /**
     * When the event was fired.
     */
    protected long when;
    
    /**
     * Creates a new <code>WebEvent</code> object with
     * the specified source and an event id which is used to
     * identify the event type.
     * 
     * @param c the source {@link WComponent}
     * @param id the identification id of an event
     */
    public WebEvent(WComponent c, int id) {
        // EventObject rejects a null source, so a new event needs a component, although initEvent
        // and release can later set the source to null.
        super(c);
        this.id = id;
        this.when = System.currentTimeMillis();
    }

    /**
     * Initialize the source and event id
     * @param c the source <code>WComponent</code>
     * @param id the identification id of an event
     */
    void initEvent(WComponent c, int id) {
    	// Writes the source field inherited from EventObject directly, so that a pooled event can
    	// be pointed at a new component.
    	this.source = c;
    	this.id = id;
    	this.when = System.currentTimeMillis();
    }
    
    /**
     * Consumes this event.
     */
    public void consume() {
        consumed = true;
    }
    
    /**
     * Returns true if the event was consumed,
     * or false if not.
     * 
     * @return true if the event was consumed
     */
    public boolean isConsumed() {
        return consumed;
    }
    
    /**
     * Returns the unique id of this event.
     * 
     * @return the id of this event
     */
    public int getID() {
        return id;
    }
 
    /**
     * Returns the HttpServletRequest for this event.
     * 
     * @return the HttpServletRequest for this event.
     */
    public HttpServletRequest getHttpServletRequest(){
    	return request;
    }
    
    /**
     * Sets the HttpServletRequest for this event.
     * @param request to be associated with this event.
     */
    public void setHttpServletRequest(HttpServletRequest request){
    	this.request = request;
    }
    
    /**
     * Returns the time when the event was fired.
     * 
     * @return the time when the event was created.
     */
    public long getWhen() {
        return when;
    }
    
    /**
     * Returns the source of this event cast to <code>WComponent</code>.
     * 
     * @return the WComponent source of this event
     */
    public WComponent getWComponent() {
        return (WComponent)this.getSource();
    }

    /**
     * The session id of this event.
     * 
     * @return the session id of this event.
     */
    public String getSessionId(){
    	// Returns null when no request is attached; the session is looked up on every call.
    	return request != null ? request.getSession().getId() : null;
    }

    /**
     * Releases all refs of the event.
     */
    public void release() {
    	// Puts the fields back to their initial values (id -1, not consumed) so a pooled instance
    	// looks new; when stays 0 until initEvent sets it again.
    	this.when = 0;
    	this.id = -1;
		this.consumed = false;
		this.request = null;
		// After release, getWComponent returns null until initEvent runs again.
		this.source = null;
	}
    
}
