/*
 * Stand-in for the event API (org.virtuas.tm2.event): the context an event is handled in.
 */
package org.virtuas.tm2.event;

public interface Context {

    /** Returns the id of the HTTP session the event came from. */
    String getSessionId();
}
