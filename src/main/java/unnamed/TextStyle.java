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
}
