package com.core;

import java.util.TimerTask;

/**
 * Hides the tooltip when its display time is over.
 */
final class ResetTask extends TimerTask {

    ResetTask(Tooltip tooltip) {
    }

    public final void run() {
        Tooltip.dismiss();
    }
}
