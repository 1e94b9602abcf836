/*
 * Draws a group header as a three-part image bar (left cap, repeated middle tile, right cap) with
 * a label, and keeps a list of child items below it. The color set is picked on each paint from
 * style.highlightColor. Each child is also inserted into the container's item list just after the
 * group, and its visibility follows the expanded flag. onBlur lays the children out under the
 * header and recomputes height. getHeight2 reports only the header band while collapsed or
 * childless.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.GameCanvas;
import com.core.Theme;

/**
 * 带边框的项目组
 *
 */
public final class BorderedGroup extends ViewBase {

	private boolean expanded = false;
	/**
	 * Child items in insertion order; the same objects also sit in the container's item list.
	 */
	private Vector children = new Vector();
	/**
	 * Header band height: left cap height plus 4 * padding.
	 */
	private int baseHeight = 0;
	/**
	 * The constructor sets this to 2, so the initializer's 4 is never used for layout.
	 */
	private int padding = 4;
	/**
	 * Set by paint from highlightColor; index 0 is the left cap, 1 the middle tile, 2 the right
	 * cap.
	 */
	private Image[] activeImages;
	private Image[] redImages;
	private Image[] greenImages;
	private Image[] blueImages;
	private Image[] yellowImages;
	private Image[] cyanImages;
	private boolean indentAfterRow;
	private boolean showMore;

	public BorderedGroup(GameCanvas gameCanvas, PageScreen screen, boolean indentAfterRow, boolean flag2, boolean flag3) {
		super(gameCanvas, screen);
		this.indentAfterRow = indentAfterRow;
		this.showMore = false;
		// Each color set holds left cap, middle tile and right cap, in that order, since paint
		// indexes them that way.
		this.redImages = new Image[3];
		this.greenImages = new Image[3];
		this.blueImages = new Image[3];
		this.yellowImages = new Image[3];
		this.cyanImages = new Image[3];
		this.greenImages[0] = this.theme.getImage("g_bl");
		this.greenImages[1] = this.theme.getImage("g_bm");
		this.greenImages[2] = this.theme.getImage("g_br");
		this.redImages[0] = this.theme.getImage("r_bl");
		this.redImages[1] = this.theme.getImage("r_bm");
		this.redImages[2] = this.theme.getImage("r_br");
		this.blueImages[0] = this.theme.getImage("b_bl");
		this.blueImages[1] = this.theme.getImage("b_bm");
		this.blueImages[2] = this.theme.getImage("b_br");
		this.yellowImages[0] = this.theme.getImage("y_bl");
		this.yellowImages[1] = this.theme.getImage("y_bm");
		this.yellowImages[2] = this.theme.getImage("y_br");
		this.cyanImages[0] = this.theme.getImage("c_bl");
		this.cyanImages[1] = this.theme.getImage("c_bm");
		this.cyanImages[2] = this.theme.getImage("c_br");
		this.theme.getImage("animate");
		this.padding = 2;
		this.focusable = true;
		this.enabled = true;
		this.flagZ = true;
		this.width = screen.getContentWidth();
		// With padding 2 and a cap 20 pixels high, baseHeight is 20 + 8 = 28.
		this.baseHeight = this.greenImages[0].getHeight() + (this.padding << 2);
		this.height = this.baseHeight;
		this.style.backgroundColor = 0xf3efe4;
		this.style.borderColor = 0;
		this.style.textColor = 0;
		this.style.selectedText = 0x3aa6fa;
	}

	@Override
	public final int getHeight2() {
		if ((!this.expanded) || (this.children.size() <= 0)) {
			return this.baseHeight;
		}
		return this.height;
	}

	@Override
	public final void paint(final Graphics g) {
		if (!this.container.isVisible()) {
			return;
		}
		super.paint(g);
		final int cy;
		final int cx = this.x;
		// Converts to screen space by subtracting the container scroll offset, then shifts down 2.
		final int cy2 = (cy = this.y - this.container.getScrollOffset() + 2);
		final int n = cx;
		final int n2 = cy;
		final int width = this.width;
		final int height = this.height;
		final int n3 = n;
		final int cy3 = n2;
		final int n4 = width;
		final int n5 = height;
		this.theme.fillClipped(g, n3, cy3, n4, n5);
		g.setColor(this.style.backgroundColor);
		UrlUtil.drawBox(g, n3, cy3, n4, n5);
		// The bar is inset 2 * padding on each side; with width 200 and padding 2 it spans x + 4
		// to x + 196, 192 pixels wide.
		final int cx2 = n3 + (this.padding << 1);
		final int cy4 = cy3 + (this.padding << 1);
		final int width2 = n4 - (this.padding << 2);
		final int height2 = this.baseHeight - (this.padding << 2);
		final int n6 = width2;
		final int n7 = cx2;
		final int n8 = cy4;
		final int n9 = height2;
		// 0xff0000, 0xff00, 0xffff00 and 0xffff pick the red, green, yellow and cyan sets; zero or
		// any other value falls back to blue.
		if (this.style.highlightColor != 0) {
			if (this.style.highlightColor == 0xff0000) {
				this.activeImages = this.redImages;
			} else if (this.style.highlightColor == 0xff00) {
				this.activeImages = this.greenImages;
			} else if (this.style.highlightColor == 0xffff00) {
				this.activeImages = this.yellowImages;
			} else if (this.style.highlightColor == 0xffff) {
				this.activeImages = this.cyanImages;
			} else {
				this.activeImages = this.blueImages;
			}
		} else {
			this.activeImages = this.blueImages;
		}
		g.drawImage(this.activeImages[0], n7, n8, 0);
		// Clip the tiles to the gap between the caps so the loop may overrun without drawing over
		// them; with a 10-pixel cap and a 192-pixel bar, tiles show from +10 to +182.
		g.setClip(n7 + this.activeImages[0].getWidth(), n8, n6 - (this.activeImages[0].getWidth() << 1), n9);
		for (int n10 = n7 + this.activeImages[0].getWidth(); n10 < n6 + this.activeImages[1].getWidth(); n10 += this.activeImages[1].getWidth()) {
			g.drawImage(this.activeImages[1], n10, n8, 0);
		}
		// Restore the full host clip before the right cap and text are drawn.
		g.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
		g.drawImage(this.activeImages[2], n7 + n6 - this.activeImages[2].getWidth(), n8, 0);
		if (!this.selected2) {
			g.setColor(this.style.textColor);
			g.setFont(this.style.font);
		} else {
			g.setColor(this.style.selectedText);
			g.setFont(this.style.focusedFont);
		}
		if (this.showMore) {
			g.drawString("\u67e5\u770b", (cx - 2) + this.width - this.style.font.stringWidth("\u67e5\u770b") - (this.padding << 1), cy2 + (this.baseHeight - this.style.focusedFont.getHeight()) / 2, 0);
		}
		// Label is vertically centered in the bar using the default font height.
		g.drawString(this.text2, cx2 + 2, cy4 + (height2 - this.theme.getDefaultFont().getHeight() >> 1), 0);
		if (this.selected2) {
			// When selected, a frame is drawn around the bar, enlarged by borderWidth on every
			// side.
			Theme.drawNestedRects(g, cx2 - this.style.borderWidth, cy4 - this.style.borderWidth, n6 + (this.style.borderWidth << 1), n9 + (this.style.borderWidth << 1) - 1, this.style.backgroundColor, this.style.borderColor, this.style.borderWidth, false);
		}
		if (this.expanded) {
			for (int i = 0; i < this.children.size(); ++i) {
				final ViewBase obj;
				(obj = (ViewBase) this.children.elementAt(i)).paint(g);
			}
		}
	}

	@Override
	public final boolean handleKeyPress(final int n) {
		// Key code 1048576 with a listener is consumed here; any other case goes to the
		// superclass.
		if ((1048576 == n) && (this.listener != null)) {
			this.listener.onItemChanged(this);
			return true;
		}
		return super.handleKeyPress(n);
	}

	/**
	 * Makes every child visible and, when there is at least one child, asks the container to redo
	 * layout so the new rows get positions.
	 */
	public final void expand() {
		this.expanded = true;
		int n = 0;
		for (int i = 0; i < this.children.size(); ++i) {
			((ViewBase) this.children.elementAt(i)).setVisible(true);
			++n;
		}
		if (n > 0) {
			this.container.invalidateLayout();
			this.container.onLayout();
		}
	}

	/**
	 * Unlike expand, this does no container relayout and does nothing when there are no children;
	 * the caller must trigger layout.
	 */
	public final void expandChildren(final boolean b) {
		if (this.children.size() == 0) {
			return;
		}
		this.expanded = true;
		for (int i = 0; i < this.children.size(); ++i) {
			((ViewBase) this.children.elementAt(i)).setVisible(true);
		}
	}

	/**
	 * Insert index is this group's index plus the child count after adding, so children stay in
	 * order right behind the group. Example: group at 5, first child goes to 6, second to 7.
	 */
	public final void addChild(final FormItem formItem) {
		this.children.addElement(formItem);
		formItem.setParent(this);
		formItem.setVisible(this.expanded);
		this.container.getItems().insertElementAt(formItem, this.container.getItems().indexOf(this) + this.children.size());
	}

	@Override
	public final void onBlur() {
		// Starts from the header height; the loop adds to it, but the block after the loop
		// replaces the result.
		this.height = this.baseHeight;
		if (!this.expanded) {
			return;
		}
		// Layout cursor: n2 is the row y, n4 the x where the next item starts, cx the left inset
		// and n the usable width.
		final int cy = this.y + this.baseHeight + 2;
		final int cx = this.x + (this.padding << 1);
		final int n = this.width - (this.padding << 2);
		FormItem item = null;
		final int size = this.children.size();
		int n2 = cy;
		int n3 = (cx);
		int n4 = cx;
		for (int i = 0; i < size; ++i) {
			final FormItem formItem;
			// flagZ items take a full row. flagY items take their own row, and the next item is
			// indented 16 when indentAfterRow is set. Other items flow left to right and wrap when they
			// would pass the right edge.
			if ((formItem = (FormItem) this.children.elementAt(i)).isFlagZ()) {
				// A full-row item that follows a partly filled row first moves down past the
				// previous item.
				if (n4 > cx) {
					n2 += item.getHeight2() + 2;
					this.height += 2;
				}
				formItem.setX(n3);
				formItem.setY(n2);
				formItem.setWidth(n);
				formItem.onBlur();
				n4 = cx;
				n2 += 2 + formItem.getHeight2();
				this.height += formItem.getHeight2() + 2;
			} else if (formItem.isFlagY()) {
				formItem.setX(n4);
				formItem.setY(n2);
				formItem.onBlur();
				n2 += formItem.getHeight2() + 2;
				if (this.indentAfterRow) {
					n4 = cx + 16;
				} else {
					n4 = cx;
				}
				this.height += formItem.getHeight2() + 2;
			} else {
				final int width2;
				// Wrap when the item would pass the right edge; an item that starts a row stays on
				// that row even if too wide.
				if (n4 + (width2 = formItem.getWidth2()) > cx + n) {
					if (n4 == cx) {
						formItem.setY(n2);
					} else {
						n2 += ((item != null) ? item.getHeight2() : n2);
						formItem.setY(n2);
						this.height += ((item != null) ? item.getHeight2() : 0);
					}
					formItem.setX(cx);
					n4 = cx + width2 + 2;
					formItem.onBlur();
					this.height += formItem.getHeight2() + 2;
				} else {
					// Flowing items get onBlur only when they start a row or wrap.
					if (n4 == cx) {
						this.height += formItem.getHeight2() + 2;
						formItem.onBlur();
					}
					formItem.setX(n4);
					formItem.setY(n2);
					n4 += width2 + 2;
				}
			}
			item = formItem;
		}
		if (this.children.size() > 0) {
			final FormItem formItem2 = (FormItem) this.children.elementAt(0);
			final FormItem formItem3;
			// Final height spans from the first child's top to the last child's bottom, plus the
			// header and 4. Example: baseHeight 28, first child at y + 30, last at y + 70 and 20
			// high gives 28 + 60 + 4 = 92.
			this.height = this.baseHeight + ((formItem3 = (FormItem) this.children.elementAt(this.children.size() - 1)).getY() + formItem3.getHeight2() - formItem2.getY()) + 4;
		} else {
			this.height = this.baseHeight;
		}
	}

	@Override
	public final boolean contains(final int n, final int n2) {
		// Hit test covers only the header band, not the children area below it.
		return UrlUtil.contains(n + 15, n2, this.x + 15, this.y, this.getWidth2(), this.baseHeight);
	}

	@Override
	public final void paint(final Graphics g, final int n, final int n2, final int n3, final int n4) {
		final int cy;
		final int cx = (cy = n);
		g.setColor(0xf2efe4);
		final int cy2 = n2;
		final int n5 = n3;
		final int n6 = n4;
		final int n7 = cx;
		final int n8 = cy2;
		final int n9 = n5 + 1;
		final int n10 = n6 + 1;
		final int n11 = n7;
		final int n12 = n8;
		final int n13 = n9;
		final int n14 = n10;
		g.fillRect(n11, n12, n13, n14);
	}

	@Override
	public final void reset() {
		super.reset();
	}

	@Override
	public final void setVisible(final boolean visible) {
		super.setVisible(visible);
	}

	@Override
	public final void setDisabled(final boolean b) {
		// Stores the flag in selected2, which paint uses for the focus look; relayout happens only
		// when the value changed and this group is visible in a visible container.
		if (this.selected2 == b) {
			return;
		}
		this.selected2 = b;
		if (!this.container.isVisible()) {
			return;
		}
		if (!this.container.isItemVisible(this)) {
			return;
		}
		this.onLayout();
	}

}
