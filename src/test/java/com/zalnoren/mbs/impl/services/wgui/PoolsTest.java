/*
 * Tests WComponentsPool and WEventsPool together with the "wgui.pools" configuration that the
 * activator reads through ConfigAdmin. One test releases each kind of component, takes it back as
 * the same object and checks that its settings were cleared. The other sets pool sizes, checks the
 * activator's fields, and checks that released components and events return with a new id, source
 * or time and no old values. tearDown sends a configuration with the events pool off after each
 * test.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WComponentsPool;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.event.MouseEvent;
import org.welnetra.services.wgui.event.WEventsPool;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.validator.IntegerMinMaxValidator;

/** Jobs 2 and 12: the "wgui.pools" configuration, the component and event pools. */
public class PoolsTest {

    private static final String FIELD = "org.welnetra.services.wgui.WTextField";
    private static final String LABEL = "org.welnetra.services.wgui.WLabel";
    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    @After
    public void tearDown() throws Exception {
        // An empty table plus the pool switch off and a groups size of 3 is sent, and the helper
        // waits for it to apply.
        configureEventsPool(new Hashtable(), false);
    }

    /**
     * Gives the "wgui.pools" configuration with the events pool on or off, and waits until all of it
     * applies: the groups size, 4 with the pool on and the default 3 with it off, is set last.
     */
    private void configureEventsPool(Hashtable props, boolean on) throws Exception {
        // The groups size differs between on (4) and off (3), so waiting for it shows that this
        // configuration, not an earlier one, has been read.
        final int groups = on ? 4 : 3;
        props.put("WEB_EVENTS_POOL", Boolean.valueOf(on));
        props.put("WEB_COMPONENTS_EXPECTED_GROUPS_SIZE", new Integer(groups));
        h.configure("wgui.pools", props);
        FrameworkHelper.await(new Callable() {
            public Object call() {
                // The helper polls this condition every 50 ms for up to five seconds, because
                // ConfigAdmin applies the update on its own thread.
                return Boolean.valueOf(WComponentsActivator.expectedGroupsSize == groups);
            }
        });
    }

    @Test
    public void releasedComponentsComeBackWithoutTheirLastUse() throws Exception {
        // With a type and no component, reuse builds a fresh WList whose id comes from nextId.
        WList list = (WList) reuse("org.welnetra.services.wgui.WList", null);
        // The settings that take "s" are stored for session "s" only, so the checks below read
        // that session.
        list.setSize(3, "s");
        list.setMultipleSelection(true, "s");
        list.setReadonly(true, "s");
        list.setOnmouseclick("c");
        list.setOnmousedblclick("d", "s");
        list.setStyle("a", "b", "s");
        list = (WList) reuse(null, list);
        // After the release and take-back, none of the size, multiple-selection or readonly
        // settings is still set for "s".
        assertFalse(list.checkSize("s") || list.checkMultipleSelection("s") || list.checkReadonly("s"));
        assertNull(list.getOnmouseclick());
        assertNull(list.getOnmousedblclick("s"));
        assertNull(list.getStyleNames("s"));
        assertNull(list.getCashedStyleNames("s"));

        WTextField field = (WTextField) reuse(FIELD, null);
        field.setValidator(new IntegerMinMaxValidator(0, 150));
        field.setAutoUpdate(true);
        field.setAutocomplete("off");
        field.setOnChangeEvent(true);
        field.setOnSelectionChangedEvent(true);
        field.setEnabled(false);
        field = (WTextField) reuse(null, field);
        field.setValue("420", "s");
        assertFalse(field.isAutoUpdate() || field.hasOnChangeEvent()
                || field.hasOnSelectionChangedEvent() || field.checkEnabled());
        assertNull(field.getAutocomplete());
        WCheckBox box = (WCheckBox) reuse("org.welnetra.services.wgui.WCheckBox", null);
        box.setSelected(true);
        assertFalse(((WCheckBox) reuse(null, box)).checkSelected());
        LWButton lw = (LWButton) reuse("org.welnetra.services.wgui.lw.LWButton", null);
        lw.setAutoUpdate(true);
        assertFalse(((LWButton) reuse(null, lw)).isAutoUpdate());

        WOption option = (WOption) reuse("org.welnetra.services.wgui.WOption", null);
        option.setText("t");
        assertNull(((WOption) reuse(null, option)).getText());
        WTextArea area = (WTextArea) reuse("org.welnetra.services.wgui.WTextArea", null);
        area.setWrapType(WTextArea.HARD_WRAP_TYPE);
        assertEquals(WTextArea.NO_WRAP_TYPE, ((WTextArea) reuse(null, area)).getWrapType());
        WButton button = (WButton) reuse("org.welnetra.services.wgui.WButton", null);
        button.setPressedImageSource("p.png");
        button.setPressedCssClass("p");
        button = (WButton) reuse(null, button);
        assertNull(button.getPressedImageSource());
        assertNull(button.getPressedCssClass());
        WContainer cnt = (WContainer) reuse("org.welnetra.services.wgui.WContainer", null);
        cnt.setCssTableClass("t");
        cnt.setCssCellClass("c", "s");
        cnt.insertRow(0, new Measure(1));
        cnt.insertColumn(0, new Measure(1));
        cnt.scrollToCell(new int[] {0, 0});
        cnt = (WContainer) reuse(null, cnt);
        assertNull(cnt.getCssTableClass());
        assertNull(cnt.getCssCellClass("s"));
        assertNull(cnt.getScrollCell());
        WForm form = (WForm) reuse("org.welnetra.services.wgui.WForm", null);
        form.setName("n");
        WTextField f = new WTextField(99);
        f.setName("f");
        form.addInput(f);
        form = (WForm) reuse(null, form);
        // A reused form with no name set reports its component id, as a string, as its name.
        assertEquals(String.valueOf(form.getComponentId()), form.getName());
        // The input "f" added before the release is gone.
        assertNull(form.getInputValue("f"));
        form.addInput(new WTextField(98));
        // An input added after reuse is expected to take the first slot of the inputs.
        assertTrue(form.getInputs()[0] != null);
    }

    /**
     * Each reuse call takes the next id, starting at 100, so every take-back gets an id the
     * component did not have before.
     */
    private int nextId = 100;

    /** Builds a component of the class, or releases the one given and takes it back, with a new id. */
    private WComponent reuse(String type, WComponent cmp) throws Exception {
        // With a component given, reuse releases it, builds its class name from it, takes one of
        // that class back and asserts that it is the same object.
        WComponentsPool pool = WComponentsPool.getInstance();
        if (cmp != null) {
            pool.releaseWComponent(cmp);
            type = cmp.getClass().getName();
        }
        WComponent c = pool.getWComponent(type, nextId++, null);
        if (cmp != null) {
            assertSame(cmp, c);
        }
        return c;
    }

    @Test
    public void configuredPoolsReuseReleasedObjectsWithFreshIdsAndNoState() throws Exception {
        WComponentsPool pool = WComponentsPool.getInstance();
        // before any configuration the default size applies
        WComponent first = pool.getWComponent(LABEL, 1, "a");
        pool.releaseWComponent(first);
        assertSame(first, pool.getWComponent(LABEL, 2, "b"));

        Hashtable props = new Hashtable();
        props.put("WEB_EVENTS_POOL_SIZE", new Integer(20));
        // Each entry is "class name, maximum", with or without a space after the comma.
        props.put("WEB_COMPONENTS_POOL", new String[] {FIELD + ", 5", LABEL + ",4"});
        props.put("WEB_COMPONENTS_SESSION_SIZE", new Integer(11));
        props.put("WEB_COMPONENTS_EXPECTED_COMPONENTS_SIZE", new Integer(50));
        configureEventsPool(props, true);
        assertEquals(20, WEventsPool.getInstance().getSize());
        assertEquals(11, WComponentsActivator.sessionsSize);
        assertEquals(50, WComponentsActivator.expectedComponentsSize);
        // Threads size is not in the configuration and is expected to stay at 3.
        assertEquals(3, WComponentsActivator.expectedThreadsSize);

        // Releasing null is expected to be accepted without an exception.
        pool.releaseWComponent(null);
        WTextField field = (WTextField) pool.getWComponent(FIELD, 3, "c");
        WTextField other = (WTextField) pool.getWComponent(FIELD, 7, null);
        field.setValue("old");
        field.setValue("mine", "s1");
        pool.releaseWComponent(other);
        pool.releaseWComponent(field);
        // field was released after other, so the first take-back returns field and the second
        // returns other: the last object released comes out first.
        WTextField reused = (WTextField) pool.getWComponent(FIELD, 4, "d");
        assertSame(field, reused);
        assertSame(other, pool.getWComponent(FIELD, 8, null));
        assertEquals(4, reused.getComponentId());
        assertEquals("d", reused.getInstanceId());
        // Both the default value "old" and session "s1"'s "mine" are cleared on reuse.
        assertNull(reused.getValue());
        assertNull(reused.getValue("s1"));
        // a maximum below the load factor keeps nothing
        WComponent label = pool.getWComponent(LABEL, 5, null);
        pool.releaseWComponent(label);
        assertNotSame(label, pool.getWComponent(LABEL, 6, null));

        // With the events pool on, a released 502 event is handed back for the 501 request and set
        // again with the new id, the same source and a positive time.
        WebEvent e = RequestProcessorServlet.generateEvent(reused, 502, null);
        WEventsPool.getInstance().releaseWebEvent(e);
        WebEvent again = RequestProcessorServlet.generateEvent(reused, 501, null);
        assertSame(e, again);
        assertEquals(501, again.getID());
        assertSame(reused, again.getSource());
        assertTrue(again.getWhen() > 0);
        // toString of a directly built MouseEvent is expected to start with the name of its id
        // constant.
        assertTrue(new MouseEvent(reused, MouseEvent.MOUSE_DOUBLE_CLICKED_EVENT_ID).toString()
                .startsWith("MOUSE_DOUBLE_CLICKED_EVENT_ID"));
    }
}
