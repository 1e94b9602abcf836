package com.core;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DebugLog;

public class Theme {

    private Font defaultFont;
    private Font labelFont;
    private Font textFont;
    public Hashtable imageCache = new Hashtable();

    public Theme() {
        // An unset or unrecognised "fontsize" keeps the small size.
        int fontSize = Font.SIZE_SMALL;
        Preferences pref = Preferences.getInstance();
        String fSize = pref.getOrDefault("fontsize", "小");
        if ("小".equals(fSize)) {
            fontSize = Font.SIZE_SMALL;
        } else if ("中".equals(fSize)) {
            fontSize = Font.SIZE_MEDIUM;
        } else if ("大".equals(fSize)) {
            fontSize = Font.SIZE_LARGE;
        }
        // The face is read back from a probe font, so all three fonts use whatever face the
        // device actually granted.
        int face = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getFace();
        defaultFont = Font.getFont(face, Font.STYLE_PLAIN, fontSize);
        labelFont = Font.getFont(face, Font.STYLE_PLAIN, fontSize);
        textFont = Font.getFont(face, Font.STYLE_PLAIN, fontSize);

    }

    /**
     * 按钮字体
     */
    public final Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * 菜单字体
     */
    public final Font getLabelFont() {
        return labelFont;
    }

    /**
     * 主色设置
     */
    public int getPrimaryColor() {
        // As RGB this is 0x0081CC: no red, green 0x81, blue 0xCC. Several getters below repeat the
        // literal instead of calling this one, so changing it here does not recolor them.
        return 0x81CC; // 柔和的蓝色
    }

    /**
     * 辅助色设置
     */
    public int getSecondaryColor() {
        return 0xC0C0C0; // 银色
    }

    /**
     * 高亮色彩设置
     */
    public int getHighlightColor() {
        return 0xFFFFFF; // 白色
    }

    /**
     * 行高附加边距
     */
    public int getBorderWidth() {
        return 2;
    }

    /**
     * Gap between neighbouring items
     */
    public int getSpacing() {
        return 2;
    }

    /**
     * 背景色设置
     */
    public int getBackgroundColor() {
        return 0xFFFFFF; // 白色
    }

    /**
     * 标题栏颜色设置
     */
    public int getBarColor() {
        return 0x81CC; // 主色
    }

    /**
     * 分隔线颜色设置
     */
    public int getLineColor() {
        // Resolves through getSeparatorColor to getPrimaryColor.
        return getSeparatorColor();
    }

    /**
     * 强调色设置
     */
    public int getAccentColor() {
        return 0x0000FF; // 蓝色
    }

    /**
     * 分隔线颜色设置
     */
    public int getSeparatorColor() {
        return getPrimaryColor();
    }

    /**
     * 边框样式设置
     */
    public int getBorderColor() {
        return 0x81CC; // 柔和的蓝色
    }

    /**
     * 鼠标放上的颜色设置
     */
    public int getSelectedColor() {
        return 0x81CC; // 主色
    }

    /**
     * 不可用控件的颜色
     */
    public int getDisabledColor() {
        return 0x81CC; // 主色
    }

    /**
     * 列表行高设置
     */
    public int getRowHeight() {
        // Text font height plus 2 px. getItemHeight uses the label font plus getBorderWidth, which
        // is the same 2 px while both fonts match.
        return textFont.getHeight() + 2;
    }

    /**
     * 列表行高设置
     */
    public int getItemHeight() {
       return labelFont.getHeight() +getBorderWidth();
    }

    /**
     * 滚动条宽度设置
     */
    public int getScrollBarWidth() {
        return 7;
    }

    /**
     * 滚动条背景色设置
     */
    public int getScrollTrackColor() {
        return getSelectedColor();
    }

    /**
     * 滚动条上按钮颜色设置
     */
    public int getScrollThumbColor() {
        return getSecondaryColor(); // 银色
    }

    /**
     * 菜单颜色设置
     */
    public int getMenuColor() {
        return 0x81CC; // 主色
    }

    /**
     * 获取控件获得焦点时的颜色
     */
    public int getFocusColor() {
        return getAccentColor();
    }

    /**
     * 获取控件获得焦点时边框的颜色
     */
    public int getSelectedBorderColor() {
        return getBorderColor();
    }

    /**
     * 获取控件没有获得焦点时的颜色
     */
    public int getInactiveColor() {
        return 0xFFFFFF; // 白色
    }

    /**
     * 获取菜单,标题栏等的高度
     */
    public final int getBarHeight() {
        if (GameCanvas.getInstance().isHasPointer()) {
           // Pointer devices get 15 px of padding instead of getBorderWidth().
           return labelFont.getHeight() +15;
        }
         return labelFont.getHeight() +getBorderWidth();
    }

    public int getDefaultColor() {
        return getPrimaryColor();
    }

    /**
     * 绘制标题栏
     */
    public final void drawTitleBar(Graphics g, Image headImage, Image frameImage, Image textImage,Image numberImage,Image pointImage,Image mbImage,Image kbImage,String flow,
                                   String title, int w, int h) {
         //绘制背景
        drawPanel(g, 0, 0, w, h);

          int cellHeight=10;
          int cellWidth=7;
          int i;
          int count;
          int digitsX;
          int cellY;
          int[] parts=null;
        //绘制帮助
        if (headImage != null) {
            g.drawImage(headImage, w - headImage.getWidth(), (h - headImage.getHeight())>>1, 0);
        }
        //绘制标题栏登录及流量数字
        if (frameImage != null&&textImage!=null&&numberImage!=null&&pointImage!=null&&kbImage!=null&&flow!=null) {
           // headImage is dereferenced here too, so it must be non-null whenever the frame, digit
           // images and flow are passed. The frame sits one pixel left of the head image.
           g.drawImage(frameImage, w - headImage.getWidth()-frameImage.getWidth()-1, (h - frameImage.getHeight())>>1, 0);
           g.drawImage(textImage, w - headImage.getWidth()-frameImage.getWidth()-1+3, ((h - frameImage.getHeight())>>1)+((frameImage.getHeight()-textImage.getHeight())>>1), 0);
           digitsX = w - headImage.getWidth()-frameImage.getWidth()-1+textImage.getWidth()+5;
           cellY=((h - frameImage.getHeight())>>1)+((frameImage.getHeight()-textImage.getHeight())>>1)+1;
          // flow must contain "K" or "."; with neither, parts stays null for the drawing below. The
          // digits around them go through Integer.parseInt, so any other character throws
          // NumberFormatException.
          int dotIndex= flow.indexOf(".");
          String suffix=null;
          int kIndex=flow.indexOf("K");
          int kilobytes=0;
          if(kIndex!=-1)
          {
          suffix="K";
          kilobytes=Integer.parseInt(flow.substring(0,kIndex));
          }
          else
          {
             if(dotIndex!=-1)
             {
               parts=new int[2];
               parts[0]=Integer.parseInt(flow.substring(0,dotIndex));
               // The fraction is parsed as a number, so leading zeros vanish: "2.05" gives parts =
               // {2, 5}.
               parts[1]=Integer.parseInt(flow.substring(dotIndex+1,flow.length()));
            }
          }
             int cellX=digitsX;
          if(flow!=null)
          {
            
             if(suffix!=null)
             {
              count=0;
              // Counts decimal digits, so 305 gives 3. A value of 0 gives 0, and then only the
              // kbImage is drawn.
              for(i=1; kilobytes/i>0; i=i*10)
                count++;
                int digits[]=new int [count];
                int index=1;
                for(i=0; kilobytes/index>0; index=index*10)
                {
                // Digits are stored least significant first, so 305 becomes {5, 0, 3}, and the
                // loop below walks them backwards.
                digits[i]=(kilobytes/index)%10;
                  i++;
                }
                // 数字图片每格宽cellWidth, 通过裁剪选出对应数字
                for(int k=count-1; k>=0; k--)
                {
                    // numberImage is a strip of digit cells, each cellWidth = 7 wide and cellHeight =
                    // 10 high. Clipping one cell at cellX and shifting the strip left by
                    // digit*cellWidth shows that digit; for example, 3 is drawn 21 px left.
                    g.setClip(cellX, cellY, cellWidth, cellHeight);
                    if(digits[k]==0)
                      g.drawImage(numberImage,cellX,cellY,0);
                    else
                      g.drawImage(numberImage,cellX-digits[k]*cellWidth,cellY,0);
                     cellX=cellX+cellWidth;
               }
               // Restores the full title bar clip (w by h) so the kbImage is not
               // confined to the last digit cell.
               g.setClip(0,0, w, h);
               g.drawImage(kbImage,cellX,cellY,0);
           }
           else
           {
               for(int part=0;part<parts.length;part++)
               {
                   if(parts[part] ==0)
                  {
                     if(part==1)
                     {
                        // The fraction part is drawn one cell further right, leaving a free cell
                        // after the integer part.
                        g.setClip(cellX+cellWidth, cellY, cellWidth, cellHeight);
                      }
                     else
                     {
                        g.setClip(cellX, cellY, cellWidth, cellHeight);
                     }
                        if(part==1)
                                  g.drawImage(numberImage,cellX+cellWidth,cellY,0);
                         else
                               g.drawImage(numberImage,cellX,cellY,0);
                           g.setClip(0, 0, w, h);
                      }
                      else
                      {
                          int ii=1;
                         count=0;
                         for(ii=1; parts[part]/ii>0; ii=ii*10)
                         count++;
                         int digits[]=new int [count];
                         int index=1;
                         for(i=0; parts[part]/index>0; index=index*10)
                         {
                                digits[i]=(parts[part]/index)%10;
                                i++;
                         }
                         for(int k=count-1; k>=0; k--)
                         {
                               // A zero integer with a non-zero fraction shifts the fraction
                               // digits two cells right instead of one.
                               if((parts[0] ==0)&&(parts[1]!=0))
                               {
                                  g.setClip(cellX+2*cellWidth, cellY, cellWidth, cellHeight);
                               }
                               else
                               {
                                   if(part==1)
                                   {
                                        g.setClip(cellX+cellWidth, cellY, cellWidth, cellHeight);
                                   }
                                else
                                 {
                                   g.setClip(cellX, cellY, cellWidth, cellHeight);
                                 }
                               }
                                if(digits[k]==0)
                                {
                                     // cell 0 of the strip goes where the clip was set above
                                     g.drawImage(numberImage,((parts[0]==0)&&(parts[1]!=0))?cellX+2*cellWidth:(part==1?cellX+cellWidth:cellX),cellY,0);
                                }
                                else
                                {
                                     if((parts[0] ==0)&&(parts[1]!=0))
                                      g.drawImage(numberImage,cellX+2*cellWidth-digits[k]*cellWidth,cellY,0);
                                      else
                                      {
                                        if(part==1)
                                        {
                                            g.drawImage(numberImage,cellX+cellWidth-digits[k]*cellWidth,cellY,0);
                                        }
                                        else
                                        {
                                            g.drawImage(numberImage,cellX-digits[k]*cellWidth,cellY,0);
                                        }
                                      }
                                    }
                                    cellX=cellX+cellWidth;
                         }
                      }
               if(part==0)
               {
                   g.setClip(0,0, w, h);
                    if((parts[0] ==0)&&(parts[1]!=0))
                    {
                     // pointImage is bottom-aligned with the digit row (cellY + cellHeight minus its
                     // height). Note that 4*cellWidth/2 equals 2*cellWidth = 14.
                     g.drawImage(pointImage,cellX+cellWidth+3,cellY+cellHeight-pointImage.getHeight(),0);
                      g.drawImage(mbImage,cellX+3*cellWidth,cellY,0);
                    }
                     else{
                     g.drawImage(pointImage,cellX+3,cellY+cellHeight-pointImage.getHeight(),0);
                    g.drawImage(mbImage,cellX+4*cellWidth/2,cellY,0);
                     }
               }
          }
              // Leaves the clip at the full title bar before the separator line and title are
              // drawn.
              g.setClip(0,0, w, h);
          }}}
        // 绘制线条
        g.setColor(getLineColor());
        g.drawLine(0, h - 1, w, h - 1);
        // 绘制文本
        g.setFont(textFont);

        // 绘制文本
        g.setColor(getHighlightColor());

        int x = 1;
        // Subtraction binds tighter than the shift, so this is (h - font height) / 2, which
        // centers the title vertically.
        int y = h - textFont.getHeight() >> 1;
        GameCanvas view = GameCanvas.getInstance();
        if (view.getPlatform() == 4) {
            x += 3;
              g.setClip(x, y, w - 25, h);
        } else if (view.getPlatform() == 1 || view.getPlatform() == 0) {
            x += 20;
        }
        g.drawString(title, x, y, Graphics.LEFT | Graphics.TOP);
         // Resets the clip to the whole canvas, which also undoes the narrowed clip set for
         // platform 4.
         g.setClip(0, 0, view.getWidth3(), view.getHeight3());
    }

    /**
     * 绘制面板
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void drawPanel(Graphics g, int x, int y, int w, int h) {

        // Both colors are currently 0x0081CC, so the panel comes out as one flat color.
        int color1 = getSelectedColor();
        int color2 = getDisabledColor();

        drawGradient(g, 0, 0, w, h, true, color1, color2, 0x999);
    }

    /**
     * 绘制菜单
     * @param g Graphics
     * @param leftStr String
     * @param leftEnabled boolean
     * @param rightStr String
     * @param rightEnabled boolean
     * @param centerStr String
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void drawSoftKeys(Graphics g, String leftStr, boolean leftEnabled, String rightStr, boolean rightEnabled, String centerStr, int x, int y, int w, int h) {
        // 绘制分隔线
        g.setColor(getSeparatorColor());
        g.drawLine(0, y, w, y);

        // 绘制文本
        Font labelFont = this.labelFont;

        g.setFont(labelFont);
        // Half a space width serves as the left and right margin.
        int margin = labelFont.charWidth(' ')/2;

        g.setColor(0xFFFFFF);
        // By precedence this is (h - font height) / 2, centering the labels in the h-high strip
        // below the separator.
        y = y + (h - labelFont.getHeight() >> 1);

        g.drawString(leftStr, margin, y, 0);


        g.setColor(0xFFFFFF);
        g.drawString(rightStr, w - margin, y, Graphics.TOP | Graphics.RIGHT);


        if (centerStr != null) {
            g.setColor(0xFFFFFF);
            g.drawString(centerStr, w >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void fillBackground(Graphics g) {
        g.setColor(getBackgroundColor());
        GameCanvas view = GameCanvas.getInstance();
        g.fillRect(0, 0, view.getWidth3(), view.getHeight3());
    }

    /**
     * 绘制裁剪区域
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public final void fillClipped(Graphics g, int x, int y, int w, int h) {
        // The clip confines the full-canvas fill to this rectangle. Afterwards the clip is reset
        // to the whole canvas, not to whatever the caller had.
        g.setClip(x, y, w, h);
        fillBackground(g);
        GameCanvas view = GameCanvas.getInstance();
        g.setClip(0, 0, view.getWidth3(), view.getHeight3());
    }

    /**
     * 绘制垂直滚动条
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     * @param offset int
     * @param total int
     */
    public void drawGradientBar(Graphics g, int x, int y, int w, int h, int offset, int total) {
        // 绘制滚动条
        int scrollWidth = getScrollBarWidth();
        // The bar occupies the rightmost getScrollBarWidth() pixels of the given box.
        x = x + w - scrollWidth;

        // 绘制滚动条边框
        drawFilledBox(g, x, y, scrollWidth, h);
        g.setColor(getBorderColor());
        g.drawLine(x, y, x, y + h);

        int scrollRange = total - h;
        // When everything fits, the range is clamped to 1 so the division below cannot fail.
        if (scrollRange <= 0) {
            scrollRange = 1;
        }
        // 8-bit fixed point, so the thumb is h*h/total long. For example, h=100 and total=400 give
        // 25600/400 = 64, then 100*64>>8 = 25 px. It is never shorter than twice the bar width (14
        // px), and total must be non-zero.
        int barHeight = h * ((h << 8) / total) >> 8;
        barHeight = Math.max(barHeight, scrollWidth * 2);
        int halfBar = barHeight / 2;
        // Maps offset/scrollRange onto the track, again in 8-bit fixed point. With h=100,
        // total=400 and offset=150, the ratio is 38400/300 = 128 and the thumb moves 128*76>>8 =
        // 38 px. halfBar is added back when drawing, so the thumb top is y + 38.
        offset = offset << 8;
        offset /= scrollRange;
        offset = offset * (h - halfBar * 2) >> 8;
        offset += y - halfBar;

        // 绘制滚动块
        drawBorder(g, x, offset + halfBar, scrollWidth, barHeight);
    }

    protected void drawFilledBox(Graphics g, int x, int y, int w, int h) {
        drawGradient(g, x, y, w, h, false, getScrollTrackColor(), getScrollThumbColor(), 0xe61);
    }

    protected void drawBorder(Graphics g, int x, int y, int w, int scrollHeight) {
        // 绘制滚动条边框
        int color1 = getDisabledColor();
        int color2 = getBorderColor();


        // The gradient is inset 2 px so the one-pixel border and the highlight lines around it
        // stay visible.
        drawGradient(g, x + 2, y + 2, w - 3, scrollHeight - 3, false, color1, color2, 0x050);

        g.setColor(getBorderColor());
        // Uses getScrollBarWidth() rather than w; the two match when w is that width, as when
        // called from drawGradientBar.
        g.drawRect(x, y, getScrollBarWidth() - 1, scrollHeight - 1);
        g.setColor(getScrollThumbColor());
        g.drawLine(x+1, y+1, x+1+w - 3, y+1);
        g.drawLine(x+1, y+1, x+1, y+1+scrollHeight - 3);
    }

    /**
     * 绘制阴影框
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void drawShadowBox(Graphics g, int x, int y, int w, int h) {
        // 阴影
        int shadowWidth = 3;

        // 绘制外框
        w = w + 2;
        // w has been widened by 2, and that applies to both the gradient and the border.
        drawGradient(g, x, y, w, h, true, getDisabledColor(),
                     getSelectedColor(), 0x199);

        g.setColor(getBorderColor());
        g.drawRect(x, y, w, h);

        int shadowColors[] = new int[shadowWidth];
        shadowColors[0] = getBackgroundColor();

        // 预计算阴影颜色
        int length = shadowColors.length;
        if (length != 0) {
            int alphaY = shadowColors[0] >>> 24;
            int redY = (shadowColors[0] >>> 16) & 0xff;
            int greenY = (shadowColors[0] >>> 8) & 0xff;
            int blueY = (shadowColors[0]) & 0xff;
            // Divides by length - 1, so shadowWidth must be at least 2. Steps run in 8-bit fixed
            // point from 0 up to the background color, so white with width 3 gives 0x000000,
            // 0x7F7F7F and 0xFFFFFF. Alpha is computed, but MIDP setColor ignores the top byte.
            int alphaStepY = (alphaY << 8) / (length - 1);
            int redStepY = (redY << 8) / (length - 1);
            int greenStepY = (greenY << 8) / (length - 1);
            int blueStepY = (blueY << 8) / (length - 1);
            alphaY = redY = greenY = blueY = 0;
            shadowColors[0] = 0;
            for (int n = 1; n < length; ++n) {
                alphaY += alphaStepY;
                redY += redStepY;
                greenY += greenStepY;
                blueY += blueStepY;
                shadowColors[n] = (alphaY << 16) & 0xff000000 |
                    (redY << 8) & 0x00ff0000 |
                    (greenY) & 0x0000ff00 |
                    (blueY >>> 8);
            }
        }

        for (int n = 0; n < shadowWidth; n++) {
            g.setColor(shadowColors[n]);
            // Each shadow column and row shifts one more pixel down and right, so the shadow fans
            // out diagonally.
            g.drawLine(x + w + n, y + n + 1, x + w + n, y + n + h - 1 + 1);
        }

        for (int n = 0; n < shadowWidth; n++) {
            g.setColor(shadowColors[n]);
            g.drawLine(x + n + 1, y + h + n, x + n + w - 1 + 1, y + h + n);
        }
    }

    /**
     * 绘制按钮
     * @param g Graphics
     * @param text String
     * @param icon Image
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     * @param isSelected boolean
     * @param drawArrow boolean
     * @param isGlobal boolean
     */
    public void drawButton(Graphics g, String text, Image icon, int x, int y,
                           int w, int h, boolean isSelected, boolean drawArrow,
                           boolean isGlobal) {
        // 绘制背景(焦点)
        if (isSelected) {
            int color1 = getDisabledColor();
            int color2 = getSelectedColor();

            // The highlight starts 2 px left of and 1 px below the button origin.
            drawGradient(g, x - 2, y + 1, w, h, true, color1,
                         color2, 0xe61);
            // 设置文本颜色
            g.setColor(getSecondaryColor());
        } else {
            g.setColor(getInactiveColor());
        }

        // A non-global button always gets grey text, overriding the selected or inactive color
        // chosen above.
        if (!isGlobal) {
            g.setColor(0x808080);
        }

        // 绘制文本
        g.setFont(labelFont);

        g.drawString(text, x, y + (h - g.getFont().getHeight()) / 2,
                     0);

        // 绘制箭头
        if (drawArrow) {
            int[] arrowSize = getArrowSize();
            int triangleHeight = arrowSize[1];
            // An even height is reduced by one, e.g. 8 to 7, before the apex is placed at half the
            // height plus one.
            if (triangleHeight % 2 == 0) {
                triangleHeight--;
            }
            int triangleWidth = arrowSize[0];

            x = x + w - triangleWidth - 2;
            y = y + ( (h - triangleHeight) / 2);

            g.setColor(isSelected ? getInactiveColor() :
                       getPrimaryColor());

            g.fillTriangle(x, y,
                           x, y + triangleHeight,
                           x + triangleWidth, y + (triangleHeight / 2) + 1);
        }
    }

    /**
     * 获取列表箭头大小
     * @return int[0] : triangle width
     *         int[1] : triangle height
     */
    protected static int[] getArrowSize() {
        // Returns a new array on each call, so callers may change it.
        return new int[] {
                3, 7};
    }

    /**
     * 绘制渐变色
     * @param g Graphics
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     * @param horizontal boolean
     * @param color1 int
     * @param color2 int
     * @param gradient int
     */
    private static void drawGradient(Graphics g, int x, int y, int w, int h,
                                     boolean horizontal,
                                     int color1, int color2, int gradient) {
        // Alpha bits of both colors are dropped.
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = (color1) & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = (color2) & 0xff;

        // With horizontal set, one horizontal line is drawn per row, so the sweep runs down h.
        // Otherwise one vertical line is drawn per column across w. A range of zero or less draws
        // nothing and never divides.
        int range = (horizontal ? h : w);
        for (int i = 0; i < range; i++) {
            // Position along the gradient in 12-bit fixed point, from 0 to 4095. Taking the
            // distance from gradient puts the pure color2 band at gradient/4096 of the way and
            // fades toward color1 on both sides. 0x999 (2457) puts it about 60% along and 0xe61
            // (3681) about 90%. gradient must stay within 0..4096, or the weights go negative and
            // the channels leave 0..255.
            int ratio = ( (i << 12) / (range));
            ratio = Math.abs(gradient - ratio);
            int iR = ( (4096 - ratio) * r2 + ratio * r1) >> 12;
            int iG = ( (4096 - ratio) * g2 + ratio * g1) >> 12;
            int iB = ( (4096 - ratio) * b2 + ratio * b1) >> 12;

            g.setColor(iR, iG, iB);

            // 绘制直线
            if (horizontal) {
                g.drawLine(x, y + i, x + w, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h);
            }
        }
    }

    /**
     * Returns null for keys that were not loaded; a null key throws from Hashtable.
     */
    public final Image getImage(String key) {
        return (Image) imageCache.get(key);
    }

    protected synchronized void loadImages() {
        String keys[] = {
                "selectbg"};
        String paths[] = {"/default/ab.png"};

        for (int i = 0; i < keys.length && i < paths.length; i++) {
            try {
                // A failing image is logged and skipped, leaving its key absent so getImage
                // returns null for it.
                Image image = Image.createImage(paths[i]);
                imageCache.put(keys[i], image);
            } catch (IOException ex) {
                DebugLog.logError("皮肤" + getClass().getName() + "载入图片" +
                                  keys[i] + "出错");

            }
        }
         getImage("selectbg");
    }

    public final void drawDoubleBorder(Graphics g, int x, int y, int width,
                                       int height) {

        // 绘制边框
        g.setColor(getBorderColor() << 1);
        // The outer color is getBorderColor() shifted left one bit, so 0x81CC becomes 0x10398.
        g.drawRect(x, y, width - 1, height - 1);

        g.setColor(getBarColor());
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    public void drawProgressBar(Graphics g, int x, int y, int width, int height, long currentValue, long totalValue, String text) {
        // Computed in long before the cast. For example, width 100, current 30 and total 120 fill
        // 25 px. A total of zero or less leaves the bar empty, and overfull values are clamped to
        // width.
        int fillWidth = totalValue > 0 ? (int) (width * currentValue / totalValue) : 0;
        if (fillWidth > width) {
            fillWidth = width;
        }
        int color1 = 0xBCD7F3;
        int color2 = 0x4A6785;

        drawGradient(g, x, y, fillWidth, 6, true, color1, color2, 0x999);
        g.setColor(getBorderColor());
        g.drawRect(x, y, width, 6);
        y += 6;
       g.setColor(getPrimaryColor());
       // The text is anchored by its bottom at the bar's lower edge, 6 px below y.
       g.drawString(text, x + width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public static void drawNestedRects(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, int numRectangles, boolean fill) {
        if (fill) {
            g.setColor(fillColor); // 填充颜色
            g.fillRect(x, y, width, height); // 填充内部矩形
        }
         g.setColor(borderColor);    // 设置边框颜色

        for (int i = 0; i < numRectangles; i++) {
            int offset = i; // 从左上角开始，逐步缩小矩形边框
            // Each ring is inset 1 px per side. Because drawRect covers width + 1 pixels, the
            // outer ring spans x to x + width.
            g.drawRect(x + offset, y + offset, width - 2 * offset, height - 2 * offset); // 画矩形框
        }
    }

}
