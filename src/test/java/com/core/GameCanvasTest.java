package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.FormItem;
import unnamed.TestApp;

/**
 * The canvas builds and shows a list's content, and the phone's keys reach the list as the
 * widgets' bit flags. A list keeps its selected row when a row before it is removed. The
 * title bar draws each traffic digit in its own cell.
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
        assertEquals("Test", canvas.getOverlay().titleText);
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

    @Test(timeout = 60000)
    public void titleBarDrawsAZeroOfTheFraction() {
        TestApp.start();
        Image use = Image.createImage(70, 10); // digit d in the 7-pixel cell at 7 * d
        Graphics g = use.getGraphics();
        for (int d = 0; d < 10; d++) {
            g.setColor(d * 0x1C1C1C);
            g.fillRect(d * 7, 0, 7, 10);
        }
        Image bar = Image.createImage(100, 20);
        Image dot = Image.createImage(1, 1);
        App.getTheme().drawTitleBar(bar.getGraphics(), Image.createImage(10, 10), Image.createImage(30, 12),
                Image.createImage(4, 10), use, dot, dot, dot, "1.50", "", 100, 20);
        // 1 at x 68, a free cell, then 5 at 82 and 0 at 89
        int[] drawn = new int[1], zero = new int[1];
        bar.getRGB(drawn, 0, 1, 90, 10, 1, 1);
        use.getRGB(zero, 0, 1, 1, 5, 1, 1);
        assertEquals(zero[0], drawn[0]);
    }
}
