/*
 * Builds one WForm posting to /view, with one input of each kind (text fields, a text area, a
 * check box, radios, a multi-select list, a combo box and lightweight button, check box and
 * radios), then sends a form-submit request to /wgui through FrameworkHelper. It then checks the
 * value or selection each input holds for the kept session. A FormActionListener captures the
 * fired event. A second listener, added later, sets a forward view that takes precedence over the
 * form's action. The rule starts a fresh framework for the test, and setUp keeps the session id
 * that every per-session read uses.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWRadio;
import org.welnetra.services.wgui.validator.IntegerMinMaxValidator;

/** Job 7: form submit (eId=104). */
public class FormSubmitTest {

    /**
     * The rule starts the embedded framework and activator before each test and stops them after,
     * so the components built here belong to a running front controller.
     */
    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    private String sid;

    @Before
    public void setUp() throws Exception {
        // Registering the views also makes a first request whose session cookie the helper keeps,
        // so sid is the session that every later request and per-session read shares.
        sid = h.registerViews(new String[] {"/view", "/other"});
    }

    @Test
    public void submittedValuesReachTheInputsForTheSessionThenTheActionEventFires() throws Exception {
        WForm form = new WForm(1);
        form.setAction("/view");
        WTextField age = new WTextField(2);
        age.setName("age");
        // The range 0..150 rejects the posted 200, so age is expected to stay null after the first
        // submit.
        age.setValidator(new IntegerMinMaxValidator(0, 150));
        // No name is set for this field, yet the body posts it as "_3" and getInputValue("_3") is
        // expected to return "Ann", so an unnamed input is matched by "_" plus its id.
        WTextField name = new WTextField(3);
        WTextArea note = new WTextArea(4);
        note.setName("note");
        WCheckBox news = new WCheckBox(5);
        news.setName("news");
        WRadio small = radio(6, "small");
        WRadio large = radio(7, "large");
        WList colors = new WList(8);
        colors.setName("colors");
        colors.setMultipleSelection(true);
        WOption red = option(9, "red", colors);
        WOption green = option(10, "green", colors);
        WOption blue = option(11, "blue", colors);
        WComboBox combo = new WComboBox(12);
        combo.setName("combo");
        // The option is built without a list and only then added to the combo, so the test keeps a
        // reference to check its selection.
        WOption second = option(14, "2", null);
        combo.addOption(option(13, "1", null));
        combo.addOption(second);
        LWButton button = new LWButton(15);
        button.setName("button");
        LWCheckBox lwCheck = new LWCheckBox(16);
        lwCheck.setName("lwCheck");
        LWRadio lwA = new LWRadio(17);
        lwA.setName("lw");
        lwA.setValue("a");
        LWRadio lwB = new LWRadio(18);
        lwB.setName("lw");
        lwB.setValue("b");
        form.addInput(combo);
        form.addInput(button);
        form.addInput(lwCheck);
        form.addInput(lwA);
        form.addInput(lwB);
        form.addInput(age);
        form.addInput(name);
        form.addInput(note);
        form.addInput(news);
        form.addInput(small);
        form.addInput(large);
        form.addInput(colors);
        // A one-element array lets the anonymous listener hand the event back to the test method.
        final ActionEvent[] fired = new ActionEvent[1];
        form.addFormActionListener(new FormActionListener() {
            public int getEventFilter() {
                // The filter admits only submit events, so formReset is never expected to run
                // here.
                return FORM_SUBMITTED_EVENT_MASK;
            }
            public void formSubmitted(ActionEvent e) {
                fired[0] = e;
            }
            public void formReset(ActionEvent e) {
            }
        });

        // The front-controller area gets level 101 (all, per the helper) while the other areas
        // stay at 100. The helper waits until WComponentsActivator.log reports level 9 on, so the
        // request below runs with debug active.
        h.configureDebug(FrameworkHelper.debugLevels(100, 100, 101, 100, 100), 9);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for an auto-flushing stream so the validation message written
        // during the request can be searched in log.
        System.setErr(new PrintStream(log, true));
        String answer;
        try {
            // The POST carries every input at once. age=200 is out of range, "size" picks one of
            // the two radios, "colors" repeats twice for the multi-select list, and "lw" picks one
            // of the two lightweight radios.
            answer = h.request("/wgui?cId=1&eId=104", "age=200&_3=Ann&note=hi&news=on&size=large&colors=red&colors=blue"
                    + "&combo=2&button=pressed&lwCheck=true&lw=b");
        } finally {
            // Restoring in finally keeps stderr redirected only for this single request, even when
            // it throws.
            System.setErr(err);
        }
        // The view prints "name|session|query". Its query here equals the /wgui query, so the
        // answer was forwarded to /view with the original query string kept.
        assertTrue(answer, answer.startsWith("200 view|") && answer.endsWith("|cId=1&eId=104"));
        assertTrue(log.toString().contains("The input value is not valid! 200"));
        assertEquals(null, age.getValue(sid));
        assertEquals("Ann", name.getValue(sid));
        assertEquals("hi", note.getValue(sid));
        assertTrue(news.isSelected(sid));
        assertFalse(small.isSelected(sid));
        assertTrue(large.isSelected(sid));
        assertTrue(red.isSelected(sid));
        // green was not posted, so it must not read as selected.
        assertFalse(green.checkSelected(sid) && green.isSelected(sid));
        assertTrue(blue.isSelected(sid));
        assertEquals(2, ((Object[]) colors.getValue(sid)).length);
        assertTrue(second.isSelected(sid));
        assertEquals("pressed", button.getValue(sid));
        assertTrue(lwCheck.isSelected(sid));
        assertTrue(lwB.isSelected(sid));
        assertFalse(lwA.checkSelected(sid) && lwA.isSelected(sid));
        // A submit request sent with eId=104 is expected to reach the listener as an event whose
        // id is 102.
        assertEquals(102, fired[0].getID());
        assertEquals("Ann", form.getInputValue("_3")[0]);
        assertEquals(2, form.getInputValue("colors").length);
        // A name that no input uses gives null rather than an empty array.
        assertEquals(null, form.getInputValue("cId2"));
        // the listener's forward view wins over the action
        form.addFormActionListener(new FormActionListener() {
            public int getEventFilter() {
                return FORM_SUBMITTED_EVENT_MASK;
            }
            public void formSubmitted(ActionEvent e) {
                e.setForwardView("/other");
            }
            public void formReset(ActionEvent e) {
            }
        });
        // The second submit sends only age and colors. The added listener's "/other" is expected
        // to replace the form action "/view".
        assertTrue(h.request("/wgui?cId=1&eId=104", "age=7&colors=green").startsWith("200 other|"));
        // 7 lies inside 0..150, so this time the validator lets the value through.
        assertEquals("7", age.getValue(sid));
        // the submitted options become the list's whole selection
        assertFalse(red.isSelected(sid) || blue.isSelected(sid));
        assertTrue(green.isSelected(sid));
        // note was not in this body, so the form no longer reports the "hi" value from the first
        // submit.
        assertEquals(null, form.getInputValue("note"));
    }

    /**
     * All radios built here share the name "size", so they form one group, and "size=large" in the
     * body selects only large.
     */
    private static WRadio radio(int id, String value) throws Exception {
        WRadio r = new WRadio(id);
        r.setName("size");
        r.setValue(value);
        return r;
    }

    /**
     * A null list leaves the option unattached, so the combo box can add it itself.
     */
    private static WOption option(int id, String value, WList list) throws Exception {
        WOption o = new WOption(id);
        o.setValue(value);
        if (list != null) {
            list.addOption(o);
        }
        return o;
    }
}
