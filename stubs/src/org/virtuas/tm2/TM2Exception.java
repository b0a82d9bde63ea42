/*
 * Stand-in for the event API (org.virtuas.tm2): its exception. Written from its callers.
 */
package org.virtuas.tm2;

public class TM2Exception extends Exception {

    public TM2Exception(String message) {
        super(message);
    }
}
