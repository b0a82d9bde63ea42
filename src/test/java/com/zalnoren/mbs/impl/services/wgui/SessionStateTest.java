/*
 * Checks that values set for one session id override a component's defaults for that session only,
 * and that the registry drops them when the session ends. A request to /wgui?cId=0 is expected to
 * record the session in the registry's sessions map. A request to /view?end is expected to remove
 * it, after which every per-session getter falls back to null or false.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WTextField;

/** Job 9: per-session state, released when the session ends. */
public class SessionStateTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    @Test
    public void sessionValuesOverrideTheDefaultsUntilTheSessionEnds() throws Exception {
        // The returned id is the session key used for every per-session call below.
        String sid = h.registerViews(new String[] {"/view"});
        h.get("/wgui?cId=0");
        assertTrue(WComponentsRegistryImpl.getInstance().sessions.containsKey(sid));
        WTextField field = new WTextField(1);
        WContainer cnt = new WContainer(2);
        // The hidden state applies only to sid. The plain isVisible() and getChangeMask() keep the
        // defaults, while the change mask for sid gains the visibility bit.
        field.setVisible(false, sid);
        assertFalse(field.isVisible(sid));
        assertTrue(field.isVisible());
        assertTrue(field.checkVisibility(sid));
        assertFalse(field.checkVisibility("other"));
        assertTrue((field.getChangeMask(sid) & WComponent.VISIBILITY_BIT_MASK) != 0);
        assertEquals(0, field.getChangeMask() & WComponent.VISIBILITY_BIT_MASK);

        field.setStyle("color", "red", sid);
        // Given a style name, removeStyle drops only that style. The call without a name at 125
        // drops every style of the session, so getStyleNames returns null.
        field.removeStyle(sid, "color");
        assertNull(field.getStyle("color", sid));
        field.setStyle("margin", "1px", sid);
        field.removeStyle(sid);
        assertNull(field.getStyleNames(sid));

        // These values, and the container's CSS classes, are set only so the test can check that
        // ending the session discards them.
        field.setValue("v", sid);
        field.setReadonly(true, sid);
        field.setOnmouseclick("click()", sid);
        cnt.setCssTableClass("t", sid);
        cnt.setCssCellClass("c", sid);
        cnt.setCssColumnClass("k", sid);
        h.get("/view?end");
        assertFalse(WComponentsRegistryImpl.getInstance().sessions.containsKey(sid));
        assertFalse(field.checkVisibility(sid));
        assertNull(field.getValue(sid));
        assertFalse(field.checkReadonly(sid));
        assertNull(field.getOnmouseclick(sid));
        assertNull(cnt.getCssTableClass(sid));
        assertNull(cnt.getCssCellClass(sid));
        assertNull(cnt.getCssColumnClass(sid));
    }
}
