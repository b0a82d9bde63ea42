package org.welnetra.services.wgui.log;

import org.welnetra.services.wgui.WComponent;

/**
 * WComponentsLog is an internal class used for debugging components related features.
 * 
 * 
 */
public interface WComponentsLog {
	
		 /** Identifies the times system debug**/
	int SYSTEM_TIMES_LEVEL = 2;
	
	 /** Identifies an registration debug**/ 
	int REGISTRY_LEVEL = 3;
	
	 /** Identifies an dispatch debug**/ 
	int DISPATCHER_LEVEL = 6;
	
	 /** Identifies an front controller debug**/ 
	int FRONT_CONTROLLER_LEVEL = 9;
	
	 /** Identifies an WComponent debug**/ 
	int COMPONENT_LEVEL = 12;
	
	 /** Identifies an RenderKit debug**/ 
	int RENDER_KIT_LEVEL = 15;
	
	/**
	 * Callers can check this before building debug messages, so the cost is skipped when the level
	 * is off.
	 */
	boolean isDebugOn(int level);
	boolean isDebugOn(int level, WComponent component);
	
	void debug(WComponent component, String trace, int level, String message, Throwable t);
	void debug(WComponent component, String trace, int level, String message);
	/**
	 * This overload takes the component as an int rather than a WComponent.
	 */
	void debug(int component, String trace, int level, String message);
	void info(WComponent component, String trace, int level, String message);
	void error(WComponent component, String trace, int level, String message, Throwable t);
	
	void timeStamp(String message);
	void timeStamp(String message, boolean systemOut);
	
	/**
	 * Called when logging ends; the other methods are not meant to be used after close.
	 */
	void close();
}
