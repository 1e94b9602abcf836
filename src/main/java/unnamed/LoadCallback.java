/*
 * Supplies a response object for a request and receives its result, errors and progress.
 */
package unnamed;

public interface LoadCallback {

	public ErrorTreeReader createResponse();

	public void onError(int errorcode, Throwable reason);

	public void handleResponse(ErrorTreeReader response);

	public void onProgress(int progress, int total);
}
