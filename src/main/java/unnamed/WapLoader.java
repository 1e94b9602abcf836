/*
 * Shows a recommended-sites page, fetching it once from the server and then reading it from a
 * local cache. When the isLoad preference is not "1", onHide2 sends request 19, and
 * handleResponse, called back through LoadCallback, stores the returned Page node as XML in the
 * _WAP_ cache and sets isLoad to 1. Later, onHide2 shows the cached node directly. Failures reset
 * isLoad to 0 so the next showing requests the page again, and each successful display increments
 * the stored presstimes counter.
 */
package unnamed;

import com.billing.MainMenu;
import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import java.io.IOException;

public final class WapLoader extends PageScreen implements LoadCallback {

	private ImageCache cache = null;
	private ErrorTreeReader response;
	private int pressTimes;
	
	public WapLoader(GameCanvas screen, ItemListView parent) {
		super(screen, parent);
	}
	
	public final void onHide2() {
		super.onHide2();
		
		try {
			// Nothing loaded yet: request the page from the server, otherwise show the cached one
			if(!"1".equals(Preferences.getInstance().get("isLoad"))){
				showHint("wap信息加载中");
				ServerRequest request = new ServerRequest();
				request.sessionId = 19;
				new ServerRequest2(this, "http://x.service.example/bizcontrol/FJServlet", request).send();
				return;
			}
			
			showHint("wap信息加载中");
			cache = ImageCache.open("_WAP_");
			if(cache != null && cache.contains("wap")){
				try {
					state = 1;
					showNode(cache.getNode("wap"), false);
					Preferences pref = Preferences.getInstance();
					pressTimes = pressTimes+1;
					// presstimes becomes the stored value plus one when that value is positive,
					// otherwise this field plus one, so a stored "4" gives 5.
					if(pref.get("presstimes") != null && Integer.parseInt(pref.get("presstimes")) > 0){
						pressTimes = Integer.parseInt(pref.get("presstimes")); 
						pressTimes += 1;
					}
					pref.put("presstimes", pressTimes+"");
					repaint();
					onLayout();
					return;
				}catch (IOException e) {
				}
				
			}
		}finally{
			// This runs on every path, including the early returns, so the cache is released and
			// the title is set each time.
			ImageCache.release("_WAP_");
			title = "网站推荐";
		}
	}
	
	public final void onFocus() {
		super.onFocus();
		
		screen.show(((MainMenu)screen.getListener()).getPanel());
		
	}
	@Override
	public final void onHide() {
		super.onHide();
	}
	public final ErrorTreeReader createResponse() {
		return response = new ErrorTreeReader();
	}

	public final void onError(int error, Throwable message) {
		MessageDialog.show("连接失败,请返回", null, new Button(
				"返回", screen.getMainMenuInstance(), this));
		// Clearing isLoad makes the next onHide2 request the page again.
		Preferences.getInstance().put("isLoad", "0");
		repaint();
	}

	public final void onProgress(int current, int total) {
		
	}

	public final void handleResponse(ErrorTreeReader result) {
		
		// Only Recommend replies are handled; a Return of 0 means success, and any other value is
		// read from Status.
		XmlNode node = result.findNode(null, "MsgType");
		if("Recommend".equals(node.getValue())){
			node = result.findNode(null,"Return");
			if("0".equals(node.getValue())){
				XmlNode page;
			    // A success without a Page falls back to a previously cached page; if there is
			    // none, the stale wap entry is removed and isLoad is cleared.
			    if((page=result.findNode(null,"Page")) == null){
			    	cache = ImageCache.open("_WAP_");
			    	if(cache != null && cache.contains("wap")){
						repaint();
						try {
							state = 1;
							showNode(cache.getNode("wap"), false);
							onLayout();
							return;
						}catch (IOException e) {
						}
					}
					MessageDialog.show("下载数据未包含页面信息",null,null);
					try {
						ImageCache wapCache = ImageCache.open("_WAP_");
						wapCache.remove("wap");
						ImageCache.release("_WAP_");
					} catch (Exception e) {
						e.printStackTrace();
						MessageDialog.show("连接失败,请返回", null, new Button(
								"返回", screen.getMainMenuInstance(), this));
						Preferences.getInstance().put("isLoad","0");
					}
					Preferences.getInstance().put("isLoad","0");
					repaint();
					return;
			    }
				
			    XmlSerializer serializer = new XmlSerializer();
			    
			    String str = "";
			    try {
					str = serializer.serialize(page);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					// A failed store only shows a message, and the block below still sets isLoad
					// to 1 and records NetVersion.
					if(!ImageCache.store("_WAP_", "wap", str.getBytes("UTF-8"))){
						MessageDialog.show("WAP页面保存失败",null,null);
					}

					{
						Preferences pref;
						Preferences.getInstance().put("isLoad","1");
						pref = Preferences.getInstance();
						pressTimes = pressTimes+1;
						if(pref.get("presstimes") != null && Integer.parseInt(pref.get("presstimes")) > 0){
							pressTimes = Integer.parseInt(pref.get("presstimes")); 
							pressTimes += 1;
						}
						pref.put("presstimes", pressTimes+"");
						XmlNode nv = result.findNode(null, "NetVersion");
						Preferences.getInstance().put("NetVersion", nv.getValue());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The received page is shown even if storing it or updating the preferences threw.
				showNode(page, false);
				repaint();
				onLayout();
				return;
			}else{
				Preferences.getInstance().put("isLoad","0");
				repaint();
				node = result.findNode(null,"Status");
				// Status 2096 gets its own message, while other statuses are appended to a generic
				// prefix through getErrorMessage.
				if("2096".equals(node.getValue())){
					MessageDialog.show("wap信息不存在",null,new Button("返回",screen.getMainMenuInstance(),this));
					onLayout();
					return;
				}
				
				String msg = "协议错误";
				
				msg+=ErrorTreeReader.getErrorMessage(node.getValue());
				
				MessageDialog.show(msg,null,new Button("返回",screen.getMainMenuInstance(),this));
			}
		}
			
	}

}
