package com.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Base64Encoder;
import unnamed.ScreenManager;
import unnamed.Widget;

/**
 * A modal message with up to two buttons, stacked on the ScreenManager. The soft keys show the
 * buttons' names. A soft key, FIRE or a tap closes the dialog first and then fires the button,
 * if one was given; FIRE and a tap take the left button, else the right one. A new dialog
 * replaces the open one.
 */
public final class MessageDialog extends Widget implements ButtonListener {

    private static MessageDialog current;

    private GameCanvas screen;
    private String[] lines;
    private Button left;
    private Button right;
    private Button leftKey;
    private Button rightKey;
    private Button savedLeft;
    private Button savedRight;

    private MessageDialog(GameCanvas screen, String text, Button left, Button right) {
        this.screen = screen;
        this.left = left;
        this.right = right;
        Font font = App.getTheme().getDefaultFont();
        width = screen.getWidth3() - 20;
        lines = Base64Encoder.wrapText(text == null ? "" : text, font, 0, width - 8);
        height = lines.length * (font.getHeight() + 1) + 8;
        x = 10;
        y = (screen.getHeight3() - height) >> 1;
    }

    public static void show(String text, Button left, Button right) {
        GameCanvas canvas = GameCanvas.getInstance();
        synchronized (canvas) {
            MessageDialog dialog = new MessageDialog(canvas, text, left, right);
            StatusBar bar = canvas.getCurrentMenu();
            if (current != null) {
                dialog.savedLeft = current.savedLeft;
                dialog.savedRight = current.savedRight;
                ScreenManager.getInstance().removeScreen(current);
            } else {
                dialog.savedLeft = bar.getLeftItem();
                dialog.savedRight = bar.getRightItem();
            }
            current = dialog;
            ScreenManager.getInstance().pushScreen(dialog);
            dialog.leftKey = (left == null) ? null : new Button(left.getName(), bar, dialog);
            dialog.rightKey = (right == null) ? null : new Button(right.getName(), bar, dialog);
            bar.setLeftCommand(dialog.leftKey);
            bar.setRightCommand(dialog.rightKey);
        }
        canvas.repaint();
    }

    private void close() {
        synchronized (screen) {
            if (current != this) {
                return;
            }
            current = null;
            ScreenManager.getInstance().removeScreen(this);
            StatusBar bar = screen.getCurrentMenu();
            bar.setLeftCommand(savedLeft);
            bar.setRightCommand(savedRight);
        }
        screen.repaint();
    }

    /**
     * Closes the dialog, then fires the button (if any).
     */
    private void closeAndFire(Button button) {
        close();
        if (button != null) {
            button.fire();
        }
    }

    /**
     * A soft key of the bar was pressed.
     */
    public final void onCommand(Button button) {
        if (current == this) {
            closeAndFire(button == leftKey ? left : right);
        }
    }

    /**
     * Every key is taken while the dialog is open. Soft keys with a button come through the bar
     * and onCommand; a soft key without one just closes.
     */
    public final boolean handleKeyPress(int key) {
        if (current != this) {
            return true;
        }
        if (key == 1048576) {
            closeAndFire(left != null ? left : right);
        } else if ((key == 16 && left == null) || (key == 32 && right == null)) {
            close();
        }
        return true;
    }

    public final boolean handleKeyReleased(int key) {
        return true;
    }

    public final boolean handleKeyRepeated(int key) {
        return true;
    }

    public final boolean handlePointerPressed(int px, int py) {
        return true;
    }

    public final boolean handlePointerDragged(int px, int py) {
        return true;
    }

    public final boolean handlePointerReleased(int px, int py) {
        if (current == this && Base64Encoder.contains(px, py, x, y, width, height)) {
            closeAndFire(left != null ? left : right);
        }
        return true;
    }

    public final void paint(Graphics g) {
        Theme theme = App.getTheme();
        Font font = theme.getDefaultFont();
        theme.drawShadowBox(g, x, y, width, height);
        g.setColor(theme.getPrimaryColor());
        g.setFont(font);
        int ty = y + 4;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, ty, Graphics.LEFT | Graphics.TOP);
            ty += font.getHeight() + 1;
        }
    }
}
