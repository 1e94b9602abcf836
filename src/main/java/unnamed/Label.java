package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Theme;

/**
 * A line of text with an optional icon in front. It is as wide as its text and notifies its
 * listener on the FIRE key.
 */
public class Label extends ViewBase {

    /** The template action, set by setListener(ActionHandler). */
    protected ActionHandler action;

    /** Space left of the text, in pixels. */
    protected int padding = 2;

    /** How far the text is shifted left; only a scrolling label changes it. */
    protected int offset;

    public Label(GameCanvas c, ItemListView list) {
        super(c, list);
    }

    /**
     * Like setListener(ItemChangeListener), this also marks the label enabled.
     */
    public void setListener(ActionHandler a) {
        action = a;
        enabled = true;
    }

    public void setName(String s) {
        super.setName(s);
        width = (s == null ? 0 : style.font.stringWidth(s)) + (icon == null ? 0 : icon.getWidth()) + (padding << 1);
    }

    public void setBold(boolean b) {
        Font f = style.font;
        style.font = Font.getFont(f.getFace(), b ? Font.STYLE_BOLD : Font.STYLE_PLAIN, f.getSize());
        setName(text2);
    }

    public boolean handleKeyPress(int key) {
        if (key == 1048576 && listener != null) {
            listener.onItemChanged(this);
            return true;
        }
        return super.handleKeyPress(key);
    }

    public void paint(Graphics g) {
        if (!container.isVisible() || !visible) {
            return;
        }
        super.paint(g);
        int y2 = y - container.getScrollOffset();
        if (getParent() != null) {
            ((ViewBase) getParent()).paint(g, x, y2, width, height);
        } else {
            theme.fillClipped(g, x, y2, width, height);
        }
        boolean focused = selected2 && focusable;
        if (focused) {
            Theme.drawNestedRects(g, x, y2, width - 1, height - 1, style.highlightColor,
                    style.borderColor, style.borderWidth, true);
        }
        int tx = x + padding;
        if (icon != null) {
            g.drawImage(icon, x + 1, y2 + ((height - icon.getHeight()) >> 1), 0);
            tx = x + icon.getWidth() + 1;
        }
        if (text2 != null) {
            // The text is clipped to the label, so a shifted text never spills out of it.
            g.setClip(tx, y2, x + width - tx, height);
            g.setFont(style.font);
            g.setColor(focused ? style.selectedText : style.textColor);
            g.drawString(text2, tx - offset, y2 + ((height - style.font.getHeight()) >> 1), 0);
            g.setClip(0, 0, host.getWidth3(), host.getHeight3());
        }
    }
}
