package com.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Widget;

public class Panel extends Widget
{
    protected String text3 = "";
    /**
     * Static, so every Panel shares one visibility flag. Constructing any Panel makes them all
     * visible.
     */
    protected static boolean visible2 = false;
    protected GameCanvas display;
    private boolean selected3 = false;

    public Panel(GameCanvas display)
    {
        this.display = display;
        visible2 = true;
    }

    public void paint(Graphics g)
    {
        if(!visible2)
        {
            return;
        }
        Theme t = App.getTheme();

        Image icon = null;
        // The head icon is drawn only on screens at least 176 pixels wide. Narrower screens get a
        // text-only title bar.
        if(this.display.getWidth3() >= 176)
        {
            icon = t.getImage("head");
        }
        t.drawTitleBar
        (
            g,
            icon,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            this.text3,
            this.display.getWidth3(),
            t.getRowHeight()
        );
    }

    /**
     * All input handlers are final and return false, so a Panel never consumes events.
     */
    public final boolean handlePointerPressed(int pointerX, int pointerY)
    {
    	return false;
    }

    public final boolean handlePointerDragged(int pointerX, int pointerY)
    {
    	return false;
    }

    public final boolean handlePointerReleased(int pointerX, int pointerY)
    {
    	return false;
    }

    public final boolean handleKeyPress(int key)
    {
    	return false;
    }

    public final boolean handleKeyReleased(int key)
    {
    	return false;
    }

    public final boolean handleKeyRepeated(int key)
    {
    	return false;
    }

    public final void show()
    {
        if(visible2)
        {
            this.display.drawItem
            (
                this,
                true
            );
        }
    }

    /**
     * One theme row when visible and 0 when hidden, so a hidden panel takes no layout space.
     */
    public final int getHeight2()
    {
        if(visible2)
        {
            return App.getTheme().getRowHeight();
        }
        return 0;
    }

    public final void setText2(String text)
    {
        this.text3 = text;
    }

    public final boolean isVisible()
    {
        return visible2;
    }

    public final void setVisible(boolean value)
    {
    	// The display's relayout runs on every change. A repaint happens only when becoming
    	// visible.
    	visible2 = value;
    	this.display.relayout();
        if(visible2)
        {
            show();
        }
    }

    public final boolean isDisabled()
    {
        return this.selected3;
    }

    /**
     * The disabled state is held in selected3, and setting it repaints.
     */
    public final void setDisabled(boolean value)
    {
         this.selected3 = value;
         show();
    }
}
