/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): a map from objects to long
 * values, not synchronized. Written from its callers.
 */
package com.zalnoren.util.hash;

public class HashObjLongNS extends ObjKeyedMap {

    public HashObjLongNS(int initialCapacity, double loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /** Returns the value of the key; throws NoSuchElementException when the key is absent. */
    public long get(Object key) {
        return ((Long) getValue(key)).longValue();
    }

    public void put(Object key, long value) {
        putValue(key, new Long(value));
    }

    /** Removes the key and returns its value; throws NoSuchElementException when it is absent. */
    public long remove(Object key) {
        return ((Long) removeValue(key)).longValue();
    }
}
