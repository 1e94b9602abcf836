package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The canvas builds and shows a list's content, and the phone's keys reach the list as the
 * widgets' bit flags.
 */
public class GameCanvasTest {

    @Test(timeout = 90000)
    public void showBuildsTheListAndKeysReachIt() {
        GameCanvas canvas = Phone.start();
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
        Phone.waitFor("the row painted", () -> row.painted);

        Phone.press("5");
        Phone.waitFor("NUM5", () -> list.keys.contains(new Integer(4096)));
        Phone.press("DOWN");
        Phone.waitFor("DOWN", () -> list.keys.contains(new Integer(2)));
        Phone.press("SELECT");
        Phone.waitFor("FIRE", () -> list.keys.contains(new Integer(1048576)));
        Phone.press("SOFT1");
        Phone.waitFor("the left soft key's button", () -> list.fired == list.left);
        assertTrue(list.keys.contains(new Integer(16)));
    }
}
