package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.FormItem;
import unnamed.TestApp;

/**
 * The canvas builds and shows a list's content, and the phone's keys reach the list as the
 * widgets' bit flags. A list keeps its selected row when a row before it is removed.
 */
public class GameCanvasTest {

    @Test(timeout = 90000)
    public void showBuildsTheListAndKeysReachIt() {
        GameCanvas canvas = TestApp.start();
        final ProbeList list = new ProbeList(canvas);
        canvas.show(list);

        assertSame(list, canvas.getCurrentScreen());
        assertEquals(1, list.getItems().size());
        final ProbeList.Row row = (ProbeList.Row) list.getItems().elementAt(0);
        assertEquals("built", row.getName());
        assertTrue(list.isVisible());
        assertEquals(1, list.shown);
        assertEquals("Test", canvas.getOverlay().text3);
        assertSame(list.left, canvas.getMainMenuInstance().getLeftItem());
        TestApp.waitFor("the row painted", () -> row.painted);

        TestApp.press("5");
        TestApp.waitFor("NUM5", () -> list.keys.contains(new Integer(4096)));
        TestApp.press("DOWN");
        TestApp.waitFor("DOWN", () -> list.keys.contains(new Integer(2)));
        TestApp.press("SELECT");
        TestApp.waitFor("FIRE", () -> list.keys.contains(new Integer(1048576)));
        TestApp.press("SOFT1");
        TestApp.waitFor("the left soft key's button", () -> list.fired == list.left);
        assertTrue(list.keys.contains(new Integer(16)));
    }

    @Test(timeout = 60000)
    public void removingAnEarlierRowKeepsTheSelection() {
        GameCanvas canvas = TestApp.start();
        ProbeList list = new ProbeList(canvas);
        for (int i = 0; i < 3; i++) {
            list.addItem(new ProbeList.Row(canvas));
        }
        FormItem second = (FormItem) list.getItems().elementAt(1);
        list.select(1);
        list.removeItem((FormItem) list.getItems().elementAt(0));
        assertSame(second, list.getFocusedItem());
        assertEquals(0, list.getSelectedIndex());
    }
}
