package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Theme;

/**
 * A titled section of a server page. Its children sit right after it in the container's items and
 * show only while it is expanded. A section with a Command URL and no children fetches them on
 * FIRE: the reply's Components become its children.
 */
public class ExpandableSection extends ViewBase implements ContentHandler {

    private boolean expanded;

    private Vector children = new Vector();

    private int padding = 2;

    private int collapsedHeight;

    private String url;

    private ActionHandler action;

    /** 1 while queued or loading. */
    private byte state;

    public ExpandableSection(GameCanvas c, ItemListView list) {
        super(c, list);
        focusable = true;
        enabled = true;
        flagZ = true;
        width = list.getContentWidth();
        collapsedHeight = style.font.getHeight() + (padding << 2);
        height = collapsedHeight;
    }

    public final void setPendingUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The URL that TaskQueue fetches.
     */
    public final String getText() {
        return url;
    }

    public final void setListener(ActionHandler a) {
        action = a;
        enabled = true;
    }

    public final void addChild(FormItem w) {
        children.addElement(w);
        w.setParent(this);
        w.setVisible(expanded);
        // The section must already be in the container's items; children follow it in order.
        container.getItems().insertElementAt(w, container.getItems().indexOf(this) + children.size());
    }

    public final void expand(boolean b) {
        expanded = b;
        for (int i = 0; i < children.size(); i++) {
            ((FormItem) children.elementAt(i)).setVisible(b);
        }
        container.invalidateLayout();
    }

    public final void clearChildren() {
        for (int i = 0; i < children.size(); i++) {
            container.removeItem((FormItem) children.elementAt(i));
        }
        children.removeAllElements();
        container.invalidateLayout();
    }

    /**
     * FIRE loads an empty section that has a URL, runs the template action if there is one, and
     * otherwise opens or closes the section. Keys are ignored while loading.
     */
    public boolean handleKeyPress(int key) {
        if (state == 1) {
            return false;
        }
        if (key == 1048576) {
            if (children.size() == 0 && url != null) {
                TaskQueue.enqueue(this, true);
            } else if (action != null) {
                action.execute();
            } else {
                expand(!expanded);
                container.onLayout();
            }
            return true;
        }
        return super.handleKeyPress(key);
    }

    /**
     * TaskQueue messages: 0 queued, 4 loading, 1 success with an ErrorTreeReader, 2 failure, 3
     * cancelled.
     */
    public void onMessage(int type, Object data) {
        if (type == 0 || type == 4) {
            state = 1;
        } else {
            state = 0;
            if (type == 1) {
                XmlNode components = ((ErrorTreeReader) data).findNode(null, "Components");
                clearChildren();
                PageScreen page = (PageScreen) container;
                for (int i = 0; components != null && i < components.childCount(); i++) {
                    XmlNode item = components.getChild(i);
                    if ("Label".equals(item.getName())) {
                        addChild(page.parseLabel(item));
                    } else if ("ListItem".equals(item.getName())) {
                        addChild(page.parseListItem(item));
                    } else if ("Image".equals(item.getName())) {
                        addChild(page.parseImage(item));
                    }
                }
                expand(true);
            }
            container.invalidateLayout();
        }
        onLayout();
    }

    public void paint(Graphics g) {
        if (!container.isVisible() || !visible) {
            return;
        }
        super.paint(g);
        int y2 = y - container.getScrollOffset();
        theme.fillClipped(g, x, y2, width, collapsedHeight);
        if (selected2) {
            Theme.drawNestedRects(g, x, y2, width - 1, collapsedHeight - 1, style.highlightColor,
                    style.borderColor, style.borderWidth, true);
        }
        if (text2 != null) {
            g.setFont(style.font);
            g.setColor(selected2 ? style.selectedText : style.textColor);
            g.drawString(text2, x + (padding << 1), y2 + (padding << 1), 0);
        }
        if (expanded) {
            for (int i = 0; i < children.size(); i++) {
                ((FormItem) children.elementAt(i)).paint(g);
            }
        }
    }

    /**
     * Lays the children out one per row below the title while expanded.
     */
    public void onBlur() {
        height = collapsedHeight;
        if (!expanded) {
            return;
        }
        int cy = y + collapsedHeight + 2;
        for (int i = 0; i < children.size(); i++) {
            FormItem item = (FormItem) children.elementAt(i);
            item.setX(x + (padding << 1));
            item.setY(cy);
            if (item.isFlagZ()) {
                item.setWidth(width - (padding << 2));
            }
            item.onBlur();
            cy += item.getHeight2() + 2;
        }
        height = cy - y + 2;
    }

    /**
     * Only the title row counts as a hit; the children take their own.
     */
    public boolean contains(int nx, int ny) {
        return UrlUtil.contains(nx, ny, x, y, width, collapsedHeight);
    }
}
