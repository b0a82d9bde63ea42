/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): a map from objects to int
 * values, not synchronized. Written from its callers; the storage is a java.util.HashMap.
 */
package com.zalnoren.util.hash;

import java.util.HashMap;
import java.util.NoSuchElementException;

public class HashObjLongNS {

    /** The keys present in the map, exactly, in no particular order. */
    public Object[] keys = new Object[0];

    protected HashMap map;

    public HashObjLongNS() {
        this(16, 0.75);
    }

    public HashObjLongNS(int initialCapacity) {
        this(initialCapacity, 0.75);
    }

    public HashObjLongNS(int initialCapacity, double loadFactor) {
        map = new HashMap(Math.max(initialCapacity, 1), (float) loadFactor);
    }

    /** Returns the value of the key; throws NoSuchElementException when the key is absent. */
    public long get(Object key) {
        Object value = map.get(key);
        if (value == null) {
            throw new NoSuchElementException(String.valueOf(key));
        }
        return ((Long) value).longValue();
    }

    public void put(Object key, long value) {
        map.put(key, new Long(value));
        keys = map.keySet().toArray();
    }

    /** Removes the key and returns its value; throws NoSuchElementException when it is absent. */
    public long remove(Object key) {
        Object value = map.remove(key);
        if (value == null) {
            throw new NoSuchElementException(String.valueOf(key));
        }
        keys = map.keySet().toArray();
        return ((Long) value).longValue();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public void removeAll() {
        map.clear();
        keys = new Object[0];
    }

    public int size() {
        return map.size();
    }
}
