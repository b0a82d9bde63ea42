package org.welnetra.services.wgui.event;

/**
 * An abstract adapter class for receiving window events.
 * The methods in this class are empty; this class is provided
 * as a convenience for easily creating listeners by extending this class
 * and overriding only the methods of interest.
 * <p>
 * <b>Nb!</b> The class must be directly subclassed 
 * and its implemented methods must not be empty.
 * Every WindowListener must define its event filter. 
 * 
 * 
 */
public abstract class WindowAdapter implements WindowListener{

	/** Invoked when a window is opened with default method behavior*/
    public void windowOpened(WindowEvent e){}
    
    /** Invoked when a window is closed with default method behavior*/
    public void windowClosed(WindowEvent e){}

    /**
     * Returns the WindowEvent IDs associated
     * with this listener.
     * 
     * @return the int mask of the WindowEvent IDs
     *         which this listener listens
     */
    public abstract int getEventFilter();
}
