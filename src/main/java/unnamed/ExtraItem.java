/*
 * A focusable text item that can carry an optional string map of extras. In mode 1 it paints
 * itself as a single icon or text cell; otherwise it paints as text lines on a filled background.
 * The extras table is created on the first putExtra, so getExtra and getExtraKeys return null
 * until then. onFocus and onSelect set highlight flags that override the text colour in paint, and
 * they re-run layout when the container is visible.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.core.GameCanvas;
import com.core.ItemListView;

final class ExtraItem extends WrappedLabel {

   /**
    * Stays null until the first putExtra. Hashtable rejects null keys and values, so putExtra
    * throws NullPointerException on either.
    */
   private Hashtable extras = null;
   private boolean focusHighlight;
   private boolean selectHighlight;

   public ExtraItem(GameCanvas base, ItemListView parent) {
      super(base, parent);
      this.setFocusable(true);
      this.style.textColor = this.theme.getAccentColor();
      this.style.backgroundColor = 16777215;
      this.style.selectedText = 16777215;
      this.style.selectedBackground = 33228;
   }

   public final void putExtra(String key, String extra) {
      if(this.extras == null) {
         this.extras = new Hashtable();
      }

      this.extras.put(key, extra);
   }

   public final String getExtra(String key) {
      return this.extras == null?null:(String)this.extras.get(key);
   }

   public final Enumeration getExtraKeys() {
      return this.extras == null?null:this.extras.keys();
   }

   public final void paint(Graphics g) {
      if(!this.container.isVisible()) {
         return;
      }

      // Selection picks the base colours, then the highlight flags replace only the text colour.
      int textColor = this.selected2?this.style.selectedText:this.style.textColor;
      int bgColor = this.selected2?this.style.selectedBackground:this.style.backgroundColor;
      if(this.selectHighlight) {
         textColor = 6750003;
      }

      // This is checked after the select flag, so when both flags are set the focus colour wins.
      if(this.focusHighlight) {
         textColor = 8396832;
      }

      // mode 1: a single entry, shown as the icon when the container draws icons
      if(this.mode == 1) {
         int left = this.x;
         // The icon is drawn only when it exists and the container's layout is valid; otherwise
         // altText is drawn in a text cell.
         if(this.icon != null && this.container.isLayoutValid()) {
            g.setColor(this.theme.getBackgroundColor());
            // The icon's area is cleared with the theme background first, so earlier pixels do not
            // show through transparent parts of the icon.
            g.fillRect(left, this.y - this.container.getScrollOffset(), this.icon.getWidth(), this.icon.getHeight());
            g.drawImage(this.icon, left, this.y - this.container.getScrollOffset(), 0);
            if(this.selected2) {
               this.theme.drawDoubleBorder(g, left, this.y - this.container.getScrollOffset(), this.icon.getWidth(), this.icon.getHeight());
            }
         } else {
            int textX = left + 1;
            int top = this.y - this.container.getScrollOffset();
            g.setColor(this.theme.getBackgroundColor());
            g.fillRect(textX, top, this.getWidth2(), this.getHeight2());
            g.setColor(textColor);
            g.setFont(this.theme.getDefaultFont());
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the cell's bottom edge and the
            // text sits inside the cell.
            g.drawString(this.altText, textX, top + this.getHeight2(), 36);
            if(this.selected2) {
               this.theme.drawDoubleBorder(g, left, top, this.getWidth2(), this.getHeight2());
            }
         }

         return;
      }

      g.setFont(this.theme.getDefaultFont());
      int lineX = this.x;
      int top = this.y - this.container.getScrollOffset();
      int lineHeight = this.theme.getDefaultFont().getHeight();
      if(this.lines != null) {
         for(int i = 0; i < this.lines.length; i++) {
            g.setColor(bgColor);
            // The background fill is only as wide as each line's own text.
            g.fillRect(lineX, top, g.getFont().stringWidth(this.lines[i]), lineHeight);
            g.setColor(textColor);
            g.drawString(this.lines[i], lineX, top + lineHeight, 36);
            // wrapped lines start at the container's left edge
            lineX = this.container.getX();
            // Each line moves down by the font height plus 2 pixels, so a 14-pixel font gives
            // 16-pixel steps. Drawing stops once the next line's top passes the container's bottom
            // edge.
            if((top += g.getFont().getHeight() + 2) > this.container.getY() + this.container.getHeight2()) {
               return;
            }
         }

         return;
      }

      // With no wrapped lines, text2 is drawn as one unclipped line.
      g.setColor(bgColor);
      g.fillRect(this.x, top, g.getFont().stringWidth(this.text2), lineHeight);
      g.setColor(textColor);
      g.drawString(this.text2, this.x, top + lineHeight, 36);
   }

   public final void setName(String name) {
      super.setName(name);
   }

   public final void onFocus(boolean focus) {
      // The flag is set whatever the argument, and once set it keeps paint's text colour
      // overridden.
      this.focusHighlight = true;
      if(this.container.isVisible()) {
         this.onLayout();
      }

   }

   public final void onSelect(boolean selected) {
      // As with focus, the argument is ignored and the flag is only ever set to true.
      this.selectHighlight = true;
      if(this.container.isVisible()) {
         this.onLayout();
      }

   }

   public final void setDisabled(boolean disabled) {
      super.setDisabled(disabled);
   }
}
