/*
 * Paints a list of text rows on banded backgrounds, tracks a selected row that key codes 1 and 2
 * move up and down, and scrolls the selected row's text sideways when it is too wide. addItem
 * appends rows and grows contentHeight. scrollOffset is zero or negative and shifts the rows up;
 * key handling and pointer handling both change it. selectItem registers the panel with Scheduler
 * at interval 100 so that refresh advances the text; stopScroll and reset unregister it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 用来显示文本列表的区域
 */
public final class TextListPanel extends ViewBase implements Refreshable {
    private Vector items; // 文本列表
    private int selectedRow; // 选中行
    private int scrollOffset = 0; // 滚动距离
    private int itemX, itemY; // 绘图原点
    private int bottomLimit; // 内容绘制下边界
    private int itemHeight; // 行高
    private int contentHeight; // 内容高度
    private int textScroll; // 文本滚动, 选中时才有
    /**
     * Starts at -1 until the first registration, and is passed to Scheduler.unregister.
     */
    private int timerId = -1; // 刷新标识, 选中时才有
    private boolean textOverflow; // 文本宽度是否超出,超出时滚动
    /**
     * From this row on, rows use the dark background and blue text; -1 turns this off.
     */
    private int highlightIndex; // 改变颜色的开始位置,若为-1,表示不改变
    private int baseY;
    
	private int dragStartY = 0;
	private int dragStartOffset;
    
    /**
     * Counts 2, 3 and 4 set the height to the view height minus count rows plus 0, 4 or 12; any
     * other count leaves height 0. Example: view height 300 and font 16 give itemHeight 24, and
     * count 3 gives 300-72+4=232.
     */
    public TextListPanel(com.core.GameCanvas gameCanvas, com.core.ItemListView view, int x, int highlightIndex, int count) {
        super(gameCanvas, view);
        this.highlightIndex = highlightIndex;
        text2 = "";
        itemHeight = theme.getDefaultFont().getHeight() + 8;
        items = new Vector(3);
        width = view.getContentWidth();
        if (count == 2){
        	baseY = view.getViewHeight() - itemHeight * count;
        }  else if (count == 3){
        	baseY = view.getViewHeight() - itemHeight * count + 4;
        } else if (count == 4){
        	baseY = view.getViewHeight() - itemHeight * count + 12;
        }
        height = baseY;
        enabled = true;
        flagZ = true;
        focusable = true;
        scrollOffset = 0;
    }

    /**
     * 绘制文本
     */
    public final void paint(Graphics g) {
        if (!container.visible){
            return;
        }
        // Screen y of the panel top after the container's own scroll.
        int top = y - container.getScrollOffset(); // 绘图原点
        itemX = x;
		itemY = top;
		bottomLimit = height - 5;
		
      
		g.setColor(0x474747);
		g.fillRect(0,top,host.getWidth3()-theme.getScrollBarWidth(),height);
		
		
		
        g.setClip(0, top, 
        		  host.getWidth3() - (theme.getScrollBarWidth() << 1),
        		  height);
		// Starting scrollOffset pixels above the top pushes earlier rows outside the clip.
		int drawY = itemY + scrollOffset;
		int drawX = itemX;
		int rowHeight = theme.getDefaultFont().getHeight() + 8;
		for (int i=0; i<items.size(); i++){
			// 标背景色
			if (i >= highlightIndex && highlightIndex != -1){
				g.setColor(0x313131);
			}else {
				if (i%3 == 0){
					g.setColor(0x474747);
				} else {
					g.setColor(0x313131);
				}
			}
			//绘背景条 
			g.fillRect(0, drawY, host.getWidth3(), rowHeight << 1);
			// 标字体颜色
			if (i >= highlightIndex && highlightIndex != -1){
				g.setColor(0x53cdfe); // 蓝
			} else if (i%3 == 0) {
				g.setColor(0xffffff); // 白
			} else if (i%3 == 1) {
				g.setColor(0xfec900); // 橙
			} else {
				g.setColor(0x53cdfe); // 蓝
			}
			// 绘制文字
			g.setFont(style.font);
	        // Only the selected row's text scrolls, by the amount refresh advances.
	        g.drawString((String)items.elementAt(i), i == selectedRow ? drawX - textScroll : drawX, drawY + 5, 0);
	        
	        drawY += rowHeight;
	        // Stops once the next row starts below bottomLimit, so rows past the visible area are
	        // not drawn.
	        if (drawY > itemY + bottomLimit){
	        	break;
	        }
		}
		
		g.setClip(0,0,host.getWidth3(),host.getHeight3());
	    g.setClip(x + (theme.getScrollBarWidth() << 1), top, 
				width, height);
	    
	    int ry = rowHeight * items.size();
		// The bar is given the scrolled distance and the total height of all rows, so it reflects
		// the list's position.
		theme.drawGradientBar(g, x + (theme.getScrollBarWidth() << 1), top, 
				width, height, -scrollOffset, 
				ry);
		g.setClip(0, 0, host.getWidth3(), host.getHeight3());
    }

    /**
     * 添加一行
     * @param item - 文本内容
     */
    public final void addItem(String item) {
        items.addElement(item);
        // contentHeight uses itemHeight, which is the same height paint uses per row, so the
        // pointer clamp matches the drawn rows.
        contentHeight += itemHeight;
    }

    /**
     * 按键处理
     */
    public final boolean handleKeyPress(int key) {
        if (1 == key)
        {
            if (selectedRow - 1 >= 0) {
                selectItem(selectedRow - 1);
                // 选中行距顶部距
                int margin = (theme.getDefaultFont().getHeight() + 8) * selectedRow;
                int line = itemY + scrollOffset + margin;
                // 溢出顶部 
                if (line < itemY) {
                    scrollOffset = itemY - margin - itemY;
                }

                // 刷新布局
                getContainer().onLayout();
                return true;
            }
            return false;
        }
        else if (2 == key)
        {
            if (selectedRow + 1 <= items.size() - 1) {
                selectItem(selectedRow + 1);

                int rowHeight = theme.getDefaultFont().getHeight() + 8;
                // 选中行距底部距
                int margin = rowHeight * (selectedRow + 1);
                // 溢出底部
                if (margin > bottomLimit) {
                    scrollOffset = bottomLimit - margin;
                }

                getContainer().onLayout();
                return true;
            }
            return false;
        }
        return super.handleKeyPress(key);
    }

    /**
     * 选中指定文本
     * @param index - 行号
     */
    private void selectItem(int index) {
        textScroll = 0;
        selectedRow = index;
        text2 = (String)items.elementAt(index);
        int textWidth = style.font.stringWidth(text2);
        // Text scrolls only if it is wider than the panel width less 10 pixels and the scroll bar.
        textOverflow = textWidth > width - 10 - theme.getScrollBarWidth();
        if (textOverflow) {
            // The old registration is removed before the new one, so only one timer entry is
            // active per panel.
            stopScroll();
            timerId =
                Scheduler.register(this, 100);
        } else {
            stopScroll();
        }
    }

    /**
     * 停止滚动
     */
    private void stopScroll() {
        textScroll = 0;
        Scheduler.unregister(this, timerId);
        onLayout();
    }

    public final void refresh() {
        // No step is taken while the container's hasMore returns true.
        if (container.hasMore()){
            return;
        }
        // 每次滚动两个像素
        textScroll = textScroll < style.font.stringWidth(text2) ?
                textScroll + 2 : -width + (icon == null? 0 : icon.getWidth());
        onLayout();
    }

    public final void reset() {
        stopScroll();
        super.reset();
    }

	public final boolean handlePointerPressed(int x, int y) {
		// Offset is the one saved by handlePointerDragged, moved by the y change since then. It is
		// clamped to between height-contentHeight-5 and 0; example: height 232 and contentHeight
		// 480 give a minimum of -253.
		scrollOffset = dragStartOffset - (dragStartY - y);
		if (scrollOffset > 0){
			scrollOffset = 0;
		}
		if (-scrollOffset > contentHeight + 5 - height){
			scrollOffset = height - contentHeight - 5;
		}
		return false;
	}

	public final boolean handlePointerDragged(int x, int y) {
		dragStartY = y;
		dragStartOffset = scrollOffset;
		return false;
	}

	public final boolean handlePointerReleased(int x, int y) {
		return false;
	}
}
