package unnamed;

import javax.microedition.lcdui.Font;

// <summary>
// Information about how to display textual items
// </summary>
public final class TextStyle {

    /// Font when not focused
    public Font font;

    /// Text color
    public int textColor;

    /// Background colour
    public int backgroundColor;

    /// Font when focused
    public Font focusedFont;

    /// Outline colour
    public int borderColor;

    /// Text color when focused
    public int selectedText;

    /// Shadow color
    public int shadowColor;

    /// Focused background color
    public int selectedBackground;

    /// Fill of the focus box
    public int highlightColor;

    /// Rings of the focus box
    public int borderWidth;

    /// Hint text color
    public int hintColor;

    /// Margins and spacing
    public int topMargin;

    public int bottomMargin;

    public int spacing;

    public int margin;

    public int containerMargin;

    /// Accent color
    public int accentColor;

    /// Number of text lines
    public int lineCount;
}
