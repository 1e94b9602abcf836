package com.core;

import java.util.TimerTask;

/**
 * Slides the tooltip box up into view a few pixels per run; once it is fully shown, stops and
 * arms the hide.
 */
final class CountdownTask extends TimerTask {

    private static final int STEP = 4;

    private Tooltip tooltip;

    CountdownTask(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public final void run() {
        GameCanvas display = Tooltip.getDisplay(tooltip);
        int offset = Tooltip.getOffsetY(tooltip);
        if (offset > 0) {
            Tooltip.setOffsetY(tooltip, Math.max(0, offset - STEP));
            display.repaint();
        } else {
            Tooltip.stopTimer(tooltip);
            Tooltip.scheduleHide(tooltip);
        }
    }
}
