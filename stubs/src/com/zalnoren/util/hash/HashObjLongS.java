/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): the synchronized form of
 * HashObjLongNS.
 */
package com.zalnoren.util.hash;

public class HashObjLongS extends HashObjLongNS {

    public HashObjLongS(int initialCapacity, double loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public synchronized long get(Object key) {
        return super.get(key);
    }

    public synchronized void put(Object key, long value) {
        super.put(key, value);
    }

    public synchronized long remove(Object key) {
        return super.remove(key);
    }

    public synchronized void removeAll() {
        super.removeAll();
    }

    public synchronized int size() {
        return super.size();
    }
}
