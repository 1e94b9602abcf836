/*
 * Builds a main page screen that counts launches in the shared preferences, loads its page items,
 * and on the first finishLoad sends a version-check request to the server. Replies arrive in
 * handleResponse, which branches on the MsgType node. Recommendation replies show plan text built
 * from the reply or from saved preferences. Version replies offer a download, report the current
 * version, or store plan lists and a new page layout in named caches and rebuild the page. Button
 * presses return through onCommand, which matches the pressed button by identity against fields
 * created in the constructor. The static updateChecked flag is shared by all instances.
 */
package com.billing;

import java.util.Calendar;
import java.util.Vector;

import unnamed.ImageCache;
import unnamed.ViewBase;
import unnamed.XmlSerializer;
import unnamed.Base64Encoder;

public final class UpdateMenuScreen extends unnamed.PageScreen implements unnamed.LoadCallback, com.core.ButtonListener {
	/**
	 * Set by createResponse; the data-update branch of handleResponse reads its lists from this
	 * field, not from the tree argument.
	 */
	private unnamed.ErrorTreeReader response;
	private unnamed.XmlNode msgType = null;
	/**
	 * Kept as fields because onCommand matches buttons by reference and handleResponse passes them
	 * to dialogs.
	 */
	private com.core.Button okCommand,cancelCommand,checkUpdateCommand,nextCommand,updateCommand,visitSiteCommand;
	/**
	 * Resolved from the URL node when the status is 1305, then opened when updateCommand is
	 * pressed.
	 */
	private String downloadUrl; 
	/**
	 * Lets onHide start loading only on its first call.
	 */
	private boolean shown;
	private String[] pendingItems = null;
	private com.core.Button recommendCommand,yesCommand,exitCommand,viewCommand;
	private int clickCount;
	
	/**
	 * Static, so the automatic check in finishLoad runs once for all instances of the class, not
	 * once per screen.
	 */
	private static boolean updateChecked = false;
	/**
	 * Set by checkUpdate; the status 1304 dialog appears only while this is true.
	 */
	private boolean checking;
	/**
	 * Replaced with a new loader on each press of the recommend button.
	 */
	private unnamed.WapLoader recommendForm;
    public UpdateMenuScreen(com.core.GameCanvas screen, com.core.ItemListView listener) {
        super(screen, null);
        Calendar nowCal=Calendar.getInstance();
        title="资费通";
		leftCommand = new com.core.Button("菜单", screen.getCurrentMenu(), this);
        leftCommand.setHandler(screen.getListener().getMenu());
        // Writes "false" only when the key is absent, so an existing value is kept.
        if(com.core.Preferences.getInstance().get("inited")==null)
        {
        	com.core.Preferences.getInstance().put("inited","false");
        	com.core.Preferences.getInstance().save();
        }       
        okCommand=new com.core.Button("确定", screen.getMainMenuInstance(), this);
        cancelCommand=new com.core.Button("取消", screen.getMainMenuInstance(), this);
        checkUpdateCommand= new com.core.Button("确定", screen.getMainMenuInstance(), this);
        new com.core.Button("确定", screen.getMainMenuInstance(), this);
        updateCommand=new com.core.Button("更新", screen.getMainMenuInstance(), this);
        new com.core.Button("取消", screen.getMainMenuInstance(), this);
        recommendCommand=new com.core.Button("推荐", screen.getMainMenuInstance(), this);
        // The right soft key opens the recommendation loader.
        this.rightCommand=this.recommendCommand;
        yesCommand=new com.core.Button("是", screen.getMainMenuInstance(),this);
        new com.core.Button("否", screen.getMainMenuInstance(), this);
        visitSiteCommand=new com.core.Button("确定", screen.getMainMenuInstance(), this);
        viewCommand=new com.core.Button("查看", screen.getMainMenuInstance(), this);
        exitCommand=new com.core.Button("退出", screen.getMainMenuInstance(), this);        
        nextCommand=new com.core.Button("下一步", screen.getMainMenuInstance(), this);
        com.core.Preferences pp = com.core.Preferences.getInstance();
    	// Launch counter, read as 0 when absent; Integer.parseInt throws NumberFormatException if
    	// the stored text is not numeric.
    	int times=Integer.parseInt(pp.getOrDefault("logcincount","0"));
    	// Example: stored 3 gives 4, which is not above 4, so 4 is stored. On the next launch 5
    	// exceeds 4, so hint becomes "false" and the counter stays at 4. From then on every launch
    	// keeps hint off.
    	if(times+1>4)
    	{
    		pp.put("hint","false");
    	}
    	else
    	{
    		pp.put("logcincount",String.valueOf(times+1));
    	}
    	pp.save();
    }
	/**
	 * Shows the banner and the last-update view when the screen is hidden; the first hide also
	 * starts loading.
	 */
	public final void onHide() {
		super.onHide();
		screen.show(HeaderBanner.getInstance());
		screen.getMainMenuInstance().loadLastUpdate();
		if (!shown) {
			shown = true;
			startLoading(true);
		}
	}
	
	/**
	 * Reverses onHide: shows the main menu panel and clears the last-update view.
	 */
	public final void onFocus() {
		super.onFocus();
		screen.show(((MainMenu) screen.getListener()).getPanel());
		screen.getMainMenuInstance().clearLastUpdate();
	}
	
	  public final void onHide2() {
	        super.onHide2();
	        com.core.Preferences pp = com.core.Preferences.getInstance();
	        int ltimes;
	        Calendar nw=Calendar.getInstance();
						
			// Calendar.MONTH counts from zero, hence the +1; for example March 5 gives "3-5".
			int mon=nw.get(Calendar.MONTH) + 1;
			int day=nw.get(Calendar.DAY_OF_MONTH);
			String gsdate=mon+"-"+day; 			
			
			String gstrlogtimelist=null;
			// On first use the count is 1 and the list is just today's date. After that the count
			// rises by one and the date is appended after a semicolon, as in "3-4;3-5".
			if(pp.get("LoginTimes")==null)
			{
				ltimes=1;
				gstrlogtimelist=gsdate;
			}
			
			else
			{
				ltimes=Integer.parseInt(pp.get("LoginTimes"))+1;
				gstrlogtimelist=pp.get("LoginTimeList");
				gstrlogtimelist+=";"+gsdate;
			}
			pp.put("LoginTimes",String.valueOf(ltimes));
			pp.put("LoginTimeList",gstrlogtimelist);
			pp.put("firstSend","true");
	    }
	

	/**
	 * Creates a fresh reader and keeps it in response, so handleResponse can also reach the parsed
	 * data through the field.
	 */
	public final unnamed.ErrorTreeReader createResponse() {
		response = new unnamed.ErrorTreeReader();
		return response;
	}

	/**
	 * Lets the superclass handle the press first, then compares the button by identity. The first
	 * matching branch does its work and returns.
	 */
	public final void onCommand(com.core.Button cmd) {
		super.onCommand(cmd);
		if (cmd == this.checkUpdateCommand) {
			// Sends the same session-5 request as checkUpdate, with this screen as the callback,
			// but does not set checking.
			unnamed.ServerRequest req = new unnamed.ServerRequest();
			req.sessionId = 5;
			unnamed.ServerRequest2 sr = new unnamed.ServerRequest2(this, "http://x.tariff.example/bizcontrol/FJServlet", req);
			sr.send();
			super.showHint("正在查询更新,请稍候");
			return;
		}
		else if (cmd == this.updateCommand) {
			try {
				// Hands the resolved download URL to the platform and then exits, as the update
				// dialog warns. If no handler exists, the exception is printed and the screen
				// stays open.
				com.core.App.getMidlet().platformRequest(downloadUrl);
				screen.getListener().requestExit(false);
			} catch (javax.microedition.io.ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
		else if (cmd == null) {
			refreshUpdateItems();
			return;
		}
		else if(cmd==null)
		{
			clickCount++;
			if(clickCount==-1)
			{
				com.core.MessageDialog.show(null, null, null);
			}
			else
			{
				com.core.MessageDialog.show(null, null, null);
			}
			return;
		}
		else if(cmd==null)
		{
			com.core.Preferences.getInstance().remove("guide");
			refreshUpdateItems();
			return;
		}
		else if(cmd==this.yesCommand)
		{
			refreshUpdateItems();
			return;
		}
		else if(cmd==this.recommendCommand)
		{
			// Builds a new loader on each press, so no state carries over from an earlier visit.
			recommendForm=null;
			recommendForm=new unnamed.WapLoader(this.screen,screen.getListener().getScreen());
			screen.show(recommendForm);
			return;
		}
		else if(cmd==this.visitSiteCommand)
		{
			String url=null;
			// The template's $[...] placeholders are passed through resolveUrl before the platform
			// opens the address.
			url=Base64Encoder.resolveUrl("http://wap.tariff.example/?f=j2me_main&cid=$[CID]&UID=$[UID]&provinceid=$[PID]&cityid=$[CITYID]&brand=$[Brand]&c=$[Carrier]&cv=$[ClientVersion]&bid=$[BID]&ua=$[UA]", true);
			try {
				com.core.App.getMidlet().platformRequest(url);
			} catch (javax.microedition.io.ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
		else if(cmd==this.viewCommand)
		{
			// Builds a list view with one heading line in a different colour and five white
			// feature lines, then shows it in place of this screen.
			com.core.ItemListView form0=new com.core.ItemListView(this.screen,this,false);
			form0.setTitle("更新功能介绍");
			unnamed.WrappedTextField itm0=new unnamed.WrappedTextField(this.screen,form0,false,0);
			itm0.setTextColor(9751792);
			itm0.setName("版本更新成功,更新功能介绍:");
			form0.addItem(itm0);
			unnamed.WrappedTextField itm1=new unnamed.WrappedTextField(this.screen,form0,false,0);			
			itm1.setTextColor(0xffffff);
			itm1.setName("1.推荐更为省钱的方案");
			form0.addItem(itm1);
			unnamed.WrappedTextField itm2=new unnamed.WrappedTextField(this.screen,form0,false,0);			
			itm2.setTextColor(0xffffff);
			itm2.setName("2.进行套餐之间的对比");
			form0.addItem(itm2);
			unnamed.WrappedTextField itm3=new unnamed.WrappedTextField(this.screen,form0,false,0);			
			itm3.setTextColor(0xffffff);
			itm3.setName("3.方便快捷的充值体验");
			form0.addItem(itm3);
			unnamed.WrappedTextField itm4=new unnamed.WrappedTextField(this.screen,form0,false,0);			
			itm4.setTextColor(0xffffff);
			itm4.setName("4.安心上网.实时监控");
			form0.addItem(itm4);
			unnamed.WrappedTextField itm5=new unnamed.WrappedTextField(this.screen,form0,false,0);			
			itm5.setTextColor(0xffffff);
			itm5.setName("5.最新最快的省钱信息");
			form0.addItem(itm5);
			this.screen.show(form0);
			return;
		}
		else if(cmd==this.exitCommand)
		{
			
		}
		else if(cmd==this.nextCommand)
		{
			// Shows the same five feature lines as a single dialog with a new exit button.
			String msgStr=null;			
			msgStr="更新功能介绍:\n"
					+"1.推荐更为省钱的方案\n"
					+"2.进行套餐之间的对比\n"
					+"3.方便快捷的充值体验\n"
					+"4.安心上网.实时监控\n"
					+"5.最新最快的省钱信息";			
			com.core.MessageDialog.show(msgStr, null,new com.core.Button("退出", screen.getMainMenuInstance(), this));
			return;
		}		
	};

	/**
	 * Sends the version request; the reply comes back to handleResponse.
	 */
	public final void checkUpdate(boolean silent, String text) {
		checking = true;
		unnamed.ServerRequest req = new unnamed.ServerRequest();
		req.sessionId = 5;
		unnamed.ServerRequest2 sr = new unnamed.ServerRequest2(this, "http://x.tariff.example/bizcontrol/FJServlet", req);
		sr.send();
		if (checking) {
			// A non-empty text is shown as a hint; null or empty text shows a generic popup
			// instead.
			if (text != null && text.length() > 0) {
				showHint(text);
			}
			else {
				screen.showPopup("正在检查升级");
			}
		}
	}

	public final void onBlur() {
		super.onBlur();
	}
	
	/**
	 * Hides the popup that checkUpdate may have shown; the status and the throwable are not used.
	 */
	public final void onError(int status, Throwable t) {
		repaint();
		screen.hidePopup();
	}
	
	public final void onProgress(int recv, int total) {
	}
	
	/**
	 * Hides the progress popup, reads MsgType, and takes one branch per message type.
	 */
	public final void handleResponse(unnamed.ErrorTreeReader tree) {
		screen.hidePopup();
		String tmp, url;
		msgType = tree.findNode(null, "MsgType");
		if ("recommend".equals(msgType.getValue())) {
			repaint();
			unnamed.XmlNode ret = tree.findNode(null, "Return");
			unnamed.XmlNode stateCode = tree.findNode(null, "Status");
			unnamed.XmlNode state = tree.findNode(null, "State");
			unnamed.XmlNode syt = tree.findNode(null, "RecommendYYTC");
			unnamed.XmlNode gpt = tree.findNode(null, "RecommendGPRSTC");
			unnamed.XmlNode syts = tree.findNode(null, "RecommendYYTCID");
			unnamed.XmlNode gpts = tree.findNode(null, "RecommendGPRSTCID");
			com.core.Preferences pp = com.core.Preferences.getInstance();
			// A dialog appears only when Return is "0" and Status is "1300"; any other pair shows
			// nothing.
			if ("0".equals(ret.getValue()) && "1300".equals(stateCode.getValue())) {
				String str="";
				// With State "0", each line comes from the reply when its ID node exists, and from
				// the saved name or a no-data text otherwise. Example: YYTCID and YYTC "A"
				// present, GPRSTCID absent, no gprstcName saved, gives "推荐语音套餐:A\n无数据".
				if("0".equals(state.getValue()))
				{
					if(syts!=null)
					{
						//有语音推荐
						if(syt!= null) str="推荐语音套餐:"+syt.getValue()+"\n";
					}
					else
					{
						//无推荐语音套餐
						if(pp.get("yytcName")!=null) str=pp.get("yytcName")+"\n";
						else {str="无数据\n";}
					}
					if(gpts!=null)
					{
						//有推荐GPRS
						if(gpt!=null) str+="推荐GPRS套餐:"+gpt.getValue();
					}
					else
					{
						//无GPRS套餐
						if(pp.get("gprstcName")!=null) str+=pp.get("gprstcName");
						else {str+="无数据";}
					}
					com.core.MessageDialog.show(str, null, this.exitCommand);
				}
				else
				{
					// Any other State shows the saved plan names. A missing preference is
					// concatenated as the text "null".
					tmp=pp.get("yytcName")+"\n";
					tmp+=pp.get("gprstcName");
					tmp="当前套餐详情:"+"\n"+tmp;
					com.core.MessageDialog.show(tmp, null, this.exitCommand);
				}
			
			}
		}else if ("VersionUpdate".equals(msgType.getValue())) {
			// Every status branch below runs only when Return is "0".
			if ("0".equals(tree.findNode(null, "Return").getValue())) {
				unnamed.XmlNode stc = tree.findNode(null, "Status");
				if ("1304".equals(stc.getValue())) {
					repaint();
					if (checking) {
						//symbian
						if(com.core.Preferences.getInstance().get("UA")!=null
								&& (  (com.core.Preferences.getInstance().get("UA").indexOf("Nokia")>=0 && isUaInList()) 
								   || com.core.Preferences.getInstance().get("UA").indexOf("Series60")>=0
								   || com.core.Preferences.getInstance().get("UA").indexOf("SymbianOS")>=0
						))
						{
							String msgStr="您的手机也许是塞班智能手机,是否使用更加强大的资费通Symbian版本?点击确定,进入官方网站";
							com.core.MessageDialog.show(msgStr,visitSiteCommand,new com.core.Button("退出", screen.getMainMenuInstance(), this));
						}
						else
						{
							com.core.MessageDialog.show("当前版本为最新版,无需更新", null,null);
						}
					}
				}
				else if ("1305".equals(stc.getValue())) {
					repaint();
					// Stores the resolved download URL and offers update or cancel; the update
					// button then opens it.
					unnamed.XmlNode ul = tree.findNode(null, "URL");

					url = ul.getValue();
					downloadUrl = Base64Encoder.resolveUrl(url, true);
					com.core.MessageDialog.show("发现了更新的软件版本,是否更新\n*注意:如果更新,客户端将退出!", updateCommand, cancelCommand);
				}
				else if ("2021".equals(stc.getValue())) {
					unnamed.XmlNode msg = response.findNode(null, "DataVersion");
					if(msg != null)
					com.core.Preferences.getInstance().put("DataVersion",msg.getValue() );
					XmlSerializer st = new XmlSerializer();
					int errorCount = 0;
					boolean replaceUI = false;
					// If the cache cannot be opened, only a failure dialog is shown and nothing is
					// stored.
					ImageCache tcCache = ImageCache.open("_TC_");
					if (tcCache == null) {
						com.core.MessageDialog.show("数据保存失败", null, null);
					}
					else {
						unnamed.XmlNode sytList = response.findNode(null, "YYTCList");
						if (sytList != null) {
							try {
								String packageContent = st.serialize(sytList);
								// Any old entry is removed before the put, so the key always holds
								// the latest list.
								if (tcCache.contains("yytc")) {
									tcCache.remove("yytc");
								}
								tcCache.put("yytc", packageContent.getBytes("UTF-8"));
							} catch (Exception e) {
								// Each of the three stored sections can add one to errorCount, so
								// it ends between 0 and 3.
								errorCount++;
								e.printStackTrace();
							}
						}
						
						unnamed.XmlNode gprsList = response.findNode(null, "GPRSList");
						if (gprsList != null) {
							try {
								String packageContent = st.serialize(gprsList);
								if (tcCache.contains("gprs")) {
									tcCache.remove("gprs");
								}
								tcCache.put("gprs", packageContent.getBytes("UTF-8"));
							} catch (Exception e) {
								errorCount++;
								e.printStackTrace();
							}
						}
						// The plan cache is released before the UI cache is opened.
						ImageCache.release("_TC_");
						
						unnamed.XmlNode pageNode = response.findNode(null, "Page");
						if (pageNode != null) {
							ImageCache page = ImageCache.open("_UI_");
							try {
								String packageContent = st.serialize(pageNode);
								if (page.contains("main")) {
									page.remove("main");
								}
								page.put("main", packageContent.getBytes("UTF-8"));
								replaceUI = true;
							} catch (Exception e) {
								errorCount++;
								e.printStackTrace();
							}
							ImageCache.release("_UI_");
							// Only after a successful store: queued tasks are cleared, stopped is
							// set, and the page is rebuilt from the new node.
							if (replaceUI) {
								unnamed.TaskQueue.clearQueue();
								stopped = true;
								showNode(pageNode, true);
							}
						}
						repaint();
						// Both values are reset to zero after a data update.
						com.core.Preferences.getInstance().put("LoginTime_day", String.valueOf(0));
						com.core.Preferences.getInstance().put("LoginTime_month", String.valueOf(0));
						if (errorCount > 0) {
							// Example: if the GPRS and page sections both fail, the code shown is
							// ERR2.
							com.core.MessageDialog.show("部分数据更新失败,错误码[ERR" + errorCount + "]", okCommand, null);
						}
						else {
							unnamed.XmlNode msgNode = response.findNode(null, "versionDesc");
							// The prefix comes from the DataVersion node through formatVersion, or
							// is empty when that node is absent.
							tmp = msg == null ? "" : Base64Encoder.formatVersion(msg.getValue());
							tmp = "资费通Ver3.5.0版本更新成功\n" + tmp;
							if (msgNode != null) {
								tmp = tmp.concat("\n").concat(msgNode.getValue());
							}
							
                            // Screens narrower than 240 get a view button that opens the feature
                            // list; wider screens get the next button, which shows the feature
                            // dialog.
                            if(screen.getWidth3() < 240) {
								com.core.MessageDialog.show(tmp, viewCommand, new com.core.Button("退出", screen.getMainMenuInstance(), this));
                            } else {
								com.core.MessageDialog.show(tmp, null, nextCommand);
							};                            
						}
					}
				}
				else {
					// Any other status takes the same dialogs as 1304, without the checking
					// condition.
					repaint();
					if(com.core.Preferences.getInstance().get("UA")!=null
							&& (  (com.core.Preferences.getInstance().get("UA").indexOf("Nokia")>=0 && isUaInList()) 
							   || com.core.Preferences.getInstance().get("UA").indexOf("Series60")>=0
							   || com.core.Preferences.getInstance().get("UA").indexOf("SymbianOS")>=0
					))
					{
						String msgStr="您的手机也许是塞班智能手机,是否使用更加强大的资费通Symbian版本?点击确定,进入官方网站";
						com.core.MessageDialog.show(msgStr,visitSiteCommand,new com.core.Button("退出", screen.getMainMenuInstance(), this));
					}
					else
					{
						com.core.MessageDialog.show("当前版本为最新版,无需更新", null,null);
					}
				}
			}
			else {
				repaint();
				// The Status value is turned into readable text by getErrorMessage.
				unnamed.XmlNode ret = tree.findNode(null, "Status");
				com.core.MessageDialog.show(tmp="更新失败." + unnamed.ErrorTreeReader.getErrorMessage(ret.getValue()), okCommand, cancelCommand);
			}
		}
	}
	/**
	 * Returns true once the stored user-agent contains any entry of phoneModels. Callers check
	 * that UA is non-null first.
	 */
	private static boolean isUaInList()
	{
		int i=0;
		for( i=0;i<unnamed.CarrierData.phoneModels.length;i++)
		{
			if(com.core.Preferences.getInstance().get("UA").indexOf(unnamed.CarrierData.phoneModels[i])>=0) return true;
		}
		return false; 		
	}

	/**
	 * Items with a parent are skipped. Labels with a URL and loading items with a key are reset to
	 * status 0 and counted. Sections with a URL lose their children but are not counted. Example:
	 * two such labels and one section give "有2项更新".
	 */
	public final void refreshUpdateItems() {
		Vector selections = getItems();
		int cout = 0;
		for (int i = 0; i < selections.size(); i++) {
			ViewBase mi = (ViewBase) selections.elementAt(i);
			if (mi.getParent() != null) {
			} else if (mi instanceof unnamed.LabelComponent) {
				unnamed.LabelComponent slc = (unnamed.LabelComponent) mi;
				if (((unnamed.LabelComponent) mi).getUrl() != null) {
					slc.setStatus(0);
					cout++;
				}
			} else if (mi instanceof unnamed.LoadingListItem) {
				unnamed.LoadingListItem lli = (unnamed.LoadingListItem) mi;
				if (lli.getKey() != null) {
					lli.setLoadStatus(0);
					cout++;
				}
			} else if (mi instanceof unnamed.ExpandableSection) {
				unnamed.ExpandableSection gmi = (unnamed.ExpandableSection) mi;
				if (gmi.getUrl() != null)
					gmi.clearChildren();
			}
		}
		// Loading restarts only after the statuses are reset; the selection is then cleared and
		// the layout redone.
		runOnLoadItems();
		select(-1);
		screen.showPopup("有" + cout + "项更新");
		onLayout();
	}

	/**
	 * Presses the first item whose text is name, as the centre key would.
	 */
	private void triggerItem(String name) {
		Vector items = getItems();
		for (int i = 0; i < items.size(); i++) {
			unnamed.FormItem item = (unnamed.FormItem) items.elementAt(i);
			if (name.equals(item.getName())) {
				item.handleKeyPress(1048576);
				return;
			}
		}
	}

	public final void finishLoad() {
		// stopped is set and then tested at once, so the refresh always runs and stopped ends
		// false.
		stopped = true;
		if (this.stopped) {
			stopped = false;
			refreshUpdateItems();
		}
		// The flag is set to "1" before the press, so the automatic query runs only once per
		// stored "0".
		if(com.core.Preferences.getInstance().get("isTuiJian")!=null && "0".equals(com.core.Preferences.getInstance().get("isTuiJian")))
		{
			com.core.Preferences.getInstance().put("isTuiJian", "1");
			triggerItem("查询当前资费状态");
		}
		if (!updateChecked) {
			checkUpdate(true, "检查更新");
			updateChecked = true;
		}
		
		unnamed.WrappedTextField infoDesc0=null;
		int i=0;
		boolean stringmatched=false;
		// Searches for the saved province name among the known provinces.
		for(i=0;i<unnamed.CarrierData.provinces.length;i++)
		{
			if (com.core.Preferences.getInstance().get("sheng").equals(unnamed.CarrierData.provinces[i]))
			{
				stringmatched=true;
				break;
			}
		}
		if(stringmatched)
		{
			infoDesc0 = new unnamed.WrappedTextField(this.screen,this,false,0);			
			// Three names get the city wording; every other match gets the province wording.
			if("北京".equals(com.core.Preferences.getInstance().get("sheng")) || "重庆".equals(com.core.Preferences.getInstance().get("sheng")) || "天津".equals(com.core.Preferences.getInstance().get("sheng"))){	
				infoDesc0.setName("您所在"+com.core.Preferences.getInstance().get("sheng")+"市掌上营业厅流量费全免，请放心使用!"); 
			}else{
				infoDesc0.setName("您所在"+com.core.Preferences.getInstance().get("sheng")+"省掌上营业厅流量费全免，请放心使用!");  			
			} 
			// Appends the notice on each finishLoad call that finds a match.
			addItem(infoDesc0);
		}		
		onLayout();
	}	
}
