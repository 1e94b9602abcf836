/*
 * A focusable push button that submits through a FormSubmitter when it receives key code 0x100000.
 * It paints a grey box with a border, a white inner ring and centred text, and draws nothing at
 * all in state 2. layout flows the button inline with other Layoutable items through a
 * LayoutBounds, where left is the next free x, top is the next row's y and anchor is the current
 * row's top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ButtonItem extends ViewBase implements Layoutable {

    /**
     * State 2 hides the button: paint draws nothing and getWidth2 reports 0. No other value is
     * treated differently here.
     */
    private byte state;
    private FormSubmitter listener;
    private LayoutBounds bounds;

    public ButtonItem(com.core.GameCanvas screen,
        com.core.ItemListView parent) {
        super(screen, parent);
        focusable = true;
        enabled = true;
    }

    // Event handling

    public final boolean handleKeyPress(int keyCode) {
        super.handleKeyPress(keyCode);

        // The key is submitted only when a listener has been set through setListener, and false is
        // returned even after submitting.
        if (keyCode == 0x100000 && listener != null) {
            listener.submit(this);
        }

        return false;
    }

    // Drawing and state

    public final LayoutBounds getBounds() {
        return bounds;
    }

    public final void paint(Graphics g) {

        if (!container.isVisible()) {
            return;
        }

        super.paint(g);

        if (state == 2) {
            return;
        } else {
            // Converts the layout y to a screen y by taking off the container's scroll offset.
            int dy = y - container.getScrollOffset();
            g.setColor(12632256);
            g.fillRect(x, dy, width, height);
            g.setColor(theme.getBorderColor());
            g.drawRect(x, dy, width - 1, height - 1);
            g.setColor(16777215);
            g.drawRect(x + 1, dy + 1, width - 3, height - 3);

            if (selected2) {
                theme.drawDoubleBorder(g, x, dy, width, height);
            }

            g.setFont(style.font);
            g.setColor(style.textColor);
            // 33 is Graphics.HCENTER | BOTTOM, so the text is centred on x + width / 2 and its
            // bottom sits 2 pixels above the box's bottom edge.
            g.drawString(text2, x + width / 2, (dy + height) - 2, 33);

            return;
        }
    }

    public final int getWidth2() {
        // Width is the text width plus the border width doubled by the shift. For example, text 40
        // wide with border 3 gives 46. The value is also stored in width, which paint uses.
        width = text2 == null || state == 2 ? 0 : style.font.stringWidth(text2) +
            (theme.getBorderWidth() << 1);

        return width;
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void setSelected(boolean selected) {
    }

    public final LayoutBounds layout(LayoutBounds parentBounds) {
        // A left edge different from the container's x means the current row already holds an
        // item.
        if (parentBounds.left != container.getX()) {
            if (parentBounds.left + getWidth2() >
                container.getContentWidth()) {
                // Cannot fit, drop to next line
                x = container.getX();
                // A fresh LayoutBounds is built for the wrapped row, so the caller's parentBounds
                // is not changed in this branch.
                bounds = new LayoutBounds(0, 0, 0, 0);
                // With container x 0 and button width 46, the next free x becomes 48, and the next
                // row starts the button's height plus 2 below the old top.
                bounds.left = container.getX() + getWidth2() + 2;
                bounds.anchor = parentBounds.top + 2;
                bounds.top = parentBounds.top + getHeight2() + 2;
                return bounds;
            } else {
                // Fits, align to right edge of previous widget
                bounds = parentBounds;
                x = parentBounds.left;
                // The next free x moves past this button plus a 2-pixel gap.
                parentBounds.left = x + getWidth2() + 2;

                // A row is as tall as its tallest item, so the next-row top is pushed down when
                // this button reaches past it.
                if (parentBounds.anchor + getHeight2() > parentBounds.top) {
                    // We're taller, move the row offset so later widgets
                    // will not be overlapped
                    parentBounds.top = parentBounds.anchor + getHeight2() + 2;
                }

                return parentBounds;
            }
        } else {
            // Left aligned, move widget to left edge of parent bounds
            bounds = parentBounds;
            x = parentBounds.left;
            parentBounds.left = x + getWidth2() + 2;

            if (parentBounds.anchor + getHeight2() > parentBounds.top) {
                // Unlike the inline branch above, no 2-pixel gap is added below the row here.
                parentBounds.top = parentBounds.anchor + getHeight2();
            }
        }

        return parentBounds;
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final void setListener(FormSubmitter listener) {
        this.listener = listener;
    }
}
