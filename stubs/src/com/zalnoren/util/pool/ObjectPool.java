/*
 * Stand-in for the maker's utility library (com.zalnoren.util.pool): keeps released objects for
 * reuse. Written from its callers: getObject() hands back a released object or null, so that the
 * caller builds and initialises a new one itself.
 */
package com.zalnoren.util.pool;

import java.util.Vector;

public class ObjectPool {

    /** The creator of the pool's objects. */
    protected ObjectCreator oc;

    private final Vector free;
    private final int maximum;

    /**
     * @param oc the creator of the pool's objects
     * @param size the initial size
     * @param factor how many times the initial size the pool may hold
     * @param minimumFill the fill the pool starts from
     */
    public ObjectPool(ObjectCreator oc, int size, int factor, int minimumFill) {
        this.oc = oc;
        this.maximum = size * factor;
        this.free = new Vector(Math.max(size, minimumFill));
    }

    /** Returns a previously released object, or null when none is free. */
    public synchronized Object getObject() {
        if (free.isEmpty()) {
            return null;
        }
        Object o = free.lastElement();
        free.removeElementAt(free.size() - 1);
        return o;
    }

    /**
     * Keeps the object for reuse while the pool holds fewer than its maximum. An object already
     * held is compared by identity, since released objects of one class may be equal.
     */
    public synchronized void releaseObject(Object o) {
        if (o == null || free.size() >= maximum) {
            return;
        }
        for (int i = 0; i < free.size(); i++) {
            if (free.elementAt(i) == o) {
                return;
            }
        }
        free.addElement(o);
    }

    public synchronized void clear() {
        free.removeAllElements();
    }
}
