package unnamed;

/**
 * Behaves exactly like ReloadHandler and ExitHandler; the widget argument is ignored.
 */
final class SaveHandler
    implements ItemChangeListener {

    private ExpandableSection owner;

    SaveHandler(ExpandableSection owner) {
        this.owner = owner;
    }

    public final void onItemChanged(Widget widget) {

        // Clear the section, then send it a fire key
        this.owner.clearChildren();

        this.owner.handleKeyPress(0x100000);
    }
}
