package unnamed;

import javax.microedition.lcdui.Graphics;

// <summary>
// Base class for all widgets
// </summary>
public abstract class Widget {

    /// Selection status
    protected boolean selected;

    /// Identifying name
    protected String name;

    /// Location

    protected int x; //top-left

    /**
     * x and y are content coordinates; subclasses subtract the container's scroll offset when
     * drawing.
     */
    protected int y; // top-left

    protected int width;

    protected int height;

    /// Presentation values

    protected TextStyle style = new TextStyle();

    public abstract void paint(Graphics g);

    /// <summary>
    /// Key and pointer events
    /// </summary>
    public abstract boolean handleKeyPress(int keyId);

    public abstract boolean handleKeyReleased(int keyId);

    public abstract boolean handleKeyRepeated(int keyId);

    public abstract boolean handlePointerDragged(int x1, int y1);

    public abstract boolean handlePointerReleased(int x1, int y1);

    public abstract boolean handlePointerPressed(int x1, int y1);

    /// <summary>
    /// Returns true if this widget is currently disabled.
    /// </summary>
    public boolean isDisabled() {
        return disabled;
    }

    /// <summary>
    /// Enable or disable a widget.
    /// @param state the new state
    /// </summary>
    public void setDisabled(boolean state) {
        disabled = state;
    }

    /// <summary>
    /// Set a fixed height; also marks the layout dirty and the widget visible
    /// @param h the new height
    /// </summary>
    public final void setFixedHeight(int h) {
        // Also forces visible, so a hidden widget reappears when given a fixed height.
        height = h;
        layoutDirty = true;
        visible = true;
    }

    /// <summary>
    /// Gets the widget's height
    /// </summary>
    public int getHeight2() {
        // Layout code adds this value plus 2-pixel gaps when stacking rows.
        return height;
    }

    public int getWidth2() {
        return width;
    }
    // Setters

    public void setWidth(int w) {
        // PanelItem sets flagZ children's width this way; getWidth2 overrides may ignore it, as
        // SeparatorItem does.
        width = w;
    }

    /// <summary>
    /// Gets the left edge of the widget
    /// @return the left position of the widget
    /// </summary>
    public final int getX() {
        return x;
    }

    /**
     * Sets the left edge of the widget
     * @param v the new left position
     */
    public final void setX(int v) {
        x = v;
    }

    /**
     * Gets the top edge of the widget
     * @return the top position
     */
    public final int getY() {
        return y;
    }

    /**
     * Sets the top position of the widget
     * @param v the new top position
     */
    public void setY(int v) {
        // Unlike setX, not final, so subclasses may react to vertical moves.
        y = v;
    }

    /// <summary>
    /// Sets the style text (the Css tag) and applies it to the current style
    /// @param s style text
    /// </summary>
    public void setText(String s) {
        // Only css is set, and it is applied over the current style, so change style
        // first.
        css = s;
        UrlUtil.applyCss(css, style);
    }

    /// <summary>
    /// Gets whether this widget is currently selected or not
    /// @return selection state
    /// </summary>
    public final boolean isSelected() {
        return selected;
    }

    /// <summary>
    /// Signal that the geometry of this widget has changed
    /// </summary>
    public void setLayoutDirty(boolean b) {
        // Only stores the flag; Widget itself never reads layoutDirty.
        layoutDirty = b;
    }

    /// Presentation properties

    /// The style text applied to style
    protected String css;

    /// Location has changed
    protected boolean layoutDirty;

    /// Flag indicating that this widget is disabled
    protected boolean disabled;

    /// Visibility flag
    protected boolean visible;

    /// <summary>
    /// Returns visibility flag.
    /// </summary>
    public boolean isVisible() {
        // A new widget starts with visible false until setVisible or setFixedHeight is called.
        return visible;
    }

    public void setVisible(boolean state) {
        visible = state;
    }

    /**
     * Gets the widget's name
     */
    public String getName() {
        return name;
    }

    /// <summary>
    /// Sets the name of the widget
    /// @param name the new name
    /// </summary>
    public void setName(String name) {
        this.name = name;
    }
}
