package unnamed;

/**
 * Told when an item is activated (the FIRE key on a focused item, or a popup-menu entry).
 */
public interface ItemChangeListener {

    public void onItemChanged(Widget w);
}
