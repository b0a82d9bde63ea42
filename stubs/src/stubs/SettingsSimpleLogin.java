/*
 * Stand-in for the maker's sign-in service: a SimpleLogin whose users and passwords come from a
 * setting ("user:password,user2:password2"). login returns an Authorization named after the user
 * and refuses a wrong password.
 */
package stubs;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.osgi.service.useradmin.Authorization;

import com.zalnoren.mbs.services.useradmin.SimpleLogin;

public class SettingsSimpleLogin implements SimpleLogin {

    private final Hashtable passwords = new Hashtable();

    public SettingsSimpleLogin(String users) {
        StringTokenizer st = new StringTokenizer(users == null ? "" : users, ",");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken().trim();
            int i = pair.indexOf(':');
            if (i > 0) {
                passwords.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }

    public Authorization login(final String user, String password) throws Exception {
        if (user == null || password == null || !password.equals(passwords.get(user))) {
            throw new SecurityException("Login refused for user " + user);
        }
        return new Authorization() {
            public String getName() {
                return user;
            }

            public boolean hasRole(String name) {
                return user.equals(name);
            }

            public String[] getRoles() {
                return new String[] {user};
            }
        };
    }
}
