package com.core;

import javax.microedition.lcdui.Graphics;

import unnamed.ItemChangeListener;
import unnamed.Widget;

/**
 * An entry of a popup menu. An entry made with a parent entry goes into the parent's sub-menu.
 */
public final class LabelItem extends Widget {

    /** The sub-menu opened by this entry, or null for a leaf entry. */
    PopupMenu subMenu;

    /** The popup that holds this entry. */
    private PopupMenu owner;

    private ItemChangeListener listener;

    public LabelItem(String text, ItemChangeListener l) {
        name = text;
        listener = l;
    }

    public LabelItem(String text, ItemChangeListener l, LabelItem parent) {
        this(text, l);
        if (parent.subMenu == null) {
            parent.subMenu = new PopupMenu();
        }
        parent.subMenu.addItem(this);
    }

    final void setOwner(PopupMenu owner) {
        this.owner = owner;
        if (subMenu != null) {
            subMenu.parent = owner;
        }
    }

    public final boolean hasSubMenu() {
        return subMenu != null;
    }

    /**
     * Opens the sub-menu beside this entry, or closes the popups and tells the listener.
     */
    public final void activate() {
        if (subMenu != null) {
            subMenu.show(x + width, y);
            return;
        }
        if (owner != null) {
            owner.dismiss();
        }
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    public final void setSelected(boolean b) {
        selected = b;
    }

    public final void paint(Graphics g) {
        App.getTheme().drawButton(g, name, null, x, y, width, height, selected, hasSubMenu(), true);
    }

    public final boolean handleKeyPress(int keyId) {
        return false;
    }

    public final boolean handleKeyReleased(int keyId) {
        return false;
    }

    public final boolean handleKeyRepeated(int keyId) {
        return false;
    }

    public final boolean handlePointerDragged(int x1, int y1) {
        return false;
    }

    public final boolean handlePointerReleased(int x1, int y1) {
        return false;
    }

    public final boolean handlePointerPressed(int x1, int y1) {
        return false;
    }
}
