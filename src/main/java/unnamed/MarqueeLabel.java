package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;

/**
 * A full-width label row. While it has the focus and its text is too wide, the text scrolls.
 */
public class MarqueeLabel extends Label implements Refreshable {

    private boolean truncated;

    private int timerId = -1;

    /**
     * The style argument is 0 for plain rows and 1 for the package-name links of the recommend
     * screen; both are drawn alike.
     */
    public MarqueeLabel(GameCanvas c, ItemListView list, int style) {
        super(c, list);
        width = list.getContentWidth();
    }

    public void setPadding(int p) {
        padding = p;
    }

    public void setName(String s) {
        text2 = s;
        truncated = s != null && style.font.stringWidth(s) > width - (padding << 1) - (icon == null ? 0 : icon.getWidth());
    }

    /**
     * Focus starts the scrolling of a text that does not fit, and losing it stops it.
     */
    public void setDisabled(boolean b) {
        super.setDisabled(b);
        stopTimer();
        if (b && truncated) {
            timerId = Scheduler.register(this, 100);
        }
    }

    private void stopTimer() {
        offset = 0;
        Scheduler.unregister(this, timerId);
    }

    public void refresh() {
        // No step is taken while a popup or dialog is open.
        if (container.hasMore()) {
            return;
        }
        if (offset < style.font.stringWidth(text2)) {
            offset += 6;
        } else {
            // Scrolled fully out: start again from the right edge.
            offset = -width + (icon == null ? 0 : icon.getWidth());
        }
        onLayout();
    }

    public void reset() {
        stopTimer();
        super.reset();
    }
}
