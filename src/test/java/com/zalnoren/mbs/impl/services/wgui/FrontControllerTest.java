/*
 * Drives the front controller over real HTTP: each /wgui request names a component (cId) and an
 * event id (eId). The tests check which listeners receive the event and whether the answer is
 * forwarded or redirected to a view. They also cover events on disabled, invisible or readonly
 * components and failing listeners, which become error events, and the effect of change,
 * selection, key and window events on per-session state. Most listeners are the helper's recorder
 * proxy, which appends "method id" to the shared log. One test calls
 * RequestProcessorServlet.generateEvent directly to map ids to event classes.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.IllegalEventException;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WDialog;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.ActionListener;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.ErrorEvent;
import org.welnetra.services.wgui.event.ErrorListener;
import org.welnetra.services.wgui.event.FocusListener;
import org.welnetra.services.wgui.event.KeyListener;
import org.welnetra.services.wgui.event.MouseListener;
import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.event.WindowListener;
import org.welnetra.services.wgui.lw.LWButton;

/** Jobs 5, 6 and 8: the front controller's dispatch, event applicability and errors, change events. */
public class FrontControllerTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    private Vector log = new Vector();
    /**
     * Filter 0xFFFF sets all sixteen low bits, so every masked event kind passes. No event id
     * equals -1, so this recorder never throws.
     */
    private Object recorder = FrameworkHelper.recorder(log, 0xFFFF, -1);

    @Test
    public void eventsReachListenersOfEveryKindThenTheViewIsForwardedOrRedirected() throws Exception {
        WButton button = new WButton(1);
        WTextField field = new WTextField(2);
        WDialog dialog = new WDialog(4);
        button.addActionListener((ActionListener) recorder);
        field.addFocusListener((FocusListener) recorder);
        field.addMouseListener((MouseListener) recorder);
        field.addErrorListener((ErrorListener) recorder);
        dialog.addWindowListener((WindowListener) recorder);
        // The array holds the forward view the second listener sets. It starts as null, so the
        // event falls back to the session's fallback view until next[0] is set.
        final String[] next = new String[1];
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                e.setForwardView(next[0]);
            }
        });

        String sid = h.registerViews(new String[] {"/view", "/other"});
        // no view at all
        assertTrue(h.get("/wgui?cId=2&eId=201").contains("Unable to find forward view"));
        // "?empty=/view" stores /view as the session's fallback view, so the events below end at
        // /view.
        h.get("/view?empty=/view");
        // Each entry completes "cId=": the button gets an action (101), the field gets focus
        // (201), a double click (502) and an error (800), and the dialog gets 901.
        String[] events = {"1&eId=101", "2&eId=201", "2&eId=502", "2&eId=800", "4&eId=901"};
        for (int i = 0; i < events.length; i++) {
            assertTrue(h.get("/wgui?cId=" + events[i]).startsWith("200 view|"));
        }
        assertEquals(Arrays.asList(new String[] {"focusGained 201", "actionPerformed 101", "focusGained 201",
            "mouseDoubleClicked 502", "errorOccured 800", "windowOpened 901"}), log);
        next[0] = "/other";
        assertTrue(h.get("/wgui?cId=1&eId=101").startsWith("200 other|"));
        // A relative view with its own query is expected to become a 302 to an absolute URL on the
        // same host and port, whereas "/other" was forwarded.
        next[0] = "other?x=1";
        assertEquals("302 http://127.0.0.1:" + h.port + "/other?x=1", h.get("/wgui?cId=1&eId=101"));
        assertTrue(sid.length() > 0);
    }

    @Test
    public void theEventClassIsChosenByIdRange() throws Exception {
        WButton button = new WButton(1);
        int[] ids = {100, 101, 200, 201, 299, 300, 349, 350, 400, 401, 500, 501, 600, 601, 700, 701, 799, 800, 900, 901};
        String[] classes = {null, "ActionEvent", "ActionEvent", "FocusEvent", "FocusEvent", "ChangeEvent",
            "ChangeEvent", "SelectionChangedEvent", "SelectionChangedEvent", "KeyEvent", "KeyEvent", "MouseEvent",
            "MouseEvent", "ComponentEvent", "ComponentEvent", "ContainerModelEvent", "ContainerModelEvent",
            "ErrorEvent", "ErrorEvent", "WindowEvent"};
        for (int i = 0; i < ids.length; i++) {
            Object e = RequestProcessorServlet.generateEvent(button, ids[i], "v");
            assertEquals(String.valueOf(ids[i]), classes[i], e == null ? null : e.getClass().getSimpleName());
        }
        // The third argument of generateEvent becomes the ChangeEvent's value.
        assertEquals("v", ((org.welnetra.services.wgui.event.ChangeEvent) RequestProcessorServlet.generateEvent(button, 300, "v")).getValue());
    }

    @Test
    public void aPostWithoutQueryStringIsForwardedToTheFormActionAlone() throws Exception {
        WForm form = new WForm(5);
        form.setAction("other");
        h.configureDebug(FrameworkHelper.debugLevels(100, 100, 101, 100, 100), 9);
        // The POST carries cId and eId only in its body, with no query string, and the form action
        // "other" is expected to come back as a redirect to /other with no query appended.
        assertEquals("302 http://127.0.0.1:" + h.port + "/other", h.request("/wgui", "cId=5&eId=104"));
    }

    @Test
    public void eventsOnDisabledInvisibleOrReadonlyComponentsAndListenerFaultsBecomeErrorEvents() throws Exception {
        String sid = h.registerViews(new String[] {"/view", "/error"});
        h.get("/view?empty=/view");
        final Vector errors = new Vector();
        // Each error records its throwable and sets /error as the error view, which is why
        // rejected events answer with "error|".
        ErrorListener onError = new ErrorListener() {
            public void errorOccured(ErrorEvent e) {
                errors.addElement(e.getThrowable());
                e.setErrorView("/error");
            }
        };
        WButton button = new WButton(1);
        WTextField field = new WTextField(2);
        button.addActionListener((ActionListener) recorder);
        button.addErrorListener(onError);
        field.addFocusListener((FocusListener) recorder);
        field.addMouseListener((MouseListener) recorder);
        field.addKeyListener((KeyListener) recorder);
        field.addErrorListener(onError);

        // The button is disabled only for this session, so the action request from that session is
        // rejected with an IllegalEventException carrying 101.
        button.setEnabled(false, sid);
        assertTrue(h.get("/wgui?cId=1&eId=101").startsWith("200 error|"));
        assertEquals(101, ((IllegalEventException) errors.lastElement()).eventId());
        button.setEnabled(true, sid);
        button.setVisible(false);
        assertTrue(h.get("/wgui?cId=1&eId=101").startsWith("200 error|"));
        // A disabled field still lets focus (201) and click (501) events through to the recorder,
        // and the answer stays on /view.
        field.setEnabled(false);
        assertTrue(h.get("/wgui?cId=2&eId=201").startsWith("200 view|"));
        assertTrue(h.get("/wgui?cId=2&eId=501").startsWith("200 view|"));
        field.setEnabled(true);
        field.setReadonly(true, sid);
        // On a readonly field a key event (401) becomes an error, while focus lost (202) still
        // passes. That makes three errors in all: disabled button, invisible button and readonly
        // key.
        assertTrue(h.get("/wgui?cId=2&eId=401").startsWith("200 error|"));
        assertTrue(h.get("/wgui?cId=2&eId=202").startsWith("200 view|"));
        assertEquals(3, errors.size());
        assertEquals(Arrays.asList(new String[] {"focusGained 201", "mouseClicked 501", "focusLost 202"}), log);

        // an exception in a listener
        WButton failing = new WButton(3);
        // Filter 0 and fail 101: this recorder throws "listener failed" on the action, and that
        // exception is expected to reach the error listener as its throwable.
        failing.addActionListener((ActionListener) FrameworkHelper.recorder(new Vector(), 0, 101));
        failing.addErrorListener(onError);
        assertTrue(h.get("/wgui?cId=3&eId=101").startsWith("200 error|"));
        assertEquals("listener failed", ((Throwable) errors.lastElement()).getMessage());
    }

    @Test
    public void changeSelectionKeyAndVisibilityEvents() throws Exception {
        String sid = h.registerViews(new String[] {"/view"});
        h.get("/view?empty=/view");
        WTextField field = new WTextField(1);
        // Auto update makes a 300 request with inputValue store the value for the session before
        // listeners run, which is why the listener already reads "abc".
        field.setAutoUpdate(true);
        field.addChangeListener(new ChangeListener() {
            public void stateChanged(org.welnetra.services.wgui.event.ChangeEvent e) {
                log.addElement("value " + ((WTextField) e.getSource()).getValue(e.getHttpServletRequest().getSession().getId()));
            }
        });
        field.addSelectionChangedListener((SelectionChangedListener) recorder);
        // Only typed and released keys pass this filter, so the 402 request leaves no line in the
        // log.
        field.addKeyListener((KeyListener) FrameworkHelper.recorder(log, KeyListener.KEY_TYPED_EVENT_MASK
                | KeyListener.KEY_RELEASED_EVENT_MASK, -1));
        WCheckBox check = new WCheckBox(2);
        check.setAutoUpdate(true);
        LWButton lw = new LWButton(3);
        lw.setAutoUpdate(true);
        lw.addChangeListener((ChangeListener) recorder);
        WDialog dialog = new WDialog(4);

        h.get("/wgui?cId=1&eId=300&inputValue=abc");
        h.get("/wgui?cId=2&eId=300&inputValue=true");
        h.get("/wgui?cId=3&eId=300&inputValue=true");
        h.get("/wgui?cId=1&eId=350");
        // keyCode 65 with alt and shift, where "TRUE" is accepted whatever its case, is logged as
        // 65/9. In the 403 request, ctrlKey=false adds nothing and gives 67/0.
        h.get("/wgui?cId=1&eId=401&keyCode=65&altKey=true&shiftKey=TRUE");
        h.get("/wgui?cId=1&eId=402&keyCode=66");
        h.get("/wgui?cId=1&eId=403&keyCode=67&ctrlKey=false");
        // Event 902 on the dialog is expected to leave it hidden with a change mask of 0. Only the
        // 901 request below makes it visible.
        h.get("/wgui?cId=4&eId=902");
        assertEquals(Arrays.asList(new String[] {"value abc", "stateChanged 300", "selectionChanged 350",
            "keyTyped 401 65/9", "keyReleased 403 67/0"}), log);
        assertEquals("abc", field.getValue(sid));
        assertTrue(check.isSelected(sid));
        assertTrue(lw.isSelected(sid));
        assertFalse(dialog.isVisible(sid));
        assertEquals(0, dialog.getChangeMask(sid));
        h.get("/wgui?cId=4&eId=901");
        assertTrue(dialog.isVisible(sid));
    }
}
