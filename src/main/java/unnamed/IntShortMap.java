/*
 * Multimap from int keys to lists of short values, built as chained hash buckets of ListNode
 * entries. put appends a value to the key's node, creating the node on first use. get returns that
 * node, so callers read its data up to count. size counts distinct keys and drives a resize that
 * doubles the bucket table before insertion once the load exceeds the percentage given at
 * construction.
 */
package unnamed;

public final class IntShortMap {
    private int size;
    private ListNode[] buckets;
    private final boolean powerOfTwo;
    private final int loadFactor;

    // the requested capacity is ignored
    public IntShortMap(final int n) {
        this(2048, 75);
    }

    /**
     * With the public constructor's 2048 and 75, this allocates 204800 / 75 = 2730 buckets. The
     * loop finds the next power of two, 4096, which differs from 2730, so powerOfTwo is false and
     * indexes are taken with %.
     */
    private IntShortMap(final int n, final int loadFactor) {
        final int n2 = n * 100 / loadFactor;
        int i;
        for (i = 1; n2 > i; i <<= 1) {}
        this.powerOfTwo = (i == n2);
        this.buckets = new ListNode[n2];
        this.loadFactor = loadFactor;
    }

    public final boolean put(final int n, final short n2) {
        // Load is a whole percentage: with 2730 buckets the table only grows on a put that starts
        // with at least 2075 keys, since 2075 * 100 / 2730 = 76.
        final int n3 = this.size * 100 / this.buckets.length;
        final int loadFactor = this.loadFactor;
        final IntShortMap intShortMap = this;
        if (n3 > loadFactor) {
            // A power-of-two table stays one; otherwise the new length is 2n - 1, so 2730 becomes
            // 5459.
            final int n4 = this.powerOfTwo ? (this.buckets.length << 1) : ((this.buckets.length << 1) - 1);
            final ListNode[] buckets = new ListNode[n4];
            for (int i = 0; i < this.buckets.length; ++i) {
                ListNode next;
                for (ListNode listNode = this.buckets[i]; listNode != null; listNode = next) {
                    final ListNode listNode2 = listNode;
                    next = listNode2.next;
                    int n5;
                    if (this.powerOfTwo) {
                        n5 = (listNode2.id & Integer.MAX_VALUE) & n4 - 1;
                    }
                    else {
                        n5 = (listNode2.id & Integer.MAX_VALUE) % n4;
                    }
                    final ListNode listNode3 = buckets[n5];
                    if (listNode3 != null) {
                        ListNode listNode4 = listNode3;
                        while (listNode4.next != null) {
                            listNode4 = listNode4.next;
                        }
                        // Nodes are moved, not copied, to the tail of their new chain.
                        listNode4.next = listNode2;
                    }
                    else {
                        buckets[n5] = listNode2;
                    }
                    // Cleared because the node is now the tail, and its old link still points into
                    // the old chain.
                    listNode2.next = null;
                }
            }
            this.buckets = buckets;
        }
        int n6;
        if (intShortMap.powerOfTwo) {
            // Masking with Integer.MAX_VALUE clears the sign bit, so a key of -1 maps to
            // 2147483647 % 2730 = 127.
            n6 = (n & Integer.MAX_VALUE) & intShortMap.buckets.length - 1;
        }
        else {
            n6 = (n & Integer.MAX_VALUE) % intShortMap.buckets.length;
        }
        final int n7 = n6;
        final IntShortMap intShortMap2 = intShortMap;
        final ListNode[] array = intShortMap2.buckets;
        final int n8 = n7;
        final ListNode listNode5 = array[n8];
        if (listNode5 == null) {
            // A new key starts with room for 3 values and holds the given one in slot 0.
            final ListNode listNode6 = new ListNode(n, new short[3]);
            listNode6.data[0] = n2;
            ++listNode6.count;
            intShortMap2.buckets[n8] = listNode6;
            ++intShortMap.size;
            return true;
        }
        ListNode listNode7 = null;
        ListNode listNode8 = listNode5;
        do {
            final ListNode listNode9 = listNode8;
            if (listNode9.id == n) {
                final ListNode listNode10 = listNode9;
                ++listNode10.count;
                // The array doubles once count reaches its length, so the write below stays in
                // range: the third value of a key grows 3 slots to 6.
                if (listNode10.count == listNode10.data.length) {
                    final short[] data = new short[listNode10.data.length << 1];
                    System.arraycopy(listNode10.data, 0, data, 0, listNode10.data.length);
                    listNode10.data = data;
                }
                listNode10.data[listNode10.count - 1] = n2;
                return true;
            }
            listNode7 = listNode9;
            listNode8 = listNode9.next;
        } while (listNode8 != null);
        final ListNode listNode11 = new ListNode(n, new short[3]);
        listNode11.data[0] = n2;
        ++listNode11.count;
        ++intShortMap.size;
        listNode7.next = listNode11;
        return true;
    }

    public final ListNode get(final int n) {
        final IntShortMap intShortMap = this;
        int n2;
        if (intShortMap.powerOfTwo) {
            n2 = (n & Integer.MAX_VALUE) & intShortMap.buckets.length - 1;
        }
        else {
            n2 = (n & Integer.MAX_VALUE) % intShortMap.buckets.length;
        }
        final ListNode listNode = intShortMap.buckets[n2];
        if (listNode == null) {
            return null;
        }
        ListNode listNode2 = listNode;
        do {
            final ListNode listNode3 = listNode2;
            if (listNode3.id == n) {
                return listNode3;
            }
            listNode2 = listNode3.next;
        } while (listNode2 != null);
        return null;
    }

    /**
     * Empties every bucket but keeps the current, possibly grown, table size.
     */
    public final void clear() {
        for (int i = 0; i < this.buckets.length; ++i) {
            this.buckets[i] = null;
        }
        this.size = 0;
    }
}
