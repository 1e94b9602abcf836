/*
 * A collapsible section item. The header is drawn as an outlined box with its label, and the child
 * items are kept both in the panel's own vector and in the container's item list directly after
 * the panel. expand and collapse switch every child's visibility and ask the container to
 * relayout. onBlur lays the children out in rows below the header and sets the panel's height from
 * where they end up. All of these share expanded, children, collapsedHeight and padding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// <summary>
/// A subsection form item that can expand/collapse
/// </summary>
public final class PanelItem extends ViewBase {

    /// The expanded state
    private boolean expanded;

    /// The child items in this section
    private Vector children;

    /// Our height when collapsed
    private int collapsedHeight;

    /// Our internal padding
    private int padding;

    /// Border images
    private Image[] borderImages;

    public PanelItem(com.core.GameCanvas screen,
        PageScreen parent) {
        super(screen, parent);
        expanded = false;
        children = new Vector();
        collapsedHeight = 0;
        padding = 4;
        borderImages = new Image[3];
        borderImages[0] = theme.getImage("g_bl");
        borderImages[1] = theme.getImage("g_bm");
        borderImages[2] = theme.getImage("g_br");
        padding = 2;
        // Configure
        focusable = true;
        enabled = true;
        flagZ = true;
        // The width is taken from the container's content width once, at construction.
        width = parent.getContentWidth();
        // Calculate size
        collapsedHeight = borderImages[0].getHeight() + (padding << 2);
        height = collapsedHeight;
        // Configure presentation
        style.backgroundColor = 13755878;
        style.shadowColor = 13755878;
        style.textColor = 0;
        style.borderColor = 16711680;
    }

    public final void paint(Graphics g) {

        if (!container.isVisible()) {
            return;
        }

        super.paint(g);

        // The screen y is the layout y minus the scroll offset, shifted down 2 pixels.
        final int y = this.y - container.getScrollOffset() + 2;
        int x = this.x;

        theme.fillClipped(g, x, y, width, height);

        if (selected2) {
            g.setColor(0xffffff);
            UrlUtil.drawBox(g, x, y, width, height);
        } else {
            g.setColor(3223857);
            UrlUtil.drawBox(g, x, y, width, height);
        }

        x += padding << 1;
        int y1 = y + (padding << 1);
        // h is the header's inner height: collapsedHeight minus four times the padding, which is
        // the border image height.
        int h = collapsedHeight - (padding << 2);

        if (!selected2) {
            g.setColor(0xffffff);
            g.setFont(style.font);
        } else {
            g.setColor(0);
            g.setFont(style.focusedFont);
        }

        // - binds tighter than >>, so the offset is (h - fontHeight) / 2. For example, h 20 and
        // font height 14 give 3.
        g.drawString(text2, x + 2, y1 + (h - theme.getDefaultFont().getHeight() >> 1), 0);

        // Children are painted by the panel only while it is expanded.
        if (expanded) {
            for (int i = 0; i < children.size(); i++) {
                FormItem w = (FormItem) children.elementAt(i);

                w.paint(g);
            }
        }
    }

    public final void setPadding(int p) {
        padding = p;
    }

    public final boolean handleKeyPress(int keyCode) {
        return super.handleKeyPress(keyCode);
    }

    /// <summary>
    /// Expands the panel, showing all children
    /// </summary>
    public final void expand() {
        int numExpanded = 0;
        expanded = true;

        for (int i = 0; i < children.size(); i++) {
            ViewBase w = (ViewBase) children.elementAt(i);

            w.setVisible(true);
            numExpanded++;
        }

        // The container is relaid out only when there is at least one child, and invalidateLayout
        // runs before onLayout.
        if (numExpanded > 0) {
            container.invalidateLayout();
            container.onLayout();
        }
    }

    /// <summary>
    /// Collapses the panel, hiding all children
    /// </summary>
    public final void collapse() {
        int count = 0;

        for (int i = 0; i < children.size(); i++) {
            FormItem w = (FormItem) children.elementAt(i);

            w.setVisible(false);
            count++;
        }

        expanded = false;

        // Unlike expand, invalidateLayout is not called before the relayout.
        if (count > 0) {
            container.onLayout();
        }
    }

    public final void addChild(FormItem w) {
        children.addElement(w);
        w.setParent(this);
        // A new child starts with the panel's current visibility and is never focusable itself.
        w.setVisible(expanded);
        w.setFocusable(false);
        // The child is inserted after the panel and the children added before it. With the panel
        // at index 5 and this as the third child, it goes to 8. If the panel is not in the list,
        // indexOf gives -1.
        int myIndex = container.getItems().indexOf(this);
        container.getItems().insertElementAt(w,
            myIndex + children.size());
    }

    public final void reset() {
        super.reset();
    }

    /// <summary>
    /// Perform layout
    /// </summary>
    public final void onBlur() {

        // Height restarts from collapsedHeight on every pass, so repeated calls do not accumulate.
        // A collapsed panel stops here.
        height = collapsedHeight;

        if (!expanded) {
            return;
        }

        // Position children
        int yOff = y + collapsedHeight + 2;
        // Children start 2 pixels below the header and are inset by twice the padding. With width
        // 240 and padding 2, xOff is x + 4 and the usable width w is 232.
        int xOff = x + (padding << 1);
        int w = width - (padding << 2);

        // Layout children
        FormItem prev = null;
        int cc = children.size();
        int curX = xOff;
        int curY = yOff;
        // The next free x in the current row. A value equal to xOff means the row is empty.
        int nextX = xOff;

        for (int i = 0; i < cc; i++) {
            FormItem item = (FormItem) children.elementAt(i);

            // flagZ items take a whole row at width w, first closing any row already started.
            if (item.isFlagZ()) {
                // Force a newline for z items
                if (nextX > xOff) {
                    curY += prev.getHeight2() + 2;
                    height += 2;
                }

                item.setX(curX);
                item.setY(curY);
                item.setWidth(w);
                item.onBlur();
                nextX = xOff;
                curY += 2 + item.getHeight2();
                height += item.getHeight2() + 2;
            } else if (item.isFlagY()) {
                // Flag Y items end the current row
                item.setX(nextX);
                item.setY(curY);
                item.onBlur();
                curY += item.getHeight2() + 2;
                nextX = xOff;
                height += item.getHeight2() + 2;
            } else {
                int itemWidth = item.getWidth2();

                // The item overflows when its right edge would pass xOff + w.
                if (nextX + itemWidth > xOff + w) {
                    // Cannot fit, drop to next line
                    if (nextX == xOff) {
                        // Already at the start of a row
                        item.setY(curY);
                    } else {
                        curY += prev != null ? prev.getHeight2() : curY;
                        item.setY(curY);
                        height += prev != null ? prev.getHeight2() : 0;
                    }

                    item.setX(xOff);
                    // The wrapped item opens the new row, and the next free x follows it plus a
                    // 2-pixel gap.
                    nextX = xOff + itemWidth + 2;
                    item.onBlur();
                    height += item.getHeight2() + 2;
                } else {
                    // Fits, align to right edge of previous widget
                    if (nextX == xOff) {
                        // Only the first item of a row adds height and gets onBlur. Later items on
                        // that row are only positioned.
                        height += item.getHeight2() + 2;
                        item.onBlur();
                    }

                    item.setX(nextX);
                    item.setY(curY);
                    nextX += itemWidth + 2;
                }
            }

            prev = item;
        }

        // Compute total dimensions
        if (children.size() > 0) {
            // The running height is replaced by collapsedHeight plus the span from the first
            // child's top to the last child's bottom, plus 4. For example, 18 + (160 + 20 − 120) +
            // 4 = 82.
            FormItem firstChild = (FormItem) children.elementAt(0);
            FormItem lastChild = ((FormItem) children.elementAt(children.size() - 1));
            int h = lastChild.getY() + lastChild.getHeight2() - firstChild.getY();
            height = collapsedHeight + h + 4;
        } else {
            height = collapsedHeight;
        }
    }

    public final boolean contains(int nx, int ny) {
        // Hit testing covers only the header strip, collapsedHeight tall, and not the expanded
        // children.
        return UrlUtil.contains(nx, ny, x, y, getWidth2(), collapsedHeight);
    }

    /**
     * Fills the given rectangle white when selected2 is set, otherwise with the same colour as the
     * unselected header outline.
     */
    public final void paint(Graphics g, int x, int y, int w, int h) {
        if (selected2) {
            g.setColor(0xffffff);
        } else {
            g.setColor(3223857);
        }

        g.fillRect(x, y, w, h);
    }
}
