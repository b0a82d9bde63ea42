/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): a map from objects to int
 * values, not synchronized. Written from its callers.
 */
package com.zalnoren.util.hash;

public class HashObjIntNS extends ObjKeyedMap {

    public HashObjIntNS() {
        this(16, 0.75);
    }

    public HashObjIntNS(int initialCapacity) {
        this(initialCapacity, 0.75);
    }

    public HashObjIntNS(int initialCapacity, double loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /** Returns the value of the key; throws NoSuchElementException when the key is absent. */
    public int get(Object key) {
        return ((Integer) getValue(key)).intValue();
    }

    public void put(Object key, int value) {
        putValue(key, new Integer(value));
    }

    /** Removes the key and returns its value; throws NoSuchElementException when it is absent. */
    public int remove(Object key) {
        return ((Integer) removeValue(key)).intValue();
    }
}
