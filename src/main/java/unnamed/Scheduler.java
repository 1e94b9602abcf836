/*
 * Calls registered Refreshable objects periodically from one background thread, which the first
 * register call creates lazily. Every 128 ms the loop counts a tick for each occupied slot and
 * calls refresh once that slot's interval is reached. Slot 0 is never used, so ids run from 1 to
 * 24. Callers keep the returned id to unregister later.
 */
package unnamed;

import com.core.App;
import com.core.QMIDlet;

import javax.microedition.midlet.MIDletStateChangeException;

public final class Scheduler implements Runnable
{
    private static Scheduler instance;

    private Refreshable[] refreshables = new Refreshable[25];
    private short[] intervals = new short[25];
    private short[] counters = new short[25];
    private Thread thread;
    private static boolean running = true;

    public static int register(Refreshable target, int time)
    {
        int i;

        if (instance == null)
        {
            instance = new Scheduler();
        }
        Scheduler rt = instance;

        // Registering a target that is already present returns its existing id and leaves its
        // interval unchanged.
        for (i = 1; i < 25; i++)
        {
            if (rt.refreshables[i] == target)
            {
                return i;
            }
        }

        for (i = 1; i < 25; i++)
        {
            if (rt.refreshables[i] == null)
            {
                rt.refreshables[i] = target;
                // milliseconds to 128 ms ticks
                rt.intervals[i] = (short) (((short) time) >> 7);
                // A counter starting at 0 reaches the interval after that many ticks. For example,
                // a time of 1000 gives 1000>>7 = 7, so refresh runs about every 896 ms. Any time
                // under 128 gives 0, so refresh runs on every tick.
                rt.counters[i] = 0;
                return i;
            }
        }

        // -1 means all 24 slots are taken.
        return -1;
    }

    public static void unregister(Refreshable target, int id)
    {
        if (id > 0 && id < 25)
        {
            if (instance == null)
            {
                return;
            }
            // The slot is cleared only if it still holds this target, so a stale id cannot remove
            // another registration.
            if (instance.refreshables[id] != target)
            {
                return;
            }
            instance.refreshables[id] = null;
        }
    }

    private Scheduler()
    {
        thread = new Thread(this);
        thread.start();
    }

    public final void run()
    {
        while (running)
        {
            int i;

            for (i = 1; i < 25; i++)
            {
                if (refreshables[i] == null)
                {
                    continue;
                }
                counters[i]++;
                if (counters[i] >= intervals[i])
                {
                    refreshables[i].refresh();
                    counters[i] = 0;
                }
            }
            try
            {
                Thread.sleep(128L);
            } catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }

            // Once running is false, the loop destroys the midlet after the current sleep ends.
            if (!running)
            {
                try
                {
                    ((QMIDlet) App.getMidlet())
                            .destroyApp(false);
                } catch (MIDletStateChangeException e)
                {
                    App.getMidlet().notifyDestroyed();
                    e.printStackTrace();
                }
                App.getMidlet().notifyDestroyed();
            }
        }
    }
}
