/*
 * Holds a run of form items as one bordered block in a page's item list. addChild makes an item
 * visible and inserts it into the container's items just after the group's earlier children;
 * onBlur positions every child and derives the group's height from where the first and last child
 * end up. paint draws the group, its children and a border around them. getHeight2 reports that
 * height only after expand has run on a non-empty group, so until then the group takes no vertical
 * space.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;

public final class CollapsibleGroup extends ViewBase {

    private boolean expanded = false;
    private Vector children = new Vector();
    private int gap = 0;
    /**
     * The constructor replaces 4 with 2, and onBlur shifts it left by 2, so children laid out at
     * full width get the group's width minus 8.
     */
    private int padding = 4;
    
    /**
     * 边框颜色
     */
    private int borderColor = 0xffd800;
    
    /**
     * 构造
     */
    public CollapsibleGroup(GameCanvas gameCanvas, PageScreen pageScreen, int i) {
        super(gameCanvas, pageScreen);
        padding = 2;
        focusable = true;
        enabled = true;
        flagZ = true;
        // For example content width 200, border width 1 and padding 2 give 200 + 1 + 1 + 2 = 204.
        width = pageScreen.getContentWidth() + (theme.getBorderWidth()) +(theme.getBorderWidth()) + padding;
        height = 0;
        
        /** 默认字体 */
        style.textColor = 0xf3efe4;
        /** 容器的边距 */
        style.containerMargin = 0;
        /** 边距 */
        style.margin = 0;
        /** 蓝色 */
        style.accentColor = 0x3aa6fa;
    }

    /** 
     * 获取长度
	 * 
	 */
	public final int getHeight2(){
		if(expanded && children.size()>0){
			return this.height;
		} else {
			return 0;
		}
	}
	
	/**
	 * 展开
	 */
    public final void expand() {
    	int shown = 0;
    	expanded = true;        
        for (int i = 0; i < children.size(); i++) {
            ViewBase item = ((ViewBase)children.elementAt(i));
            item.setVisible(true);
            shown++;
        }
        // Layout and refresh are requested only when there was at least one child to show.
        if(shown >0){
        	container.onLayout();
        	container.refresh();
        }
     }

    /**
     * 绘制
     */
    public final void paint(Graphics g) {
    	if(!container.isVisible()) return;
    	
        super.paint(g);
        for(int i=0; i<this.children.size(); ++i) {
            FormItem item = (FormItem)this.children.elementAt(i);
            item.paint(g);
        }
        
        //绘制边框      
        g.setColor(this.borderColor);
        // The border is drawn at x 0 rather than this.x, and height - 1 keeps its bottom edge
        // inside the group's height.
        g.drawRect(0, this.y, width, height - 1);
    }
    
    /**
     * 布局子节点
     */
    public final void onBlur() {
        int top = this.y;
        int left = this.x;
        int innerWidth = this.width - (this.padding<<2);
        int y = top;
        int x = left;        
        int i = 0;   
        FormItem prev = null;
        
        // The running total built in the loop is replaced after the loop by a span computed from
        // the children's actual positions.
        this.height = 0;
        for (i = 0; i < this.children.size(); i++) {
            FormItem item = (FormItem)this.children.elementAt(i);
            if (item.isFlagZ()) {
           		// An open inline row is closed first by moving down by this item's height minus 2,
           		// before the full-width item is placed.
           		if (x > left) {
           			y += item.getHeight2() - 2;
           			this.height += 1;
           		}
           		item.setX(left);
           		item.setY(y);
           		
           		item.setWidth(innerWidth);
           		item.onBlur();
           		x = left;
           		// Each row advance subtracts 2, so consecutive rows overlap by 2 pixels.
           		y += item.getHeight2() - 2;
           		this.height += item.getHeight2() -2;
            } else if (item.isFlagY()) {
            	item.setX(x);
            	item.setY(y);
            	item.onBlur();
                
                y += item.getHeight2() - 2;
                x = left;
                this.height += item.getHeight2() - 2;
            } else {
                boolean wraps = true;
                int w = item.getWidth2();
                // An inline item fits if its right edge stays within left + innerWidth. Only the
                // first item of a row adds height and gets onBlur here.
                if (x + w <= left + innerWidth) {
                	if (x == left) {
                		this.height += item.getHeight2() - 2;
                		item.onBlur();
                	}
                	
                	item.setX(x);
                    item.setY(y);
                    x += w + 1;
                    wraps = false;
                } 
                
                if (wraps) {
                    if (x == left) {
                        item.setY(y);
                    } else {
                        // x is past left only after an item has been placed in this row, so prev
                        // is set here; y moves down by that item's height minus 2.
                        y += (prev!=null?prev.getHeight2()-2:y);
                        item.setY(y);
                        this.height += (prev!=null?prev.getHeight2()-2:0);
                    }
                    
                    item.setX(left);
                    x = left + w + 1;
                    item.onBlur();
                    this.height += item.getHeight2() -2;
                }
            }
            
            prev = item;
        }        
        
       
        if (children.size() > 0) {
        	FormItem first= (FormItem) children.elementAt(0);
			FormItem last= (FormItem) children.elementAt(children.size() - 1);
			// For example the first child at y 10 and the last at y 50 with getHeight2 20 give 50
			// + 20 - 10 + 4 = 64.
			height = last.getY()+last.getHeight2()-first.getY()+(0)+4;
		}
        else
			height = 0;
    }    

    /**
     * 添加子节点
     * @param item
     */
    public final void addChild(FormItem item) {
        this.children.addElement(item);
        item.setParent(this);
         item.setVisible(true);
         int idx = this.container.getItems().indexOf(this);
         
         // Children sit right after the group in the container's items: with the group at index 3,
         // the second child added goes to 3 + 2 = 5.
         this.container.getItems().insertElementAt(item, idx + this.children.size());         
    }
}
