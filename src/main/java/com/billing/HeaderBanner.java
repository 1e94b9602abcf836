/*
 * Paints the top title bar with a head image and a brand image. On screens at least 176 wide it
 * also draws a right-aligned text that the Scheduler refreshes. One lazily created instance is
 * shared, and it registers with the Scheduler once, in the constructor. Each refresh call
 * recomputes the text and calls show to repaint.
 */
package com.billing;

import com.core.App;
import com.core.GameCanvas;
import com.core.Panel;
import com.core.Theme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Base64Encoder;
import unnamed.Refreshable;
import unnamed.Scheduler;

/**
 * 标题条面板
 *
 */
public final class HeaderBanner extends Panel implements Refreshable {

    private static HeaderBanner instance;
    private String scrollText;
    private Image brandImage;
    private Image headImage;
    private boolean scrolling;

    public static HeaderBanner getInstance() {
        if (instance == null) {
            instance = new HeaderBanner(GameCanvas.getInstance());
        }
        return instance;
    }

    private HeaderBanner(GameCanvas canvas) {
        super(canvas);
        brandImage = App.getTheme().getImage("zfgj");
        headImage = App.getTheme().getImage("head");
        // Narrower screens skip the Scheduler and never set scrollText, so paint checks scrolling
        // before drawing it.
        scrolling = canvas.getWidth3() >= 176;
        if (scrolling) {
            Scheduler.register(this, 10000);
            scrollText = Base64Encoder.currentTime();
        }
    }

    public final void paint(Graphics g) {
        if (!panelsVisible) {
            return;
        }
        Theme theme = App.getTheme();
        int scrollbarWidth = theme.getScrollBarWidth();
        int startX = 22;
        // endX is the right anchor for the text, which keeps it clear of the scroll bar; platform
        // 4 pulls it 20 more pixels left.
        int endX = display.getWidth3() - scrollbarWidth;
        if (display.getPlatform() == 4) {
            startX = 2;
            endX -= 20;
        } else if (display.getPlatform() == 2) {
            startX = 2;
        }
        theme.drawTitleBar(g, null, null, null, null, null, null, null, null, "", display.getWidth3(), theme.getRowHeight());
        g.drawImage(headImage, startX, 0, 0);
        // The brand image sits right of the head image and is centred vertically on it: heights 30
        // and 20 give y = 10 >> 1 = 5.
        g.drawImage(brandImage, startX + headImage.getWidth(),
                (headImage.getHeight() - brandImage.getHeight()) >> 1,
                0);
        if (scrolling) {
            g.setColor(0xFFFFFF);
            g.drawString(scrollText, endX, getHeight2(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void refresh() {
        scrollText = Base64Encoder.currentTime();
        show();
    }
}
