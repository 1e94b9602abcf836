package unnamed;

/**
 * Listener for an HttpFetcher request: the response, a failure, status codes, how the content type
 * is to be treated, and read progress.
 */
public interface TaskListener {

	public void onResponse(Request request);

	public void onFailed(Request request, Throwable reason);

	public void onStatus(int code, Request request);

	public int classifyResponse(Request request);

	public void onReadProgress(int length, int read);
}
