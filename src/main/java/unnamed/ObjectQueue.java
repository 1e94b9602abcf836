/*
 * A fixed-size circular queue of objects with 21 slots, where head indexes the oldest item and
 * tail the next free slot. Both wrap modulo 21, so they always stay in 0..20 and fit in a byte.
 */
package unnamed;

public final class ObjectQueue
{

    private Object[] items = null;

    private byte head = 0;

    private byte tail = 0;

    public ObjectQueue()
    {
        items = new Object[21];
    }

    public final void enqueue(Object obj)
    {
        boolean flag = true;
        // One slot is always kept empty so that a full queue can be told apart from an empty one.
        // It therefore holds at most 20 items, and further enqueues are dropped without notice.
        if ((tail + 1) % 21 == head)
        {
            flag = false;
        }
        if (flag)
        {
            items[tail] = obj;
            tail = (byte) ((tail + 1) % 21);
        }
    }

    public final Object dequeue()
    {
        Object obj = null;
        if (tail != head)
        {
            obj = items[head];
            items[head] = null;
            head = (byte) ((head + 1) % 21);
        }
        return obj;
    }

    public final boolean isEmpty()
    {
        boolean flag = false;
        if (tail == head)
        {
            flag = true;
        }
        return flag;
    }

    public final boolean contains(Object obj)
    {
        boolean flag = false;
        int i = 0;
        do
        {
            if (i >= 21)
                break;
            // The scan uses identity comparison over all 21 slots, not just the live range between
            // head and tail.
            if (obj == items[i])
            {
                flag = true;
                break;
            }
            i++;
        } while (true);
        return flag;
    }

    public final void clear()
    {
        head = 0;
        tail = 0;
        for (int i = 0; i < 21; i++)
        {
            items[i] = null;
        }

    }
}
