/*
 * Scrollable vertical list view that lays out child FormItems in rows, paints the ones inside its
 * viewport, keeps one selected item and turns keys and pointer movement into selection changes and
 * scroll offsets. Items are appended through addItem and placed in content coordinates by
 * onLayout. Painting, hit-testing and visibility checks subtract scrollOffset to get screen
 * positions. Most mutators clear laidOut, and paint reruns onLayout while it is false, so layout
 * happens lazily before the next frame. Selection is kept in selectedIndex and marked on the item
 * through setDisabled(true), which scrollIntoView reads back.
 */
package com.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Base64Encoder;
import unnamed.ExpandableSection;
import unnamed.FormItem;
import unnamed.IndexListener;
import unnamed.LoadingListItem;
import unnamed.Refreshable;
import unnamed.ViewBase;
import unnamed.Widget;

public class ItemListView extends FormItem implements Refreshable, ButtonListener {

    /**
     * Monitor object shared by onLayout and handleKeyPress, so a layout pass and a key-driven
     * scroll or selection change do not interleave.
     */
    private byte[] lock = new byte[0];
    protected GameCanvas screen;
    /**
     * Child items in display order; layout, painting and the selection searches all walk this
     * vector by index, so selectedIndex is a position in it.
     */
    protected Vector entries = new Vector();
    protected boolean laidOut = false; // false until the items have been laid out
    private boolean hasOk = false;
    protected Button backCommand;
    private Button okCommand;
    private ItemListView parent;
    protected String title = "";
    protected int contentHeight;//具体文本内容所占高度
    /**
     * Pixels the content is scrolled up; setScrollOffset keeps it between 0 and contentHeight
     * minus viewHeight, and every screen position is item Y minus this value.
     */
    protected int scrollOffset = 0;
    protected int contentTop;
    protected int contentWidth; //列表可视区域宽
    protected int contentLeft;  //列表可视区域左
    protected int viewHeight;   //view Height
    /**
     * Position in entries of the selected item, or -1 when nothing is selected; getFocusedItem
     * returns null for any out-of-range value.
     */
    protected int selectedIndex = -1;
    /**
     * Set true by onLayout and exposed through isLayoutValid; unlike laidOut, none of the shown
     * mutators clears it again.
     */
    protected boolean layoutValid;
    /**
     * Makes setBounds call onHide2 only on its first invocation.
     */
    private boolean firstLayout = true;
    private boolean pressHeld; // set when the pointer goes down, checked when it is released
    private int pointerStartY; // used for determining the distance of touch screen dragging
    private int scrollAtPress; // scroll offset saved when the pointer went down
    private boolean dragged; // if false, fire on pointer up; else dragging in progress
    private FormItem pressedItem; // track which item is being pressed so that the release event won't be sent to wrong one
    /**
     * True while paint runs, between lockPaint and unlockPaint; requestItemPaint passes its
     * negation to the canvas.
     */
    private boolean paintLocked;
    private IndexListener indexListener;

    /**
     * Commands that onBlur installs on the canvas menu; for a list with a parent, the back and OK
     * commands then replace them.
     */
    protected Button leftCommand = null;
    protected Button rightCommand = null;

    /**
     * Sizes the list to the canvas content area, leaving scroll-bar-width space at the top and a
     * border on the left, and taking the scroll bar plus both borders off the content width. The
     * list starts invisible, and onBlur later shows it.
     */
    public ItemListView(GameCanvas canvas, ItemListView parent, boolean hasOk) {
        super(canvas);

        this.hasOk = false;
        theme = App.getTheme();
        x = 0;
        y = theme.getScrollBarWidth();
        width = canvas.getContentWidth();
        height = canvas.getContentHeight();
        contentLeft = x + theme.getBorderWidth(); // left padding
        contentTop = y;
        contentWidth = width - theme.getScrollBarWidth() - (theme.getBorderWidth() << 1); // subtract right-padding and right-margin
        viewHeight = height;
        enabled = true;
        focusable = true;
        flagZ = true;
        visible = false;
        layoutValid = false;
        this.title = "";
        this.parent = parent;
        if ((screen = canvas) != null) {
            backCommand = new Button("返回", screen.getMainMenuInstance(), this);
            // the hasOk argument is not used, so no OK command is created
            if (this.hasOk) {
                okCommand = new Button("确定", screen.getMainMenuInstance(), this);
            }
        }
        // The first list built for a canvas becomes the owner of its listener; later lists leave
        // the existing owner in place.
        if (canvas.getListener().getOwner() == null) {
            canvas.getListener().setOwner(this);
        }
    }

    public final void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * Relayout runs before the visibility check, so even a hidden list gets positioned. The paint
     * lock marks the span during which requestItemPaint passes false to the canvas.
     */
    public void paint(Graphics g) {
        if (!laidOut) {
            onLayout();
        }
        if (!visible) {
            return;
        }
        lockPaint();

        // In canvas state 1 the clip is set to the full canvas size; in any other state the canvas
        // resets the clip itself.
        if (screen.getState() != 1) {
            screen.resetClip();
        } else {
            g.setClip(0, 0, screen.getWidth3(), screen.getHeight3());
        }
        g.setColor(style.backgroundColor);
        g.fillRect(x, y, width, height); // fill in background color

        paintItems(g);
        drawScrollBar(g);
        unlockPaint();

    }

    /**
     * Items are stored top to bottom, so once one item has been painted, the first following item
     * outside the viewport ends the loop. Items that have a parent are skipped here, as in layout.
     */
    private void paintItems(Graphics g) {
        if (!visible) {
            return;
        }

        // draw visible items
        int count = entries.size();
        boolean rendered = false;
        for (int i = 0; i < count; i++) {
            FormItem item = itemAt(i);
            if (!item.isVisible() || item.getParent() != null) {
                continue;
            }
            if (isItemVisible(item)) {
                rendered = true;
                if (item.getParent() == null) {
                    item.paint(g);
                }
            } else if (rendered) {
                break;
            }
        }
    }

    /**
     * Places every visible top-level item in content coordinates with 2-pixel gaps, then measures
     * contentHeight and restores or picks a selection. flagZ items take a full row of their own.
     * flagY items also take their own row, but first wrap like inline items. All other items flow
     * left to right and wrap when the row would pass contentLeft plus contentWidth.
     */
    public void onLayout() {
        synchronized (lock) {
            int count = entries.size();
            int right = contentLeft;
            int y = contentTop;
            FormItem pi = null;

            contentHeight = 0;
            for (int i = 0; i < count; i++) {
                FormItem item = (FormItem) entries.elementAt(i);
                if (!item.isVisible() || item.getParent() != null) {
                    continue;
                }
                if (item.isFlagZ()) {
                    if (right > contentLeft) { // current row already has items
                        y += pi.getHeight2() + 2; // add line-padding
                        right = contentLeft;
                    }
                    item.setX(right);
                    item.setY(y);
                    // handle additional laying work (if has sub-items) after setting coordinates
                    item.onBlur();
                    // first child of series starts form leftmost, in new line
                    y += 2 + item.getHeight2();
                } else if (item.isFlagY()) {
                    if (right + item.getWidth2() > contentLeft + contentWidth) { // no room in current row
                        right = contentLeft; // reset required
                        if (pi != null && !pi.isFlagY()) {
                            y += (pi != null) ? pi.getHeight2() + 2 : y; // add line-padding
                        }
                    }

                    item.setX(right);
                    item.setY(y);
                    y += item.getHeight2() + 2; // y result
                    right = contentLeft; // every serial item has own row
                } else {
                    // Worked flow with contentLeft 2, contentWidth 100 and three 40-pixel items:
                    // the first goes at x 2 (right becomes 44) and the second at x 44 (right 86).
                    // The third would end at 126, past 102, so it drops by the previous item's
                    // height plus 2, to x 2, with right 44.
                    int width = item.getWidth2();
                    if (right + width > contentLeft + contentWidth) { // no room in current row
                        if (right == contentLeft) { // leftmost item cannot be shifted to right any more, but drop down
                            item.setY(y); // y remains the same
                        } else {
                            y += (pi != null) ? pi.getHeight2() + 2 : y; // add line-padding
                            item.setY(y);
                        }
                        item.setX(contentLeft); // x is reset to leftmost
                        right = contentLeft + width + 2; // result
                    } else {
                        item.setX(right);
                        item.setY(y);
                        right += width + 2; // right += width + line-padding
                    }
                    // handle additional laying work (if has sub-items) after setting coordinates
                    item.onBlur();
                }
                // pi remembers the last placed item, so the next row break knows how far to move
                // down.
                pi = item;
            }

            //处理ContentHeight
            if (entries.size() > 0) {
                // contentHeight spans from the first item's top to the bottom of the last visible
                // top-level item plus 2; for example, first Y 10 and a last item at Y 90 with
                // height 20 give 102. A trailing child item contributes its parent instead.
                int firstItemY = itemAt(0).getY();
                Widget bottomItem = null;
                for (int i = entries.size() - 1; i >= 0; i--) {
                    FormItem item = (FormItem) entries.elementAt(i);
                    if (item.isVisible() && item.getParent() == null) {
                        bottomItem = item;
                        break;
                    }
                    if (item.getParent() != null) {
                        bottomItem = item.getParent();
                        break;
                    }
                }
                if (bottomItem == null) { // no item is shown
                    bottomItem = itemAt(entries.size() - 1);
                }
                contentHeight = (bottomItem.getY() + bottomItem.getHeight2() + 2) - firstItemY;
            }

            // A selection above 0 is reselected, which also scrolls it into view. Otherwise the
            // first item gets the selection, or, when it is not focusable, the first focusable one
            // after it inside the viewport.
            if (selectedIndex > 0) {
                select(selectedIndex);
            } else if (entries.size() > 0) {
                if (itemAt(0).isFocusable()) {
                    select(0);
                } else {
                    select(findNextSelectable(-1));
                }
            }
            // Marks the layout as current; addItem, removeItem, setBounds, setVisible, clearItems
            // and invalidateLayout clear it again, and paint relayouts while it is false.
            laidOut = true;
            layoutValid = true;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Handles keyboard events.
     *
     * @param keyCode key code
     * @return true if successfully handled, otherwise false
     */
    public boolean handleKeyPress(int keyCode) {
        boolean handled = false;
        int origScrollOffsetY = scrollOffset; // for comparison
        // The focused enabled item gets the key first; only keys it declines are treated as list
        // navigation.
        FormItem focused = getFocusedItem();
        if (focused != null && focused.isEnabled()) {
            handled = focused.handleKeyPress(keyCode);
            if (handled) {
                return handled;
            }
        }
        // From here the key counts as handled unless no case below matches.
        handled = true;
        synchronized (lock) {
            switch (keyCode) {
                // Key code 1 tells the index listener which item will be selected next (-1 if none
                // is in reach) and then moves back through scrollUp; key code 2 does the same
                // forward through scrollDown.
                case 1:
                    if (indexListener != null) {
                        int idx = findPrevSelectable(selectedIndex);
                        indexListener.onIndexChanged(idx >= 0 ? idx : -1);
                    }
                    scrollUp();
                    break;
                case 2:
                    if (indexListener != null) {
                        int idx = findNextSelectable(selectedIndex);
                        indexListener.onIndexChanged(idx >= 0 ? idx : -1);
                    }
                    scrollDown();
                    break;
                case 4:
                case 512:
                    // Page keys do nothing when everything fits, but still report the key as
                    // handled.
                    if (contentHeight < viewHeight) {
                        return true;
                    }
                    // Paging back moves a whole view height, clamped at 0, then selects the first
                    // focusable item now on screen.
                    scrollOffset -= viewHeight;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    selectFirstInView(0);
                    break;
                case 8:
                case 32768:
                    if (contentHeight < viewHeight) {
                        return true;
                    }
                    // Paging forward keeps one font line of overlap: with viewHeight 200, a
                    // 16-pixel font and contentHeight 500, the offsets go 0, 184, then 368, which
                    // is clamped to 300.
                    scrollOffset += viewHeight - theme.getDefaultFont().getHeight();
                    if (scrollOffset > contentHeight - viewHeight) {
                        scrollOffset = contentHeight - viewHeight;
                    }
                    // The search starts after the current selection, so an earlier item that is on
                    // screen is not chosen.
                    selectFirstInView(selectedIndex + 1);
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        // A relayout is requested only when the offset actually moved.
        if (scrollOffset != origScrollOffsetY) {
            onLayoutRequest();
        }
        return handled;
    }

    /**
     * Auto-repeat behaves exactly like repeated presses, including paging.
     */
    public boolean handleKeyRepeated(int keyCode) {
        return handleKeyPress(keyCode);
    }

    public final boolean handleKeyReleased(int keyCode) {
        return false;
    }

    /**
     * Selects the first focusable item at or after start whose top lies in the half-open screen
     * band from getY() to getY() plus viewHeight. The scan stops at the first visible item whose
     * top is below that band; if none qualifies, the selection is left unchanged.
     */
    private void selectFirstInView(int start) {

        for (int i = start; i < entries.size(); i++) {
            FormItem item = itemAt(i);
            if (item.isVisible()) {
                int itemY = item.getY() - scrollOffset;
                if (itemY >= getY() && itemY < getY() + viewHeight) {
                    if (item.isFocusable()) {
                        select(i);
                        break;
                    }
                }
                if (itemY > getY() + viewHeight) {
                    break;
                }
            }
        }

    }

    /**
     * Works on pointer movement relative to the point recorded in handlePointerDragged: moves of 5
     * pixels or less are ignored, and larger ones scroll the content with the pointer. The offset
     * is scrollAtPress minus the distance moved, so starting at Y 100 with offset 50 and moving to
     * Y 80 gives 70, which setScrollOffset then clamps.
     */
    public final boolean handlePointerPressed(int x, int y) {
        if (Math.abs(y - pointerStartY) <= 5) {
            return false;
        }
        int scrollOffset = -1;
        if (y < pointerStartY) {
            scrollOffset = this.scrollAtPress - (y - pointerStartY);
        } else if (y > pointerStartY) {
            scrollOffset = this.scrollAtPress - (y - pointerStartY);
        }

        // The pressed item may consume the movement; otherwise the list scrolls and marks the
        // gesture as a drag, so the release does not activate anything.
        boolean handled = false;
        if (pressedItem != null && pressedItem.handlePointerPressed(x, y)) {
            handled = true;
        }
        if (!handled) {
            setScrollOffset(scrollOffset);
            onLayoutRequest();
            dragged = true;
        }
        return false;
    }

    /**
     * Records where the gesture begins (pointer Y and current offset) and which item is under the
     * pointer, then forwards the event to that item and selects it. Items are hit-tested only when
     * Base64Encoder.contains accepts the pointer for the viewport rectangle. They are tested at y
     * plus scrollOffset because item positions are stored unscrolled.
     */
    public final boolean handlePointerDragged(int x, int y) {
        this.pointerStartY = y;
        this.scrollAtPress = scrollOffset;
        pressHeld = true;

        FormItem item = null;
        if (Base64Encoder.contains(x, y, getX(), getY(), contentWidth, viewHeight)) {
            int size = entries.size();
            int offsetY = y + scrollOffset;
            for (int i = 0; i < size; i++) {
                FormItem tmp = itemAt(i);
                if (!tmp.isVisible()) {
                    continue;
                }
                if (tmp.contains(x, offsetY)) {
                    item = tmp;
                    break;
                }
            }
        }
        // Assigning null here clears any item from an earlier gesture, so a release outside every
        // item activates nothing.
        pressedItem = item;
        if (pressedItem != null) {
            pressedItem.handlePointerDragged(x, y);
            int idx = entries.indexOf(item);
            if (!isInvalidIndex(idx)) {
                select(idx);
            }
        }

        return false;
    }

    /**
     * A release without a recorded start is ignored. A tap, meaning no drag happened, on a
     * focusable item first goes to the item's own release handler. If it accepts, the item
     * receives key code 1048576; otherwise the list's handleKeyPress gets it, which again offers
     * it to the focused item first.
     */
    public final boolean handlePointerReleased(int x, int y) {
        if (!pressHeld) {
            return false;
        }
        pressHeld = false;

        if (!dragged && pressedItem != null && pressedItem.isFocusable()) {
            boolean handled = pressedItem.handlePointerReleased(x, y); // specific item comes first
            if (handled) {
                pressedItem.handleKeyPress(1048576);
            } else {
                handleKeyPress(1048576); // default hook
            }
        } // otherwise scrolling was in progress
        // Resetting dragged here makes the next gesture start as a tap.
        dragged = false;
        return false;
    }


    /**
     * Shows the list and installs its menu commands: the custom left and right commands by
     * default, and for a list with a parent the back command on the right, plus the OK command on
     * the left when hasOk is set. setVisible also clears laidOut, so the next paint lays out
     * again.
     */
    public void onBlur() {
        screen.getMainMenuInstance().setLeftCommand(leftCommand);
        screen.getMainMenuInstance().setRightCommand(rightCommand);
        if (parent != null) {
            screen.getMainMenuInstance().setRightCommand(backCommand);
            if (hasOk) {
                screen.getMainMenuInstance().setLeftCommand(okCommand);
            }
        }
        setVisible(true);
    }

    /**
     * Hides the list and asks the canvas to repaint without it.
     */
    public void onFocus() {
        setVisible(false);
        screen.repaint();
    }

    /**
     * Only the back command is handled; it asks the canvas to show the parent list.
     */
    public void onCommand(Button button) {
        if (button == backCommand) {
            screen.show(parent);
        }
    }

    /**
     * Moves the selection to the next focusable item already on screen. With none in reach, the
     * content scrolls by two font lines, clamped to the end, and when everything fits the offset
     * is reset to 0 instead.
     */
    public final void scrollDown() {
        int idx = findNextSelectable(selectedIndex);
        if (idx >= 0) {
            select(idx);
        } else if (contentHeight <= viewHeight) {
            scrollOffset = 0;
        } else {
            scrollOffset += (theme.getDefaultFont().getHeight() << 1);
            if (scrollOffset > contentHeight - viewHeight) {
                scrollOffset = contentHeight - viewHeight;
            }
        }
    }


    /**
     * Returns the index of the first visible focusable item after start that overlaps the viewport
     * in screen coordinates, or -1. The scan ends at the first visible item whose top is past the
     * bottom edge, since layout never places a later item higher.
     */
    private int findNextSelectable(int start) {
        int curMaxVisableSize = contentTop + viewHeight; //当前列表可视区域下半部SIZE
        for (int i = start + 1; i < entries.size(); i++) {
            FormItem item = (FormItem) entries.elementAt(i);
            if (!item.isVisible()) {
                continue;
            }
            boolean flag_min = item.getY() + item.getHeight2() - scrollOffset >= getY(); //当前列表可视区域上半部SIZE
            boolean flag_max = item.getY() - scrollOffset <= contentTop + viewHeight;//当前列表可视区域下半部SIZE
            boolean inView = flag_min && flag_max;
            if (inView & item.isVisible() && item.isFocusable()) {
                return i;
            } else if (item.getY() - scrollOffset > curMaxVisableSize) {
                break;
            }
        }
        return -1;
    }


    /**
     * Selects the previous focusable item whose top is still at or below the screen's top;
     * otherwise it scrolls back three font lines, clamped at 0 by setScrollOffset.
     */
    public final void scrollUp() {
        int idx = findPrevSelectable(selectedIndex);
        if (idx >= 0) {
            select(idx);
        } else {
            setScrollOffset(scrollOffset - theme.getDefaultFont().getHeight() * 3);
        }
    }

    /**
     * Scans backwards from start for a visible focusable item whose screen top, Y minus
     * scrollOffset, is not negative; only the top edge is checked.
     */
    private int findPrevSelectable(int start) {
        for (int i = start - 1; i >= 0; i--) {
            FormItem item = (FormItem) entries.elementAt(i);
            if (item.isVisible()) {
                if (item.getY() - scrollOffset >= 0 && item.isFocusable()) {
                    return i;
                }
            }
        }
        return -1; // not found
    }

    public final void showHint(String text) {
        screen.showPopup(text);
    }

    public final void hideHint() {
        screen.hidePopup();
    }

    public final void repaint() {
        screen.repaint();
    }

    public final boolean hasMore() {
        return screen.hasMore();
    }

    /**
     * A contentHeight of 0 is replaced by viewHeight before drawing, and the field keeps that
     * value afterwards. The bar fills the rightmost scroll-bar-width strip over the list's full
     * height.
     */
    protected final void drawScrollBar(Graphics g) {
        contentHeight = (contentHeight == 0) ? viewHeight : contentHeight;
        int startX = x + width - theme.getScrollBarWidth();
        theme.drawGradientBar(g, startX, y, theme.getScrollBarWidth(), height, scrollOffset, contentHeight);
    }

    public final ItemListView getParentView() {
        return parent;
    }

    public final void setParent(ItemListView parent) {
        this.parent = parent;
    }

    public final void setLeftCommand(Button cmd) {
        this.leftCommand = cmd;
    }

    public final void setRightCommand(Button cmd) {
        this.rightCommand = cmd;
    }

    public final GameCanvas getHost() {
        return screen;
    }

    public void reset() {
        clearItems();
    }

    /**
     * Layout requests are dropped while the list is hidden.
     */
    public final void onLayoutRequest() {
        if (visible) {
            screen.requestLayout(this, true);
        }
    }

    public final void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public final void setY(int y) {
        super.setY(y);
    }

    public void refresh() {
        onLayoutRequest();
    }

    public final int getViewHeight() {
        return viewHeight;
    }

    public final int getContentWidth() {
        return contentWidth;
    }

    public final int getContentLeft() {
        return contentLeft;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The field keeps the full title. The copy passed through Base64Encoder.truncate with the
     * default font and 50 is what the overlay shows, and only while the list is visible.
     */
    public final void setTitle(String title) {
        this.title = title;
        title = Base64Encoder.truncate(theme.getDefaultFont(), title, 50);
        if (visible) {
            screen.getOverlay().setTitleText(title);
        }
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Clamps the offset to the range 0 through contentHeight minus viewHeight, and pins it to 0
     * whenever the content fits: with contentHeight 500 and viewHeight 200, 350 becomes 300 and
     * -10 becomes 0.
     */
    public final void setScrollOffset(int offset) {
        if (contentHeight <= viewHeight) {
            this.scrollOffset = 0;
        } else {
            if (offset < 0) {
                this.scrollOffset = 0;
            } else if (offset > contentHeight - viewHeight) {
                this.scrollOffset = contentHeight - viewHeight;
            } else {
                this.scrollOffset = offset;
            }
        }
    }

    public final void invalidateLayout() {
        this.laidOut = false;
    }

    /**
     * Null items are ignored; duplicates are appended again. Adding only marks the layout stale,
     * and nothing is redrawn until the next paint or layout request.
     */
    public final void addItem(FormItem item) {
        if (item == null) {
            return;
        }
        entries.addElement(item);
        laidOut = false;
    }

    /**
     * Each item is reset before the vector is emptied, and selection and scroll return to their
     * initial state. The canvas is asked to relayout only if something was removed, while
     * System.gc runs on every call.
     */
    public void clearItems() {
        boolean clear = entries.size() > 0;
        for (int i = 0; i < entries.size(); i++) {
            itemAt(i).reset();
        }
        laidOut = false;
        entries.removeAllElements();
        selectedIndex = -1;
        scrollOffset = 0;
        if (clear) {
            onLayoutRequest();
        }
        System.gc();
    }

    /**
     * Returns null for any index outside 0 through size minus 1, including -1 from an empty
     * selection.
     */
    protected final FormItem itemAt(int i) {
        if (!isInvalidIndex(i)) {
            return (FormItem) entries.elementAt(i);
        }
        return null;
    }

    private boolean isInvalidIndex(int idx) {
        if (idx < 0 || idx > entries.size() - 1) {
            return true;
        }
        return false;
    }


    /**
     * Returns the live vector; direct changes to it do not clear laidOut, which invalidateLayout
     * does.
     */
    public final Vector getItems() {
        return entries;
    }

    /**
     * Recomputes the constructor's geometry for the new rectangle. The first call also runs
     * onHide2, and every call marks the layout stale so the next paint places items for the new
     * width.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        contentLeft = x + theme.getBorderWidth();
        contentTop = y;

        contentWidth = w - theme.getScrollBarWidth() - (theme.getBorderWidth() << 1); // subtract right-padding and right-margin
        viewHeight = h;
        if (firstLayout) {
            firstLayout = false;
            onHide2();
        }
        laidOut = false;
    }


    /**
     * Builds the list's content; runs on the first setBounds, when the canvas first shows it.
     */
    public void onHide2() {
    }

    /**
     * Runs each time the canvas has shown the list, after onBlur.
     */
    protected void onHide() {
    }

    public final void setVisible(boolean b) {
        super.setVisible(b);
        laidOut = false;
    }

    /**
     * Removing the selected item moves the selection to the one before it; removing the first
     * leaves -1 with nothing selected. Removing an item before the selection keeps the same item
     * selected.
     */
    public final void removeItem(FormItem item) {
        int idx = entries.indexOf(item);
        if (isInvalidIndex(idx)) {
            return;
        }
        if (idx == selectedIndex) {
            if (entries.size() > 0) {
                if (idx - 1 >= -1) {
                    select(--idx);
                }
            } else {
                select(-1);
            }
        }
        // idx was decremented by the select above, so the item's position is looked up again
        // before removal.
        idx = entries.indexOf(item);
        if (!isInvalidIndex(idx)) {
            itemAt(idx).reset();
            entries.removeElementAt(idx);
            if (idx < selectedIndex) { // the selected item moved up by one
                selectedIndex--;
            }
            laidOut = false;
        }
    }

    /**
     * The selected item is marked with setDisabled(true) and the previous one unmarked with
     * setDisabled(false); scrollIntoView treats isDisabled as the selected state. Reselecting the
     * current index only scrolls it into view again, and an index with no item leaves nothing
     * marked.
     */
    protected final void select(int index) {
        if (selectedIndex == index) {
            FormItem item = getFocusedItem();
            scrollIntoView(item);
            return;
        }
        FormItem item = getFocusedItem();
        if (item != null) {
            item.setDisabled(false);
        }
        selectedIndex = index;
        item = getFocusedItem();
        if (item == null) {
            return;
        }
        item.setDisabled(true);
        scrollIntoView(item);
    }

    /**
     * Only a selected focusable item shorter than half the view is scrolled to. An item ending
     * below the list's bottom is brought up to end three font lines above it: with y 0, height
     * 200, a 16-pixel font, offset 0 and an item at 250 of height 20, the offset becomes 270 - 200
     * + 48 = 118, so its bottom sits at 152 on screen. An item above the top gets three lines of
     * space above it.
     */
    private void scrollIntoView(FormItem item) {
        if (item == null) {
            return;
        }
        if (item.isFocusable() && item.isDisabled() && item.getHeight2() < viewHeight / 2) {
            int bottom = y + height;
            if (item.getY() + item.getHeight2() - scrollOffset > bottom) {
                setScrollOffset(item.getY() + item.getHeight2() - bottom + theme.getDefaultFont().getHeight() * 3);
            }
            if (item.getY() - scrollOffset < y) {
                setScrollOffset(item.getY() - y - theme.getDefaultFont().getHeight() * 3);
            }
        }
    }

    /**
     * Returns null when selectedIndex is -1 or past the end.
     */
    public final FormItem getFocusedItem() {
        if (isInvalidIndex(selectedIndex)) {
            return null;
        }
        FormItem item = (FormItem) entries.elementAt(selectedIndex);
        return item;
    }

    /**
     * @param item
     * @return true if the given item is inside visible area otherwise false
     */
    public final boolean isItemVisible(FormItem item) {
        // Overlap is tested in screen space against getY() and y plus viewHeight, and a hidden
        // list reports every item as not visible.
        boolean inView = item.getY() + item.getHeight2()
                - scrollOffset >= getY()
                && item.getY() - scrollOffset <= y + viewHeight;
        return (inView & (item.isVisible() && this.visible));
    }

    public final boolean isLayoutValid() {
        return layoutValid;
    }

    /**
     * Off-screen items cause no request. While the layout is stale the whole list is queued for
     * layout; otherwise only the item is, with the second argument false while paint holds the
     * paint lock.
     */
    public final void requestItemPaint(ViewBase item) {
        if (isItemVisible(item)) {
            if (!laidOut) {
                screen.requestLayout(this, true);
            } else {
                screen.requestLayout(item, !paintLocked);
            }
        }
    }

    public final void lockPaint() {
        paintLocked = true;
    }

    public final void unlockPaint() {
        paintLocked = false;
    }

    /**
     * Each LoadingListItem with an extra value gets a fixed text color and msg as its name, but
     * only when the preference State is set. ExpandableSection items whose name equals the literal
     * are laid out again. Every match requests its own list relayout.
     */
    public final void updateItems(String msg) {
        for (int i = 0; i < entries.size(); i++) {
            FormItem item = itemAt(i);
            if (item instanceof LoadingListItem) {
                LoadingListItem item2 = (LoadingListItem) item;
                if (item2 != null && item2.getExtra() != null
                        && Preferences.getInstance().get("State") != null) {
                    item2.setTextColor(154276);
                    item2.setName(msg);
                    onLayoutRequest();
                }
            }
            if (item instanceof ExpandableSection) {
                ExpandableSection item2 = (ExpandableSection) item;
                if (item2 != null && "省钱建议".equals(item2.getName())) {
                    item2.onLayout();
                    onLayoutRequest();
                }
            }
        }
    }

}
