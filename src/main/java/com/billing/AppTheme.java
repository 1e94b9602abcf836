/*
 * Supplies the program's fixed palette, sizes and drawing routines as a Theme. The constructor
 * loads every skin image into the inherited imageCache by pairing a key array with a resource path
 * array, then keeps the menu, selected-menu and title images in fields. Item height, row height,
 * soft-key backgrounds and panel backgrounds are all measured from or tiled with those three
 * images, so loadImages must run before any of them is used. Drawing methods that narrow the clip
 * set it back afterwards to the full canvas size from GameCanvas.
 */
package com.billing;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.App;
import com.core.GameCanvas;
import com.core.Theme;

import unnamed.Base64Encoder;
import unnamed.DebugLog;

/**
 * 默认主题，系统默认的色彩主题和背景主题
 */
public final class AppTheme extends Theme {

    /** 标题图片 */
    private Image titleImage;

    /** 菜单图片 */
    private Image menuImage;

    /** 菜单点击图片 */
    private Image menuImageSel;

    /**
     * 缺省构造方法，程序的主题将使用缺省主题
     * */
    public AppTheme() {
        // Loads the images at construction so the image-based sizes and drawing methods below work
        // as soon as the theme is installed.
        loadImages();
    }

    public final int getBorderWidth() {
        return 8;
    }

    /**
     * On pointer devices the selected menu image is the soft-key background, so its height is
     * used; otherwise the plain menu image's height is used.
     */
    public final int getItemHeight() {
        if (GameCanvas.getInstance().isHasPointer()) {
            return menuImageSel.getHeight();
        }
        return menuImage.getHeight();
    }

    public final synchronized void loadImages() {
        super.loadImages();
        // Keys pair with paths by index: imageRes[i] is cached under the image loaded from
        // path[i].
        final String imageRes[] = { "alpha", "arrow_r", "animate", "title",
                "menu", "title_b", "menu_b", "open", "close", "buttonmark",
                "adown", "head", "r_bl", "r_bm", "r_br", "g_bl", "g_bm",
                "g_br", "b_bl", "b_bm", "b_br", "zfgj", "y_bl", "y_bm", "y_br",
                "c_bl", "c_bm", "c_br", "wait", "dlg_h", "dlg_b", "hotsite",
                "green_point", "cz", "jf", "num", "kuang", "zi", "point","mb","kb","box", "lt", "sms", "smspoint" };
        final String path[] = { "/default/ab.png", "/theme/r_a.png",
                "/theme/animate.png", "/theme/title.png", "/theme/menub.png",
                "/theme/title_b.png", "/theme/menub_b.png", "/theme/open.png",
                "/theme/close.png", "/theme/cps.png", "/theme/da.png",
                "/theme/head.png", "/theme/r_bl.png", "/theme/r_bm.png",
                "/theme/r_br.png", "/theme/g_bl.png", "/theme/g_bm.png",
                "/theme/g_br.png", "/theme/b_bl.png", "/theme/b_bm.png",
                "/theme/b_br.png", "/theme/zfgj.png", "/theme/y_bl.png",
                "/theme/y_bm.png", "/theme/y_br.png", "/theme/c_bl.png",
                "/theme/c_bm.png", "/theme/c_br.png", "/theme/wait.png",
                "/theme/dlg_h.png", "/theme/dlg_b.png", "/hotsite.png",
                "/green_point.png", "/theme/cz.png", "/theme/jf.png",
                "/num.png", "/kuang.png", "/zi.png", "/point.png" ,"/mb.png","/kb.png","/box.png", "/lt.png", "/sms.png", "/smspoint.png"};
        Image image;
        // The loop stops at the shorter array, so a key without a matching path is skipped instead
        // of indexing past the end of path.
        for (int i = 0; i < imageRes.length; i++) {
            if (i >= path.length) {
                break;
            }
            try {
                image = Image.createImage(path[i]);
                imageCache.put(imageRes[i], image);
            } catch (final IOException e) {
                // A resource that fails to load is logged and left out of the cache, and the
                // remaining images still load.
                DebugLog.log("皮肤" + getClass().getName() + "载入图片"
                        + imageRes[i] + "出错");
            }
        }

        // These three fields are read later by getItemHeight, getRowHeight, drawSoftKeys and
        // drawPanel.
        menuImage = getImage("menu");
        menuImageSel = getImage("menu_b");
        titleImage = getImage("title");
        getImage("title_b");
    }

    public final int getAccentColor() {
        return 0x4499;
    }

    public final int getBackgroundColor() {
        return 0x313131;
    }

    public final int getBarColor() {
        return 0xa4ec33;
    }

    public final int getBorderColor() {
        return 0xffffff;
    }

    public final int getDefaultColor() {
        return 0xffffff;
    }

    public final int getDisabledColor() {
        return 0x4b4c51;
    }

    public final void drawProgressBar(final Graphics g, final int x,
            final int y, final int width, final int height,
            final long currentValue, final long totalValue, final String value) {

        final int rfRadius = 5;
        final int gap = 2;
        // 进度条高度固定为 6，不使用 height 参数
        fillClipped(g, x, y, width, 6);
        // The filled length is width scaled by current/total in long arithmetic, and a
        // non-positive total gives an empty bar; e.g. width 122, current 30 and total 100 give
        // 122*30/100 = 36.
        final int w_ = totalValue > 0 ? (int) (width * currentValue / totalValue)
                : 0;
        int w = w_;

        final int rectHeight = 3;
        final int rectY = y + gap;
        // Clamps the length so a current value above the total cannot paint past the frame.
        if (w > width) {
            w = width;
        }
        g.setClip(x, y, width, 6);
        g.setColor(0xff00);
        final int stepRec = 3;
        // Fills 3-pixel-wide segments every 4 pixels from x+2 while each start stays left of x+w;
        // with w = 36 this draws 9 segments, starting at x+2, x+6 and so on up to x+34.
        for (int xpos = x + gap; xpos < x + w; xpos += (stepRec + 1)) {
            g.fillRect(xpos, rectY, stepRec, rectHeight);
        }
        final GameCanvas canvas = GameCanvas.getInstance();
        // Restores the full-canvas clip before drawing the rounded outline so its edge is not cut
        // off.
        g.setClip(0, 0, canvas.getWidth3(), canvas.getHeight3());
        g.setColor(0xff00);
        g.drawRoundRect(x, y, width, 6, rfRadius,
                rfRadius);
    }

    public final int getScrollThumbColor() {
        return 0xefefef;
    }

    public final int getScrollTrackColor() {
        return 0x505050;
    }

    public final int getSecondaryColor() {
        return 0xffffff;
    }

    public final int getSelectedColor() {
        return 0x1f2025;
    }

    public final int getPrimaryColor() {
        return 0xffffff;
    }

    public final int getHighlightColor() {
        return 0xffffff;
    }

    public final void drawShadowBox(final Graphics g, final int x_, final int y_,
            final int w_, final int h_) {
        // The box grows 2 pixels up and left and 3 pixels down and right of the given area, e.g.
        // (10,10,20,20) becomes (8,8,25,25), and two outlines are drawn inset by 1 and 2 pixels.
        final int x = x_ - 2;
        final int y = y_ - 2;
        final int w = w_ + 5;
        final int h = h_ + 5;
        fillClipped(g, x, y, w, h);
        g.setColor(0x363636);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x666666);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    public final void drawButton(final Graphics g, final String label,
            final Image icon, final int x, final int y_, final int width,
            final int height, final boolean hasFocus, final boolean needFire,
            final boolean hasPointer) {
        int x1 = x;
        final int y = y_ + 1;
        final int color = 0x55c9f8;
        // Focused buttons get a blue fill and others get the background color; both fills start
        // one pixel right of x and one pixel below y_.
        if (hasFocus) {
            g.setColor(color);
            g.fillRect(x1 + 1, y, width, height);
        } else {
            g.setColor(getBackgroundColor());
            g.fillRect(x1 + 1, y, width, height);
        }
        if (icon != null) {
            final int X = x1 + 5;
            final int Y = y + (height - icon.getHeight()) / 2;
            g.drawImage(icon, X, Y, 0);
            // The label shifts right by the icon width, and the text starts 8 pixels after that.
            // The arrow stays at the button's right edge.
            x1 += icon.getWidth();
        }
        if (hasPointer) {
            g.setColor(getPrimaryColor());
        } else {
            g.setColor(0x808080);
        }
        if (hasFocus) {
            g.setColor(getFocusColor());
        } else {
            g.setColor(0xffffff);
        }

        g.setFont(getLabelFont());
        // The label is centered vertically using the current font height and starts 8 pixels after
        // the left edge or after the icon.
        g.drawString(label, x1 + 8, y + (height - g.getFont().getHeight()) / 2,
                0);

        if (needFire) {
            final Theme theme = App.getTheme();
            final int[] arrowSize = Theme.getArrowSize();
            int arrowHeight = arrowSize[1];
            // An even arrow height is reduced by one so the triangle has a single middle row; e.g.
            // size {6, 8} gives height 7 and a tip at ay + 4.
            if (arrowHeight % 2 == 0) {
                arrowHeight--;
            }
            final int arrowWidth = arrowSize[0];
            // The arrow uses the unshifted x and stays 2 pixels clear of the right edge.
            int ax = x + width - arrowWidth - 2;
            final int ay = y + (height - arrowHeight) / 2;
            g.setColor(hasFocus ? 0xffffff : theme.getPrimaryColor());
            g.fillTriangle(ax, ay, ax, ay + arrowHeight, ax + arrowWidth, ay
                    + arrowHeight / 2 + 1);
        }
    }

    public final int getFocusColor() {
        return 0x0;
    }

    public final int getInactiveColor() {
        return 0xffffff;
    }

    public final int getLineColor() {
        return 0x0;
    }

    public final int getMenuColor() {
        return 0xb2e589;
    }

    public final int getRowHeight() {
        // Rows are one pixel taller than the title image that drawPanel tiles.
        return titleImage.getHeight() + 1;
    }

    public final int getScrollBarWidth() {
        return 5;
    }

    public final int getSelectedBorderColor() {
        return 0x313131;
    }

    public final int getSeparatorColor() {
        return 0x0;
    }

    public final void drawSoftKeys(final Graphics g, final String leftKey,
            final boolean hasleftKey, final String rightKey,
            final boolean hasrightKey, final String midKey, final int x,
            final int y_, final int width, final int height) {
        final GameCanvas canvas = GameCanvas.getInstance();
        // This makes the same image choice as getItemHeight, so the soft-key bar matches the item
        // height.
        final Image keyBG = canvas.isHasPointer() ? menuImageSel : menuImage;
        final int y = y_;
        int xpos = 0;
        // Tiles the background from x = 0, ignoring the x parameter, until it covers width; the
        // do-while draws at least one tile even when width is zero or less.
        do {
            g.drawImage(keyBG, xpos, y, 0);
            xpos += keyBG.getWidth();
        } while (width > xpos);
        final Font font = getLabelFont();
        g.setFont(font);
        // Half a space character is used as the left and right margin for both side labels.
        final int px = font.charWidth(' ') / 2;
        final int py = y
                + ((height - font.getHeight()) >> 1);
        g.setColor(0xffffff);
        g.drawString(leftKey, px, py, 0);
        g.setColor(0xffffff);
        // The right label is anchored by its right edge at width minus the margin.
        g.drawString(rightKey, width - px, py, Graphics.RIGHT | Graphics.TOP);

        // This is the gap left between the two side labels; the middle text is clipped to it so it
        // cannot draw over them.
        final int midWidth = width - px
                - g.getFont().stringWidth(leftKey) - px
                - g.getFont().stringWidth(rightKey);
        if (midKey != null) {
            final int midX = px + g.getFont().stringWidth(leftKey);
            g.setColor(0xffffff);
            g.setClip(midX, py, midWidth, height);
            // The middle text is placed around the horizontal middle (width >> 1), and afterwards
            // the full-canvas clip is restored.
            Base64Encoder.drawText(g, midKey, 0x802020, 0x802020, 0xFFFFFF, width >> 1,
                    py);
            g.setClip(0, 0, canvas.getWidth3(), canvas.getHeight3());
        }
    }

    public final void drawGradientBar(final Graphics g, final int x, final int y,
            final int w, final int h, final int scrollPosition,
            final int scrollHeight) {
        final int width = 5;
        // The 5-pixel track sits against the right edge of the given area.
        final int x_ = x + w - width;
        drawFilledBox(g, x_, y, width, h);
        // The scrollable distance is content height minus view height, floored at 1 so the handle
        // position below never divides by zero when the content fits.
        int scrollHeight_ = scrollHeight - h;
        if (scrollHeight_ <= 0) {
            scrollHeight_ = 1;
        }
        // Handle height is h times h/scrollHeight in 8.8 fixed point, then clamped to at least 10
        // pixels and at most h; e.g. h 100 and scrollHeight 400 give 25600/400 = 64 and 100*64 >>
        // 8 = 25.
        int handleHeight = (h * ((h << 8) / scrollHeight)) >> 8;
        handleHeight = Math.max(handleHeight, width * 2);
        handleHeight = Math.min(handleHeight, h);
        // The handle top maps the scroll position onto the travel, which is h minus the handle
        // height rounded down to even; continuing the example, position 150 of 300 gives 128,
        // travel is 100 - 24 = 76, 128*76 >> 8 = 38, so handleY = 12 + 38 - 12 = 38.
        final int handleY = (handleHeight / 2)
                + ((((scrollPosition << 8) / scrollHeight_) * (h - handleHeight / 2 * 2)) >> 8)
                - handleHeight / 2;
        // The handle is drawn one pixel inside the track on every side.
        drawBorder(g, x_ + 1, handleY + y + 1, width - 2, handleHeight - 2);
    }

    protected final void drawFilledBox(final Graphics g, final int x,
            final int y, final int w, final int h) {
        // Fills with the background color; drawGradientBar uses this for the scroll track.
        g.setColor(getBackgroundColor());
        g.fillRect(x, y, w, h);
    }

    protected final void drawBorder(final Graphics g, final int x, final int y,
            final int w, final int h) {
        // Fills a solid gray rectangle, which drawGradientBar uses as the scroll handle.
        final int c = 0x7F7F7F;
        g.setColor(c);
        g.fillRect(x, y, w, h);
    }

    public final void drawPanel(final Graphics g, final int x, final int y,
            final int width, final int height) {
        // Clips to the panel size from the origin, fills it, then tiles the title image along the
        // top starting at x; the loop runs up to one image width past width so the last tile
        // reaches the right edge.
        final Image background = titleImage;
        g.setClip(0, 0, width, height);
        fillClipped(g, 0, 0, width, height);
        int xpos = x;
        while (xpos < width + titleImage.getWidth()) {
            g.drawImage(background, xpos, 0, 0);
            xpos += background.getWidth();
        }
        final GameCanvas canvas = GameCanvas.getInstance();
        // Restores the full-canvas clip for later drawing.
        g.setClip(0, 0, canvas.getWidth3(), canvas.getHeight3());
    }

}
