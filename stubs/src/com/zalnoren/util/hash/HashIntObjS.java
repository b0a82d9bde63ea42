/*
 * Stand-in for the maker's utility library (com.zalnoren.util.hash): the synchronized form of
 * HashIntObjNS.
 */
package com.zalnoren.util.hash;

public class HashIntObjS extends HashIntObjNS {

    public HashIntObjS() {
        super();
    }

    public synchronized Object get(int key) {
        return super.get(key);
    }

    public synchronized Object put(int key, Object value) {
        return super.put(key, value);
    }

    public synchronized Object remove(int key) {
        return super.remove(key);
    }

    public synchronized void removeAll() {
        super.removeAll();
    }
}
