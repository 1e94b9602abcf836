/*
 * Implemented by objects that accept a Request through setContent.
 */
package unnamed;

public interface ContentReceiver {

    public void setContent(Request request);
}
