/*
 * Stand-in for the event API (org.virtuas.tm2.event): handles an event and names the next view.
 */
package org.virtuas.tm2.event;

import org.virtuas.tm2.TM2Exception;

public interface EventHandler {

    /** Handles the event and returns the next view, or null. */
    String handle(Event event, Context context) throws TM2Exception;
}
