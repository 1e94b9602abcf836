/*
 * A singly linked node holding an id, a short array and a count.
 */
package unnamed;

public final class ListNode {

    public final int id;
    public short[] data;
    public short count;
    public ListNode next;

    public ListNode(int id, short[] data) {
        this.id = id;
        this.data = data;
    }
}
