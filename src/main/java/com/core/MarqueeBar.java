/*
 * Keeps one lazily created status bar that draws a grey message on the bottom row while
 * StatusBar.active is set, and advances a frame counter that runs from 0 to 11. startTimer
 * schedules a RefreshTask to run every 200 ms, and stopTimer cancels it.
 */
package com.core;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class MarqueeBar extends StatusBar {

    private MarqueeBar(GameCanvas context) {
        super(context);
        // 预取动画图像
        App.getTheme().getImage("animate");
    }

    private String message = "";


    /**
     * The body is empty, so no left item is stored through this bar.
     */
    public final void setLeftCommand(Button item) {

    }


    public final void setRightCommand(Button item) {

    }

    /**
     * A null item clears rightItem and skips layout. Otherwise the item is sized to its label
     * width and anchored at the bottom-right corner.
     */
    public final void updateRightItemLayout(Button item) {
        rightItem = item;
        if (rightItem != null) {
            rightItem.setWidth(theme.getLabelFont().stringWidth(item.getName()));
            rightItem.setX(screen.getWidth3() - rightItem.getWidth2());
            // 设置位置信息
            rightItem.setFixedHeight(theme.getItemHeight());
            rightItem.setY(screen.getHeight3() - rightItem.getHeight2());
        }
    }

    private static MarqueeBar instance;

    public static MarqueeBar getInstance() {
        if (instance == null) {
            GameCanvas context = GameCanvas.getInstance();
            instance = new MarqueeBar(context);
        }
        return instance;
    }

    public final String getName() {
        return message;
    }

    private int animFrame = 0;

    public final void setName(String name) {
        animFrame = 0;
        this.message = name;
    }

    private Timer timer;

    public final void startTimer() {
        // A second call while a timer exists does nothing, so only one task runs.
        if (timer != null) {
            return;
        }

        timer = new Timer();
        timer.schedule(new RefreshTask(this),
                       200,
                       // 动画间隔
                       200);
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public final void paint(Graphics g) {
        pendingText = null;

        // 绘制状态信息
        super.paint(g);

        // 绘制动画
        if (StatusBar.active) {
            int y = screen.getHeight3() - theme.getItemHeight();
            int h = theme.getItemHeight();
            g.setColor(0xC5C5C5);
            // Centres the text vertically: with an item height of 18 and a font height of 14, it
            // is drawn at y + 2.
            g.drawString(message, 3, y + (h - g.getFont().getHeight()) / 2,
                         0);


            animFrame++;
            if (animFrame >= 12) {
                animFrame = 0;
            }
        }
    }
}
