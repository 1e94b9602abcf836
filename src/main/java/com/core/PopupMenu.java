/*
 * Pop-up menu of LabelItem rows drawn as a shadowed box; an item can open a nested pop-up through
 * its subMenu, which links back via parent. show clamps the box to the screen, stacks the items in
 * a column and pushes the pop-up onto the ScreenManager stack. For a root pop-up it also swaps the
 * menu's right command for a back command. hide reverses this and closes child pop-ups
 * recursively. Keys move a wrapping selection and activate items. A pointer release activates the
 * row under it, searching up to five ancestor pop-ups, and dismisses the whole chain when it falls
 * outside all of them.
 */
package com.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Base64Encoder;
import unnamed.ScreenManager;
import unnamed.Widget;

public final class PopupMenu extends Widget implements ButtonListener {

    private Button backCommand;
    private GameCanvas screen;
    private Theme painter;
    private Vector items = new Vector();
    private boolean shown;
    /**
     * Pop-up that opened this one, or null for a root pop-up; the five-level walks in
     * handlePointerReleased and dismiss follow this link.
     */
    PopupMenu parent;
    private int selectedIndex;
    /**
     * Right command that was on the menu before a root pop-up opened; hide puts it back.
     */
    private Button savedRight;

    public PopupMenu() {
        screen = GameCanvas.getInstance();
        painter = App.getTheme();
        // Width fits six glyphs of the default font plus 2 pixels of padding on each side; height
        // grows as items are added.
        width = painter.getDefaultFont().stringWidth("啊") * 6 + 4;
        height = 4; // padding
        selected = true;
        backCommand = new Button("返回", screen.getCurrentMenu(), this);
    }

    public final boolean isDisabled() {
        return false;
    }

    /**
     * Every key is consumed, so nothing reaches the view beneath. Codes 1 and 2 move the selection
     * with wrap-around: with three items, 1 at index 0 goes to 2, and 2 at index 2 goes to 0.
     * Codes 8 and 1048576 activate the selected item, and 4 closes only a nested pop-up.
     */
    public final boolean handleKeyPress(int key) {
        switch (key) {
            case 1:
                select(selectedIndex <= 0 ? items.size() - 1 : selectedIndex - 1);
                screen.refreshScreen();
                return true;
            case 2:
                select(selectedIndex >= items.size() - 1 ? 0 : selectedIndex + 1);
                screen.refreshScreen();
                return true;
            case 8:
            case 1048576:
                itemAt(selectedIndex).activate();
                return true;
            case 4:
                if (parent != null) {
                    hide();
                }
                return true;
        }
        return true;
    }

    public final boolean handleKeyReleased(int keyCode) {
        return false;
    }

    public final boolean handleKeyRepeated(int keyCode) {
        return false;
    }

    public final void paint(Graphics g) {
        painter.drawShadowBox(g, x, y, width, height);
        for (int i = 0; i < items.size(); i++) {
            LabelItem item = (LabelItem) items.elementAt(i);
            item.paint(g);
        }
    }

    public final boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public final boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public final boolean handlePointerReleased(int x, int y) {
        PopupMenu thisOne = this;
        // The labelled continue restarts the search with the ancestor that contains the pointer,
        // so a release over a parent pop-up activates that parent's row.
        again:
        while (true) {
            if (thisOne.contains(x, y)) { // invoke the item under the pointer
                LabelItem item = null;
                for (int i = 0; i < thisOne.items.size(); i++) {
                    LabelItem tmp = (LabelItem) thisOne.items.elementAt(i);
                    if (Base64Encoder.contains(x, y, tmp.getX(), tmp.getY(),
                            tmp.getWidth2(),
                            tmp.getHeight2())) {
                        item = tmp;
                        break;
                    }
                }
                if (item != null) {
                    int i = thisOne.items.indexOf(item); // select respectively
                    thisOne.select(i);
                    item.activate();
                }
                break;
            } else { // check the parent popups, at most five levels up
                PopupMenu anotherOne = thisOne.parent;
                for (int i = 0; i < 5 && anotherOne != null; i++, anotherOne = anotherOne.parent) {
                    if (anotherOne.contains(x, y)) {
                        thisOne = anotherOne;
                        continue again;
                    }
                }
                // released outside of every popup
                thisOne.dismiss();
                break;
            }
        }
        return false;
    }

    public final void setSelected(boolean selected) {
    }

    /**
     * Duplicates are ignored. Each added item is owned by this pop-up, fills the inner width and
     * gets the theme's bar height, so height stays 4 plus items times bar height.
     */
    public final void addItem(LabelItem item) {
        if (!items.contains(item)) {
            item.setOwner(this);
            items.addElement(item);
            height = 4 + (items.size() * painter.getBarHeight());
            item.setWidth(width - 4);
            item.setFixedHeight(painter.getBarHeight());
        }
    }

    private LabelItem itemAt(int i) {
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return (LabelItem) items.elementAt(i);
    }

    public final void show(int x, int y) {
        if (!shown) {
            shown = true;
        } else {
            // a second call hides the popup
            hide();
            return;
        }

        this.x = x;
        this.y = y;

        // adjust position according to screen size, order matters
        if (this.x <= 0) {
            this.x = 1;
        }
        if (this.x + width > screen.getWidth3()) {
            this.x = screen.getWidth3() - width;
        }

        if (this.y < screen.getCurrentMenu().getHeight2()) {
            this.y = screen.getCurrentMenu().getHeight2();
        }

        // When the box would pass the bottom of the content area, it moves up so its bottom sits 2
        // pixels above a band as tall as the current menu at the canvas bottom.
        if (this.y + height > screen.getBarHeight() + screen.getContentHeight()) {
            this.y = screen.getHeight3() - screen.getCurrentMenu().getHeight2() - height - 2;
        }

        // items start inside the border
        int px = this.x + 2;
        int py = this.y + 2;

        // Selecting row 0 also hides the sub-menu of the previously selected row.
        select(0);

        // adjust x, y of items
        for (int i = 0; i < items.size(); i++) {
            Widget item = (LabelItem) items.elementAt(i);
            item.setX(px);
            item.setY(py);
            py += item.getHeight2();
        }

        // hide removes the pop-up from the ScreenManager stack again.
        ScreenManager.getInstance().pushScreen(this);

        // Only the root popup swaps the right command; nested popups leave it to the root, which
        // restores savedRight in hide().
        if (parent == null) {
            savedRight = screen.getCurrentMenu().getRightItem();
            screen.getCurrentMenu().setRightCommand(backCommand);
        }
        screen.refreshScreen();
    }

    public final void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        ScreenManager.getInstance().removeScreen(this);

        // clean up child popups recursively
        for (int i = 0; i < items.size(); i++) {
            LabelItem item = (LabelItem) items.elementAt(i);
            if (item.subMenu != null) {
                item.subMenu.hide();
            }
        }
        if (parent == null) {
            screen.getCurrentMenu().setRightCommand(savedRight);
        }
        screen.refreshScreen();
    }

    /**
     * Unmarks the current row and hides its sub-menu before marking row i.
     */
    private void select(int i) {
        if (this.selectedIndex >= 0) {
            LabelItem item = itemAt(this.selectedIndex);
            item.setSelected(false);
            if (item.hasSubMenu()) {
                item.subMenu.hide();
            }
        }

        LabelItem item = itemAt(i);
        item.setSelected(true);
        this.selectedIndex = i;
    }

    /**
     * Half-open bounds: points on the right and bottom edges are outside.
     */
    private boolean contains(int x, int y) {
        if (x < this.x || x >= this.x + width
                || y < this.y || y >= this.y + height) {
            return false;
        }
        return true;
    }

    /**
     * Hiding the top popup also hides every descendant through the loop over subMenu in hide().
     */
    final void dismiss() {
        if (parent == null) {
            hide();
        } else { // hide the topmost parent, found within five levels, or this popup
            PopupMenu root = this;
            PopupMenu p = parent;
            if (p != null) {
                // Walks up at most five parents: with this under A, and A under root B, B is found
                // on the second step. If no root appears within five steps, this pop-up itself is
                // hidden.
                for (int i = 0; i < 5; p = p.parent, i++) {
                    if (p.parent == null) {
                        root = p;
                        break;
                    }
                }
            }
            root.hide();
        }
        screen.refreshScreen();
    }

    public final void onCommand(Button button) {
        if (button == backCommand) { // hide popup only
            dismiss();
        }
    }
}
