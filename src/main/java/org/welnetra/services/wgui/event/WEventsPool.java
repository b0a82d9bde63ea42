package org.welnetra.services.wgui.event;

import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.wgui.WComponent;

/**
 * Pool for the web events.
 */
public class WEventsPool {

	/*
	 *  Constants
	 */
	
	/**
	 * The initial size of the event pool.
	 */
	private final static int EVENT_POOL_INIT_SIZE = 2;
	
	/**
	 * The initial size of the event cache.
	 */
	private final static int EVENT_CACHE_INIT_SIZE = 5;
	
	/**
	 * The load factor of the event pool.
	 */
	private final static int EVENT_POOL_LOAD_FACTOR = 5;
	
	/**
	 * The lowest level to which the pool will fall
	 * down (upcast) before it starts to upcast
	 * (in percents).
	 */
	private final static int EVENT_POOL_MINIMUM_FILL = 2;
		
	/*
	 *  Members
	 */
	
	/**
	 * A cache with the different event pools.
	 */
	private Hashtable eventPools;

	/**
	 * Default event pool
	 */
	private static WEventsPool eventsPool; 
	
	/**
	 * Default pool size.
	 */
	private int size = 10;
	
	/*
	 * ----------------------------- 
	 *  Constructor and Initialization
	 * -----------------------------
	 *                                 
	 */
    /**
     * Creates a <code>WEventsPool</code> instance.
     * 
     */
   private WEventsPool() {
	}
    
    /**
     * Get the default event pool
     * @return default event pool
     */
    public static WEventsPool getInstance(){
    	// Lazily creates the shared instance on first use; there is no synchronization, so two
    	// threads racing here may each build their own instance.
    	if(eventsPool == null)
    	 eventsPool = new WEventsPool();
    	return eventsPool;
    }
    
    /**
     * Get the default size of event pools
     * @return size of the event pool
     */
    public int getSize() {
		return size;
	}

    /**
     * Set the default size of event pools. Only event pools created afterwards use it.
     * @param size size of the event pool
     */
	public void setSize(int size) {
		this.size = size;
	}
	
    /**
     * Return an object created from the class defined with
     * classname parameter.
     * @param classname the object class name
     * @param cmp the wComponent to which the event points
     * @param eventId the type of the event
     * @return the new created event object.
     * @throws Exception if there is error creating the instance of the class
     */
    public WebEvent getWebEvent(String classname, WComponent cmp, int eventId) throws Exception{
    	if(classname == null)
    		return null;
        
    	WebEventsPool epool = null;
        WebEventsCreator wcc = null;
        WebEvent event = null;
        
        
        if (eventPools != null)
        {
        	epool = (WebEventsPool)eventPools.get(classname);
        }
        
        if(epool != null){
            // The creator is shared by the whole pool; cmp and eventId are set here so that any
            // new instance the pool builds gets this request's source and id.
            wcc = epool.getWebEventsCreator();
            wcc.cmp = cmp;
            wcc.eventId = eventId;

            // A pooled event has had its fields reset by release(), so initEvent restores the
            // source, id and timestamp; consumed stays false.
            event = (WebEvent) epool.getObject();
            if(event != null)
            	event.initEvent(cmp,eventId);
        } else {
        	wcc = new WebEventsCreator(classname);
        	wcc.cmp = cmp;
            wcc.eventId = eventId;
            
            // The pool starts with size/EVENT_POOL_LOAD_FACTOR slots, so the default size of 10
            // gives 2, and any size below 5 gives 0.
            epool = new  WebEventsPool(this,wcc,size/EVENT_POOL_LOAD_FACTOR,EVENT_POOL_LOAD_FACTOR,EVENT_POOL_MINIMUM_FILL);
            if(eventPools == null){
            	eventPools = new Hashtable(EVENT_CACHE_INIT_SIZE);
            }
            // Pools are keyed by the class name exactly as passed in, and releaseWebEvent looks
            // them up by the event's runtime class name, so both strings must match for released
            // events to be reused.
            eventPools.put(classname,epool);            
        }
        // Covers both a new pool and a pool that returned nothing; getInstance itself returns null
        // when the class cannot be built, so callers must handle a null event.
        if (event == null) {
            event = (WebEvent) wcc.getInstance();
        }
	     
	    return event;  	
    }
	
    /**
     * Release event
     * if event is null then the event pool is cleared
     * @param event to be released
     */
    public void releaseWebEvent(WebEvent event) {
		if(event!=null){
			// Clears the event's references before it goes back into the pool, so a reused event
			// never carries the old request or source.
			event.release();
			if(eventPools != null){
				String type = event.getClass().getName();
				ObjectPool evpool = (ObjectPool)eventPools.get(type);				
				// Events with no pool of their own class are only reset, not kept, and are left
				// for the garbage collector.
				if(evpool != null){				
					evpool.releaseObject(event);						
				}			
			}
		}
		else{			
			// A null argument empties every pool and then drops the cache, so the next getWebEvent
			// builds new pools using the current size.
			if (eventPools != null) {
				 Enumeration en = eventPools.elements();
				 while (en.hasMoreElements()) {
					 WebEventsPool wep = (WebEventsPool) en.nextElement();
		             wep.clear();
				 }
				 eventPools.clear();
			}
		}
	}
    
    /**
     * Dispose event pool
     * It is better first call releaseWebEvent(null)
     */
    public void dispose()
    {
    	if(eventPools != null) {
    		// Only drops the cache; unlike releaseWebEvent(null), it does not clear the individual
    		// pools first.
    		eventPools.clear();
    	}
    }
    
    
    /**
     * Inner private class for creating new WebEvent objects.
     */
    private final class WebEventsCreator implements ObjectCreator{

        private String clazzName;
        WComponent cmp;
        int eventId;
        
        /**
         * Creates a new <code>WebEventsCreator</code> object for creating
         * in the pool {@link com.zalnoren.util.pool.ObjectPool} object of the defined class
         * with classname var.
         *  
         * @param classname the class from which the new event object must be created.
         */
        public WebEventsCreator(String classname) {
            this.clazzName = classname;
        }

        /**
         * Returns a new instance of the specified
         * {@link WebEvent} class.
         * 
         * @return the new created event object, or null if it could not be created
         * @throws Exception when instance could not be created
         */
        public Object getInstance() throws Exception {
         	if(clazzName == null)
        		return null;
         	try {
                    // The event class must declare a (WComponent, int) constructor; any other
                    // class fails and gives null.
                    Constructor ctor = Class.forName(clazzName).getDeclaredConstructor(
                    		new Class[] {WComponent.class,int.class});
                    
                    // Failures in reflection are swallowed by the catch below, so a bad class name
                    // returns null rather than throwing.
                    return ctor.newInstance(new Object [] {cmp,new Integer(eventId)});
                }
                catch(Exception e) {
                	// the event cannot be created; null is returned
                } 
              
                return null;
        }            
    }
    
    private final static class WebEventsPool extends ObjectPool
    {
       private final WEventsPool owner;
       
       public WebEventsPool(WEventsPool pool,ObjectCreator oc, int initialSize, int loadFactor,int minimumLoad)
       {
           super(oc,initialSize, loadFactor,minimumLoad);
           owner = pool;
       }
       
       public WebEventsCreator getWebEventsCreator()
       {
           // oc is the creator handed to the super constructor, which is always a WebEventsCreator
           // in this class.
           return (WebEventsCreator)oc;
       }
    }
}
