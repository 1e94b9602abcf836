/*
 * Shows a browsable page built from a request body and turns the user's choices into new requests.
 * loadPage sets currentRequest, skips a UTF-8 byte order mark and hands the bytes to a
 * WmlPageLoader. Typed progress messages then arrive at handleMessage, which reads currentRequest
 * in most branches, so loadPage must run first. handleMessage adds items, keeps the first "next
 * page" form and a delayed jump event, relays out, reports to callback and shows a traffic
 * tooltip. Selecting an item, or submitPending for the kept form, resolves its URL against
 * currentRequest.url, builds a query from the form's extras with $-variables filled from named
 * fields, and passes a new Request to downloader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import com.core.GameCanvas;
import com.core.Preferences;
import com.core.Tooltip;

final class BrowsePage extends com.core.ItemListView implements MessageTarget,ContentOwner {

	/**
	 * Compared exactly, after trimming, with an ExtraItem's name or alt text; a match makes that
	 * item the page's pending form, later sent in the background by submitPending.
	 */
	private static final String[] NEXT_PAGE_LABELS = {"下页","下一页","下一章","下章","下张","下一张"};
	
	/**
	 * Set by loadPage and read by most message branches and by URL resolution; it becomes null
	 * after a failed load, or after back when the parent view is an UpdateMenuScreen.
	 */
	private Request currentRequest;
	private Hashtable variableCache  =new Hashtable();

	/**
	 * Replaced by the Integer payload of a type 7 message and returned by getRefreshInterval; 1000
	 * until then.
	 */
	private int refreshInterval=1000;

	private Vector history = new Vector();
	/**
	 * First next-page form seen since it was last cleared; submitPending sends it and sets this
	 * back to null.
	 */
	private ExtraItem pendingForm;
	/**
	 * Holds the latest onenterforward or ontimer event, run at type 3 when visible and cancelled
	 * by the select key and by reset.
	 */
	private PageEvent pendingJump;
	private boolean ready;
	/**
	 * Non-null while a parse is running; the select key, type 3 and type 8 set it to null, and
	 * type 5 shows the loading bar only while it is set.
	 */
	private WorkerThread parser;

	private com.core.MarqueeBar loadingBar = null;
	private com.core.Button stopCommand = null;
	/**
	 * Counts type 5 image reports since the last type 3; a non-zero count makes type 3 rebuild the
	 * layout.
	 */
	private int loadingCount = 0;
	private ContentReceiver downloader;
	private Callback callback;
	
	public BrowsePage(GameCanvas device, com.core.ItemListView parent,Callback inf,ContentReceiver downloader) {
		super(device,parent,false);
		callback = inf;
		// Usable width is the canvas's getWidth3 minus the theme border, so items lay out inside
		// the border.
		width = device.getWidth3() - theme.getBorderWidth();
		this.downloader = downloader;
		loadingBar = com.core.MarqueeBar.getInstance();
		// The stop button is placed on the loading bar and reaches onCommand, which stops the
		// parser.
		stopCommand = new com.core.Button("停止",loadingBar,this);
		
		style.backgroundColor=0xffffff;
	}

	/**
	 * Type codes: 1 start, 2 add item, 3 finished, 4 read error, 5 image download, 6 page event, 7
	 * timer, 8 and 9 completion. Any exception stops the parser, returns to the main menu and
	 * reports result 1. It locks the canvas, as the key handlers that stop the parser do, so the
	 * parser's thread and a key press never wait on each other.
	 */
	public final void handleMessage(int type, Object o) {
		synchronized (screen) {
		try {
			// The page content is replaced by one error label before the parser is stopped and
			// dropped.
			if (type == 4) {	//读取数据异常
				clearItems();
				WrappedLabel errorItem = new WrappedLabel(screen,this);
				errorItem.setName("读取数据异常,请返回");
				addItem(errorItem);
				onLayout();
				screen.getCurrentMenu().setLeftCommand(leftCommand);
				screen.showMainMenu();
				
				loadingBar.stopTimer();
				if (!currentRequest.background) {	
					onLayout();
				}
				if(parser!=null){parser.stop();}
				parser = null;	
			
				System.gc();
				// The same "isPress" preference is set by a failed loadPage, the back command and
				// the stop command.
				Preferences.getInstance().put("isPress","true");
				return;
			}
			else if (type == 1) {// 开始分析页面
				// reset clears history and cancels any pending jump before new items arrive; ready
				// stays false until type 8 or 9.
				reset();
				ready = false;
				if(visible) {//当前面板是显示面板
					loadingBar.setName("分析页面");
					loadingBar.startTimer();
				}
				return;
			}
			else if (type == 2) {	// 添加页面元素
				addItem((FormItem )o);
				
				// Checked only while no form is pending, so the first matching ExtraItem wins; a
				// non-matching one leaves pendingForm null.
				if (o instanceof ExtraItem && pendingForm == null) 
				{	
					final ExtraItem form;
					String name="";
					String value="";
					
					if (((ExtraItem )o).getName() != null)
						name = ((ExtraItem )o).getName().trim();
					if (name == null)
						name = "";
					
					if (((ExtraItem )o).getAltText()  != null)
						value = ((ExtraItem )o).getAltText().trim();
					if (value == null)
						value = "";
					boolean flag = false;
					
					// Example: an ExtraItem whose alt text is " 下一页 " trims to "下一页", which equals
					// the second label, so it becomes pendingForm.
					for (int i = 0; i < NEXT_PAGE_LABELS.length; i++) {
						if (name.equals(NEXT_PAGE_LABELS[i]) || value.equals(NEXT_PAGE_LABELS[i])) {
							flag = true;
						
							break;
						
						}
					}
					
					if (flag) {
						
						form = (ExtraItem )o;
					}
					else {
					
						form = null;
					}
					pendingForm = form;
			
				}
				// For a foreground load the loading bar is shown while items arrive, and only when
				// this page is visible.
				if (!currentRequest.background) 
				{
					if(visible) {
						screen.show(loadingBar);
					}
					
				}
					return;
			}
			else if (type == 9) {	
				// Type 9 completes without relayout or stopping the bar timer, unlike type 8.
				currentRequest.body = null;			
			
						if (!currentRequest.background)
						{
							if(visible) {
								screen.showMainMenu();
							}
							
						}
				
				
				// The item that started the request is told of completion: onSelect(true) after a
				// background load, onFocus(true) after a foreground one.
				if (currentRequest.item != null && currentRequest.background && currentRequest.item instanceof ExtraItem) 
				{
					
					((ExtraItem )currentRequest.item).onSelect(true);
				}
				if (currentRequest.item != null && !currentRequest.background && currentRequest.item instanceof ExtraItem) 
				{
				
					((ExtraItem )currentRequest.item).onFocus(true);
				}
				ready = true;
				// Result 0 reports success; the exception path reports 1.
				callback.onResult(0,this);
			
				return;
			}
			else if (type == 8) {
				// Type 8 relays out, stops the bar and drops the parser before reporting success.
				currentRequest.body = null;
				onLayout();						
				loadingBar.stopTimer();
				if (!currentRequest.background) {	
					screen.showMainMenu();
				}
				ready = true;
				callback.onResult(0,this);
				parser = null;	
				System.gc();
				return;
			}
			else if (type == 5) {	
				// Not once the parser was stopped: a report already on its way would bring the bar back.
				if(!currentRequest.background && visible && parser != null)	
				{
					// The payload must be a String; it is appended to the label.
					loadingBar.setName("下载图片".concat((String)o));
					loadingBar.updateRightItemLayout(stopCommand);
					screen.show(loadingBar);
					loadingBar.startTimer();
				}
						
			
				// Every image report is counted, even when the bar is not shown.
				loadingCount++;
			}
			else if (type == 3) {
				try {
					// When any image report arrived since the last completion, the layout is
					// invalidated and rebuilt and the counter goes back to zero.
					if(loadingCount > 0)	// 加载过图片
					{
						loadingCount = 0;
						invalidateLayout();
						onLayout();
					}
					currentRequest.body = null;	
				
							if (!currentRequest.background && visible) 
							{
								
								loadingBar.stopTimer();
								screen.showMainMenu();
							}
				
					// The parser is dropped before the pending jump runs.
					parser = null;
					
					// While hidden, the jump and the pending form are kept; onHide submits the
					// form.
					if (pendingJump != null && visible) 
					{
						
						pendingJump.execute();
					}
					if (visible) 
					{
						submitPending();
					}
					System.gc();
				
				}finally {
					// The tooltip is shown even when a step above throws; the exception still
					// reaches the outer catch.
					updateDataUsage();
				}
			}
			else if (type == 6) 
			{
				final PageEvent event;
				event = (PageEvent )o;
			
				// Only these two event types are kept, and a later one replaces an earlier one.
				if (event.getEventType().equals("onenterforward") || event.getEventType().equals("ontimer")) 
				{
					pendingJump = event;
				}
				return;
			}
			else if (type == 7) 
			{
				
				// Each type 7 message makes a new Timer, exposed through getTimer.
				timer = new Timer();
				refreshInterval = ((Integer )o).intValue();
				return;
			}
			return;
			
		}
		catch(Exception e) {
			// Logging runs in a try so the cleanup in finally, which stops the parser, shows the
			// menu and reports result 1, happens even if logging throws.
			try {
				DebugLog.logWarning("扫描页面异常 State="+ type + " obj="+o, e);
			}
			finally {
				if ( parser != null ) {
					parser.stop();
				}
				loadingBar.stopTimer();
				screen.showMainMenu();
				callback.onResult(1,this);
			}
		}
		}
	}

	 /**
	  * Builds the traffic tooltip from the HttpFetcher byte counters and the "used", "GprsUsed"
	  * and "GprsBalance" preferences; a non-numeric stored value makes parseInt throw.
	  */
	 private void updateDataUsage() {
			
		
	        //计算本次流量
	        int usage = (HttpFetcher.sentBytes + HttpFetcher.receivedBytes)/1024;

           //总流量
	        int used=0;
	        //总Gprs已用
	        int gprsUsed=0;
	        //剩余总gprs
	        int gprsLeft=0;
	        if(Preferences.getInstance().get("used")!=null)
	        {
	        	used = Integer.parseInt(Preferences.getInstance().get("used"));
	        }
	        used = used + usage;
	        if(Preferences.getInstance().get("GprsUsed")!=null)
	        {
	        	// Stays 0 when "GprsUsed" is absent; otherwise it is the stored value plus this
	        	// usage.
	        	gprsUsed =usage+ Integer.parseInt(Preferences.getInstance().get("GprsUsed"));
	        }
	        if(Preferences.getInstance().get("GprsBalance")!=null)
	        {
	        	// Stored balance minus this usage, which can go below zero.
	        	gprsLeft = Integer.parseInt(Preferences.getInstance().get("GprsBalance")) - usage;
	        }
	    	// When screen.status is "false" the shown total is the stored "used" plus this usage;
	    	// otherwise it is this usage alone. In both cases a stored "GprsUsed" takes over the
	    	// shown total, and a stored "GprsBalance" adds a remaining-traffic line.
	    	if("false".equals(screen.status))
	    	{
	    		
	    		if(Preferences.getInstance().get("GprsUsed")==null&&Preferences.getInstance().get("GprsBalance")==null)
	    		{
	    			Tooltip.show(false,"本月已用流量:"+formatTraffic(used));	
	    		}
	    		else if(Preferences.getInstance().get("GprsUsed")==null)
	    		{
		    		String s = "\n本月剩余流量:"+formatTraffic(gprsLeft);	
		    		Tooltip.show(false,"本月已用流量:"+formatTraffic(used)+s);	
	    		}
	    		else if(Preferences.getInstance().get("GprsBalance")==null)
	    		{
	    			Tooltip.show(false,"本月已用流量:"+formatTraffic(gprsUsed));	
	    		}
	    		else
	    		{
		    		String s = "\n本月剩余流量:"+formatTraffic(gprsLeft);	
		    		Tooltip.show(false,"本月已用流量:"+formatTraffic(gprsUsed)+s);	
	    		}
	    	}
	    	else
	    	{
	    		if(Preferences.getInstance().get("GprsUsed")==null&&Preferences.getInstance().get("GprsBalance")==null)
	    		{
	    			Tooltip.show(false,"本月已用流量:"+formatTraffic(usage));
	    		}
	    		else if(Preferences.getInstance().get("GprsUsed")==null)
	    		{
	    			String s = "\n本月剩余流量:"+formatTraffic(gprsLeft);
	    			Tooltip.show(false,"本月已用流量:"+formatTraffic(usage)+s);
	    		}
	    		else if(Preferences.getInstance().get("GprsBalance")==null)
	    		{
		    		Tooltip.show(false,"本月已用流量:"+formatTraffic(gprsUsed));
	    		}
	    		else
	    		{
		    		String s = "\n本月剩余流量:"+formatTraffic(gprsLeft);
		    		Tooltip.show(false,"本月已用流量:"+formatTraffic(gprsUsed)+s);
	    		}
	    	}
	    	 
	}
	    //重定义流量的表示方式
		private static String formatTraffic(int flow)
		{
			String Enflow="";
	      
		        	if(flow/1024>0)
		        	{
		    			int M = flow/1024;
		    			int K = flow%1024;
			        	Enflow = M+"MB"+K+"KB";
		        	}
		        	else
		        	{
		        		Enflow = flow+"KB";
		        	}
			return Enflow;
		}
	
	/**
	 * Only key code 1048576 is handled here and returns true; any other key returns false once the
	 * superclass has seen it.
	 */
	public final boolean handleKeyPress(int keyCode) 
	{
		super.handleKeyPress(keyCode);
	
		if (keyCode == 1048576) 	// 选择当前选中项
		{	
			// Any running parse is stopped and dropped before navigating.
			if(parser != null)	// 终止之前的页面解析
			{
				parser.stop();
				parser = null;
			}
			getHost().showMainMenu();	
			FormItem item = getFocusedItem();
			BrowsePage view = this;
			// The focused item must exist and be on screen; if not, nothing is requested, though
			// the pending jump is still cancelled.
			if (item == null || !view.isItemVisible(item)) 
			{	// 选中对象无效
				
			}
			else 
			{
			
				String url = (String )item.getData();
				if (url == null) 
				{
					
				}
				else 
				{
				
					// Relative URLs are resolved against the current page's URL.
					if (!Base64Encoder.isAbsolute(url)) 
					{
						
						url =Base64Encoder.resolve(view.currentRequest.url, url);
					}
					// Only ExtraItem items produce a request; other items with a URL do nothing
					// here.
					if (item instanceof ExtraItem) 
					{
						
						ExtraItem form = (ExtraItem )item;
						// buildQuery gives null when the form has no extra keys, so the request
						// then has no body.
						String content = view.buildQuery(form);
					
						// Variables are expanded after resolution, so their values never take part
						// in resolving the URL.
						if (url.indexOf('$') >= 0) 
						{
					
							url = view.expandVariables(url);
						}
						byte[] query = null;
						if (content != null) {
						
							
								try {
									// On an encoding failure query stays null and the request goes
									// out without a body.
									query = content.getBytes("UTF-8");
									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
									
							
						}
						downloader.setContent(new Request(url, query, null, form));
					}
				}
			}
			if ( pendingJump != null ) 
			{	// 取消延时跳转
				pendingJump.cancel();
				pendingJump = null;
			}
		}
		else 
			return false;
		
		return true;
	}

	 	/**
	 	 * Command 1 moves up and 2 moves down. From selectedIndex it selects the first visible,
	 	 * focusable item whose row top differs, and stops at the first visible item that is off
	 	 * screen. Example: tops 20, 20, 36 with index 0 selected move down to index 2 if it is
	 	 * focusable. With no such item it scrolls and relays out if the offset changed.
	 	 */
	 	public final boolean handleKeyRepeated(int commandId) {
	 		final int oldIdx = scrollOffset;
	 		switch (commandId) {
	 		case 1:
	 		{	// 向上移到上一行的可选项
	 			boolean moved = false;
	 			if (selectedIndex >= 0) {
	 				LayoutBounds current = ((Layoutable )entries.elementAt(selectedIndex)).getBounds();
	 				for (int index = selectedIndex; index > 0; index--) {
	 					FormItem item = (FormItem )entries.elementAt(index);
	 					LayoutBounds bounds = ((Layoutable )item).getBounds();
	 					if (item.isVisible()) {
	 						if (!isItemVisible(item)) {
	 							break;
	 						}
	 						if (current.top != bounds.top && item.isFocusable()) {
	 							select(index);
	 							moved = true;
	 							break;
	 						}
	 					}
	 				}
	 			}
	 			if (!moved) {
	 				scrollUp();
	 			}
	 			break;
	 		}
	 		case 2:
	 		{	// 向下移到下一行的可选项
	 			boolean moved = false;
	 			if (selectedIndex >= 0) {
	 				LayoutBounds current = ((Layoutable )entries.elementAt(selectedIndex)).getBounds();
	 				for (int index = selectedIndex; index < entries.size(); index++) {
	 					FormItem item = (FormItem )entries.elementAt(index);
	 					LayoutBounds bounds = ((Layoutable )item).getBounds();
	 					if (item.isVisible()) {
	 						if (!isItemVisible(item)) {
	 							break;
	 						}
	 						if (current.top != bounds.top && item.isFocusable()) {
	 							select(index);
	 							moved = true;
	 							break;
	 						}
	 					}
	 				}
	 			}
	 			if (!moved) {
	 				scrollDown();
	 			}
	 			break;
	 		}
	 		default:
	 			break;
	 		}
	 		if(scrollOffset!=oldIdx)	// 重新计算布局
			{
				onLayout();
			}
	 	 	
	 		return false;
	  }
	 
	/**
	 * Layout pass, skipped while laidOut is set and setting it and layoutValid at the end. Each row
	 * is font height + 2 pixels tall.
	 */
	public final void onLayout() {
	
		if (laidOut) return;
			setScrollOffset(0);
			int count = entries.size();
		
			// The constructor sets top and anchor alike; anchor is then reset, so the first row
			// runs from contentTop to contentTop + font height + 2, e.g. 10 to 26 with a 14-pixel
			// font.
			LayoutBounds state = new LayoutBounds(contentLeft, contentTop + theme.getDefaultFont().getHeight() + 2, 0, 0);
		
			
			state.anchor = contentTop;
			contentHeight = 0;
			for (int i = 0; i < count; i++)
			{
				FormItem item = (FormItem )entries.elementAt(i);
				Layoutable par = (Layoutable )item;
		
				
				state = par.layout(state);
				// A selectable item ends its row: the next row starts at contentLeft, anchored at
				// the old top, e.g. 26, with top 26 + 14 + 2 = 42.
				if (par.isSelectable())
				{	// 换行
					
					LayoutBounds next = new LayoutBounds(0, 0, 0, 0);
					next.left = contentLeft;
					next.anchor = state.top;
					next.top = next.anchor + theme.getDefaultFont().getHeight() + 2;
					state = next;
				}
			}
		
			// Total height is the last row's top minus the theme border width.
			contentHeight = state.top - theme.getBorderWidth();
			
			for (int i = 0; i < count; i++) 
			{
				Widget par = (Widget )entries.elementAt(i);		
				LayoutBounds visibility = ((Layoutable )par).getBounds();
			
				// bounds.top is the row's lower edge, so an item of height h is placed at top - h.
				par.setY(visibility.top - par.getHeight2());
			}
			
			// Reselecting refreshes the selection after the move; index 0 is not reselected.
			if (getSelectedIndex() > 0)
			{
				
				select(getSelectedIndex());
				
			}
			
			
		laidOut = true;
		layoutValid = true;
	
	}
	
	 /**
	  * Joins each extra as encode(key)=encode(value) with '&' and drops the trailing '&'. Values
	  * "${name}" or "$(name)" lose the two-character prefix and the last character, and "$name"
	  * loses the '$'; the name is then looked up. Example: key q with value ${kw} and text field
	  * kw holding abc gives "q=" + encode("abc").
	  */
	 private String buildQuery(ExtraItem form) 
	 {
		 String key=null;
		 String value=null;
		 String stringzu;
		 Enumeration enumKeys = form.getExtraKeys();
		 if (enumKeys != null) 
		 {	
			StringBuffer buffer = new StringBuffer();
			while (enumKeys.hasMoreElements()) 
			{	
				key = (String )enumKeys.nextElement();
				value = form.getExtra(key);
				if (value.startsWith("${") || value.startsWith("$("))
				{
					String index = value.substring(2, value.length() - 1);
					value = lookupVariable(index);
					stringzu=Base64Encoder.normalize(currentRequest.url)+index;
					
				}
				else if (value.startsWith("$")) 
				{
					String index = value.substring(1, value.length());
					value = lookupVariable(index);
					stringzu=Base64Encoder.normalize(currentRequest.url)+index;
			
				}
				buffer.append(Base64Encoder.encode(key));
				buffer.append("=");
				buffer.append(Base64Encoder.encode(value));
				buffer.append("&");
			}
			buffer.deleteCharAt(buffer.length() - 1);
			
			return buffer.toString();
		}
		return null;	
	}
	 
	/**
	 * Copies characters, replacing each '$' and the name after it with lookupVariable's result;
	 * the terminator is not consumed, so it is copied. Example: "a?x=$k;y" with field k holding 5
	 * gives "a?x=5;y".
	 */
	private String expandVariables(String url) 
	{
		String escape;
		StringBuffer buf = new StringBuffer();
		int i = 0;
		while ( i < url.length() ) 
		{
			char ch = url.charAt(i);		
			if (ch != '$') 
			{	// 不需要替换
				buf.append(url.charAt(i));
				i++;
			}
			else 
			{	// 找到变量起始符,找变量结束符的位置
				int end = findVariableEnd(i, url);
				escape = url.substring(i + 1, end);	// 获取转义字符串
				buf.append(lookupVariable(escape));
				i = end;
			}
		}
		escape = buf.toString();
		
		return escape;
	}
	
	/**
	 * Takes the first entry whose getFieldName() equals name, which must be non-null for every entry
	 * scanned. A text field yields its text and a SelectList its value; anything else, or no
	 * match, yields "".
	 */
	private String lookupVariable(String name) 
	{
		FormItem result=null;
		String tmp;
		int low  = 0;
		int count = entries.size();
		while ( low < count ) {
			FormItem item = (FormItem )entries.elementAt(low);
			tmp = item.getFieldName();
		
			if (tmp.equals(name)) 
			{
				result = item;
				tmp=null;
				break;
			}
			low++;
		}
		String key = "";		
		if (result != null) 
		{
			if (result instanceof TextFieldLayout ) 
			{	// 文本框,使用其内容
				
				// A text field's entered text is read through getName.
				key = result.getName();
			}
			else if (result instanceof SelectList) 
			{
				key = ((SelectList )result).getValue();
			}
		
		}
		tmp=null;
	
		return key;
	}
	
	 /**
	  * Returns the index of the first space, single quote, double quote or ';' at or after the
	  * start index, or the string's length if there is none.
	  */
	 private static int findVariableEnd(int count, String chars) 
	 {
		int index = count;
		int size = chars.length();
		
		while ( index < size ) 
		{
			char ch = chars.charAt(index);	
			if (ch == ' ' || ch == '\'' || ch == '\"' || ch == ';')
			{	// 找到终止字符
				break; 
			}
			index++;
			
		}
	
		return index;
	}
	 
	
	/**
	 * With a null body it returns to the main menu and leaves currentRequest unchanged.
	 */
	public final void loadPage(Request request) 
	{
	
		if(request.body==null)
		{
			screen.showMainMenu();
			Preferences.getInstance().put("isPress","true");
			return;
		}
		currentRequest = request;
		currentRequest.owner = this;
		try {
			ByteArrayInputStream ins=new ByteArrayInputStream(currentRequest.body);
			
			if (currentRequest.body[0] == -17 && currentRequest.body[1] == -69 && currentRequest.body[2] == -65) 
			{	// 跳过UTF-8 BOM
				ins.skip(3);				
			}
			// Only the references are dropped; the stream keeps the array it wraps, as
			// ByteArrayInputStream does.
			request.body = null;	
			request = null;	
			
			
			parser = new WmlPageLoader(ins, this);
			
			
		}
		catch(Exception e)
		{
			
			
				// request is already null if the failure came after the body was handed over, so
				// this clears the body only for earlier failures.
				if (request != null) request.body = null;
				currentRequest.body = null;
				currentRequest = null;
				screen.showMainMenu();
				Preferences.getInstance().put("isPress","true");
			
		}
	
	}
	public final com.core.ItemListView getParentScreen() 
	{
		
		return this;
	}
	
	public final String getBaseUrl()
	{
		
		return currentRequest.url;
	}
	
	/**
	 * After the base reset, the history, the pending jump (cancelled first) and the variable cache
	 * are cleared.
	 */
	public final void reset() 
	{
		super.reset();
		if ( history != null ) {
			history.removeAllElements();
		} 
		if ( pendingJump != null ) {
			pendingJump.cancel(); 
			pendingJump = null;
		}
		variableCache.clear();
		System.gc();
		
	}
	

	private Timer timer;
	
	public final Timer getTimer()
	{
		return timer;
	}
	
	 public final void setTimer(Timer timer2) {
		 timer = null;
	}
	
	public final int getRefreshInterval()
	{
		return refreshInterval;
	}
	 
	
	 /**
	  * Back sets "isPress" and always notifies BrowserController with the parent view; when that
	  * view is an UpdateMenuScreen, the request and jump are dropped and the controller cleared
	  * first.
	  */
	 public final void onCommand(com.core.Button com) {
		 	
		 if ( com == backCommand) 
		 {
			 Preferences.getInstance().put("isPress","true");
			 if(getParentView() instanceof com.billing.UpdateMenuScreen)
			 {
				 currentRequest.body = null;	
				 currentRequest=null;
				 pendingJump = null;
				BrowserController.instance.clearAll();
			 
			 }		
			BrowserController.instance.onItemChanged(getParentView());
			
		}
		 else if ( com == stopCommand) 
		 	{ // 停止读取页面
			 if(parser != null)
			 {
				parser.stop();
			}
				Preferences.getInstance().put("isPress","true");
				screen.showMainMenu();	
		 	}
		
	}

	 public final Request getContent() {
		
		return currentRequest;
	}

	 	/**
	 	 * Clearing the background flag makes later completion messages treat the request as a
	 	 * foreground one; then any kept next-page form is sent.
	 	 */
	 	public final void onHide() 
	 	{
		 	
		 	super.onHide();
		 	screen.show(com.billing.UsagePanel.getInstance());
		 	if(currentRequest != null) currentRequest.background = false;	// 去掉后台标志
		 	submitPending();
		 
	}

	/**
	 * Sends the kept next-page form as a background request, in the same way as the select key,
	 * then clears it. A form with no URL is just dropped.
	 */
	private void submitPending() 
	{
		
		if (pendingForm != null) 
		{
			String url=null;
			url = (String )pendingForm.getData();
			if (url == null) 
			{
				pendingForm = null;
				return;
			}
			if (!Base64Encoder.isAbsolute(url)) 
			{
				
				url =  Base64Encoder.resolve(currentRequest.url, url);
			}	
			ExtraItem item = pendingForm;
			

			String content = buildQuery(item);
			if (url.indexOf('$') >= 0) 
			{
				url = expandVariables(url);
			}
			byte[] query = null;
			try {
				// With no extra keys content is null; the NullPointerException is caught and the
				// request is sent without a body.
				query = content.getBytes("UTF-8");
						
					} catch (Exception e) {}
				
			Request req = new Request(url, query, null, item);
			// The background flag keeps the loading bar hidden and makes type 9 call onSelect
			// instead of onFocus.
			req.background = true;
			downloader.setContent(req);
			pendingForm = null;
		}
	}

	public final ContentReceiver getDownloader()
	{
	
		return downloader;
	}
	
	/**
	 * Drops the pending jump without cancelling it, unlike reset and the select key.
	 */
	public final void clearJump() {
		pendingJump = null;
	}

	
	
}
