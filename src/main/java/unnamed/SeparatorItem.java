/*
 * A disabled, non-focusable item 4 pixels tall that paints nothing. flagZ makes PanelItem layout
 * give it a whole row, and its width always follows the container's content width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/// <summary>
/// Simple separator
/// </summary>
public final class SeparatorItem extends ViewBase {

    public SeparatorItem(com.core.GameCanvas screen,
        com.core.ItemListView parent) {
        super(screen, parent);
        enabled = false;
        flagZ = true;
        width = parent.getContentWidth();
        theme.getImage("line");
        height = 4;
    }

    // Drawing and state

    public final int getWidth2() {
        return container.getContentWidth();
    }

    public final void paint(Graphics g) {
        // Nothing to do
    }
}
