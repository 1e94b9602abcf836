/*
 * A focusable label drawn as a rounded bubble. setName sizes the bubble to fit its text, and paint
 * stacks three filled rounded rectangles and an outline under white text centred in the bubble. A
 * key press with code 1048576 is passed to the attached listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;

public final class BubbleLabel extends ViewBase {
	
	public BubbleLabel(GameCanvas base, ItemListView parent) {
		super(base, parent);
		this.enabled = true;
		this.focusable = true;
	}

	public final void setName(String str) {
		this.text2 = str;
		// The width is the text width plus 20 pixels of padding, and the height is the font height
		// plus 4. For example, text 50 pixels wide gives a width of 70.
		this.width = this.theme.getDefaultFont().stringWidth(this.text2) + 10 + 10;
		this.height = this.theme.getDefaultFont().getHeight() + 4;
	}

	public final void paint(Graphics g) {
		if(this.container.visible) {
			super.paint(g);
			int left = this.x + 0 + 2;
			int top = this.y + 0 - this.container.getScrollOffset();
			// This is half of the spare width, which centres the text. With a width of 70 and text
			// 50 pixels wide, the offset is 10.
			int textOffset = (this.width - this.theme.getDefaultFont().stringWidth(this.text2)) >> 1;
			int boxWidth = this.width + 0 + 2;
			g.setColor(5066061);
			g.fillRoundRect(left, top + 1, boxWidth, this.height + 1, 7, 7);
			g.setColor(2763306);
			g.fillRoundRect(left - 1, top, boxWidth + 1 + 2, this.height, 6, 6);
			g.setColor(2236962);
			g.fillRoundRect(left, top, boxWidth, this.height, 5, 5);
			// Only the outline colour shows selection; the fill colours stay the same.
			g.setColor(this.selected2?14588423:0);
			g.drawRoundRect(left, top, boxWidth, this.height, 5, 5);
			g.setColor(16777215);
			g.drawString(this.text2, left + 2 + textOffset, top + 2, 0);
		}
	}

	public final boolean handleKeyPress(int key) {
		// Only this key code with a listener set is consumed and returns true; every other key
		// goes to the base handler.
		if(1048576 == key && this.listener != null) {
			this.listener.onItemChanged(this);
			return true;
		}
		return super.handleKeyPress(key);
	}
}
