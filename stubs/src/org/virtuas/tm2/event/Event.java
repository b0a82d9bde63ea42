/*
 * Stand-in for the event API (org.virtuas.tm2.event): an event handed to an EventHandler.
 */
package org.virtuas.tm2.event;

public interface Event {
}
