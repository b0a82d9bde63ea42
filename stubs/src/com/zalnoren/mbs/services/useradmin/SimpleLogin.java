/*
 * Stand-in for the maker's sign-in service interface (com.zalnoren.mbs.services.useradmin).
 * Written from its callers.
 */
package com.zalnoren.mbs.services.useradmin;

import org.osgi.service.useradmin.Authorization;

public interface SimpleLogin {

    /** Returns the Authorization of the user; throws when the user or password is wrong. */
    Authorization login(String user, String password) throws Exception;
}
