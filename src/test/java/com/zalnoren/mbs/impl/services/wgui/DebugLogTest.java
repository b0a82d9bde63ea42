/*
 * Checks the debug log that the "wgui.debug" configuration drives: which levels are on, how id and
 * type filters narrow some levels, and that output reaches System.out only when PRINT_ON_CONSOLE
 * is set. Standard output is swapped for a buffer before each test and restored after it, so the
 * printed text can be searched. Levels are set with FrameworkHelper.debugLevels and applied
 * through configureDebug before any assertion.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.log.WComponentsLog;

/** Job 3: the debug log, configured through "wgui.debug". */
public class DebugLogTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    /**
     * The buffer behind the replacement System.out; autoflush on the PrintStream keeps it current.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        // Kept so that tearDown can restore the console for later tests.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
    }

    @Test
    public void levelsAndFiltersChooseWhatReachesTheConsole() throws Exception {
        WComponentsLog log = WComponentsActivator.log;
        WLabel label5 = new WLabel(5);
        WLabel label7 = new WLabel(7);
        WTextField field15 = new WTextField(15);
        Hashtable props = FrameworkHelper.debugLevels(100, 101, 102, 103, 100);
        props.put("PRINT_ON_CONSOLE", Boolean.TRUE);
        // The id filter mixes a single id with a range: 5, and 10 to 20.
        props.put("WGUI6_IDS", "5, 10..20");
        props.put("WGUI7_TYPES", new String[] {WLabel.class.getName()});
        props.put("WGUI8_SYSTEM_TIMES", Boolean.TRUE);
        h.configureDebug(props, WComponentsLog.DISPATCHER_LEVEL);

        // REGISTRY is off with these levels, while DISPATCHER is on for field 15.
        assertFalse(log.isDebugOn(WComponentsLog.REGISTRY_LEVEL));
        assertTrue(log.isDebugOn(WComponentsLog.DISPATCHER_LEVEL, field15));
        // The id filter applies at the front-controller level: label 5 and field 15 pass, and
        // label 7 does not.
        assertTrue(log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, label5));
        assertFalse(log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, label7));
        assertTrue(log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, field15));
        // The type filter applies at the component level: WLabel 7 passes, and the text field does
        // not.
        assertTrue(log.isDebugOn(WComponentsLog.COMPONENT_LEVEL, label7));
        assertFalse(log.isDebugOn(WComponentsLog.COMPONENT_LEVEL, field15));
        assertTrue(log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL));

        // Only the component-level call prints, under a header that names the component's class
        // and id.
        log.debug(label7, "[Header]", WComponentsLog.COMPONENT_LEVEL, "shown");
        log.debug(label7, "[Header]", WComponentsLog.FRONT_CONTROLLER_LEVEL, "hidden");
        // Logging by a bare id that passes the filter prints with a null component in the header.
        log.debug(16, "[Header]", WComponentsLog.FRONT_CONTROLLER_LEVEL, "by id");
        log.timeStamp("stamp");
        String printed = out.toString();
        assertTrue(printed, printed.contains("[WComponent " + WLabel.class.getName() + " id 7 instance null ] [Header]"));
        assertTrue(printed.contains("shown"));
        assertFalse(printed.contains("hidden"));
        assertTrue(printed.contains("[WComponent null] [Header]") && printed.contains("by id"));
        assertTrue(printed.contains("stamp"));

        props = FrameworkHelper.debugLevels(100, 100, 100, 100, 100);
        props.put("DEBUG_ALL", Boolean.TRUE);
        // DEBUG_ALL turns every level on; without PRINT_ON_CONSOLE nothing is printed
        h.configureDebug(props, WComponentsLog.REGISTRY_LEVEL);
        // Earlier output is dropped so that an empty buffer proves info printed nothing.
        out.reset();
        log.info(null, "[Header]", WComponentsLog.REGISTRY_LEVEL, "quiet");
        assertEquals("", out.toString());
    }
}
