/*
 * Checks the component model without a browser: container grids and their events, per-session and
 * shared properties of dialogs, trees and simple inputs, option selection in combo boxes and
 * lists, and form inputs with filtered listeners. In these tests, a value set with a session id
 * belongs to that session only, and the plain setter sets the shared value. The check methods
 * report whether a session holds a value of its own. Listener calls are recorded into log by
 * FrameworkHelper.recorder.
 */
package com.zalnoren.mbs.impl.services.wgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.welnetra.services.wgui.Dimension;
import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.Position;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WDialog;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.WTree;
import org.welnetra.services.wgui.WTreeNode;
import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.ComponentListener;
import org.welnetra.services.wgui.event.ContainerModelListener;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.lw.LWButton;

/** Job 11: the component model. */
public class ComponentModelTest {

    @Rule
    public FrameworkHelper h = new FrameworkHelper();
    /**
     * Listener calls are recorded in order, each as "method eventId".
     */
    private final Vector log = new Vector();

    @Test
    public void containersPlaceComponentsInTheirGridAndTellTheirListeners() throws Exception {
        WContainer outer = new WContainer(1);
        WContainer middle = new WContainer(2);
        WContainer inner = new WContainer(3);
        outer.addContainerModelListener((ContainerModelListener) FrameworkHelper.recorder(log, 0xFF, -1));
        outer.addComponentListener((ComponentListener) FrameworkHelper.recorder(log, 0xFF, -1));
        // Outer becomes a grid of one row by two columns; cells are given as (row, column).
        outer.insertRow(0, new Measure(10));
        outer.insertColumn(0, new Measure(10));
        outer.insertColumn(1, new Measure(10));
        outer.addComponent(middle, 0, 1);
        assertSame(middle, outer.getModel().getComponent(0, 1));
        try {
            // Row 1 does not exist yet; a null child is refused in the same way.
            outer.addComponent(new WLabel(4), 1, 0);
            fail("row outside the grid accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            outer.addComponent(null, 0, 0);
            fail("null child accepted");
        } catch (IllegalArgumentException expected) {
        }
        middle.insertRow(0, new Measure(5));
        middle.insertColumn(0, new Measure(5));
        middle.addComponent(inner, 0, 0);
        assertTrue(outer.isAncestorOf(middle));
        assertTrue(outer.isAncestorOf(inner));
        assertFalse(inner.isAncestorOf(outer));
        // A row inserted above shifts middle from (0, 1) to (1, 1).
        outer.insertRow(0, new Measure(10));
        assertSame(middle, outer.getModel().getComponent(1, 1));
        // Removing row 1 removes middle's row and leaves one row.
        outer.removeRow(1);
        assertEquals(1, outer.getModel().getRows());
        // Event ids in order: 701 row inserted, 704 column inserted, 601 component added, 702 row
        // removed. Nothing from middle appears, since only outer has listeners.
        assertEquals(Arrays.asList(new String[] {"rowInserted 701", "columnInserted 704", "columnInserted 704",
            "componentAdded 601", "rowInserted 701", "rowRemoved 702"}), log);

        // queued cells after an inserted or removed row or column move with it
        WContainer grid = new WContainer(5);
        for (int i = 0; i < 3; i++) {
            grid.insertRow(i, new Measure(1));
        }
        grid.insertColumn(0, new Measure(1));
        WLabel label = new WLabel(6);
        grid.addComponent(label, 2, 0);
        // Label 6 at (2, 0) moves down to (3, 0).
        grid.insertRow(1, new Measure(1));
        assertSame(label, grid.getModel().getComponent(3, 0));
        grid.addComponent(new WLabel(7), 2, 0);
        // Trace: label 6 at (3, 0) and label 7 at (2, 0) move up to (2, 0) and (1, 0). The new
        // column 0 then shifts both into column 1, giving x as the row and y as the column.
        grid.removeRow(0);
        grid.insertColumn(0, new Measure(1));
        Position[] added = WComponentWrapper.getAddedComponentsPositions(grid);
        assertEquals("2,1 1,1", added[0].x + "," + added[0].y + " " + added[1].x + "," + added[1].y);

        outer.scrollToCell(new int[] {0, 1});
        // The reset clears the change mask; scrolling to the same cell afterwards sets nothing, as
        // the zero mask shows.
        WComponentWrapper.resetComponent(outer);
        outer.scrollToCell(new int[] {0, 1});
        assertEquals(0, outer.getChangeMask());
    }

    @Test
    public void dialogsTreesAndSimpleComponentsKeepTheirProperties() throws Exception {
        WDialog dialog = new WDialog(1);
        dialog.setSize(new Dimension(new Measure(10), new Measure(20)));
        dialog.setPosition(new Position(3, 4));
        // After a reset, an equal size and an equal position (Position.equals compares
        // coordinates) leave the mask at zero.
        WComponentWrapper.resetComponent(dialog);
        dialog.setSize(new Dimension(new Measure(10), new Measure(20)));
        dialog.setPosition(new Position(3, 4));
        assertEquals(0, dialog.getChangeMask());
        // Changing a copy leaves the dialog's width at 10.
        Dimension copy = new Dimension(dialog.getSize());
        copy.add(1, 1);
        assertEquals(10, dialog.getSize().width.value);
        // The dialog is opened for all and closed for s1 only. checkOpened tells whether a session
        // has its own state, so s2 has none and follows the shared value.
        dialog.popup();
        dialog.close("s1");
        assertTrue(dialog.isOpened());
        assertFalse(dialog.isOpened("s1"));
        assertTrue(dialog.checkOpened("s1"));
        assertFalse(dialog.checkOpened("s2"));

        WTree tree = new WTree(2);
        WTreeNode node = new WTreeNode();
        node.setWComponent(new WLabel(3));
        tree.addWTreeNode(node);
        // Expansion is set per session here, and selection is shared.
        tree.setExpanded(true, "s1");
        tree.setSelected(true);
        assertSame(node, tree.getWTreeNodeAt(0));
        assertTrue(tree.isExpanded("s1"));
        assertTrue(tree.isSelected());

        // Built without sizes, a text area reports 2 rows and 20 columns.
        WTextArea area = new WTextArea(4, "a");
        assertEquals(2, area.getRows());
        assertEquals(20, area.getColumns());
        WTextField field = new WTextField(5);
        field.setMaxLength(8, "s1");
        assertEquals(8, field.getMaxLength("s1"));
        // Set as shared and read for s1: with no value of its own, the session sees the shared
        // one.
        field.setOnselect("sel");
        assertEquals("sel", field.getOnselect("s1"));
        // Focus is shared: checkFocused() is true, but s1 holds no focus state of its own.
        field.requestFocus();
        assertTrue(field.checkFocused());
        assertFalse(field.checkFocused("s1"));

        LWButton button = new LWButton(6);
        button.setSelected(true);
        assertTrue(button.checkSelected());
        assertFalse(button.checkType());
    }

    @Test
    public void combosListsAndGroupsSelectTheirOptions() throws Exception {
        WComboBox combo = new WComboBox(1);
        WOption a = option(2, "a");
        WOptionGroup group = new WOptionGroup(3);
        WOption b = option(4, "b");
        WOptionGroup nested = new WOptionGroup(5);
        group.addOption(b);
        group.addOptionGroup(nested);
        combo.addOption(a);
        combo.addOptionGroup(group);
        // Selecting b, which is inside group, makes the combo's selection for s1 the group itself,
        // and a stays unselected; s2 has no selection.
        combo.setSelection(b, "s1");
        assertSame(group, combo.getSelection("s1"));
        assertFalse(a.isSelected("s1"));
        assertNull(combo.getSelection("s2"));
        combo.setValue((String) null, "s1");
        assertNull(combo.getValue("s1"));

        WList list = new WList(6);
        list.setMultipleSelection(true);
        WOption x = option(7, "x");
        WOption y = option(8, "y");
        WOption z = option(9, "z");
        list.addOption(x);
        list.addOption(y);
        list.addOption(z);
        // setSelection replaces the session's selection: z, selected first, is dropped, which
        // leaves x and y.
        z.setSelected(true, "s1");
        list.setSelection(new WOption[] {x, y}, "s1");
        assertEquals(2, ((Object[]) list.getSelection("s1")).length);
        assertFalse(z.isSelected("s1"));
        // Multiple selection is turned off only for s2, so s3 keeps it and x stays selected after
        // y is selected.
        list.setMultipleSelection(false, "s2");
        x.setSelected(true, "s3");
        y.setSelected(true, "s3");
        assertTrue(x.isSelected("s3"));
    }

    @Test
    public void formsKeepTheirInputsAndTellEachListenerItsOwnEvents() throws Exception {
        WForm form = new WForm(1);
        WTextField field = new WTextField(2);
        field.setName("f");
        field.setValue("v");
        form.addInput(field);
        form.addInput(new WTextField(3));
        form.removeInput(field);
        assertNull(form.getInputValue("f"));
        assertEquals(null, form.getInputs()[1]);
        // The mask admits only reset events, so the submitted event is dispatched but not
        // recorded; 103 is the reset event id.
        form.addFormActionListener((FormActionListener) FrameworkHelper.recorder(log,
                FormActionListener.FORM_RESET_EVENT_MASK, -1));
        form.dispatchEvent(new ActionEvent(form, ActionEvent.FORM_SUBMITTED_EVENT_ID));
        form.dispatchEvent(new ActionEvent(form, ActionEvent.FORM_RESET_EVENT_ID));
        assertEquals(Arrays.asList(new String[] {"formReset 103"}), log);
    }

    private static WOption option(int id, String value) throws Exception {
        WOption o = new WOption(id);
        o.setValue(value);
        return o;
    }
}
