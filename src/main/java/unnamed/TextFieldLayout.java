/*
 * Text field sized to visibleChars widths of the '中' glyph plus two borders, placed by layout in a
 * flow of LayoutBounds. When the field would pass the content width, it wraps to a new row at the
 * container's X; otherwise it sits at bounds.left, and left advances by its width plus a 2-pixel
 * gap. isSelectable returns whatever setSelected last stored.
 */
package unnamed;

import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;

final class TextFieldLayout extends TextField implements Layoutable {
	private int visibleChars = 4;
	private boolean lineBreak;
	private static byte charWidth;
	private LayoutBounds bounds;

	public TextFieldLayout(GameCanvas display, ItemListView screen) {
		super(display, screen);
		TextFieldLayout.charWidth = (byte) App.getTheme().getDefaultFont()
				.charWidth('中');
		this.setReadOnly(false);
	}

	public final void setVisibleChars(int visibleChars) {
		// Capped at 10; for example, 12 becomes 10.
		this.visibleChars = (visibleChars > 10 ? 10 : visibleChars);
	}

	public final boolean isSelectable() {
		return lineBreak;
	}

	public final void setSelected(boolean selected) {
		this.lineBreak = selected;
	}

	public final int getWidth2() {
		// Example: 12-pixel glyphs, 4 chars and a 2-pixel border give 48 + 4 = 52.
		width = charWidth * visibleChars + (theme.getBorderWidth() << 1);
		return width;
	}

	public final LayoutBounds layout(LayoutBounds bounds) {
		if (bounds.left != container.getX()) {
			// The wrap returns new bounds: anchor becomes the old top plus 2, and top sits below
			// this field, so the next item continues on the new row.
			if (bounds.left + getWidth2() > container.getContentWidth()) {
				this.x = container.getX();
				this.bounds = new LayoutBounds(0, 0, 0, 0);
				this.bounds.left = container.getX() + getWidth2() + 2;
				this.bounds.anchor = bounds.top + 2;
				this.bounds.top = bounds.top + getHeight2() + 2;
				return this.bounds;
			} else {
				this.bounds = bounds;
				this.x = bounds.left;
				bounds.left = this.x + getWidth2() + 2;
				if (bounds.anchor + getHeight2() > bounds.top)
					bounds.top = bounds.anchor + getHeight2() + 2;
			}
		} else {
			this.bounds = bounds;
			this.x = bounds.left;
			bounds.left = this.x + getWidth2() + 2;
			if (bounds.anchor + getHeight2() > bounds.top)
				bounds.top = bounds.anchor + getHeight2();
		}
		return bounds;
	}

	public final LayoutBounds getBounds() {
		return bounds;
	}
}
