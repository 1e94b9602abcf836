package com.billing;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.BubbleLabel;
import unnamed.ErrorTreeReader;
import unnamed.FormItem;
import unnamed.SmsStatusListener;
import unnamed.SmsSender;
import unnamed.TextField;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * Password reset by SMS. Mode 1 takes the SMS type, port and content cached in Preferences. Mode 2
 * takes them from the GetPassword node of the login response and caches them after a successful
 * send.
 */
public final class SmsConfirmScreen extends ItemListView implements SmsStatusListener {
	private ErrorTreeReader sendResponse;
	private ErrorTreeReader loginResponse;
	private TextField contentInput;// 发送短信内容
	/**
	 * 短信相关
	 */
	private String smsType;
	private String smsPort;
	private String smsContent;
	
	private XmlNode passwordNode;
	public int mode = 0;//0：不存/1：缓存取；2：输入
	public int modeStored = 1;
	public int modeEntered = 2;
	/**
	 * Cleared when a send starts. It is set back on empty input, on a failed send and on a
	 * successful send.
	 */
	private boolean canSend = true;

	public SmsConfirmScreen(GameCanvas gameCanvas) {
		super(gameCanvas, null, false);
	}
	
	public final void setSendResponse(ErrorTreeReader txResponse) {
		this.sendResponse = txResponse;
	}
	
	public final void setLoginResponse(ErrorTreeReader txResponse) {
		this.loginResponse = txResponse;
	}
	
	
	public final void onHide2() {
		super.onHide2();
		
		if(this.mode == this.modeStored) {//缓存
			if(this.sendResponse != null) {
				this.passwordNode = this.sendResponse.findNode(null, "GetPassword");
			}
		}
		else if(this.mode == this.modeEntered) {//输入
			if(this.loginResponse != null){
				this.passwordNode = this.loginResponse.findNode(null, "GetPassword");
			}
			// When LandUrl is absent, loginResponse must be set, because it is read without a null
			// check. The keys "isLand" and "step" differ in case from their node names.
			if(Preferences.getInstance().get("LandUrl") == null) {
				XmlNode logInNode;
				if((logInNode = this.loginResponse.findNode(null, "LogIn")) != null) {
					for(int i = 0; i < logInNode.childCount(); ++i) {
						XmlNode node = logInNode.getChild(i);
						if("IsLand".equals(node.getName())) {
							Preferences.getInstance().put("isLand", node.getValue());
						} else if("LandUrl".equals(node.getName())) {
							Preferences.getInstance().put("LandUrl", node.getValue());
						} else if("LandMethod".equals(node.getName())) {
							Preferences.getInstance().put("LandMethod", node.getValue());
						} else if("Step".equals(node.getName())) {
							Preferences.getInstance().put("step", node.getValue());
						}
					}
				}
			}			
		}
		
		/*获取重置密码或输入密码返回的信息*/
		if(this.passwordNode != null) {
			for(int m = 0; m < this.passwordNode.childCount(); ++m) {
				XmlNode pwNode = this.passwordNode.getChild(m);
				if("Type".equals(pwNode.getName()))
					this.smsType = pwNode.getValue();
				else if("SmsPort".equals(pwNode.getName()))
					this.smsPort = pwNode.getValue();
	    		else if("SmsContent".equals(pwNode.getName()))
	    			this.smsContent = pwNode.getValue();
			}
		}
		
		this.title = "重置密码";
		
		WrappedTextField errorTF = new WrappedTextField(screen, this, false, 0);
		errorTF.setName("密码错误,请重置密码");
		errorTF.setTextColor(0xff0000);
		addItem((FormItem) errorTF);
		
		WrappedTextField smsContentTF = new WrappedTextField(screen, this, false, 0);
		// In stored mode the text is the content cached by an earlier successful send in entered
		// mode.
		if(this.mode == this.modeStored)
			smsContentTF.setName(Preferences.getInstance().get("SmsContent"));
		else if(this.mode == this.modeEntered)
			smsContentTF.setName(this.smsContent);
		smsContentTF.setTextColor(0x33ffff);
		addItem((FormItem) smsContentTF);
		
		WrappedTextField contentTF = new WrappedTextField(screen, this, false, 0);
		contentTF.setTextColor(0x33ffff);
		contentTF.setName("请输入发送的内容(请点击进入输入)");
		addItem((FormItem) contentTF);
		
		
		
		this.contentInput = new TextField(this.screen, this);
		this.contentInput.setEnabled(true);
		this.contentInput.setFlagY(true);
		addItem((FormItem) this.contentInput);
		
		BubbleLabel sendButton = new BubbleLabel(screen, this);
		sendButton.setName("发送");
		sendButton.setListener(new SendSmsListener(this));
		addItem((FormItem) sendButton);
	}
	
	public final void onFocus() {
		super.onFocus();
	}	
	
	public final void onHide() {
		super.onHide();
		
		if(this.contentInput != null)
			this.contentInput.setName("");
		
		//存储再次输入的密码正确的区域信息和套餐信息
		if(this.mode == this.modeEntered) {
			// Moves the values staged under the _T keys by RegionSettingsScreen.saveAndSync to the
			// live keys.
			Preferences config = Preferences.getInstance();
			config.put("PID", config.get("PID_T"));
			config.put("CITYID", config.get("CITYID_T"));
			config.put("Carrier", config.get("Carrier_T"));
			config.put("Brand", config.get("Brand_T"));
			config.put("Sender", config.get("Sender_T"));
		}
	}
	/**
	 * 2 means sent, 3 means failed and 0 means in progress; other values are ignored.
	 */
	public final void setStatus(byte result) {
		if(result == 2) {
			this.canSend = true;
			
			SyncScreen syncScreen = new SyncScreen(screen, null, (byte) 2);
			
			if(this.mode == this.modeStored) {
				syncScreen.phase = syncScreen.phaseLogin;
			}
			else if(this.mode == this.modeEntered) {
				// Caching these lets stored mode read them later without a login response.
				Preferences.getInstance().put("Type", this.smsType);
				Preferences.getInstance().put("SmsPort", this.smsPort);
				Preferences.getInstance().put("SmsContent", this.smsContent);
				syncScreen.phase = syncScreen.phaseSync;
			}
			
			screen.show(syncScreen);
		}
		else if(result == 3) {
			this.canSend = true;
			repaint();
			MessageDialog.show("短信发送失败!\n可能您的短信中心未设置", null, null);
		}
		else if(result == 0) {
			showHint("短信发送中,请稍候");
		}
	}
	
	/**
	 * Returns canSend: true means no send is running and a new one may start.
	 */
	static boolean canSend(SmsConfirmScreen confirmScreen) {
		return confirmScreen.canSend;
	}
	
	/**
	 * Always clears the flag; value is not read.
	 */
	static void clearCanSend(SmsConfirmScreen confirmScreen, boolean value) {
		confirmScreen.canSend = false;
	}
	
	/**
	 * Only type "SMS" sends anything. Stored mode checks the cached type and port, and entered
	 * mode checks the parsed ones.
	 */
	static void trySendSms(SmsConfirmScreen confirmScreen) {
		if(confirmScreen.contentInput.getName() == null
				|| "".equals(confirmScreen.contentInput.getName())) {
			MessageDialog.show("内容不能为空,请重新输入", null, null);
			confirmScreen.canSend = true;
		} else {
			SmsSender sender;
			if(confirmScreen.mode == confirmScreen.modeStored) {//缓存
				if("SMS".equals(Preferences.getInstance().get("Type"))) {
					sender = new SmsSender(confirmScreen, 
							Preferences.getInstance().get("SmsPort"), confirmScreen.contentInput.getName());
					sender.start();
				}
			}
			else if(confirmScreen.mode == confirmScreen.modeEntered) {//输入
				if("SMS".equals(confirmScreen.smsType)) {
					sender = new SmsSender(confirmScreen, 
							confirmScreen.smsPort, confirmScreen.contentInput.getName());
					sender.start();
				}
			}
		}
	}
}
