package org.welnetra.services.wgui;

/**
 * These exceptions occur due to illegal postback or request that should not happen
 * if application works correct.
 * 
 */
public class IllegalEventException extends WComponentException {

  private static final long serialVersionUID = -7579330731500980481L;

  /**
   * Kept alongside the component and message from the superclass so handlers can tell which event
   * was rejected.
   */
  protected int eventId;

  public IllegalEventException(WComponent wComponent, String message, int eventId) {
    super(wComponent, message);
    this.eventId = eventId;
  }
  
  public IllegalEventException(WComponent wComponent, String message,
                               Throwable nested, int eventId)
  {
    super(wComponent, message, nested);
    this.eventId = eventId;
  }

  /**
   * Returns the id of the illegal event
   * 
   * @return the eventId of the illegal event
   */
  public int eventId() {
    return eventId;
  }
}
