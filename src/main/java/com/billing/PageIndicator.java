/*
 * Paints a title bar with the current title text on the left and three step markers on the right
 * that show progress by selectedIndex. One lazily created instance is shared; setSelectedIndex
 * stores the step and calls show to repaint.
 */
package com.billing;

import com.core.App;
import com.core.GameCanvas;
import com.core.Panel;
import com.core.Theme;

import javax.microedition.lcdui.Graphics;

/**
 * 页面指示器
 *
 */
public final class PageIndicator extends Panel {

    private static PageIndicator instance;
    private int selectedIndex;

    public static PageIndicator getInstance() {
        if (instance == null) {
            instance = new PageIndicator(GameCanvas.getInstance());
        }
        return instance;
    }

    private PageIndicator(GameCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics g) {
        if (!panelsVisible) {
            return;
        }
        Theme theme = App.getTheme();
        int width = display.getWidth3();
        String title = titleText;
        theme.drawTitleBar(g, null, null, null, null, null, null, null, null, "", display.getWidth3(), theme.getRowHeight());
        int w = 7;
        int h = 7;

        // Markers start 39 px from the right edge (20 px further left on platform 4) and are 13 px
        // apart: at width 176 they sit at 137, 150 and 163.
        int x = width - 39;
        if (display.getPlatform() == 4) {
            x -= 20;
        }
        // The title is clipped so it ends 2 px before the first marker.
        int clipWidth = x - 2;

        int y = (theme.getRowHeight() - h) >> 1;

        for (int i = 0; i < 3; i++) {
            // Earlier steps are grey, and the current and later steps are blue; the current step
            // also gets an outline and a small pointer below it. An index of 3 or more greys all
            // three markers and draws no outline.
            if (i < selectedIndex) {
                g.setColor(0x565656);
            } else {
                g.setColor(0x55C9F9);
            }
            g.fillRect(x, y, w, h);
            if (i == selectedIndex) {
                // The position moves out by 2 for the outline and moves back afterwards, so the
                // next marker keeps its spacing.
                x -= 2;
                y -= 2;
                g.setColor(0xA4EC33);
                g.drawRect(x, y, w + 3, h + 3);
                g.fillTriangle(x + 2, y + h + 4, x + 3 + 5, y + h + 4, x + 5, y + h + 7);
                x += 2;
                y += 2;
            }
            x += w + 6;
        }
        g.setClip(0, 0, clipWidth, theme.getRowHeight());
        g.setColor(0xFFFFFF);
        if (display.getPlatform() == 4 || display.getPlatform() == 2) {
            g.drawString(title, 1, (theme.getRowHeight() - g.getFont().getHeight()) >> 1, 0);
        } else {
            g.drawString(title, 20, (theme.getRowHeight() - g.getFont().getHeight()) >> 1, 0);
        }
        // The clip is reset to the whole display so later painting is not cut off.
        g.setClip(0, 0, display.getWidth3(), display.getHeight3());
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
        show();
    }
}
