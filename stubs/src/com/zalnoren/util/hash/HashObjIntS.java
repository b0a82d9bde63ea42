/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): the synchronized form of
 * HashObjIntNS.
 */
package com.zalnoren.util.hash;

public class HashObjIntS extends HashObjIntNS {

    public HashObjIntS() {
        super();
    }

    public HashObjIntS(int initialCapacity) {
        super(initialCapacity);
    }

    public HashObjIntS(int initialCapacity, double loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public synchronized int get(Object key) {
        return super.get(key);
    }

    public synchronized void put(Object key, int value) {
        super.put(key, value);
    }

    public synchronized int remove(Object key) {
        return super.remove(key);
    }

    public synchronized void removeAll() {
        super.removeAll();
    }

    public synchronized int size() {
        return super.size();
    }
}
