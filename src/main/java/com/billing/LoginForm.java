/*
 * Collects a phone number and six-character password, then runs a multi-step login: it fetches a
 * landing URL, forwards the fetched page (compressed when over 2048 bytes) to a billing server,
 * and acts on the server's reply. The caller sets the response trees with setLoginResponse or
 * setAltLoginResponse before onHide2 builds the form, because onHide2 reads the LogIn and
 * GetPassword nodes from them. submitLogin starts each round through HttpFetcher, and onResponse
 * relays the page through ServerRequest2. handleResponse then fetches the next URL, opens the sync
 * screen, retries once, or counts password failures toward the reset screen. mode selects which
 * response tree, session id and leave behaviour apply.
 */
package com.billing;

import java.io.ByteArrayOutputStream;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;

import unnamed.BubbleLabel;
import unnamed.CompressingStream;
import unnamed.ErrorTreeReader;
import unnamed.HttpFetcher;
import unnamed.Request;
import unnamed.LoadCallback;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.TaskListener;
import unnamed.TextField;
import unnamed.UrlUtil;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * 登录界面
 */
public final class LoginForm extends ItemListView implements LoadCallback, TaskListener {
    private TextField phoneField;
    private TextField passwordField;
    /**
     * Holds the fetched page from onResponse's compression step until it is attached to
     * ServerRequest2, and is cleared right after that hand-off.
     */
    private byte[] responseBody;
    /**
     * Set by onResponse on every relay so the server request is told whether the attached page was
     * compressed.
     */
    private boolean compressed=false;
    
    private ErrorTreeReader loginResponse;
    private ErrorTreeReader altLoginResponse;
    /**
     * Landing parameters are first taken from the LogIn node in submitLogin, then replaced by each
     * successful server reply in handleResponse.
     */
    private String landUrl;
    private String landMethod;//登陆所使用的http方法
    private int failCount;//失败登陆次数
    private String isLand;
    /**
     * Step value sent with each server request; onResponse reloads it from Preferences whenever
     * needRefresh is set.
     */
    private String step;
    /**
     * With a limit of 3, the third wrong-password reply (status 2031) opens the reset screen
     * instead of another warning.
     */
    private int maxFailCount = 3;//最大登陆失败数
    private Button leaveCommand;
    private XmlNode loginFields;
    private XmlNode passwordFields;
    private XmlNode gprsList;
    private XmlNode yytcList;
    private XmlNode returnField;
    /**
     * 1 uses loginResponse, session id 20 and an exit command; 2 uses altLoginResponse, session id
     * 21 and a back command.
     */
    private byte mode = 0;
    /**
     * When true, onResponse rereads step from Preferences before sending and then clears this
     * flag; failures, errors and the 3040 hand-off set it again.
     */
    private boolean needRefresh = true;
    /**
     * Allows one silent resubmission after a non-zero Return; handleResponse clears it when used
     * and restores it only on the 3040 hand-off.
     */
    private boolean retryFlag = true;
    /**
     * Set back to true after every validation failure, network failure, error and server reply.
     */
    boolean buttonsEnabled = true;
    private ErrorTreeReader responseHolder;
    
    /**
     * Any mode other than 1 or 2 leaves leaveCommand, and so rightCommand, null.
     */
    public LoginForm(GameCanvas m, ItemListView screen, byte mode){
    	super(m, null, false);
        this.mode=mode;
    	if(this.mode==1){
        	leaveCommand = new Button("退出",m.getMainMenuInstance(),this);
        }else if(mode==2){
        	leaveCommand = new Button("返回",m.getMainMenuInstance(),this);
        }
    	this.rightCommand=leaveCommand;
    }
    
    /**
     * Rebuilds the form items on each call: hint labels, a plain phone field, a masked password
     * field, and the login and reset buttons. In mode 1 it also saves the GetPassword node's Type,
     * SmsPort and SmsContent values into Preferences.
     */
    public final void onHide2() {
        super.onHide2();
        this.title = "登录";
        
        WrappedTextField hint1 = new WrappedTextField(this.screen, this, false, 0);
        hint1.setName("请输入手机号码:");
        this.addItem(hint1);
        
        this.phoneField = new TextField(this.screen, this);
        this.phoneField.setEnabled(true);
        this.phoneField.setFocusable(true);
        this.phoneField.clearText();
        this.addItem(this.phoneField);
        
        WrappedTextField hint3 = new WrappedTextField(this.screen, this, false, 0);
        hint3.setName("请输入密码:");
        this.addItem(hint3);
        
        this.passwordField = new TextField(this.screen, this);
        this.passwordField.setEnabled(true);
        this.passwordField.setFocusable(true);
        this.passwordField.setPassword(true);
        this.addItem(this.passwordField);
        
        WrappedTextField hint4 = new WrappedTextField(this.screen, this, false, 0);
        hint4.setTextColor(0x33FFFF);
        hint4.setName("(客服密码同访问掌上营业厅所用密码)");
        this.addItem(hint4);
        
        //保存取密码的短信配置
        if(mode==1){
        	// Without a loginResponse, passwordFields keeps its previous value, initially null,
        	// and no SMS settings are saved.
        	if(this.loginResponse!=null){
        	        this.passwordFields=this.loginResponse.findNode(null, "GetPassword");       	
            }
            	if(this.passwordFields!=null){
            		for(int i=0;i<this.passwordFields.childCount();i++){
            			XmlNode node=this.passwordFields.getChild(i);
            			if("Type".equals(node.getName())){
            			com.core.Preferences.getInstance().put("Type",node.getValue());	
            		}
            		else if("SmsPort".equals(node.getName())){
            			com.core.Preferences.getInstance().put("SmsPort",node.getValue());	
            		}
            		else if("SmsContent".equals(node.getName())){
            			com.core.Preferences.getInstance().put("SmsContent",node.getValue());	
            		}
            	}
            }
        }
        // If the matching response tree was not set, loginFields keeps its previous value,
        // initially null, in which case submitLogin reads no landing parameters from it.
        if(mode==1){
        	if(this.loginResponse!=null){
        	   this.loginFields=this.loginResponse.findNode(null, "LogIn");
            }
        }else if(mode==2){
        	if(this.altLoginResponse!=null){
            	this.loginFields=this.altLoginResponse.findNode(null, "LogIn");
            }
        }
        
        // 删除键提示
        WrappedTextField hint = new WrappedTextField(this.screen, this, false, 0);
        hint.setName("[ # ]键删除字符");
        hint.setTextColor(0x33FFFF);
        this.addItem(hint);
       //登录按钮
        BubbleLabel item = new BubbleLabel(this.screen, this);
        item.setFocusable(true);
        item.setName("登录");
        item.setListener(new LoginClickListener(this));
        this.addItem(item);
        
        //重置密码按钮
        BubbleLabel item1 = new BubbleLabel(this.screen, this);
        item1.setName("重置密码");
        item1.setListener(new ResetPasswordListener(this));
        this.addItem(item1);
        
     
    }
    
    /**
     * mode 1 gives the SMS screen loginResponse as its send response in stored mode; any other
     * mode gives it altLoginResponse in entered mode.
     */
    public final void openPasswordReset(){
    	SmsConfirmScreen smsScreen=new SmsConfirmScreen(this.screen);
		
		if(mode==1){
			smsScreen.mode=smsScreen.modeStored;
			smsScreen.setSendResponse(this.loginResponse);
		}else{
			smsScreen.mode=smsScreen.modeEntered;
			smsScreen.setLoginResponse(this.altLoginResponse);
		}
		screen.show(smsScreen);
    }
    
    public final void setLoginResponse(ErrorTreeReader response) {
        this.loginResponse = response;
    }
    
    public final void setAltLoginResponse(ErrorTreeReader response) {
        this.altLoginResponse = response;
    }
    
    /**
     * @param field The field to be set.
     */
    public final void setGprsList(XmlNode field) {
        this.gprsList = field;
    }
    /**
     * @param field The field to be set.
     */
    public final void setYytcList(XmlNode field) {
        this.yytcList = field;
    }
    
    /**
     * Validates the credentials, stores them and starts the first fetch of the landing URL; each
     * validation failure re-enables the buttons and returns before any network call.
     */
    public final void submitLogin() {
    	Preferences p = Preferences.getInstance();
        	
        	// Auto-login path: with screen status "false" in mode 1, the credentials already in
        	// Preferences are checked instead of the text fields.
        	if (this.screen.status != null && "false".equals(this.screen.status) && this.mode==1){
        		if(!isValidPhone(p.get("phoneNumber"))){
            		buttonsEnabled=true;    		
            		String title ="电话号码格式错误,请重新输入";    	        
            		MessageDialog.show("电话号码格式错误,请重新输入",null, null);
            		return;	
            	}else if(p.get("passWordNum")==null||p.get("passWordNum").length()!=6||"".equals(p.get("passWordNum"))){
            		buttonsEnabled=true;    		
            		String title ="请输入正确密码";    	        
            		MessageDialog.show("请输入正确密码",null, null);
            		return;	
            	}
        	}else{
            	// Typed values are validated and then saved as phoneNumber and passWordNum, so
            	// later rounds and auto-login reuse them.
            	String phone = this.phoneField.getName();
                String password =this.passwordField.getName();
            	if(!isValidPhone(phone))
            	{
            		buttonsEnabled=true;    		
            		String title ="电话号码格式错误,请重新输入";    	        
            		MessageDialog.show("电话号码格式错误,请重新输入",null, null);
            		return;	
            	}else if(password.length()!=6||"".equals(password)||password==null){
            		buttonsEnabled=true;    		
            		String title ="请输入正确密码";    	        
            		MessageDialog.show("请输入正确密码",null, null);
            		return;	
            	}
            	p.put("phoneNumber",phone);
            	p.put("passWordNum",password);
        	}	
        
        // Clearing cookies first starts each login attempt without session cookies from an earlier
        // one.
        HttpFetcher.clearCookies();
        showHint("账户信息加载中");
        
    	// Copies IsLand, LandUrl, LandMethod and Step into fields and Preferences; credentials are
    	// filled into LandUrl only when an IsLand child with value "true" came earlier in the
    	// child order.
    	if(this.loginFields!=null){
    		for(int i=0;i<this.loginFields.childCount();i++){
    	   	   XmlNode node =this.loginFields.getChild(i);
    	   	   if("IsLand".equals(node.getName())){
    	   		   this.isLand=node.getValue();
    	   		Preferences.getInstance().put("isLand",this.isLand);
    	   	   }else if("LandUrl".equals(node.getName())){
    	   		   this.landUrl=node.getValue();
    	   		Preferences.getInstance().put("LandUrl",this.landUrl);
    	   		if("true".equals(this.isLand)){
    				this.landUrl=UrlUtil.fillCredentials(this.landUrl, p.get("phoneNumber"),p.get("passWordNum"));
    			}
    	   	   }else if("LandMethod".equals(node.getName())){
    	   		   this.landMethod=node.getValue();
    	   		Preferences.getInstance().put("LandMethod",this.landMethod);
    	   	   }
    	   	   else if("Step".equals(node.getName())){
    		      
    		       this.step=node.getValue();
    		       Preferences.getInstance().put("step",this.step);
    		     
    	
    		   
    	   	   }
    	      }
    		}
    	// In auto-login the URL is rebuilt from the stored LandUrl, with credentials filled in
    	// unless the stored isLand is "false", overriding what the loop produced.
    	if("false".equals(this.screen.status)){
    		if("false".equals(Preferences.getInstance().get("isLand"))){
    			this.landUrl= Preferences.getInstance().get("LandUrl");
    		}
    		else
    		{
    			this.landUrl=UrlUtil.fillCredentials(Preferences.getInstance().get("LandUrl"),p.get("phoneNumber"),p.get("passWordNum"));
    		}
			
		}
    	
        // The fetch reports back through onResponse, or through onFailed.
        Request request = new Request(this.landUrl, null, null);
        new HttpFetcher(request, this);
    }
    
    /**号码校验
     * 
     * @param phone
     * @return 合法否
     */
    private static boolean isValidPhone(String phone){
    	
    	// Only the length and the first two characters are checked: "13912345678" passes, while
    	// "12912345678" or any 10-character number fails.
    	if(phone==null || phone.length() != 11){
    		return false;
    	}
    	String prefix = phone.substring(0,2);
    	
    	if(phone.length() != 11 || !("13".equals(prefix) || "15".equals(prefix) || "18".equals(prefix))){
    		return false;    	
    	}
    	return true;
    }
    
    /**
     * Resets the per-visit flags, then either logs in at once from stored credentials (status
     * "false" in mode 1) or empties both fields.
     */
    public final void onHide() {
        super.onHide();
        this.needRefresh = true;
        this.buttonsEnabled = true;
        //检测是否为自动登陆
        if(this.screen.status!=null&&"false".equals(this.screen.status)&&this.mode==1){
        	submitLogin();
        }else{
        	// The null checks cover the case where onHide2 has not yet created the fields.
        	if(this.phoneField!=null)
            {
                this.phoneField.setName("");
            }
            if(this.passwordField!=null)
            {
                this.passwordField.setName("");
            }
        }
        
    }
    
    public final void onFocus() {
        super.onFocus();
    }
    
    /**
     * Network failure: buttons are re-enabled and needRefresh is set so the next attempt rereads
     * step from Preferences.
     */
    public final void onFailed(Request request, Throwable t) {
        this.buttonsEnabled = true;
        this.needRefresh = true;
        repaint();
        MessageDialog.show("连网失败",null,null);
    }    
    public final void onStatus(int index, Request request) {
    }
    public final void onReadProgress(int firstItem, int itemCount) {
    }
    public final int classifyResponse(Request request) {
        return 0;
    }
    /**
     * Relays the fetched landing page to the billing server and lets handleResponse deal with the
     * reply.
     */
    public final void onResponse(Request request) {
        this.responseBody = request.body;
        try {
            request.complete();
            
            	// Bodies above 2048 bytes are compressed: a 5000-byte page is written through a
            	// 1024-byte buffer and replaced by the compressed bytes, while a 2000-byte page is
            	// sent unchanged.
            	if(this.responseBody.length>2048)
                {
                    try{
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                        int bufferSize = 1024;
                        CompressingStream cos = new CompressingStream(baos , 
                                bufferSize , 1 , this.responseBody.length, this.responseBody.length);
                        
                        cos.write(this.responseBody);
                        cos.close();

                        byte[] compressedResponse = baos.toByteArray();
                        this.responseBody = null;
                        this.responseBody = compressedResponse;
                        this.compressed = true;
                    }
                    catch (Exception e)
                    {
                      // responseBody still holds the original bytes here, because it is only
                      // replaced after close succeeds, so the page goes out uncompressed.
                      this.compressed = false;
                    }
                }
                else
                {
                    this.compressed = false;
                }
            	ServerRequest req = new ServerRequest();
            	// Session id 20 for mode 1 and 21 for mode 2; any other mode leaves the
            	// ServerRequest default.
            	if(this.mode==1){
            		req.sessionId=20;
            	}else if(this.mode==2){
            		req.sessionId=21;
            	}
            	
            	req.setZip(this.compressed);
            	// step comes from Preferences only on the first relay after a reset; later relays
            	// in the same chain use the Step that handleResponse took from the previous reply.
            	if(this.needRefresh){
            		this.step=Preferences.getInstance().get("step");
            		this.needRefresh=false;
            	}
            	req.setStep(this.step);
            	
            	ServerRequest2 sr2 = new ServerRequest2(this,
                        "http://x.tariff.example/bizcontrol/FJServlet", req);
            	sr2.setAttachedPage(this.responseBody);
            	// The form drops its reference once the page is attached.
            	this.responseBody = null;
            	sr2.send();
        } catch (Exception e){
            // Any exception during the relay is reported with the generic busy message through
            // onError.
            onError(0, e);
        }
    }
    /**
     * Each call creates a fresh reader and keeps it in responseHolder, replacing the previous one.
     */
    public final ErrorTreeReader createResponse() {
    	this.responseHolder=new ErrorTreeReader();
        return this.responseHolder;
    }
    /**
     * Same recovery as onFailed, but with a busy message instead of a connection message.
     */
    public final void onError(int status, Throwable t) {
        repaint();
        MessageDialog.show("系统繁忙,请稍后重试", null, null);
        this.buttonsEnabled = true;
        this.needRefresh= true;
    }
    public final void onProgress(int progress, int totalProgress) {}
    /**
     * Only LoginValidate replies are acted on; a reply without a root is ignored after the buttons
     * are re-enabled.
     */
    public final void handleResponse(ErrorTreeReader response) {
    	this.repaint();
        this.buttonsEnabled = true;
        if (response.getRoot() == null){
            return;
        }
        XmlNode returnNode=response.getRoot().findChild("Return");
        XmlNode msgTyp =response.findNode(null,"MsgType");
        XmlNode handleStatus =response.findNode(null,"Status");
        if("LoginValidate".equals(msgTyp.getValue())){
        	
        	// Return "0" means the round succeeded.
        	if("0".equals(returnNode.getValue())){
        		//状态3040时转到同步界面
        		if("3040".equals(handleStatus.getValue())){
        			// Status 3040 ends the chain: the retry and refresh flags are restored and
        			// control passes to SyncScreen; mode 2 also hands over its lists and page data
        			// and drops altLoginResponse.
        			this.retryFlag=true;
                    this.needRefresh=true;
        			SyncScreen syncScreen=new SyncScreen(screen,null,(byte)1);
        			if(this.mode==1)
        			{
        				syncScreen.phase=syncScreen.phaseLogin;
        			}
        			else if(this.mode == 2)
        			{
        				syncScreen.setGprsList(this.gprsList);
                        syncScreen.setYytList(this.yytcList);
                        syncScreen.phase = syncScreen.phaseSync;
                        syncScreen.setPageData(this.altLoginResponse);
                        this.altLoginResponse=null;
        			}
        			screen.show(syncScreen);
        			return;
        		}
        		// Other successful statuses carry the next landing parameters; the new URL gets
        		// credentials filled in whatever IsLand says.
        		this.returnField=response.findNode(null, "Return");
        		XmlNode landUrl =response.findNode(null, "LandUrl");
                XmlNode landMethod =response.findNode(null, "LandMethod");
                XmlNode isLand =response.findNode(null, "IsLand");
                XmlNode step =response.findNode(null, "Step");
                if("0".equals(this.returnField.getValue())){
                	if("IsLand".equals(isLand.getName())){
                		   this.isLand=isLand.getValue();
                	   } 
                	if("LandUrl".equals(landUrl.getName())){
                		this.landUrl=landUrl.getValue();
                		this.landUrl=UrlUtil.fillCredentials(this.landUrl, Preferences.getInstance().get("phoneNumber"),Preferences.getInstance().get("passWordNum"));
                	   }
                	if("LandMethod".equals(landMethod.getName())){
                		this.landMethod=landMethod.getValue();
                	   }
                	if("Step".equals(step.getName())){
                		this.step=step.getValue();
                	   }
                	// Only GET continues the chain, with a new fetch whose page comes back through
                	// onResponse; any other method ends the chain with no further request.
                	if("GET".equals(this.landMethod)){
                		this.showHint("账户信息加载中");
                		Request request = new Request(this.landUrl, null, null);
                		this.returnField=null;
                        new HttpFetcher(request, this);
                    }
                }
        	}
        	else{
        		// The first failure in a chain resubmits the whole login once without telling the
        		// user; the flag stays false until a 3040 reply.
        		if(this.retryFlag){
                    this.retryFlag=false;
                    this.submitLogin();
                    return;
                }
        		this.needRefresh= true;
                // Both IsLand branches treat status 2031 as a wrong password: with maxFailCount 3,
                // the first failure shows 2 chances left, the second 1, and the third opens the
                // password reset screen; any other status shows a generic login error.
                if ("true".equals(this.isLand)){
                	
                    if("2031".equals(handleStatus.getValue()))
                    {
                        if( ++this.failCount < this.maxFailCount )
                        {
                            MessageDialog.show("密码错误,您还有" +(this.maxFailCount-this.failCount)+"次机会",null,null);
                            return;
                        }
                        this.openPasswordReset();
                    }
                    else
                    {
                        MessageDialog.show("登陆错误,请重新登录", null, null);
                        return;
                    }
                    
                }
                else  {
                	if("2031".equals(handleStatus.getValue()))
                    {
                        if( ++this.failCount < this.maxFailCount )
                        {
                            MessageDialog.show("密码错误,您还有" + 
                                    (this.maxFailCount-this.failCount)+"次机会",null,null);
                            return;
                        }
                        this.openPasswordReset();
                    }
                    else
                    {
                        MessageDialog.show("登陆错误,请重新登录", null, null);                        
                    }
                }
        	}
        	
        	return;
        }
    }    
    
    /**
     * mode 1 requests exit through the screen's listener; mode 2 copies the yycid and gtcid
     * preferences into YYTCID and GTCID when either exists, then returns to the listener's screen.
     */
    public final void onCommand(Button command) {
    	super.onCommand(command);
        if(command ==this.leaveCommand){
        	if(this.mode==1){
            	this.screen.getListener().requestExit(false);
        	}else if(this.mode==2){
        		//代替刷新保存的信息
            	String yytcId =Preferences.getInstance().get("yycid");
            	String gtcId=Preferences.getInstance().get("gtcid");
            	if(yytcId!=null||gtcId!=null){
            		Preferences.getInstance().put("YYTCID", yytcId);
                	Preferences.getInstance().put("GTCID", gtcId);
            	}
            	
            	this.screen.show(this.screen.getListener().getScreen());
        	}
        }
    }
}
