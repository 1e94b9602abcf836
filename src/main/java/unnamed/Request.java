package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * One HTTP request, and its response once HttpFetcher has run it. A request with post data is
 * sent as a POST.
 */
public final class Request {

    public String url;
    /** The post data as text; pages with the same url and query are the same page. */
    public String query;
    public byte[] postData;
    public String referer;
    public Hashtable headers;
    public boolean headOnly;
    /** Attempts allowed, counting redirects and retries. */
    public int maxRedirects = 5;

    public int responseCode;
    public String contentType;
    public byte[] body;

    public boolean background;
    public boolean addToHistory = true;
    public Object targetPage;
    public Object owner;
    public Object item;

    private boolean cancelled;

    /**
     * data is the post data: a String (sent as UTF-8), a byte array, or null for a GET.
     */
    public Request(String url, Object data, String referer) {
        this(url, data, referer, null);
    }

    public Request(String url, Object data, String referer, Object item) {
        this.url = url;
        this.referer = referer;
        this.item = item;
        if (data instanceof String) {
            query = (String) data;
            try {
                postData = query.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                postData = query.getBytes();
            }
        } else if (data != null) {
            postData = (byte[]) data;
            query = new String(postData);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Frees the response body. */
    public void complete() {
        body = null;
    }
}
