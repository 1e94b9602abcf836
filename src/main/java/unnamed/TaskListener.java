package unnamed;

/**
 * Listener for request tasks: start, failure, items and index ranges.
 */
public interface TaskListener {

	public void onStart(Request request);

	public void onFailed(Request request, Throwable reason);

	public void onItemAt(int index, Request request);

	public int indexOf2(Request request);

	public void updateRange(int start, int end);
}
