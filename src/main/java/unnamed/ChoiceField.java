/*
 * Drop-down style form field that shows one string out of a list and opens a separate ChoiceScreen
 * to change it. A qualifying key release hands that screen the OK and back buttons and shows it.
 * Pressing OK copies the screen's index back through select, notifies the IndexListener and
 * returns to the container. When setDisabled switches the stored selected2 flag on while the
 * current text is too wide, the field registers itself with Scheduler. Each refresh tick then
 * slides the text left through scrollOffset, which paint applies inside a clipped area.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceField extends ViewBase implements Refreshable, com.core.ButtonListener {
    /**
     * Choice strings only; addChoice refuses null, so every element can be cast to String.
     */
    protected Vector items;
    /**
     * -1 after clear, otherwise an index that select has checked against items.
     */
    protected int selectedIndex;
    protected ChoiceScreen choiceList;
    protected com.core.Button okCommand;
    protected com.core.Button backCommand;
    /**
     * Shared by all instances and reloaded from the theme by every constructor.
     */
    private static Image arrowImage;
    private IndexListener indexListener;
    private boolean showArrow;
    /**
     * True when the text is wider than the clipped text area, the only case in which setDisabled
     * starts scrolling.
     */
    private boolean truncated;
    /**
     * Pixels the text is shifted left while selected2 is set; stopTimer puts it back to 0.
     */
    private int scrollOffset;
    /**
     * Registration id from Scheduler, -1 until a timer has been registered.
     */
    private int timerId;

    public final void setListener(final IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public ChoiceField(final com.core.GameCanvas gameCanvas, final com.core.ItemListView list) {
        super(gameCanvas, list);
        this.items = new Vector();
        this.showArrow = true;
        this.timerId = -1;
        this.okCommand = new com.core.Button("确定", this.host.getMainMenuInstance(), this);
        this.backCommand = new com.core.Button("返回", this.host.getMainMenuInstance(), this);
        this.flagZ = true;
        this.enabled = true;
        this.choiceList = new ChoiceScreen(this, gameCanvas, list);
        this.setFocusable(true);
        this.x = list.getContentLeft();
        this.width = list.getContentWidth();
        // Pointer devices get a taller box, 35 against 25 pixels.
        this.height = (gameCanvas.isHasPointer() ? 35 : 25);
        ChoiceField.arrowImage = this.theme.getImage("adown");
        // Starts non-null so paint has a string to draw before any choice is selected.
        this.text2 = "";
    }

    public final int getHeight2() {
        return this.height;
    }

    public final void addChoice(final String element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot append null choice");
        }
        this.items.addElement(element);
    }

    public void clear() {
        this.selectedIndex = -1;
        this.items.removeAllElements();
    }

    public final void select(final int selectedIndex) {
        if (selectedIndex < 0 || selectedIndex >= this.items.size()) {
            throw new IndexOutOfBoundsException("elementNum not a possible choice");
        }
        this.selectedIndex = selectedIndex;
        String name;
        if (this.selectedIndex < 0 || this.selectedIndex > this.items.size() - 1) {
            name = "";
        }
        else {
            name = (String) this.items.elementAt(this.selectedIndex);
        }
        this.setName(name);
    }

    public final void setName(final String name) {
        super.setName(name);
        // Uses the same width as the text clip in paint: with a width of 240 the text counts as
        // truncated once it is over 214 pixels wide.
        this.truncated = (this.style.font.stringWidth(name) > this.width - 8 - 16 - 2);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Presses are treated like releases, so either event opens the list.
     */
    @Override
    public final boolean handleKeyPress(final int keyCode) {
        return this.handleKeyReleased(keyCode);
    }

    @Override
    public final boolean handleKeyReleased(final int keyCode) {
        // Only key code 1048576 opens the list; any other key is left unconsumed.
        if (keyCode == 1048576) {
            // The buttons are attached to the list screen before it is shown, so its soft keys
            // call back into onCommand here.
            this.choiceList.setLeftCommand(this.okCommand);
            this.choiceList.setRightCommand(this.backCommand);
            this.host.show(this.choiceList);
            return true;
        }
        return false;
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (!this.container.visible) {
            return;
        }
        super.paint(graphics);
        this.theme = com.core.App.getTheme();
        // Screen y is the field's y minus how far the container is scrolled.
        final int top = this.y - this.container.getScrollOffset();
        graphics.setColor(this.theme.getBackgroundColor());
        this.theme.fillClipped(graphics, this.x, top, this.width, this.height);
        graphics.setColor(4408131);
        graphics.fillRect(this.x, top, this.width - 2, this.height);
        graphics.setColor(this.selected2 ? 16766976 : 9539985);
        graphics.drawRect(this.x, top, this.width - 2, this.height);
        if (this.showArrow) {
            // The arrow sits 17 pixels in from the right edge and is centred vertically: a 9-pixel
            // image in a 25-pixel box sits 8 pixels down.
            graphics.drawImage(ChoiceField.arrowImage, this.x + this.width - 1 - 16, top + (this.height - ChoiceField.arrowImage.getHeight() >> 1), 0);
        }
        // Text is clipped to the area between the left padding and the arrow, 6 pixels in and
        // width minus 26 wide.
        graphics.setClip(this.x + 2 + 2 + 2, top + 2, this.width - 8 - 16 - 2, this.height - 4);
        if (this.items.size() > 0) {
            final int textY = top + (this.height - this.style.font.getHeight() >> 1);
            graphics.setColor(this.theme.getDefaultColor());
            graphics.setFont(this.style.font);
            final int textX = this.x + 2 + 2 + 2;
            // While selected2 is set, the text is drawn shifted by scrollOffset so refresh ticks
            // make it scroll; otherwise it starts at the left edge.
            if (this.selected2) {
                graphics.setColor(16766976);
                graphics.drawString(this.text2, textX - this.scrollOffset, textY, 0);
            }
            else {
                graphics.drawString(this.text2, textX, textY, 20);
            }
        }
        // The clip is restored to the whole host so later painting is not cut to this field.
        graphics.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
    }

    public void onCommand(final com.core.Button button) {
        if (button == this.okCommand) {
            // select throws IndexOutOfBoundsException if the screen's index is outside items,
            // before the listener is told.
            final int selected = this.choiceList.getSelectedIndex();
            this.select(selected);
            if (this.indexListener != null) {
                this.indexListener.onIndexChanged(selected);
            }
            this.host.show(this.container);
        }
        else if (button == this.backCommand) {
            this.host.show(this.container);
        }
    }

    @Override
    public final void reset() {
        this.choiceList.reset();
        // The list screen is dropped, so handleKeyReleased must not be used on this field after
        // reset.
        this.choiceList = null;
        this.stopTimer();
        super.reset();
    }

    @Override
    public final void setDisabled(final boolean disabled) {
        super.setDisabled(disabled);
        if (disabled) {
            // Scrolling only starts when the text does not fit; stopping first unregisters any
            // earlier timer and restarts the offset at 0.
            if (this.truncated) {
                this.stopTimer();
                this.timerId = Scheduler.register(this, 100);
            }
        }
        else {
            this.stopTimer();
        }
        this.onLayout();
    }

    private void stopTimer() {
        this.scrollOffset = 0;
        Scheduler.unregister(this, this.timerId);
    }

    /**
     * Runs on each Scheduler tick. It adds 6 pixels per tick until the offset reaches the text
     * width, then jumps to minus the field width (plus any icon width) so the text comes back in
     * from the right. For example, a 300-pixel text in a 240-pixel field runs 0, 6, ..., 300, then
     * -240.
     */
    @Override
    public final void refresh() {
        // Ticks are skipped while the container reports hasMore.
        if (this.container.hasMore()) {
            return;
        }
        if (this.scrollOffset < this.style.font.stringWidth(this.text2)) {
            this.scrollOffset += 6;
        }
        else {
            this.scrollOffset = -this.width + ((this.icon == null) ? 0 : this.icon.getWidth());
        }
        this.onLayout();
    }
}
