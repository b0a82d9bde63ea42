/*
 * Stand-in for the maker's resource provider service interface (com.zalnoren.util.resprovider).
 * Written from its callers.
 */
package com.zalnoren.util.resprovider;

import java.util.Locale;

public interface ResourceProvider {

    /**
     * Returns the resource string of the key, looked up in the resource types and the locales in
     * their order and formatted with the arguments, or null when the key is found nowhere.
     */
    Object getString(String[] resourceTypes, String key, Locale[] locales, Object[] args);
}
