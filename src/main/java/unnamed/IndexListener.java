package unnamed;

/// <summary>
/// A component that implements this interface wants to be notified of
/// selection changes
/// </summary>
public interface IndexListener {

    /**
     * Receives the new index; this interface imposes no range on it.
     */
    public void onIndexChanged(int selectedIndex);
}
