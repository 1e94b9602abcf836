/*
 * Receives numbered messages with a payload and exposes its canvas and parent screen.
 */
package unnamed;

interface MessageTarget {

    public void handleMessage(int messageId, Object obj);

    public com.core.GameCanvas getHost();

    public com.core.ItemListView getParentScreen();
}
