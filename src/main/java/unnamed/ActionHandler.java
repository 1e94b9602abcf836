/*
 * Runs a command named by setCommand, using the positional arguments that callers add to the
 * Vector from getParams. The actions are: send an SMS, either at once or after a confirm dialog;
 * open a URL through BrowserController; show an XmlNode or a remote page; hand a URL to the
 * platform; or send a ServerRequest2 whose XML reply comes back through handleResponse. The class
 * also takes callbacks for SMS status (setStatus), dialog buttons (onCommand), item changes
 * (onItemChanged) and loading (createResponse, onError, handleResponse). The command and params
 * must be set before execute or executeSilently is called, because branches read params by index
 * without checking its size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public final class ActionHandler implements LoadCallback, SmsStatusListener, com.core.ButtonListener, ItemChangeListener {
	/**
	 * Owning page; its host shows new screens, and its parent view is shown again after a
	 * successful SMS when backAction asks for it.
	 */
	private PageScreen host;
	private String command;
	/**
	 * Positional arguments. For sendsms, index 0 is the number, 1 the text and the optional 2 the
	 * confirmation message. For openurl and showdetail, index 0 is the URL or XmlNode, and index 1
	 * may be "false" in silent mode.
	 */
	private Vector params = new Vector(1); // 参数列表
	/**
	 * Starts true and changes only through setActive; isActive reports it.
	 */
	private boolean active;
	/**
	 * Kept so that onCommand can tell by identity which dialog button was pressed.
	 */
	private com.core.Button continueButton; // 继续按钮
	private com.core.Button cancelButton; // 取消按钮
	private String backAction; // 短信发送成功后的页面处理方式
	/**
	 * Replaced by a fresh reader on every createResponse call.
	 */
	private ErrorTreeReader response;
    /**
     * Each recommend reply whose State is "0" is appended here, so the list grows with each such
     * reply.
     */
    private Vector history = new Vector(); // 历史记录

	public ActionHandler(PageScreen owner) {
		active = true;
		host = owner;
	}

	/**
	 * 设置命令名称
	 * 
	 * @param command
	 *            命令名称
	 */
	public final void setCommand(String command) {
		this.command = command;
	}

	/**
	 * 执行操作
	 */
	public final void execute() { // 执行命令
		// With exactly two params the SMS is sent at once; with three or more a confirm dialog
		// shows params[2]; with fewer than two only the flag is set.
		if ("sendsms".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			if (params.size() == 2) {
				sendSms((String) params.elementAt(0),
						(String) params.elementAt(1));
			} else if (params.size() > 2) {
				// New buttons on each call, so the identity check in onCommand matches the dialog
				// now shown.
				continueButton = new com.core.Button("继续",
						com.core.GameCanvas.getInstance().getMainMenuInstance(), this);
				cancelButton = new com.core.Button("取消",
						com.core.GameCanvas.getInstance().getMainMenuInstance(), this);
				// 显示需要确认短信的对话框
				com.core.MessageDialog.show(
						(String) params.elementAt(2),
						continueButton, cancelButton);
			}
		} else if ("openurl".equals(command)) {
			// Any exception here, including a missing params[0], shows the cancelled message and
			// sets isPress.
			try {
			// 获取URL
			String url = (String) params.elementAt(0);
			// 处理URL
			    url = Base64Encoder.resolveUrl(url, true).trim(); 
			Request request = new Request(url, null, null);
			BrowserController.instance.setContent(request);
			} catch (Exception e) {
				com.core.MessageDialog.show("您取消了操作", null, null);
                com.core.Preferences.getInstance().put("isPress", "true");
			}
		} else if ("openurl2".equals(command)) {
			try {
			// 获取URL
			String url = (String) params.elementAt(0);
			// 处理URL
		    url = Base64Encoder.resolveUrl(url, false).trim(); 
			Request request = new Request(url, null, null);
			BrowserController.instance.setContent(request);
			} catch (Exception e) {
				// Appends the exception message when there is one, so the user sees the cause.
				com.core.MessageDialog.show(new StringBuffer().append("您取消了操作").append(e.getMessage() == null ? "" : e.getMessage()).toString(), null, null);
                com.core.Preferences.getInstance().put("isPress", "true");
			}
		} else if ("showdetail".equals(command)) {
			try {
                com.core.Preferences.getInstance().put("isPress", "true");
               
				// 生成详情界面
				PageScreen screen = new PageScreen(host.getHost(), host);
				screen.showNode((XmlNode) params.elementAt(0), true);
				screen.setParent(host);
				screen.getHost().show(screen);
			} catch (Exception e) {
				DebugLog.logWarning("", e);
			}
		} else if ("loadpage".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			com.billing.RemotePage screen = new com.billing.RemotePage(host.getHost(), host);
			screen.openPage((String) params.elementAt(0));
			com.core.GameCanvas.getInstance().show(screen);
		} else if ("showdetailpage".equals(command)) { // 请求套餐信息
            com.core.Preferences.getInstance().put("isPress", "true");
			host.showHint("正在获取套餐信息,请等待");
			ServerRequest req = new ServerRequest();
			// Request type code 22, as the inline comment says; this handler is passed to the
			// sender, so the reply comes back through the LoadCallback methods.
			req.sessionId = 22; // 请求类型
			ServerRequest2 sender = new ServerRequest2(this,
					"http://recommend.example/tctjcontrol/tctj.htm", req);
			sender.send();
		} else if ("showdetailscheme".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			// State is cached by handleResponse; a cached "1" shows the message without querying
			// the server again.
			if (com.core.Preferences.getInstance().get("State")!=null
					&& com.core.Preferences.getInstance().get("State").equals("1")) {
				com.core.MessageDialog.show("您的资费良好", null, null);
			} else {
				ServerRequest req = new ServerRequest();
				req.sessionId = 24;
				ServerRequest2 sender = new ServerRequest2(this,
						"http://recommend.example/tctjcontrol/tctj.htm", req);
				sender.send();
				host.showHint("正在查询,请稍候");
			}
		} else if ("showdetailcz".equals(command)) {
			String url = "http://pay.example:8090/PAYGW/entry.htm?method=index&UID=$[UID]&bid=$[BID]&cid=$[CID]&pid=$[PID]&cityid=$[CITYID]&brand=$[Brand]&c=$[Carrier]&ua=$[UA]&cv=$[ClientVersion]";
			// The template goes through resolveUrl before platformRequest hands it to the device;
			// ConnectionNotFoundException is the only exception caught.
			url = Base64Encoder.resolveUrl(url, true);
			try {
				com.core.Preferences.getInstance().put("isPress", "true");
				com.core.App.getMidlet().platformRequest(url);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				com.core.MessageDialog.show("您取消了操作", null, null);
                com.core.Preferences.getInstance().put("isPress", "true");
			
			}
		} else if ("showdetailtj".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			WapLoader loader = new WapLoader(host.getHost(), host);
			host.getHost().show(loader);
		} else if ("showdetailTariff".equals(command)){
            com.core.Preferences.getInstance().put("isPress", "true");
			// Builds the view from values cached in Preferences rather than from params.
			showTariffDetail();
		} else if ("showdetailCurrent".equals(command)) {
			
		}
	}
    
    /**
     * Builds a list of a coloured voice-plan header, one row per comma-separated entry of
     * "tttcxq", a coloured data-plan header, and one row for "gprstcxq". A missing name preference
     * is appended as the text "null" by StringBuffer; a null split result adds no voice rows.
     */
    private void showTariffDetail() {
    	com.core.ItemListView detailView =  
            new com.core.ItemListView(host.getHost(), host, false);
         detailView.setTitle("当前套餐详情");
         WrappedTextField wtf = new WrappedTextField(host.getHost(), detailView, false, 0);
         wtf.setTextColor(0x94ccf0);
         wtf.setName(new StringBuffer().append("语音套餐:").append(com.core.Preferences.getInstance().get("yytcName")).toString());
         
         detailView.addItem(wtf);
         String voiceDetails = com.core.Preferences.getInstance().get("tttcxq");
         String[] voiceLines = Base64Encoder.split(voiceDetails, ",");
         if (voiceLines != null){
         	for (int i = 0; i < voiceLines.length; i++){
         		wtf = new WrappedTextField(host.getHost(), detailView, false, 0);
             	wtf.setName(voiceLines[i]);
             	detailView.addItem(wtf);
         	}
         }
         wtf = new WrappedTextField(host.getHost(), detailView, false, 0);
         wtf.setTextColor(0x94ccf0);
         String name = new StringBuffer().append("上网套餐:").append(com.core.Preferences.getInstance().get("gprstcName")).toString();
         wtf.setName(name);
         
         detailView.addItem(wtf);
         name = com.core.Preferences.getInstance().get("gprstcxq");
         wtf = new WrappedTextField(host.getHost(), detailView, false, 0);
         wtf.setName(name);
         detailView.addItem(wtf);
         host.getHost().show(detailView);
    }

	/**
	 * 执行命令(部分命令不处理).
	 */
	public final void executeSilently() {
		// Unlike execute: openurl and showdetail open only when params[1] is absent or "false";
		// showdetailpage only sets the flag; showdetailscheme, showdetailcz, showdetailtj and
		// showdetailCurrent do nothing; catch blocks leave isPress unset.
		if ("sendsms".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			if (params.size() == 2) {
				sendSms((String) params.elementAt(0),
						(String) params.elementAt(1));
			} else if (params.size() > 2) {
				continueButton = new com.core.Button("继续",
						com.core.GameCanvas.getInstance()
						.getMainMenuInstance(), this);
				cancelButton = new com.core.Button("取消",
						com.core.GameCanvas.getInstance()
						.getMainMenuInstance(), this);
				// 显示需要确认短信的对话框
				com.core.MessageDialog.show(
						(String) params.elementAt(2),
						continueButton, cancelButton);
			}
		} else if ("openurl".equals(command)) {
			try {
			// 获取URL
			String url = (String) params.elementAt(0);
			// 处理URL
		        url = Base64Encoder.resolveUrl(url, true).trim();
		        // Example: ["u"] or ["u","false"] opens u; ["u","true"] resolves u but opens
		        // nothing.
		        if(params.size()==1||(params.size()==2&&"false".equals((String)params.elementAt(1)))){
		        	Request request = new Request(url, null, null);
					BrowserController.instance.setContent(request);
		        }
			} catch (Exception e) {
				com.core.MessageDialog.show("您取消了操作", null, null);
			}
		} else if ("openurl2".equals(command)) {
			try {
			// 获取URL
			String url = (String) params.elementAt(0);
			// 处理URL
		    url = Base64Encoder.resolveUrl(url, false).trim();
			Request request = new Request(url, null, null);
			BrowserController.instance.setContent(request);
			} catch (Exception e) {
				com.core.MessageDialog.show("您取消了操作", null, null);
			}
		} else if ("showdetail".equals(command)) {
			try {
				com.core.Preferences.getInstance().put("isPress", "true");
				if(com.core.Preferences.getInstance().get("isPress") != null && "true".equals(com.core.Preferences.getInstance().get("isPress"))){
					// Same size rule as the silent openurl branch: one param, or a second param
					// equal to "false".
					if(params.size()==1||(params.size()==2&&"false".equals((String)params.elementAt(1)))){
					// 生成详情界面
						PageScreen screen = new PageScreen(host.getHost(), host);
						screen.showNode((XmlNode) params.elementAt(0), true);
						screen.setParent(host);
						screen.getHost().show(screen);
					}
				}
			} catch (Exception e) {
				DebugLog.logWarning("", e);
			}
		} else if ("loadpage".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
			com.billing.RemotePage screen = new com.billing.RemotePage(host.getHost(), host);
			screen.openPage((String) params.elementAt(0));
			com.core.GameCanvas.getInstance().show(screen);
		} else if ("showdetailpage".equals(command)) {
            com.core.Preferences.getInstance().put("isPress", "true");
		} else if ("showdetailscheme".equals(command)) {
			
		} else if ("showdetailTariff".equals(command)) {
			showTariffDetail();
		}
	}

	/**
	 * 处理短信发送状态
	 * 
	 * @param type
	 *            状态值
	 */
	public final void setStatus(byte type) {
		// Type 3 shows the cancelled message and type 2 the success message; any other value is
		// ignored. The current screen is repainted first, before the dialog is shown.
		if (type == 3) {
			com.core.GameCanvas.getInstance().getCurrentScreen().repaint();
			com.core.MessageDialog.show(
                "发送已取消，如需查询请重试,点击中心键退出", null, null);
		} else if (type == 2) {
			com.core.GameCanvas.getInstance().getCurrentScreen().repaint();
			com.core.MessageDialog
					.show(
							"发送成功,请在短信收件箱查看结果(有时会有延迟),点击中心键退出",
							null, null);
			// 发送成功后关闭当前页面
			if (backAction != null) {
				if ("close".equals(backAction)) {
					host.getHost().show(host.getParentView());
				} else if ("back".equals(backAction)) {
					host.getHost().show(host.getParentView());
				}
			}
		}
	}

	/**
	 * 获取参数列表.
	 * 
	 * @return - 参数列表
	 */
	public final Vector getParams() {
		return params;
	}

	/**
	 * 设置短信发送成功后的页面处理方式.
	 */
	public final void setReturnAction(String actionName) {
		backAction = actionName;
	}

	/**
	 * 发送短信.
	 * @param phoneNumber
	 *            - 号码
	 * @param content
	 *            - 短信内容
	 */
	private void sendSms(String phoneNumber, String content) {
		// The hint goes on whatever screen is current; the sender gets this object as its status
		// listener, so the result arrives in setStatus.
		com.core.GameCanvas.getInstance().getCurrentScreen().showHint("短信发送中,请稍候");
		SmsSender sender = new SmsSender(this, phoneNumber, content);
		sender.start();
	}

	public final void onCommand(com.core.Button button) {
		// 确定发送短信
		if (button == continueButton) {
			sendSms((String) params.elementAt(0), (String) params
					.elementAt(1));
		}
	}

	/**
	 * A group that takes its template action as a listener runs it on FIRE.
	 */
	public final void onItemChanged(Widget w) {
		// Runs the full execute, not executeSilently, on any item change.
		execute();
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final ErrorTreeReader createResponse() {
		response = new ErrorTreeReader();
		return response;
	}

	public final void onError(int errorCode, Throwable throwable) {
		// Every error code and throwable gets the same busy message.
		host.repaint();
		com.core.MessageDialog.show("系统繁忙,请稍后重试", null, null);
	}

	public final void onProgress(int current, int total) {
	}

    /**
     * Ignores replies with no MsgType node. For "Tariff": a Return other than "0" shows a protocol
     * error, and Status "1300" opens the compare screen. For "recommend": Return "0" with Status
     * "1300" caches State; State "0" shows the recommend screen, and any other State updates the
     * host's items. Other MsgType values are ignored.
     */
    public final void handleResponse(ErrorTreeReader reader) {
		XmlNode msgtype;
		if ((msgtype = reader.findNode(null, "MsgType")) == null) {
			return;
		}
		XmlNode returnNode = reader.findNode(null, "Return");
		XmlNode status = reader.findNode(null, "Status");
		if ("Tariff".equals(msgtype.getValue())) {
			if (!"0".equals(returnNode.getValue())) {
				host.repaint();
				com.core.MessageDialog.show("协议错误", null, null);
				return;
			}
			if ("1300".equals(status.getValue())) {
				com.billing.PackageCompareScreen screen = new com.billing.PackageCompareScreen(
						host.getHost(), null);
				screen.setData(reader);
				host.getHost().show(screen);
				return;
			}
		} else if ("recommend".equals(msgtype.getValue())) {
			if ("0".equals(returnNode.getValue())) {
				if ("1300".equals(status.getValue())) {
					host.repaint();
					XmlNode state = reader.findNode(null, "State");
					if (state != null) {
						// Cached so that a later showdetailscheme can skip the query when State is
						// "1".
						com.core.Preferences.getInstance().put("State", state
								.getValue());
						if ("0".equals(state.getValue())) {
							// 新版资费建议
							com.billing.RecommendScreen screen = new com.billing.RecommendScreen(
									host.getHost(), null, reader);
							// 添加到历史记录
							history.addElement(reader);
							host.getHost().show(screen);
						} else {
							// 资费良好
							host.updateItems("当前资费状态良好");
						}
					}
				}
			} else {
				host.repaint();
				com.core.MessageDialog.show("协议错误", null, null);
			}
		}
	}
}
