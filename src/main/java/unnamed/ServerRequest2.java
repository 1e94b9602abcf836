/*
 * Runs one server call for a LoadCallback. send builds the UTF-8 body from an HttpRequestBase,
 * optionally appends an attached page, and hands the bytes to a new HttpFetcher with this object
 * as its TaskListener. The fetcher's callbacks come back here: onResponse parses the reply with
 * the ErrorTreeReader the listener created and passes it to handleResponse. Failures reach onError
 * as -3 (no parser), -2 (body, parse or empty-root error) or -1 (transport or read failure).
 * setAttachedPage must be called before send for the page to be included.
 */
package unnamed;

import com.core.GameCanvas;
import com.core.Preferences;
import com.billing.NetworkErrorScreen;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ServerRequest2 implements TaskListener
{
    private LoadCallback listener;
    private String url;
	private boolean showErrorScreen;
	
	private HttpRequestBase bodySource;
	private ErrorTreeReader parser;
	private byte[] attachedPage;
	
    /**
     * The parser is created once, from the listener; with no listener it stays null, and send then
     * reports -3.
     */
    public ServerRequest2(LoadCallback _listener, String _url, HttpRequestBase _bodySource)
    {
		bodySource = _bodySource;
        this.url = _url;
        listener = _listener;
		if (listener != null){
			parser = listener.createResponse();
		}
    }
	
	public void setAttachedPage(byte[] _attachedPage) {
		attachedPage = _attachedPage;
	} 

	public void send() {
		if(parser == null){
			listener.onError(-3,null);
			return;
		}	
		String body = null;
		try{
			body = bodySource.request();
		}catch(Exception e){
			listener.onError(-2,e);
			return;
		}

		byte[] content = null;
		
		try{
			// With a page attached, it goes Base64-encoded into a Content element at the end of
			// the UTF-8 body.
			if(attachedPage != null){
				content = Base64Encoder.attachContent(body.getBytes("UTF-8"), attachedPage);
			}else{
				content = body.getBytes("UTF-8");
			}	
		}catch(Exception e){
			listener.onError(-2,e);
			return;
		}


		// Only the url and body are given; the other two Request arguments are null.
		Request hrequest = new Request(url,content,null,null);
		new HttpFetcher(hrequest,this);
    }
	
    public final void onFailed(final Request hrequest, Throwable e)
    {
		
        final GameCanvas canvas = GameCanvas.getInstance();

        // The error screen is opened with the current screen as its second argument, and the
        // listener is told -1 either way.
        if (showErrorScreen)
        {
            canvas.show(new NetworkErrorScreen(canvas, canvas.getCurrentScreen()));
        }
		listener.onError(-1,e);
        hrequest.complete();
    }

    public final void onStatus(int index, Request hrequest){}
   
    public final void onResponse(Request hrequest)
    {
        ByteArrayInputStream input = new ByteArrayInputStream(hrequest.body);

        try
        {
			parser.load(input);
			
			// A parse that yields no root element counts as a failure (-2).
			if(parser.getRoot() != null){
				listener.handleResponse(parser);
				// After a good response, any saved LoginTimeList, together with LoginTimes, is
				// removed from Preferences.
				if(Preferences.getInstance().get("LoginTimeList") != null){
					Preferences.getInstance().remove("LoginTimeList");
					Preferences.getInstance().remove("LoginTimes");
				}
				hrequest.complete();
			}else{
				listener.onError(-2,null);
			}
			
        }catch (IOException e){
			// Read errors are reported as -1, like transport failures; parse and other errors are
			// reported as -2.
			DebugLog.logWarning("", e);
			listener.onError(-1,e);
        }catch (PositionedException e){
            DebugLog.logWarning("", e);
			listener.onError(-2,e);
        }catch (Exception e){
			DebugLog.logWarning("", e);
			listener.onError(-2,e);
        }

        hrequest.complete();
    }

    public final int classifyResponse(Request hrequest){
        return 0;
    }

    /**
     * Read progress goes straight to the listener.
     */
    public final void onReadProgress(int index, int size){
        this.listener.onProgress(index,size);
    }
	
	/**
	 * Set by callers that show no failure of their own: a failed request then also shows the
	 * network error screen.
	 */
	public void setShowErrorScreen(boolean showErrorScreen) {
		this.showErrorScreen = showErrorScreen;
	}
}
