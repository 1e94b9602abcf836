package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TestApp;

/**
 * A confirm dialog shows its buttons on the soft keys; OK closes it and then fires the OK button.
 */
public class MessageDialogTest {

    private volatile Button fired;

    @Test(timeout = 60000)
    public void okClosesTheDialogAndFiresItsButton() {
        final GameCanvas canvas = TestApp.start();
        ProbeList list = new ProbeList(canvas);
        canvas.show(list);
        ButtonListener listener = new ButtonListener() {
            public void onCommand(Button button) {
                fired = button;
            }
        };
        final Button ok = new Button("确认", canvas.getMainMenuInstance(), listener);
        Button cancel = new Button("取消", canvas.getMainMenuInstance(), listener);

        MessageDialog.show("确认要退出吗?\n", ok, cancel);
        assertTrue(canvas.hasMore());
        assertEquals("确认", canvas.getMainMenuInstance().getLeftItem().getName());
        assertEquals("取消", canvas.getMainMenuInstance().getRightItem().getName());
        TestApp.press("SOFT1");
        TestApp.waitFor("OK fired", () -> fired == ok);
        assertFalse(canvas.hasMore());
        assertSame(list.left, canvas.getMainMenuInstance().getLeftItem());

        fired = null;
        MessageDialog.show("确认要退出吗?\n", ok, cancel);
        TestApp.press("SELECT");
        TestApp.waitFor("FIRE fires OK", () -> fired == ok);
        assertFalse(canvas.hasMore());
        assertTrue(list.fired != ok);
    }
}
