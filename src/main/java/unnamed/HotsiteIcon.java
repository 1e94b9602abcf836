/*
 * Draws the theme's "hotsite" image twice as a top and bottom border for an item inside a
 * scrolling list container, and takes the item's width from that image's width.
 */
package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 热点图标

public final class HotsiteIcon extends ViewBase {

    private Image hotsiteImage;

    public HotsiteIcon(final GameCanvas screen, final ItemListView container) {
	super(screen, container);
	hotsiteImage = theme.getImage("hotsite");
	width = hotsiteImage.getWidth();
    }

    public final void reset() {
	super.reset();
	node = null;
    }

    public final void paint(final Graphics g) {
	super.paint(g);
	if (!container.isVisible()) {
	    // 不可视
	    return;
	}
	if (!visible) {
	    return;
	}
	final int offsetX = x;
	// The container's scroll offset is subtracted so the lines move with the list, and 1 is added
	// to sit one pixel below the item's top; the second line is drawn at offsetY + height + 2.
	final int offsetY = y - container.getScrollOffset() + 1;
	// 绘制上下两根线
	if (hotsiteImage != null && getParent() != null) {
	    g.drawImage(hotsiteImage, offsetX, offsetY, 0);
	    g.drawImage(hotsiteImage, offsetX, 2 + offsetY + height, 0);
	}
    }
}
