/*
 * Checks WGUIUtilities: localization of $-marked keys through a ResourceProvider service, parsing
 * and escaping of such text, reading locales from a request, and finding an Authorization from a
 * Basic header or from the session. Requests and sessions are java.lang.reflect.Proxy objects, so
 * each method the utilities call is answered by a small handler instead of a servlet container.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.service.useradmin.Authorization;
import org.welnetra.services.wgui.util.WGUIUtilities;

import com.zalnoren.mbs.services.useradmin.SimpleLogin;
import com.zalnoren.util.resprovider.ResourceProvider;

/** Jobs 14 and 15: localization, and the Basic authentication helper. */
public class UtilitiesTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    @Test
    public void propertiesAreLocalizedFromTheResourceProviderWithNestedKeysAndArguments() throws Exception {
        // Keys have the form type, then "_" and a locale if localized, then ":" and the key.
        final Hashtable strings = new Hashtable();
        strings.put("app_de:greet", "Hallo $name$!");
        strings.put("app:greet", "Hello $name$!");
        strings.put("app:name", "Welt {0}");
        h.context().registerService(ResourceProvider.class.getName(), new ResourceProvider() {
            public Object getString(String[] types, String key, Locale[] locales, Object[] args) {
                // Each locale is tried in order before the plain type. With {FRENCH, GERMAN},
                // "app_fr:greet" is absent and "app_de:greet" is found.
                for (int i = 0; locales != null && i < locales.length; i++) {
                    Object s = strings.get(types[0] + "_" + locales[i] + ":" + key);
                    if (s != null) {
                        // MessageFormat fills {0} from args, so "Welt {0}" with "7" gives "Welt
                        // 7".
                        return MessageFormat.format((String) s, args);
                    }
                }
                Object s = strings.get(types[0] + ":" + key);
                return s == null ? null : MessageFormat.format((String) s, args);
            }
        }, null);
        String[] types = {"app"};
        Object[] args = {"7"};
        // "$greet;" is a key ended by ';' and gives "Hallo $name$!". The nested $name$ then gives
        // "Welt 7", and "$$x" stays as a literal "$x".
        assertEquals("Hallo Welt 7! tail $x", WGUIUtilities.localizeProperty(types, "$greet; tail $$x", args,
                new Locale[] {Locale.FRENCH, Locale.GERMAN}));
        // With null locales only the plain "app:greet" entry can match.
        assertEquals("Hello Welt 7!", WGUIUtilities.localizeProperty(types, "$greet", args, null));
        // Without resource types the text is expected back unchanged.
        assertEquals("$greet", WGUIUtilities.localizeProperty(null, "$greet", args, null));
        // The key keeps its leading '$', and its closing ';' is dropped from every part.
        assertArrayEquals(new String[] {"ab", "$k", "cd"}, WGUIUtilities.parseProperty("ab$k;cd"));
        // Each "$$" collapses to one "$", so four dollars become two.
        assertEquals("$$", WGUIUtilities.escape("$$$$", "$$"));
        assertEquals("a$b$", WGUIUtilities.escape("a$$b$$", "$$"));
        assertArrayEquals(new Locale[] {Locale.GERMAN, Locale.ENGLISH},
                WGUIUtilities.getLocales(request(new Locale[] {Locale.GERMAN, Locale.ENGLISH}, null, null)));
        // An empty locale list is expected to give null, not an empty array.
        assertNull(WGUIUtilities.getLocales(request(new Locale[0], null, null)));
    }

    @Test
    public void basicAuthenticationLogsInThroughSimpleLoginUnlessTheSessionHasAnAuthorization() throws Exception {
        SimpleLogin login = new SimpleLogin() {
            public Authorization login(String user, String password) {
                // The name "user/password" shows how the header was split.
                return authorization(user + "/" + password);
            }
        };
        // The decoded credentials are "ann:pa:ss", and the expected name "ann/pa:ss" shows the
        // split is at the first colon only.
        String basic = "Basic " + java.util.Base64.getEncoder().encodeToString("ann:pa:ss".getBytes());
        assertEquals("ann/pa:ss", WGUIUtilities.findAuthorizationObject(request(null, basic, null), login).getName());
        // An empty credential part after "Basic " and a missing header are both expected to give
        // null.
        assertNull(WGUIUtilities.findAuthorizationObject(request(null, "Basic ", null), login));
        assertNull(WGUIUtilities.findAuthorizationObject(request(null, null, null), login));
        Authorization known = authorization("known");
        // The session's authorization wins: login would have given a new object named "ann/pa:ss".
        assertSame(known, WGUIUtilities.findAuthorizationObject(request(null, basic, known), login));
    }

    /**
     * The handler answers every method with the name, so getName() returns it.
     */
    private static Authorization authorization(final String name) {
        return (Authorization) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(),
                new Class[] {Authorization.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return name;
                    }
                });
    }

    /** A request with these locales and Authorization header, whose session holds the authorization. */
    private static HttpServletRequest request(final Locale[] locales, final String header, final Authorization auth) {
        // The session answers only the attribute name "org.osgi.service.useradmin.authorization",
        // with auth, and null for any other name.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(),
                new Class[] {HttpSession.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return "org.osgi.service.useradmin.authorization".equals(args[0]) ? auth : null;
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getLocales")) {
                            return Collections.enumeration(java.util.Arrays.asList(locales));
                        }
                        // Besides getLocales, getSession gives the session, and every other
                        // method, including the header lookup, returns the header value.
                        return m.getName().equals("getSession") ? (Object) session : header;
                    }
                });
    }
}
