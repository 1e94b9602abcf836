/*
 * Title-bar widget drawn from the theme at the top of the display. Visibility is a static flag
 * shared by every Panel, so hiding one hides all of them and makes getHeight2 report zero;
 * constructing any Panel turns the flag back on. Every input handler returns false, leaving events
 * to other widgets. setVisible relayouts the display and then repaints through show, which draws
 * only while the flag is set.
 */
package com.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Widget;

public class Panel extends Widget
{
    protected String titleText = "";
    /**
     * Static, so it is one value for all panels, not per instance.
     */
    protected static boolean panelsVisible = false;
    protected GameCanvas display;
    private boolean panelDisabled = false;

    public Panel(GameCanvas display)
    {
        this.display = display;
        panelsVisible = true;
    }

    public void paint(Graphics g)
    {
        if(!panelsVisible)
        {
            return;
        }
        Theme t = App.getTheme();

        Image icon = null;
        // The head icon appears only on displays at least 176 pixels wide; narrower displays get
        // the title text alone.
        if(this.display.getWidth3() >= 176)
        {
            icon = t.getImage("head");
        }
        // The theme row height is both the bar's drawn height and the value getHeight2 reports, so
        // layout and painting reserve the same space.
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
            this.titleText,
            this.display.getWidth3(),
            t.getRowHeight()
        );
    }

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
        if(panelsVisible)
        {
            this.display.drawItem
            (
                this,
                true
            );
        }
    }

    public final int getHeight2()
    {
        // Returning zero when hidden lets the layout give the bar's row to other content.
        if(panelsVisible)
        {
            return App.getTheme().getRowHeight();
        }
        return 0;
    }

    public final void setTitleText(String text)
    {
        this.titleText = text;
    }

    public final boolean isVisible()
    {
        return panelsVisible;
    }

    public final void setVisible(boolean value)
    {
    	// The display's relayout runs on every change. A repaint happens only when becoming
    	// visible.
    	panelsVisible = value;
    	// Relayout comes before show so the panel is drawn into the updated layout.
    	this.display.relayout();
        if(panelsVisible)
        {
            show();
        }
    }

    public final boolean isDisabled()
    {
        return this.panelDisabled;
    }

    /**
     * The disabled state is held in panelDisabled, and setting it repaints.
     */
    public final void setDisabled(boolean value)
    {
         this.panelDisabled = value;
         show();
    }
}
