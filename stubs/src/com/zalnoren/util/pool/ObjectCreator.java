/*
 * Stand-in for the maker's utility library (com.zalnoren.util.pool): builds the objects of an
 * ObjectPool. Written from its callers.
 */
package com.zalnoren.util.pool;

public interface ObjectCreator {

    /** Returns a new object for the pool. */
    Object getInstance() throws Exception;
}
