package com.core;

import javax.microedition.lcdui.Graphics;

import unnamed.Base64Encoder;
import unnamed.Refreshable;
import unnamed.Scheduler;
import unnamed.Widget;

/**
 * A bottom strip with two soft keys and a "last update" line that scrolls when too wide.
 * Visibility is a static flag shared by every instance, including MarqueeBar.
 */
public class StatusBar
    extends Widget implements Refreshable, Request {

    /**
     * 绘制对象
     */
    protected Theme theme;
    /**
     * 视图对象
     */
    protected GameCanvas screen;

    /**
     * 左面按钮
     */
    private Button leftItem;

    /**
     * 右面按钮
     */
    protected Button rightItem;

    /**
     * 命令栏对象标识
     */
    protected static boolean active;

    /**
     * 待输入文字
     */
    protected String pendingText;

    //最后更新时间
    private String lastUpdate;
    //时钟标识
    private int timerId = -1;
    //字体宽
    private int textWidth;
    //滚动字体位移
    private int scrollOffset;
    /**
     * 构造函数
     * @param context GameCanvas
     */
    public StatusBar(GameCanvas context) {
        screen = context;
        theme = App.getTheme();
        x = 0;
        // getHeight2 is 0 while the bar is hidden, so a bar built hidden gets zero height at the
        // bottom edge. These fields are not recomputed in setVisible.
        y = context.getHeight3() - getHeight2();
        width = context.getWidth3();
        height = getHeight2();
    }

    /**
     * 设置左侧soft key
     * @param item Button
     */
    public void setLeftCommand(Button item) {
        if (item == null) {
            leftItem = null;
            return;
        }
        item.setLayoutDirty(true);
        leftItem = item;
        leftItem.setX(0);
        leftItem.setFixedHeight(theme.getItemHeight());
        leftItem.setY(screen.getHeight3() - leftItem.getHeight2());
        leftItem.setWidth(40);
    }

    /**
     * 设置右侧soft key
     * @param item Button
     */
    public void setRightCommand(Button item) {
        if (item == null) {
            rightItem = null;
            return;
        }
        item.setLayoutDirty(true);
        rightItem = item;
        rightItem.setWidth(40);
        // Width is set first because x is derived from it.
        rightItem.setX(screen.getWidth3() - rightItem.getWidth2());
        // 设置位置信息
        rightItem.setFixedHeight(theme.getItemHeight());
        rightItem.setY(screen.getHeight3() - rightItem.getHeight2());
    }

    /**
     * 把数据从终端存储中加载出来
     */
    public final void loadLastUpdate() {
        this.lastUpdate = Preferences.getInstance().get("lastupdate");
        if (this.lastUpdate == null) {
            return;
        }
        textWidth = theme.getLabelFont().stringWidth(this.lastUpdate);
        int available = screen.getWidth3() -
            theme.getLabelFont().stringWidth("啊") * 6;
        // Scrolling starts when the text is wider than the screen minus six wide characters, and
        // timerId == -1 prevents a second registration. The timer stays registered until
        // clearLastUpdate, so a later short text still scrolls.
        if (textWidth > available & timerId == -1) {
            timerId = Scheduler.register(this, 100); //100豪秒
        }
        scrollOffset = 0;
    }

    /**
     * 设置最后更新对象,重新绘制对象
     * @param lastUpdate String
     */
    public final void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
        // Null hides the text but leaves an already registered scroll timer running.
        if (this.lastUpdate == null) {
            return;
        }
        textWidth = theme.getLabelFont().stringWidth(this.lastUpdate);
        int available = screen.getWidth3() -
            theme.getLabelFont().stringWidth("啊") * 6;
        if (textWidth > available & timerId == -1) {
            timerId = Scheduler.register(this, 100);
        }
        scrollOffset = 0;
    }

    /**
     * 清空最后更新
     */
    public final void clearLastUpdate() {
        lastUpdate = null;
        if (timerId >= 0) {
            Scheduler.unregister(this, timerId);
            timerId = -1;
        }
    }

    /**
     * 处理按键松开事件
     * @param keyCode int
     * @return boolean
     */
    public final boolean handleKeyReleased(int keyCode) {
        // Always consumes key releases.
        return true; //特殊处理--不传递对象到下一处理对象
    }

    /**
     * 绘制命令栏对象
     * @param g Graphics
     */
    public void paint(Graphics g) {
        Theme theme = App.getTheme();

        // 如果控件存在则绘制候选栏
        if (StatusBar.active) {
            // 绘制控件(左键  右键  中间)
            theme.drawSoftKeys(g, (leftItem == null) ? "" : (leftItem.getName()),
                               false,
                               (rightItem == null) ? "" : (rightItem.getName()),
                               false, "", 0, screen.getHeight3() - theme.getItemHeight(),
                               screen.getWidth3(), theme.getItemHeight());
        }
        //更新最后更新对象
        if (lastUpdate != null) {
            int y = screen.getHeight3() - getHeight2();
            int h = theme.getDefaultFont().getHeight();
            y = y + ( (getHeight2() - h) >> 1);
            int sidewidth = theme.getLabelFont().stringWidth("啊") * 3;
            // Clips three wide characters off each side. With a timer the text slides left by
            // scrollOffset; otherwise it is centered at (width - text width) / 2 by precedence.
            g.setClip(sidewidth, y, screen.getWidth3() - (sidewidth << 1), getHeight2());
            g.setColor(0x898989);
            if (timerId >= 0) {
                g.drawString(lastUpdate, sidewidth - scrollOffset, y, 0); 
            } else {
                int offset = screen.getWidth3() - textWidth >> 1;
                g.drawString(lastUpdate, offset, y, 0);
            }
        }
    }

    /**
     * 触屏开始事件
     * @param px int
     * @param py int
     * @return boolean
     */
    public final boolean handlePointerPressed(int px, int py) {
        return false;
    }

    /**
     * 触屏拖拽事件
     * @param px int
     * @param py int
     * @return boolean
     */
    public final boolean handlePointerDragged(int px, int py) {
        // Hit tests use the bottom row for both items rather than each item's own y, and the left
        // key is checked first.
        int top = screen.getHeight3() - theme.getItemHeight();

        // 检查左侧按钮
        if (leftItem != null &&
            Base64Encoder.contains(px, py, leftItem.getX(), top,
                         leftItem.getWidth2(), leftItem.getHeight2())) {
            leftItem.handlePointerDragged(px, py);
            return true;
        }

        // 检查右侧按钮
        if (rightItem != null &&
            Base64Encoder.contains(px, py, rightItem.getX(), top,
                         rightItem.getWidth2(), rightItem.getHeight2())) {
            rightItem.handlePointerDragged(px, py);
            return true;
        }

        return false;
    }

    /**
     * 触屏松开事件
     * @param px int
     * @param py int
     * @return boolean
     */
    public final boolean handlePointerReleased(int px, int py) {
        int top = screen.getHeight3() - theme.getItemHeight();

        if (leftItem != null && //左侧事件处理
            Base64Encoder.contains(px, py, leftItem.getX(), top,
                         leftItem.getWidth2(), leftItem.getHeight2())) {
            leftItem.handlePointerReleased(px, py);
            return true;
        }

        if (rightItem != null && //右侧事件处理
            Base64Encoder.contains(px, py, rightItem.getX(), top,
                         rightItem.getWidth2(), rightItem.getHeight2())) {
            rightItem.handlePointerReleased(px, py);
            return true;
        }

        return false;
    }

    public final void onItemSelected(Button button) {

    }

    public final Button getRightItem() {
        return rightItem;
    }

    public final Button getLeftItem() {
        return leftItem;
    }

    /**
     * 要求绘制事件
     */
    public final void requestRepaint() {
        if (StatusBar.active) {
            screen.drawItem(this, true);
        }
    }

    /**
     * 按键重按事件
     * @param keyCode int
     * @return boolean
     */
    public final boolean handleKeyRepeated(int keyCode) {
        return false;
    }

    /**
     * 当前对象是否处于可见模式
     * @return boolean
     */
    public final boolean isVisible() {
        return active;
    }

    /**
     * 设置对象的可见模式
     * @param b boolean
     */
    public final void setVisible(boolean b) {
        active = b;
        // relayout runs on every change. Text is cleared and a repaint requested only when showing.
        screen.relayout();
        // 清空待输入文字
        if (b) {
            pendingText = null;
            requestRepaint();
        }
    }

    /**
     * 设置状态栏对象位移
     * @return int
     */
    public final int getHeight2() {
        // A hidden bar takes no height, so layouts using this reclaim the strip.
        if (!active) {
            return 0;
        }

        return theme.getItemHeight();
    }

    /**
     * 判断用户控件是否可用
     * @return boolean
     */
    public final boolean isDisabled() {
        return false;
    }

    public final void setDisabled(boolean disabled) {
    }

    //时钟线程刷新显示对象
    public final void refresh() {
       // Each 100 ms tick moves the text 5 px. Past its end, scrollOffset becomes three wide
       // characters minus the screen width. The next draw then starts at the right edge when both
       // fonts match: 36 - (36 - 240) = 240.
       scrollOffset += 5;
       if(scrollOffset > textWidth) {
           scrollOffset = theme.getDefaultFont().stringWidth("啊") * 3 -
           screen.getWidth3();
       }
       requestRepaint();
    }

    /**
     * 按键按下事件
     * @param keyCode int
     * @return boolean
    */
   public final boolean handleKeyPress(int keyCode) {
       if(keyCode == 16) { //左键
        if(leftItem != null) {
            leftItem.fire();
        }
       } else if(keyCode == 32) { //右键
        if(rightItem != null) {
            rightItem.fire();
        }
       }
       // Returns false even after firing, so the key press continues to other handlers.
       return false;
   }
}
