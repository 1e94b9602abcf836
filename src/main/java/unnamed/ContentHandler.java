/*
 * Contract for objects that expose text and accept typed messages.
 */
package unnamed;

public interface ContentHandler {
	
	public String getText();
	public void onMessage(int type,Object data);
	

}
