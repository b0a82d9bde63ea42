package org.welnetra.services.wgui.event;

/**
 * The listener interface for receiving window events.
 * The methods are the same as in usual dialog's listener.
 * It should be added to a custom <code>WDialog</code>
 * 
 * 
 */
public interface WindowListener extends Filterable{	
	 
	 /**
	   * Constant indicating that this event specifies a Window Opened event Mask 
	   */
	  public static final int WINDOW_OPENED_EVENT_MASK = 1;
		
	  /**
	   * Constant indicating that this event specifies a Window Closed event Mask
	   */
	  public static final int WINDOW_CLOSED_EVENT_MASK = 1 << 1;
	  
	/**
     * Invoked when a window has been opened.
     */
    public void windowOpened(WindowEvent e);

    /**
     * Invoked when a window has been closed.
     */
    public void windowClosed(WindowEvent e);
}
