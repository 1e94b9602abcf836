/*
 * Singleton pop-up box of wrapped text, with an optional wait icon, placed at the bottom centre of
 * the display. show lays out the text, sets offsetY to the box height so the box starts below its
 * own clip, marks it active and starts a timer that runs a CountdownTask after one second and then
 * every 50 ms. The static accessors let code outside the class read and change offsetY, stop that
 * timer, and schedule a ResetTask ten seconds later. paint draws only while the tooltip is active,
 * shifted down by offsetY. dismiss deactivates it, stops the show timer and repaints.
 */
package com.core;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Base64Encoder;

public final class Tooltip
{
    private static Tooltip instance;
    private boolean withIcon;
    private String[] lines;
    private int width;
    private int height;
    private int x;
    private int y;
    private int offsetY;
    private boolean active = false;
    private Theme theme;
    private Image waitIcon = null;
    private Image alphaImage;
    private Timer showTimer;
    private Timer hideTimer;
    private GameCanvas display;
    private int maxWidth;

    public static synchronized Tooltip show(boolean withIcon, String text)
    {
        if(instance == null)
        {
            instance = new Tooltip();
        }
        // Called first so that a previous tooltip's timer is stopped before its fields are
        // overwritten.
        dismiss();
        instance.withIcon = withIcon;
        if(withIcon && instance.waitIcon == null)
        {
            instance.waitIcon = App.getTheme().getImage("wait");
        }
        instance.theme = App.getTheme();
        instance.lines = null;
        instance.theme.getDefaultFont().stringWidth(text);
        // narrower wrap width when the icon is shown
        int wrapWidth = instance.maxWidth - 8 - 25;
        instance.width = instance.maxWidth;
        if(withIcon)
        {
            instance.lines = Base64Encoder.wrapText(text, instance.theme.getDefaultFont(), 0, wrapWidth);
        }
        else
        {
            // Example: with maxWidth 128, plain text wraps at 120, leaving the 4 px inset that
            // paint uses on each side; with the icon, text wraps at 95.
            instance.lines = Base64Encoder.wrapText(text, instance.theme.getDefaultFont(), 0, instance.width - 8);
        }
        // Each line takes the font height plus 1 px, plus 8 px of padding; two lines of a 12 px
        // font give 2*13+8 = 34.
        instance.height = instance.lines.length * (instance.theme.getDefaultFont().getHeight() + 1) + 8;
        instance.x = (instance.display.getWidth3() - instance.width) / 2;
        instance.y = instance.display.getHeight3() - instance.height;
        // With offsetY equal to height, the drawn box lies entirely below the clip, so nothing
        // shows until offsetY is reduced.
        instance.offsetY = instance.height;
        dismiss();
        instance.active = true;
        instance.cancelTimer();
        instance.showTimer = new Timer();
        // The first run comes after 1000 ms, then the task repeats every 50 ms until the timer is
        // cancelled.
        instance.showTimer.schedule(new CountdownTask(instance), 1000L, 50L);
        return instance;
    }

    public static synchronized void dismiss()
    {
        if(instance == null)
        {
            return;
        }
        if(instance.active)
        {
            instance.active = false;
            instance.cancelTimer();
            GameCanvas.getInstance().repaint();
        }
    }

    private Tooltip()
    {
        this.display = GameCanvas.getInstance();
        this.alphaImage = App.getTheme().getImage("alpha");
        if(this.withIcon)
        {
            this.waitIcon = App.getTheme().getImage("wait");
        }
        // Two thirds of the display width plus 5, and never less than 128; a 240 px display gives
        // 480/3+5 = 165.
        this.width = (this.display.getWidth3() << 1) / 3 + 5;
        if(this.width < 128)
        {
            this.width = 128;
        }
        this.maxWidth = this.width;
    }

    public final void paint(Graphics g)
    {
        if(!this.active)
        {
            return;
        }

        // The clip is the box's final area, so any part that offsetY pushes past its bottom edge
        // is not drawn.
        g.setClip(this.x, this.y, this.width, this.height);
        int boxY = this.y + this.offsetY;
        Base64Encoder.drawAlphaBox
        (
            g,
            this.alphaImage,
            this.x,
            boxY,
            this.width - 1,
            this.height - 1,
            true
        );
        g.setColor(0x565656);

        Base64Encoder.drawBox
        (
            g,
            this.x,
            boxY,
            this.width - 1,
            this.height - 1
        );
        int tx = this.x + 4;
        int ty = boxY + 4;
        if((this.waitIcon != null) && (this.withIcon))
        {
            // The icon is centred vertically in the box, and the text starts 2 px to its right.
            int iconY = boxY + ((this.height - this.waitIcon.getHeight()) >> 1);
            g.drawImage
            (
                this.waitIcon,
                tx,
                iconY,
                0
            );
            tx += (this.waitIcon.getWidth() + 2);
        }
        g.setColor(0xFFFFFF);
        g.setFont(this.theme.getDefaultFont());
        for(int i = 0; i < this.lines.length; i++ )
        {
            g.drawString(this.lines[i], tx, ty, 0);
            ty += (this.theme.getDefaultFont().getHeight() + 1);
        }
        // The clip is reset to the full display so later painting is not confined to the box.
        g.setClip
        (
            0,
            0,
            this.display.getWidth3(),
            this.display.getHeight3()
        );
    }

    private void cancelTimer()
    {
        // Only the show timer is stopped here; a pending hideTimer keeps running.
        if(showTimer != null)
        {
            this.showTimer.cancel();
            this.showTimer = null;
        }
    }

    static int getOffsetY(Tooltip tooltip)
    {
        return tooltip.offsetY;
    }

    static void setOffsetY(
            Tooltip tooltip,
            int     offsetY)
    {
        tooltip.offsetY = offsetY;
    }

    /**
     * Synchronized on the class, like show and dismiss, so cancelling cannot interleave with them.
     */
    static synchronized void stopTimer(Tooltip tooltip)
    {
        tooltip.cancelTimer();
    }

    static void scheduleHide(Tooltip tooltip)
    {
        // Any pending hide is replaced, so only the latest ResetTask runs, 10000 ms after this
        // call.
        if(tooltip.hideTimer != null)
        {
            tooltip.hideTimer.cancel();
            tooltip.hideTimer = null;
        }
        tooltip.hideTimer = new Timer();
        tooltip.hideTimer.schedule(new ResetTask(tooltip), 10000L);
    }

    static GameCanvas getDisplay(Tooltip tooltip)
    {
        return tooltip.display;
    }
}
