package unnamed;

// <summary>
// The edit caret
// </summary>
final class Caret {

    /// Initial position
    public int startX;

    /// Current location
    public int caretX;
    public int baseY;
    public int caretHeight;
    int position;

    private TextField owner;

    public Caret(TextField owner) {
        this.owner = owner;
        caretHeight = owner.theme.getDefaultFont().getHeight() - 4;
        startX = owner.x + 4;
        // Position and scroll offset are captured once, so later scrolling does not move the
        // caret.
        baseY = owner.y - owner.container.getScrollOffset() + 4;
    }

    /// <summary>
    /// Moves the caret to location
    /// @param location the new caret location
    /// </summary>
    public final void moveTo(int location) {
        position = location;

        // Set the caret position to reflect the desired text location
        int x = startX;

        // With null text the caret stays at startX.
        if (owner.text2 != null) {
            // location must lie in 0..text.length(), else substring throws
            // StringIndexOutOfBoundsException.
            int width = owner.theme.getDefaultFont().stringWidth(
                owner.text2.substring(0, location));
            x = startX + width + 2;
        }

        caretX = x;
    }
}
