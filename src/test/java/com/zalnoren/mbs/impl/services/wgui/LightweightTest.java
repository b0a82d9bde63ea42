/*
 * Checks that an LWForm submit sets its lightweight check box and picks one radio of a name. It
 * also checks that selecting a WRadio or LWRadio deselects only the radios sharing its name, per
 * session. setUp registers one view and keeps its session id for the per-session reads.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWForm;
import org.welnetra.services.wgui.lw.LWRadio;

/** Job 17: lightweight components, and radio groups. */
public class LightweightTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    private String sid;

    @Before
    public void setUp() throws Exception {
        sid = h.registerViews(new String[] {"/view"});
    }

    @Test
    public void anLWFormSubmitSelectsItsButtonsAndOneRadioOfAName() throws Exception {
        LWForm form = new LWForm(1);
        form.setAction("/view");
        LWCheckBox check = new LWCheckBox(2);
        check.setName("check");
        LWRadio a = radio(3, "a");
        LWRadio b = radio(4, "b");
        form.addInput(check);
        form.addInput(a);
        form.addInput(b);
        // "check=true" selects the check box, and "g=a" selects the radio of that group whose
        // value is "a".
        assertTrue(h.request("/wgui?cId=1&eId=104", "check=true&g=a").startsWith("200 view|"));
        assertTrue(check.isSelected(sid));
        assertTrue(a.isSelected(sid));
        // The second submit clears the check box with "false" and moves the group's selection from
        // a to b.
        h.request("/wgui?cId=1&eId=104", "check=false&g=b");
        assertFalse(check.isSelected(sid));
        assertTrue(b.isSelected(sid));
        assertFalse(a.isSelected(sid));
        // a is also expected to be unselected when read without a session id.
        assertFalse(a.isSelected());
        // Only one "g" value was posted, so the form holds one value under that name.
        assertEquals(1, form.getInputValue("g").length);
    }

    @Test
    public void selectingARadioDeselectsTheOthersOfItsNameOnly() throws Exception {
        WRadio x = new WRadio(5);
        x.setName("n");
        WRadio y = new WRadio(6);
        y.setName("n");
        WRadio unnamed = new WRadio(7);
        WRadio unnamed2 = new WRadio(8);
        x.setSelected(true, sid);
        // x and y share the name "n", so selecting y clears x.
        y.setSelected(true, sid);
        assertFalse(x.isSelected(sid));
        unnamed.setSelected(true, sid);
        // Radios without a name form no group: selecting unnamed2 leaves unnamed selected, and y
        // is untouched.
        unnamed2.setSelected(true, sid);
        assertTrue(unnamed.isSelected(sid));
        assertTrue(y.isSelected(sid));
        LWRadio lw = new LWRadio(9);
        lw.setSelected(true, sid);
        // A second unnamed LWRadio likewise leaves lw selected.
        new LWRadio(10).setSelected(true, sid);
        assertTrue(lw.isSelected(sid));
    }

    /**
     * Every radio built here is named "g", so the body's "g=..." picks one of them.
     */
    private static LWRadio radio(int id, String value) {
        LWRadio r = new LWRadio(id);
        r.setName("g");
        r.setValue(value);
        return r;
    }
}
