/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): the storage shared by the
 * object-keyed maps HashObjIntNS and HashObjLongNS, a java.util.HashMap.
 */
package com.zalnoren.util.hash;

import java.util.HashMap;
import java.util.NoSuchElementException;

abstract class ObjKeyedMap {

    /** The keys present in the map, exactly, in no particular order. */
    public Object[] keys = new Object[0];

    protected HashMap map;

    ObjKeyedMap(int initialCapacity, double loadFactor) {
        map = new HashMap(Math.max(initialCapacity, 1), (float) loadFactor);
    }

    /** Returns the value of the key; throws NoSuchElementException when the key is absent. */
    Object getValue(Object key) {
        Object value = map.get(key);
        if (value == null) {
            throw new NoSuchElementException(String.valueOf(key));
        }
        return value;
    }

    void putValue(Object key, Object value) {
        map.put(key, value);
        keys = map.keySet().toArray();
    }

    /** Removes the key and returns its value; throws NoSuchElementException when it is absent. */
    Object removeValue(Object key) {
        Object value = getValue(key);
        map.remove(key);
        keys = map.keySet().toArray();
        return value;
    }

    public void removeAll() {
        map.clear();
        keys = new Object[0];
    }

    public int size() {
        return map.size();
    }
}
