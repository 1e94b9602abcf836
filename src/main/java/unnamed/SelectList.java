/*
 * A drop-down field on top of ChoiceField whose options carry a submit value and an onpick URL
 * alongside their display text. addOption fills the three lists in step, getValue maps the
 * selected index to its value, and onCommand applies the pick from the popup list and, when that
 * option's onpick is an absolute URL, opens it in the browser. layout places the fixed-width field
 * in a flowing row and returns the cursor for the next item.
 */
package unnamed;

import java.util.Vector;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;

/**
 * 下拉框
 */
final class SelectList extends ChoiceField implements Layoutable{
    
    /**
     * values and labels are filled at the same index as each choice, with null stored as an empty
     * string.
     */
    private Vector values = new Vector();
    private Vector labels = new Vector();
    
    private int visibleChars = 6;

    /** 其后 是否 换行 */
    private boolean lineBreak;
    
    private LayoutBounds rect;
    
    /**
     * Static, so all instances share the width measured by the most recent constructor.
     */
    private static byte charWidth;
    
    /**
     * 创建
     * @param gameCanvas 画板
     * @param parent 父域
     */
    public SelectList(GameCanvas gameCanvas, ItemListView parent) {
        super(gameCanvas, parent);
        style.font = theme.getDefaultFont();
        charWidth = (byte)style.font.charWidth('中');
    }
    
    /**
     * 获取长度
     */
    public final int getWidth2() {
        // For example a character width of 12 and 6 visible characters give 12 * 6 + 4 = 76.
        this.width = (charWidth * this.visibleChars) + 4;
        return this.width;
    }  
    
    /**
     * 添加选择值
     */
    public final void addOption(String choice, String value, String onPick) {
        super.addChoice(choice);
        this.values.addElement((value==null?"":value));
        this.labels.addElement((onPick==null?"":onPick));
    }
    
    public final void clear() {
        super.clear();
        this.values.removeAllElements();
    }
    
    public final String getValue() {
        if (selectedIndex>=0 && selectedIndex<=items.size()) {
            return (String) values.elementAt(selectedIndex);
        }
        
        return "";
    }

    public final int getVisibleChars() {
        return this.visibleChars;
    }    
    
    /** 是否 可被 选择 */
    public final boolean isSelectable() {
        return this.lineBreak;
    }
	
	/** 设置 是否 被选中 */
    public final void setSelected(boolean selected) {
        this.lineBreak = true;
    }

    public final LayoutBounds layout(LayoutBounds bounds) {
        // When the field is not at the row start and would pass the content width, it moves to the
        // container's x and a new bounds object puts the next item to its right, one field height
        // lower; otherwise it stays at bounds.left and the cursor moves past it plus 2.
        if(bounds.left != container.getX())			
        		if(bounds.left+getWidth2()>container.getContentWidth()){
        		this.x = container.getX();		
        			rect = new LayoutBounds(0,0,0,0);
        			// For example container x 0 and field width 76 put the next item at left 78.
        			rect.left = container.getX()+getWidth2()+2;
        			rect.anchor = bounds.top+2;
        			rect.top = bounds.top+getHeight2();
        			return rect;
        		}
        		else{
        			this.x = bounds.left;   
        			bounds.left = x+ getWidth2()+2;
        			rect = bounds;
        			if(bounds.anchor+getHeight2()>bounds.top)
        				bounds.top = bounds.anchor+getHeight2()+2;
        		}
        	else{
        	    x = bounds.left;
        	    bounds.left = x+ getWidth2()+2;
        	    rect = bounds;
        	    if(bounds.anchor+getHeight2()>bounds.top)
        				bounds.top = bounds.anchor+getHeight2();
        	      
        	}
        return bounds;
    }

    public final LayoutBounds getBounds() {
        return rect;
    }
    
    public final void onCommand(Button command) {
        if (command == okCommand) {
            // The popup's index is applied before anything else, so labels is read at the newly
            // chosen option.
            int idx = choiceList.getSelectedIndex();
            select(idx);
            host.show(container);
            String url = (String)labels.elementAt(idx);
            if ((url != null) && (url.length() > 0) && UrlUtil.isAbsolute(url)) {
                BrowserController.instance.setContent(new Request(url, null, null));
                return;
            }
        } else if (command == backCommand) {
            host.show(container);
        }
    }
}
