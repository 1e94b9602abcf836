/*
 * Base form item bound to an ItemListView container. Visibility changes invalidate the container's
 * layout, while disabling repaints only this item, and only when it is on screen; paint fills the
 * theme background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;

public class ViewBase extends FormItem {
	public final ItemListView getContainer() {
		return container;
	}

	protected ItemListView container;
	protected ItemChangeListener listener;

	public ViewBase(GameCanvas canvas, ItemListView container) {
		super(canvas);
		this.text2 = "";
		this.container = container;
		this.visible = true;
		// One line of the default font plus 2 pixels.
		height = theme.getDefaultFont().getHeight() + 2;
		this.style.topMargin = theme.getBorderWidth();
		this.style.bottomMargin = theme.getSpacing();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		container.invalidateLayout();
	}

	public void setDisabled(boolean disabled) {
		// selected2 holds the disabled flag; an unchanged value does nothing.
		if (this.selected2 == disabled)
			return;
		this.selected2 = disabled;
		// The repaint is requested only when both the container and this item are visible.
		if (!container.isVisible())
			return;
		if (!container.isItemVisible(this))
			return;
		onLayout();
	}

	public final boolean handleKeyRepeated(int keyCode) {
		return false;
	}

	public final void onLayout() {
		container.requestItemPaint(this);
	}

	public final void setListener(ItemChangeListener listener) {
		this.listener = listener;
		// Attaching a listener also enables the item.
		enabled = true;
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		theme.fillClipped(g, x, y, w, h);
	}

	public final void setText(String text) {
		super.setText(text);
	}

	/**
	 * Sets the text colour; every caller passes an RGB value.
	 */
	public final void setTextColor(int color) {
		this.style.textColor = color;
	}

	public boolean handlePointerReleased(int x, int y) {
		return false;
	}
}
