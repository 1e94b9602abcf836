/*
 * Drives a small page browser. setContent starts an HttpFetcher for a Request, with this
 * controller as its listener, unless a matching page is already kept in pageStack. The fetch
 * reports back through onStatus, onFailed and onResponse, and onResponse hands the reply to a
 * BrowsePage. The built page returns through onResult, which pushes it onto pageStack (at most
 * five pages) and shows it. pendingLoader holds the one fetch in flight, and the stop button on
 * the shared MarqueeBar cancels it. Failure, stop and download paths set the Preferences key
 * "isPress" to "true", and LabelComponent reads that key before acting on a key press.
 */
package unnamed;

import com.core.Button;
import com.core.ButtonListener;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MarqueeBar;
import com.core.Preferences;
import com.core.Tooltip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class BrowserController implements Callback, TaskListener,ItemChangeListener,ContentReceiver,ButtonListener {
	/**
	 * Set by every constructor call, so it refers to the most recently built controller.
	 */
	public static BrowserController instance;
	
	private Vector historyStack = new Vector();
	/**
	 * Filled from the stored "bookmark" record at construction; each entry keeps only its url.
	 */
	private  Vector bookmarks = new Vector();
	/**
	 * Pages kept for navigation, oldest first; onResult keeps it at five entries or fewer.
	 */
	private  Vector pageStack=new Vector();
	private  MarqueeBar loadingPage;
	private ItemListView currentPage;

	/**
	 * The fetch currently in flight, or null when idle; setContent, onStatus codes 3 and 6 and the
	 * stop button clear it.
	 */
	private HttpFetcher pendingLoader;

	/**
	 * The BrowsePage built for the latest response that carried no targetPage; onItemChanged
	 * clears it.
	 */
	private BrowsePage loader;

	private Button stopCommand;

	
 /**
  * Any exception while reading bookmarks is swallowed, so construction always continues with
  * whatever entries were read before the failure.
  */
 public  BrowserController(){
	 	instance=this;
		try {
			loadBookmarks("bookmark", this.bookmarks);
		} catch (Exception localException) {
		}
		loadingPage = MarqueeBar.getInstance();
		// The stop button is placed on the shared marquee so onCommand can cancel the pending
		// fetch while the loading screen shows.
		stopCommand=new Button("停止",loadingPage,this);
		loadingPage.updateRightItemLayout(stopCommand);
	}

	/**
	 * The record holds an int count, then three UTF strings per entry, of which only the second
	 * becomes the bookmark url. A missing record adds nothing, and entries read before an
	 * IOException stay in target.
	 */
	private static void loadBookmarks(String name, Vector target) throws IOException {
		byte[] bytes = ImageCache.load("wap", name);
		if (bytes == null) {
			return;
		}
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
		for (int i = 0, cnt = is.readInt(); i < cnt; ++i) {
			Bookmark bookmark = new Bookmark();
			is.readUTF();
			bookmark.url = is.readUTF();
			is.readUTF();
			target.addElement(bookmark);
		}
	}
	
	
	
	/**
	 * Records the view as the current page so onResponse can use it as the parent of the next
	 * BrowsePage.
	 */
	public final void setParent(ItemListView parent){
		currentPage = parent;
		GameCanvas.getInstance().show(parent);
	}

	/**
	 * Code 0 means a page was built and code 1 means show it only; other codes do nothing. Pages
	 * whose request is not marked addToHistory are shown over the current screen and never enter
	 * pageStack.
	 */
	public final void onResult(int code, ContentOwner page) {
		
		
		if (code == 0) {
			BrowserController bc=this;
			if (page.getContent().addToHistory) {

				ItemListView currentPage1 = bc.findPage(page.getContent());

				if ((currentPage1 != null) && (currentPage1.isVisible())) {

					bc.setParent((ItemListView) page);
					return;
				}
				// 是否已经历史纪录
				if (!bc.pageStack.contains((ItemListView) page)) {
					// When the new page's parent view is in the stack, every page above the parent
					// is reset and removed, so the stack ends at the parent. Example: with
					// [A,B,C,D] and parent B at index 1, C and D go, leaving [A,B], and the new
					// page E then makes [A,B,E].
					int idx = bc.pageStack.indexOf(((ItemListView) page)
							.getParentView());
					if (idx >= 0) {
						for (int i = bc.pageStack.size() - 1; i > idx; i--) {

							((ItemListView) bc.pageStack.elementAt(i)).reset();
							bc.pageStack.removeElementAt(i);

						}
						System.gc();
					}
					// At five pages the oldest is reset and dropped, and the new first page takes
					// over its parent, so navigating back still leads out of the stack.
					if (bc.pageStack.size() == 5) {

						ItemListView pager = ((ItemListView) bc.pageStack
								.firstElement());
						ItemListView parent = pager.getParentView();
						pager.reset();
						bc.pageStack.removeElementAt(0);

						((ItemListView) bc.pageStack.elementAt(0))
								.setParent(parent);

					}
					bc.pageStack.addElement(page);
					// Background requests are added to the stack without being shown.
					if (!page.getContent().background)
						bc.setParent((ItemListView) page);

				} else {
					((ItemListView) page).onLayout();
				}
			} else {
				((ItemListView) page).setParent(GameCanvas.getInstance().getCurrentScreen());
				GameCanvas.getInstance().show((ItemListView) page);
			}

		} else if (code == 1) {

			GameCanvas.getInstance().show((ItemListView) page);
		}

	}
	
	/**
	 * Returns the first page in stack order whose url is equal and whose query is either null on
	 * both sides or equal. Example: the same url with queries null and "a=1" does not match.
	 */
	private ItemListView findPage(Request content) {
		for (int i = 0; i < this.pageStack.size(); i++) {
			Request content2 = ((ContentOwner) pageStack.elementAt(i))
					.getContent();
			boolean equalUrl = content.url
					.equals(content2.url);
			if (content.query != null
					&& content2.query != null)
				equalUrl &= content.query
						.equals(content2.query);
			else if (content.query == null
					&& content2.query != null
					|| content2.query == null
					&& content.query != null) {
				equalUrl = false;
			}
			if (equalUrl)
				return ((ItemListView) pageStack
						.elementAt(i));
		}
		return null;
	}

	public final void setContent(Request content) {
		ItemListView currentPage = this.findPage(content);

		// Detaches and cancels any earlier fetch first, so at most one request is pending at a
		// time.
		if (pendingLoader != null) {
			pendingLoader.detachListener(null);
			pendingLoader.getRequest().cancel();
			pendingLoader = null;
		}

		if (currentPage != null) {
			// A cached page is shown without network access unless the request names a targetPage
			// or runs in the background; those cases always fetch again.
			if ((content.targetPage != null)
					|| (content.background)) {
				pendingLoader = new HttpFetcher(
						content, this);
			} else {
				setParent(currentPage);
			}
		} else {
			pendingLoader = new HttpFetcher(
					content, this);
		}
	}
	
	public final void onFailed(Request request,
			Throwable ex) {
		// Setting "isPress" back to "true" lets labels react to key presses again after the failed
		// load.
		Preferences.getInstance().put("isPress", "true");
		if (request.background) {
			loadingPage.stopTimer();
			request.body = null;
			GameCanvas.getInstance().showMainMenu();
			System.gc();
		} else {
			loadingPage.stopTimer();
			 Tooltip.show(false,
			 "页面打开失败，错误可能的原因:\n*1:链接无效\n*2:接入点设置错误\n*3:话费余额不足");
			GameCanvas.getInstance().showMainMenu();
		}
	}

	/**
	 * Codes 3 and 6 end the fetch, and 6 also returns to the main menu. Code 0 shows the loading
	 * marquee with its stop button, and code 1 relabels it while a fetch is pending. Any other
	 * code, such as the 8 sent by IdleTimer on timeout, matches no case and changes nothing.
	 */
	public final void onStatus(int code,  Request s) {
		
		switch (code) {
		case 3:
			pendingLoader = null;
			System.gc();
			break;
		case 6:
			loadingPage.stopTimer();
			pendingLoader = null;
			System.gc();
			GameCanvas.getInstance().showMainMenu();
			Preferences.getInstance().put("isPress", "true");
			break;
		case 0:
			if (!s.background) {
				this.loadingPage.setName("传输中...");
				this.loadingPage.startTimer();
				this.loadingPage.updateRightItemLayout(this.stopCommand);
				GameCanvas.getInstance().show(this.loadingPage);
			}
			break;
		case 1:
			if (!s.background) {
				if (this.pendingLoader != null) {
					this.loadingPage.setName("跳转中...");
					GameCanvas.getInstance().show(this.loadingPage);
				}
			}
			break;
		}
	}
	
	public final void onResponse(Request response) {
		// Content types are matched as substrings, so a type with parameters such as ";
		// charset=..." still matches.
		if (response.contentType.indexOf("application/download") >= 0) {
			GameCanvas.getInstance().showMainMenu();
			Preferences.getInstance().put("isPress", "true");
			return;
		}
		if (response.targetPage == null) {
			// The first page takes the listener's screen as its parent; later pages take the
			// current page. This controller is passed as both of BrowsePage's callbacks.
			loader = new BrowsePage(GameCanvas.getInstance(),
					pageStack.size() <= 0 ? GameCanvas
							.getInstance().getListener().getScreen()
							: currentPage, this,this);
			loader.loadPage(response);
		} else {
			((BrowsePage) response.targetPage)
					.loadPage(response);
		}

	}
	/**
	 * Acts only for the stop button and only while a fetch is pending; otherwise the press is
	 * ignored.
	 */
	public final void onCommand(Button c) {
		if (c == stopCommand){
			if (pendingLoader != null) {
				loadingPage.stopTimer();
				Preferences.getInstance().put("isPress", "true");
				pendingLoader.getRequest().cancel();
			
				pendingLoader = null;
				GameCanvas.getInstance().showMainMenu();
			}
		}
		
	}

	/**
	 * Classifies a response by substring tests on its contentType. It returns 0 for markup,
	 * downloads, .list and .qda urls, jpeg/png/gif and plain text; 1 for archives, mpeg audio,
	 * 3gpp/mp4 video and zip, after showing the main menu; 2 for any other video, audio or image;
	 * and -1 otherwise. Example: "audio/mpeg" gives 1 and "audio/amr" gives 2.
	 */
	public final int classifyResponse(Request newRequest) {
		boolean isReadable = false;
		boolean isMedia = false;
		boolean isText = false;
		if (newRequest.contentType.indexOf("application/download") >= 0) {
			isReadable = true;
		} else if (newRequest.contentType.indexOf("application/vnd.wap.xhtml+xml") >= 0) {
			isReadable = true;
		} else if (newRequest.contentType.indexOf("text/vnd.wap.wml") >= 0) {
			isReadable = true;
		} else if (newRequest.contentType.indexOf("application/xhtml+xml") >= 0) {
			isReadable = true;
		} else if (newRequest.contentType.indexOf("application/vnd.wap.wmlc") >= 0) {
			isReadable = true;
		} else if (newRequest.url.endsWith(".list")) {
			isReadable = true;
			} else {
			String[] imgTypes = new String[] { "image/jpeg", "image/png",
			"image/gif" };
			for (int i = 0; i < imgTypes.length; i++) {
			if (newRequest.contentType.indexOf(imgTypes[i]) >= 0) {
			isReadable = true;
						break;
					}
				}
				if (!isReadable) {
					// A .qda url rewrites contentType to "application/qda", so later checks on the
					// request see the new type.
					if (newRequest.url.endsWith(".qda")) {
						newRequest.contentType="application/qda";
						isReadable = true;
						
					} else {
						isReadable = newRequest.contentType.indexOf("text/plain") >= 0;
					}
				}
		}
		if (isReadable) {
			return 0;
		}
		boolean isBinary = false;
		String mime=newRequest.contentType;
		isBinary |= mime.indexOf("application/x-java-archive") >= 0;
		isBinary |= mime.indexOf("text/vnd.sun.j2me.app-descriptor") >= 0;
		isBinary |= mime.indexOf("application/java-archive") >= 0;
		isBinary |= mime.indexOf("audio/mpeg") >= 0;
		isBinary |= mime.indexOf("video/3gpp") >= 0;
		isBinary |= mime.indexOf("video/mp4") >= 0;
		isBinary |= mime.indexOf("application/zip") >= 0;
		if (isBinary) {
			GameCanvas.getInstance().showMainMenu();
			return 1;
		}
		isMedia |= mime.indexOf("video") >= 0;
		isMedia |= mime.indexOf("audio") >= 0;
		isMedia |= mime.indexOf("image") >= 0;
		
		if (isMedia){
			return 2;
		}
		
		isText = false;
		mime=newRequest.contentType;
		String imgTypes[] = { "image/jpeg", "image/png", "image/gif"};
		for (int i = 0; i < imgTypes.length; i++)
			{
				if (mime.indexOf(imgTypes[i])>=0)
					isText = true;
				}
		isText |= mime.indexOf("text/plain") >= 0;
		if(isText){
			return 3;
		}
		return -1;
	}
	

	public final void onReadProgress(int start, int total) {

	}
	
	/**
	 * Empties the lists without calling reset on the removed pages, unlike the trimming in
	 * onResult.
	 */
	public final void clearAll(){		 
			 if (historyStack.size() > 0) {
				 historyStack.removeAllElements();
			}
			 if (bookmarks.size() > 0) {
				 bookmarks.removeAllElements();
			}
			 if (pageStack.size() > 0) {
				 pageStack.removeAllElements();
			}
	}

	public final void onItemChanged(Widget object) {
		// A null widget closes the browser. All lists are cleared, the loader is dropped and the
		// listener's screen is shown again. Any other widget is the screen to go back to.
		if(object==null){
			clearAll();
				this.pendingLoader = null;
				loader.clearJump();
				loader = null;
				GameCanvas.getInstance().show(
						GameCanvas.getInstance().getListener().getScreen()
						);
				GameCanvas.getInstance().refreshScreen();
		} else setParent((ItemListView) object);
			
	}
}
