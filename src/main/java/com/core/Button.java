/*
 * Command item that draws nothing and ignores keys and drags. A pointer release inside its x, y,
 * width and height, or a direct call to fire, first opens its PopupMenu at the button's position
 * when one is set, then calls the listener's onCommand with the button; either, both or neither
 * may run. It always reports itself enabled, and setDisabled has no effect.
 */
package com.core;

import javax.microedition.lcdui.Graphics;

import unnamed.Base64Encoder;
import unnamed.Widget;

/**
 * 菜单项，屏幕菜单区和弹出菜单项
 */
public final class Button extends Widget {

    private ButtonListener listener;

    private PopupMenu handler;

    public final void paint(final Graphics g) {
    }

    public final void fire() {
        if (handler != null) {
            // The popup opens before the listener runs.
            handler.show(x, y);
        }
        if (listener != null) {
            listener.onCommand(this);
        }
    }

    public final boolean handleKeyPress(final int keyCode) {
        return false;
    }

    public final boolean handlePointerPressed(final int px, final int py) {
        return false;
    }

    public final boolean handlePointerDragged(final int px, final int py) {
        return false;
    }

    public final boolean handlePointerReleased(final int px, final int py) {
        // Only a release within the button's bounds fires it and consumes the event.
        if (Base64Encoder.contains(px, py, x, y, width, height)) {
            fire();
            return true;
        }
        return false;
    }

    public final boolean isDisabled() {
        return false;
    }

    public final void setDisabled(final boolean disabled) {
    }

    public final boolean handleKeyRepeated(final int keyCode) {
        return false;
    }

    public final boolean handleKeyReleased(final int keyCode) {
        return false;
    }

    /**
     * The bar is accepted but not stored. The button starts with its layout marked
     * dirty.
     */
    public Button(final String name, final StatusBar bar,
            final ButtonListener listener) {
        this.name = name;
        this.listener = listener;
        this.layoutDirty = true;
    }

    /**
     * @param layoutDirty the layoutDirty to set
     */
    public final void setLayoutDirty(final boolean layoutDirty) {
        this.layoutDirty = layoutDirty;
    }

    public final PopupMenu getHandler() {
        return handler;
    }

    public final void setHandler(final PopupMenu handler) {
        this.handler = handler;
    }

}
