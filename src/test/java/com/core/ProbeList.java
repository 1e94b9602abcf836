package com.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.FormItem;

/**
 * A list that builds one row, counts its shown hook and records the keys and buttons it gets.
 */
public class ProbeList extends ItemListView {

    public final Vector keys = new Vector();
    public final Button left;
    public volatile Button fired;
    public int shown;

    public ProbeList(GameCanvas canvas) {
        super(canvas, null, false);
        title = "Test";
        left = new Button("Left", canvas.getMainMenuInstance(), this);
        leftCommand = left;
    }

    public void onHide2() {
        addItem(new Row(screen));
    }

    protected void onHide() {
        shown++;
    }

    public boolean handleKeyPress(int key) {
        keys.addElement(new Integer(key));
        return super.handleKeyPress(key);
    }

    public void onCommand(Button button) {
        fired = button;
        super.onCommand(button);
    }

    /** A focusable row that notes when it is painted. */
    public static class Row extends FormItem {
        public volatile boolean painted;

        Row(GameCanvas canvas) {
            super(canvas);
            setName("built");
            focusable = true;
        }

        public void paint(Graphics g) {
            painted = true;
        }

        public boolean handleKeyRepeated(int key) {
            return false;
        }
    }
}
