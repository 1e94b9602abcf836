/*
 * Mutable layout cursor holding left, anchor and top; width and height are not stored.
 */
package unnamed;

final class LayoutBounds {
  
    public int left;
    public int anchor;
    public int top;

    public LayoutBounds(int left, int anchor, int width, int height) {
        this.left = left;
        this.top = anchor;
        this.anchor = anchor;	
    }


}
