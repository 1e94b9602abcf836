/*
 * A list-view item that groups FormItems and shows a window of visibleCount of them, starting at
 * scrollOffset. addItem places each child in the parent container just after this item, hidden and
 * not focusable; startRotation then reveals the first window and registers a 10-second Scheduler
 * timer when there are more children than the window holds. refresh moves the window forward when
 * UrlUtil.currentMinute differs from the stored lastMinute preference. onBlur lays out the visible
 * children in flowing rows and sets this item's height to cover them. The select key either
 * notifies the listener or runs the ActionHandler, depending on the isPress preference.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

public final class WrapList extends ViewBase implements Refreshable {
	private Vector items = new Vector();
	private int lastMinute;
	private int selectedIndex = 0;
    private int padding = 4;
	private int scrollOffset = 0;
	private int visibleCount = 1;
	/**
	 * Compared case-sensitively with "True" to choose the highlighted look.
	 */
	private String highlight = "false";
    private ActionHandler actionHandler;


	public WrapList(GameCanvas host, ItemListView parent) {
		super(host, parent);
        padding = 2;
        this.focusable = true;
        this.enabled = true;
        this.flagZ = true;	
        this.width = parent.getContentWidth();
        this.height = 0;
        style.highlightColor = 0xf3efe4;
		style.spacing = 0;
		style.textColor =0;
        style.selectedText = 0xFF0000;
	}
	
	public final void setVisibleCount(int count){
		visibleCount = count;
	}
	
	public final void setHighlight(String b){
		highlight = b;
	}
	
	
	/**
	 * An empty list takes no vertical space, whatever height holds.
	 */
	public final int getHeight2(){
		if(items.size()>0){
		return height;
		}
		return 0;
	}
	

    public final void paint(Graphics g) {
        if (!container.isVisible()) return;
        super.paint(g);
        int x = this.x;
        int y = this.y - container.getScrollOffset() + 2;

		if("True".equals(highlight)){
		 theme.drawShadowBox(g, x , y , width, height);
	g.setColor(this.style.highlightColor);
	UrlUtil.drawBox(g, x , y, width, height);
		}
         // Only children in the current window are painted; the others stay in the container but
         // hidden.
         for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
			FormItem item = (FormItem) items.elementAt(i);
			item.paint(g);
		}
	}

	public final boolean handleKeyPress(int keyCode) {
        // This key is always reported as handled. If isPress is "true" and a listener is set, only
        // the listener is notified; the ActionHandler runs only when isPress is "true" and no
        // listener is set, and the flag is reset to "false" before it runs.
        if (1048576 == keyCode) {
            if(Preferences.getInstance().get("isPress")!=null&&"true".equals(Preferences.getInstance().get("isPress"))){
                if(super.listener!=null){
                    super.listener.onItemChanged(this);
                    return true;
                }
            }
            if(actionHandler != null&&Preferences.getInstance().get("isPress")!=null&&"true".equals(Preferences.getInstance().get("isPress"))){
                Preferences.getInstance().put("isPress", "false");
                actionHandler.execute();

            }
      
            return true;
		}

		return super.handleKeyPress(keyCode);
	}

	public final void paint(Graphics g,int x,int y,int w,int h) {
		// Background fill: light when highlighted, dark otherwise.
		if("True".equals(highlight)){
		g.setColor(0xf2efe4);
		}else{
		g.setColor(0x313131);	
		}
		g.fillRect(x,y,w,h);
	}

	public final void startRotation() {
		
		// When there are no more children than the window, the window shrinks to the child count
		// and no timer is registered.
		if(visibleCount < items.size()){
			Scheduler.register(this, 10000); 
		}else{
			visibleCount = items.size() ;
		}

		for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
			((FormItem)items.elementAt(i)).setVisible(true);
			((FormItem)items.elementAt(i)).setFocusable(true);
		}
		container.onLayout();
	}

	
	public final void addItem(FormItem item) {
        this.items.addElement(item);
			item.setParent(this);
			item.setVisible(false);
			item.setFocusable(false);
			
			// Inserting at this item's index plus the new child count keeps the children after
			// this item, in the order they were added.
			int ax=this.container.getItems().indexOf(this);
				this.container.getItems().insertElementAt(item,ax+items.size());
	}



    /**
     * Lays out the window's children from 2 pixels below y and 2*padding from the left, in rows of
     * width minus 4*padding; with padding 2 that is x+4 and width-8. isFlagZ children get a full
     * row of their own, isFlagY children end the row after them, and other children flow left to
     * right, moving to a new row when the next one would pass the right edge.
     */
    public final void onBlur() {
		
			 height = 0;
			int gap = 2;
			int cy = y + gap;
			int left = x + (padding << 1);
			int cx = left;
			int maxWidth = width - (padding << 2);
			FormItem last = null;

			for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
				FormItem item = (FormItem) items.elementAt(i);
				if (item.isFlagZ()) {
					if (cx > left) {
						cy += last.getHeight2() + gap;
						height += gap;
					}
					item.setX(left);
					item.setY(cy);
					item.setWidth(maxWidth);
					item.onBlur();
					cx = left;
					cy += gap + item.getHeight2();
					height += item.getHeight2() + gap;
				} else if (item.isFlagY()) {
					item.setX(cx);
					item.setY(cy);
					item.onBlur();
					cy += item.getHeight2() + gap;
					cx = left;
					height += item.getHeight2() + gap;
				} else {
					int w = item.getWidth2();
					if (cx + w > left + maxWidth) {
						if (cx == left) {
							item.setY(cy);
						} else {
							cy += last != null ? last.getHeight2() : cy;
							item.setY(cy);
							height += last != null ? last.getHeight2() : 0;
						}
						item.setX(left);
						cx = left + w + gap;
						item.onBlur();
						height += item.getHeight2() + gap;
					} else {
						if (cx == left) {
							height += item.getHeight2() + gap;
							item.onBlur();
						}
						item.setX(cx);
						item.setY(cy);
						cx += w + gap;
					}
				}
				last = item;
			}
			
			// The running height is replaced by the span from the first to the last visible child
			// plus two gaps.
			if(items.size()>0){
			FormItem item1 = (FormItem)items.elementAt(scrollOffset);
			FormItem item2 = (FormItem)items.elementAt(scrollOffset + visibleCount-1);
			height = 0 + (item2.getY() +item2.getHeight2() - item1.getY()) + gap * 2;
			}else{
			height = 0;
			}
		
    }

    public final boolean contains(int x, int y) {
        return UrlUtil.contains(x, y, this.x, this.y, this.getWidth2(), 0);
    }

	public final void setListener(ActionHandler handler) {
        actionHandler = handler;
	}

	public final void setVisible(boolean b) {
		super.setVisible(b);
	}

	public final void setDisabled(boolean b) {
		// Relayout happens only on a real change, and only when both the container and this item
		// are visible.
		if(selected2 == b){
			return;
		}
        selected2 = b;
        if (!container.isVisible()) {
            return;
        }
		if(!container.isItemVisible(this)){
		return;
		
		}
       
        onLayout();
		
	}

	public final void refresh() {
		lastMinute = UrlUtil.currentMinute();
	// The window moves only when a lastMinute preference already exists and differs from the
	// current minute; the new minute is stored first so the same minute cannot move it twice. With
	// 5 children and visibleCount 2, the offsets go 0, 1, 2, 3, then 4 would overrun and wraps to
	// 0.
	if (Preferences.getInstance().get("lastMinute") != null&&lastMinute != Integer.parseInt(Preferences.getInstance().get("lastMinute"))) {
			Preferences.getInstance().put("lastMinute", String.valueOf(lastMinute));
			
            scrollOffset++;
            if (scrollOffset + visibleCount > items.size()) {
                scrollOffset = 0;
            }
			
			// Children inside the new window become visible and focusable; all others are hidden
			// and unfocusable.
			for (int i = 0; i < items.size(); i++) {
				if(i < scrollOffset + visibleCount && i >= scrollOffset){
				
				((FormItem)items.elementAt(i)).setVisible(true);
				((FormItem)items.elementAt(i)).setFocusable(true);
					}else{
				((FormItem)items.elementAt(i)).setVisible(false);
				((FormItem)items.elementAt(i)).setFocusable(false);
				
				}
			}
		// The window is laid out before the container lays out again, so the container sees the
		// new height.
		onBlur();
		container.onLayout();
            
        
	
	
}
	}
}
