/*
 * TimerTask that calls refresh on its MarqueeBar each time its timer fires.
 */
package com.core;

import java.util.TimerTask;

final class RefreshTask
extends TimerTask
{
    private MarqueeBar owner;

    RefreshTask(MarqueeBar owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        this.owner.refresh();
    }
}
