/*
 * Draws a block of word-wrapped text in a scrolling list, optionally on a full-width colored band.
 * setName wraps the text to the item width and derives the height from the line count. paint draws
 * those lines offset by the container's scroll position. setWidth rewraps the text by passing the
 * joined lines back through setName.
 */
package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Theme;
import javax.microedition.lcdui.Graphics;

public final class WrappedTextField extends ViewBase {
   
    private  String []lines=null;
    private  boolean highlighted;
    private int highlightColor;

    public  WrappedTextField( GameCanvas host,ItemListView s,boolean highlighted,int highlightColor) {
        super(host,s);
        this.highlighted=highlighted;
        this.highlightColor=highlightColor;
        lines=new String[1];
        lines[0]="";
        x=s.getX()+theme.getBorderWidth();
        width=s.getContentWidth();
   }
    public void paint(Graphics g)   {
        if(!container.visible){
            return;
        }
        super.paint(g);
         g.setFont(style.font);
        g.setColor(style.textColor);
        int spaceHeight = 0;
         int cx =icon==null?0:icon.getWidth();
         int cy =  y -(container.getScrollOffset())+2;
         int y1, x1;
         x1 =x+cx+2;
         y1 =cy;
         if(icon!=null)
             g.drawImage(icon,x+2,cy+(height-icon.getHeight()>>1),0);
        spaceHeight = theme.getDefaultFont().getHeight();
        if(highlighted) {
            g.setColor(highlightColor);
            // The band starts 2 pixels above the first line and spans the full host width.
            g.fillRect( 0, y1-2, host.getWidth3(), spaceHeight+7);
        }
        for (int i = 0; i < lines.length; i++) {
                g.setColor(style.hintColor);
            if(!highlighted){
               // Without a band, the area behind each line's width is painted first, by the parent
               // when there is one and otherwise by the theme.
               if(getParent()!=null)
                                     ((ViewBase)getParent()).paint(g,x1,y1,style.font.stringWidth(lines[i]),spaceHeight);
                                 else
                                     theme.fillClipped(g, x1, y1, style.font.stringWidth(lines[i]), spaceHeight);
            }
            if (selected2 && focusable) {
                Theme.drawNestedRects(g, x1, y1, style.font.stringWidth(lines[i])-1, spaceHeight-1, style.selectedBackground, style.selectedBackground, 1, true);
                g.setColor(style.selectedText);
                g.setFont(style.focusedFont);
            } else {
                g.setColor(style.textColor);
                g.setFont(style.font);
            }
            g.drawString(lines[i], x1, y1, 0);
            y1 += spaceHeight + 1;
            // Stops drawing once a line falls below the list's height plus its view height.
            if(y1-container.getScrollOffset()>container.getHeight2()+container.getViewHeight())
                break;
        }
   }
    public void setName(String name)   {
        super.setName(name);
        lines=null;
         // Nested items wrap 9 pixels narrower than top-level ones.
         if(getParent()==null)
            lines = UrlUtil.wrapText(this.text2, style.font, 0, width-1);
        else
            lines = UrlUtil.wrapText(this.text2, style.font, 0, width-10);
        // Each line takes the font height plus 1, with 4 added overall: a 12-pixel font over 3
        // lines gives 43.
        height = (style.font.getHeight()+1)*lines.length+4;
    }
    public  void setWidth(int w){
        super.setWidth(w);
        // getName joins the lines with no separator, so the rewrap works on the concatenated text.
        setName(getName());
    }
    public String getName(){
        StringBuffer buf=new StringBuffer();
        for(int i=0;i<lines.length;i++) {
            buf.append(lines[i]);
        }
        return buf.toString();
    }
    public  boolean handleKeyPress(int key)  {
        // Key 1048576 notifies the listener and consumes the key only when a listener is set;
        // otherwise the base class handles it.
        if(key==1048576 && listener!=null){
           listener.onItemChanged(this);
            return true;
        }
           return super.handleKeyPress(key);
    }
    public void  reset()   {
        super.reset();
        text2=null;
        lines=null;

    }

}
