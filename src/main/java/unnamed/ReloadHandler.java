package unnamed;

/**
 * Behaves exactly like SaveHandler and ExitHandler; the widget argument is ignored.
 */
final class ReloadHandler
    implements ItemChangeListener {

    private ExpandableSection owner;

    ReloadHandler(ExpandableSection owner) {
        this.owner = owner;
    }

    public final void onItemChanged(Widget widget) {

        // Clear the section, then send it a fire key
        this.owner.clearChildren();

        this.owner.handleKeyPress(0x100000);
    }
}
