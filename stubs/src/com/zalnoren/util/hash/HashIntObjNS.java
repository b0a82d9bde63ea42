/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): a map from int keys to
 * objects, not synchronized. Written from its callers; the storage is a java.util.HashMap.
 */
package com.zalnoren.util.hash;

import java.util.HashMap;
import java.util.Iterator;

public class HashIntObjNS {

    /** The keys present in the map, exactly, in no particular order. */
    public int[] keys = new int[0];

    protected HashMap map;

    public HashIntObjNS() {
        this(16);
    }

    public HashIntObjNS(int initialCapacity) {
        map = new HashMap(Math.max(initialCapacity, 1));
    }

    /** Returns the value of the key, or null when the key is absent. */
    public Object get(int key) {
        return map.get(new Integer(key));
    }

    public Object put(int key, Object value) {
        Object old = map.put(new Integer(key), value);
        updateKeys();
        return old;
    }

    /** Removes the key and returns its value, or null when the key is absent. */
    public Object remove(int key) {
        Object old = map.remove(new Integer(key));
        updateKeys();
        return old;
    }

    public void removeAll() {
        map.clear();
        updateKeys();
    }

    private void updateKeys() {
        int[] newKeys = new int[map.size()];
        int i = 0;
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            newKeys[i++] = ((Integer) it.next()).intValue();
        }
        keys = newKeys;
    }
}
