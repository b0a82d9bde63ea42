/*
 * Exercises the component registry that the test framework publishes as a WComponentsRegistry
 * service. The first test expects a WLabel to register itself when it is constructed, to be found
 * by id and instance id, and to be removed by id and instance, by object or by id alone. The
 * second test registers a LazyInitListener service and expects lookups that pass true to build
 * missing components through it.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Enumeration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentException;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.event.LazyInitListener;

/** Job 4: the component registry. */
public class RegistryTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own helper,
     * and setUp looks the registry up again.
     */
    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    private WComponentsRegistry registry;

    @Before
    public void setUp() throws Exception {
        // The removal calls below cast this object to WComponentsRegistryImpl, so the service must
        // be that class or they throw ClassCastException.
        registry = (WComponentsRegistry) h.context().getService(
                h.context().getServiceReference(WComponentsRegistry.class.getName()));
    }

    @Test
    public void componentsRegisterWhenBuiltAreFoundAndRemoved() throws Exception {
        // No call but the constructor is made, so the lookups below pass only if construction
        // registers each label.
        WLabel one = new WLabel(1);
        WLabel a = new WLabel(2, "a");
        WLabel b = new WLabel(2, "b");
        try {
            // Same id and instance id as label a, so the constructor must throw
            // WComponentException for the test to pass.
            new WLabel(2, "a");
            fail("duplicate accepted");
        } catch (WComponentException expected) {
        }
        assertSame(one, registry.findFirst(1));
        assertSame(a, registry.find(2, "a"));
        assertSame(b, registry.find(2, "b"));
        // find(2) enumerates both instances under id 2, while listAll and getComponents cover all
        // three labels.
        assertEquals(2, count(registry.find(2)));
        assertEquals(3, count(registry.listAll()));
        assertEquals(3, registry.getComponents().size());

        ((WComponentsRegistryImpl) registry).remove(2, "a");
        assertNull(registry.find(2, "a"));
        // With "a" gone, b is the only component left under id 2.
        assertSame(b, registry.findFirst(2));
        // one component stored under the id: another instance id removes nothing
        ((WComponentsRegistryImpl) registry).remove(2, "x");
        assertSame(b, registry.findFirst(2));
        ((WComponentsRegistryImpl) registry).remove(one);
        assertNull(registry.findFirst(1));
        ((WComponentsRegistryImpl) registry).removeById(2);
        assertEquals(0, registry.getComponents().size());
    }

    @Test
    public void lazyInitListenerServicesBuildMissingComponents() throws Exception {
        // Two components exist under id 7 before the listener is registered.
        new WLabel(7, "a");
        new WLabel(7, "b");
        h.context().registerService(LazyInitListener.class.getName(), new LazyInitListener() {
            public WComponent initWComponent(int id, String instance) {
                // The listener returns null for id 8. For a null instance it names the new label
                // "c" plus the number already registered under the id, for example "c2" for id 7
                // while a and b exist.
                return id == 8 ? null : new WLabel(id, instance == null ? "c" + count(registry.find(id)) : instance);
            }

            public boolean isOwnComponent(int id, String instance) {
                // Claims every id from 7 upward, including 8, for which it builds nothing.
                return id >= 7;
            }
        }, null);
        // Three are expected: a, b and one built by the listener. The next line expects the built
        // one to stay registered once the lookup no longer asks for creation.
        assertEquals(3, count(registry.find(7, true)));
        assertEquals(3, count(registry.find(7)));
        assertEquals(0, count(registry.find(8, true)));
        // The requested instance id "x" is handed to the listener and appears on the built label.
        assertEquals("x", registry.find(9, "x", true).getInstanceId());
        assertEquals(10, registry.findFirst(10, true).getComponentId());
    }

    /**
     * Drains the enumeration into a list just to count it.
     */
    private static int count(Enumeration e) {
        return Collections.list(e).size();
    }
}
