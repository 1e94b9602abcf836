/*
 * An item that places itself in a row flow and returns the LayoutBounds for the next item.
 */
package unnamed;

interface Layoutable {

    public void setSelected(boolean b);

    public boolean isSelectable();

    public LayoutBounds layout(LayoutBounds parentBounds);

    public LayoutBounds getBounds();
}
