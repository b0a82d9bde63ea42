/*
 * Stand-in for the web framework's API (org.welnetra.services.webfw.util): an object that can be
 * released for reuse.
 */
package org.welnetra.services.webfw.util;

public interface Releasable {

    /** Clears the object's state so that it can be reused. */
    void release();
}
