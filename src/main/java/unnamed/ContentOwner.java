/*
 * Implemented by objects that supply a Request through getContent.
 */
package unnamed;

public interface ContentOwner {

    public Request getContent();
}
