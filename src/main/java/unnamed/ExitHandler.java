package unnamed;

/**
 * Behaves exactly like ReloadHandler and SaveHandler; the widget argument is ignored.
 */
final class ExitHandler
    implements ItemChangeListener {

    private ExpandableSection owner;

    ExitHandler(ExpandableSection owner) {
        this.owner = owner;
    }

    public final void onItemChanged(Widget widget) {

        // Clear the section, then send it a fire key
        this.owner.clearChildren();

        this.owner.handleKeyPress(0x100000);
    }
}
