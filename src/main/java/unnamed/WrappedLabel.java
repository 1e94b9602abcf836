/*
 * Lays out and draws an inline label inside a flowing item list. layout takes the running
 * LayoutBounds, where left is the next x and top and anchor describe the current row. The label
 * either fits after left or moves or wraps onto later rows, and layout returns the bounds for the
 * next item. getWidth2 and getHeight2 feed that layout, and paint then draws at x and y shifted up
 * by the container's scroll offset. lines, filled by layout, decides whether mode 0 paints wrapped
 * rows or one string.
 */
package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mode 1 draws an image, or altText while the image is missing. Mode 0 draws text2, wrapped into
 * lines by layout.
 */
class WrappedLabel extends ViewBase implements Layoutable
{
	protected byte mode = 0;
	protected String altText = "载入...";

	private boolean lineBreak;

    public WrappedLabel(GameCanvas canvas, ItemListView parent)
    {
		super(canvas, parent);
		setName(null);
        icon = null;
	    // Black text on a white background, in the theme's default font, until a caller changes
	    // the style.
	    this.style.textColor = 0;
        this.style.backgroundColor = 0xFFFFFF;
        this.style.font = this.theme.getDefaultFont();
    }		
	
	public void paint(Graphics g)
	{
		// Nothing is drawn, not even the base class part, while the container is hidden.
		if (!container.isVisible())
		{
			return;
		}
		
		super.paint(g);
		
		//<img>
		if(mode == 1){
			if((icon!= null)&&container.isLayoutValid()){
				// Anchor 0 is the top-left corner; the image is drawn only once the container's
				// layout is valid.
				g.drawImage(icon,x,y - container.getScrollOffset(),0);
			}else{
				g.setFont(style.font);
				g.setColor(style.textColor);
				// Anchor 36 is BOTTOM|LEFT, so the y given is the text's bottom, one font height
				// plus half the spacing below the label's top.
				g.drawString(altText,x,y - container.getScrollOffset() + g.getFont().getHeight() + (theme.getSpacing()>>1),36);
			}
		}else{
			g.setFont(style.font);
			final int lineHeight = g.getFont().getHeight();
			final int backgroundColor = style.backgroundColor;
			final int textColor = style.textColor;
			
			int wpos = x;
			int hpos = y ;
			hpos -= container.getScrollOffset();
				
			if( lines != null){
				for(int i = 0;i < lines.length;i++){
					g.setColor(backgroundColor);
					g.fillRect(wpos, hpos, g.getFont().stringWidth(lines[i]), lineHeight);
					g.setColor(textColor);
					// Each row's background is only as wide as its text; the bottom anchor is why
					// lineHeight is added to y.
					g.drawString(lines[i], wpos, hpos + lineHeight, 36);
					
					// Rows after the first start at the container's left edge, since the first row
					// may begin mid-row, and each advances by font height plus 2, matching
					// getHeight2.
					wpos = container.getX();
					hpos += g.getFont().getHeight() + 2;
					
					// Rows that start below the container's bottom are not drawn.
					if(hpos > container.getY() + container.getHeight2()){
						break;
					}
				}
			}else{
				g.setColor(backgroundColor);
				g.fillRect(wpos, hpos, g.getFont().stringWidth(text2), lineHeight);
				g.setColor(textColor);
				g.drawString(text2, wpos, hpos + lineHeight, 36);
			}
		}

	}
	public final String getAltText(){
		return altText;
	}
	
	public final void setAltText(String text){
		this.altText = text;
	}
	
	public final void setMode(byte imode){
		this.mode = imode;
	}
	
	public final boolean isSelectable() {
		return this.lineBreak;
	}

	public final void setSelected(boolean selected) {
		this.lineBreak = true;
	}
	
	public final int getWidth2()
	{
		try
		{
			// Width is measured with the theme's default font, not style.font; in mode 0 it is the
			// unwrapped width of text2.
			if(mode == 1){
				if(icon != null){
					return this.icon.getWidth();
				}else{
					return this.theme.getDefaultFont().stringWidth(this.altText);
				}
			}else if( mode == 0){
				return this.theme.getDefaultFont().stringWidth(this.text2);
			}
		}catch(Exception e){
			System.out.println(this);
		}
		
		// Modes other than 0 and 1, and any failure above, give a width of 0.
		return 0;
	}

	public final int getHeight2()
	{
		if(mode == 1){
			if(icon != null){
				return this.icon.getHeight();
			}else{
				return this.theme.getDefaultFont().getHeight() + 2;
			}
		}else{
			if(lines != null){
				// Each wrapped row takes font height plus 2.
				return (theme.getDefaultFont().getHeight() +2) * lines.length;
			}else{
				return super.getHeight2();
			}
		}		
	}
	/**
	 * The last bounds returned by layout, read back by getBounds; in the fitting branches this is
	 * the caller's own object.
	 */
	private LayoutBounds layoutBounds;
	public final LayoutBounds layout(LayoutBounds bounds)
	{
        if (mode == 0)
        {
			String text = text2;
            // Overflow is judged on the full unwrapped width.
            if (bounds.left + getWidth2() > container.getContentWidth())
            {
			  // If the first character still fits after left, the text starts on the current row;
			  // otherwise it starts at the container's left edge.
			  boolean textFirst = theme.getDefaultFont().charWidth(text.charAt(0))+bounds.left < container.getContentWidth()?true:false;
              if (textFirst)
              {
                  x = bounds.left;
              }
              else
              {
                  x = container.getX();
              }
			  lines = null;
			  // Rows are wrapped from x to the content width minus the border width.
			  lines = Base64Encoder.wrapText(text,theme.getDefaultFont(),x,container.getContentWidth() - theme.getBorderWidth());
				
			  layoutBounds = new LayoutBounds(0,0,0,0);
			  // The next item follows the last row, 2 pixels after its text, and the old top
			  // becomes the new anchor.
			  layoutBounds.left = theme.getDefaultFont().stringWidth(lines[lines.length -1]) + 2;
			  layoutBounds.anchor = bounds.top;
			  
			  if(textFirst){
				// The first row shares the current row, so top moves down by one row fewer than
				// there are lines: with font height 12 and 3 lines, top 40 becomes 40 + 14 × 2 =
				// 68, or 40 + 14 × 3 = 82 when the text starts on a fresh row.
				layoutBounds.top = bounds.top + (2 + theme.getDefaultFont().getHeight()) * (lines.length - 1);
			  }else{
				layoutBounds.top = bounds.top + getHeight2();
			  }
 			  return layoutBounds;
            }else{
				lines = null;
                // The text fits on the row: the caller's own bounds object is advanced by the
                // width plus 2 and returned.
                x = bounds.left;
                bounds.left += getWidth2()+2;
				layoutBounds = bounds;
                return bounds;
            }
        }else if(mode == 1){
            if (bounds.left + getWidth2() > container.getContentWidth())
            {
                // Too wide for the row: the image starts a new row at the container's left edge,
                // and the next item follows it on that row.
                x = container.getX();
				layoutBounds = new LayoutBounds(0,0,0,0);
				layoutBounds.left = x+getWidth2() + theme.getSpacing();
				layoutBounds.anchor = bounds.top;
				layoutBounds.top = layoutBounds.anchor + getHeight2() + theme.getSpacing();
		
				return layoutBounds;
            }else{
                x = bounds.left;
                // A taller item pushes the row's top down: anchor 20, top 30, height 16 and
                // spacing 4 give a top of 40.
                if (getHeight2() + bounds.anchor > bounds.top)
                {
                    bounds.top = getHeight2() + bounds.anchor + (theme.getSpacing());
                }
                bounds.left = x + getWidth2() + theme.getSpacing();
				layoutBounds = bounds;
                return bounds;
            }
        
        }else{
            // Other modes leave the bounds untouched.
            return bounds;
		}
	}
	
	public final LayoutBounds getBounds(){
		return this.layoutBounds;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
	
	public final void setIcon(Image image) {
		super.setIcon(image);
	}
	private String tag;
	/**
	 * Rows from the last wrapping layout; null when the mode 0 text fits, which makes paint and
	 * getHeight2 use the single-string path.
	 */
	protected String[] lines = null;
}
