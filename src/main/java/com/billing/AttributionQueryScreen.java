/*
 * Lets the user type a phone number and look up where it is registered over the network. onHide2
 * builds the form: a prompt, the number field, a key hint, the 查询 button and the fixed HINTS
 * lines. onHide empties the field again. A click is checked by QueryClickListener, which uses the
 * static accessors at the end, before sendQuery starts a request. Results come back through the
 * LoadCallback methods createResponse, onError and handleResponse. A successful reply's UI node is
 * rendered on a new PageScreen shown over this one.
 */
package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;

import unnamed.BubbleLabel;
import unnamed.FormItem;
import unnamed.ErrorTreeReader;
import unnamed.LoadCallback;
import unnamed.PageScreen;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.TextField;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * Number attribution lookup. The query is triggered by the 查询 item through QueryClickListener,
 * which is gated by canQuery.
 */
public final class AttributionQueryScreen extends PageScreen implements LoadCallback {
    private TextField phoneInput;
    private ErrorTreeReader queryResponse;
    /**
     * Shown in array order as colored lines below the query button, one WrappedTextField each.
     */
    private static final String[] HINTS = {"1.可查询手机号码,固定号码,常用电话的归属地;", "2.可帮你计算您与该号码通话的最优惠价格;", "3.此功能联网查询,完全免费;", "4.查询固话号码前需加区号."};
    /**
     * Starts true so the first click is accepted; QueryClickListener clears it and sendQuery sets
     * it back.
     */
    private boolean canQuery = true;

    public AttributionQueryScreen(GameCanvas screen, ItemListView parent) {
        super(screen, parent);
        this.title = "归属地查询";
        new Button("确定", screen.getMainMenuInstance(), this);
        new Button("取消", screen.getMainMenuInstance(), this);
    }

    public final void onHide() {
        super.onHide();
        // Clears the typed number on leaving. onHide2 must have run first, or phoneInput is
        // null.
        this.phoneInput.setName("");
    }

    public final void onHide2() {
        super.onHide2();
        WrappedTextField prompt = new WrappedTextField(this.screen, this, false, 0);
        prompt.setName("请输入号码:");
        this.addItem((FormItem)prompt);
        // Kept in a field because sendQuery reads its text, onHide clears it and handleResponse
        // resets its cursor.
        this.phoneInput = new TextField(this.screen, this);
        this.phoneInput.setEnabled(true);
        this.phoneInput.setFlagY(true);
        this.phoneInput.clearText();
        this.addItem((FormItem)this.phoneInput);
        WrappedTextField deleteHint = new WrappedTextField(this.screen, this, false, 0);
        deleteHint.setName("   [ # ]键删除字符");
        deleteHint.setTextColor(3407871);
        this.addItem((FormItem)deleteHint);
        BubbleLabel queryButton = new BubbleLabel(this.screen, this);
        queryButton.setName("查询");
        queryButton.setListener(new QueryClickListener(this));
        this.addItem((FormItem)queryButton);
        for (int i = 0; i < AttributionQueryScreen.HINTS.length; ++i) {
            WrappedTextField hint = new WrappedTextField(this.screen, this, false, 0);
            hint.setName(AttributionQueryScreen.HINTS[i]);
            hint.setTextColor(9013641);
            this.addItem((FormItem)hint);
        }
    }

    public final void sendQuery() {
        this.showHint("正在查询,请稍候");
        ServerRequest request = new ServerRequest();
        // The number is sent exactly as typed under PhoneNum; isValidPhone only checked its
        // length.
        request.putParam("PhoneNum", this.phoneInput.getName());
        request.sessionId = 17;
        ServerRequest2 connector = new ServerRequest2(this, "http://x.service.example/bizcontrol/FJServlet", request);
        // The gate is reopened here, before send, so another click is accepted while this request
        // is still outstanding.
        this.canQuery = true;
        connector.send();
    }

    /**
     * Checks length only: "123" passes with three characters, "12" and null fail, and any
     * characters, digits or not, are accepted.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.length() >= 3;
    }

    /**
     * Each call replaces queryResponse with a new ErrorTreeReader and returns that same object.
     */
    public final ErrorTreeReader createResponse() {
        this.queryResponse = new ErrorTreeReader();
        return this.queryResponse;
    }

    /**
     * canQuery is already true from sendQuery, so the user can press 查询 again as soon as the
     * dialog is shown.
     */
    public final void onError(int code, Throwable e) {
        this.repaint();
        String errorMsg = "查询失败!请点击<查询>按钮重试";
        MessageDialog.show("查询失败!请点击<查询>按钮重试", null, null);
    }

    public final void onProgress(int current, int total) {
    }

    public final void handleResponse(ErrorTreeReader data) {
        this.repaint();
        XmlNode retNode = data.findNode(null, "Return");
        // Any Return value other than "0" counts as a failure: the Status code and the text
        // getErrorMessage gives for it are shown together after "查询错误,".
        if (!"0".equals(retNode.getValue())) {
            XmlNode xmlNode = data.findNode(null, "Status");
            String errorMsg = new StringBuffer().append("查询错误,").append(xmlNode.getValue()).append(ErrorTreeReader.getErrorMessage(xmlNode.getValue())).toString();
            MessageDialog.show(errorMsg, null, null);
        } else {
            // On success the reply's UI node becomes a new page. The typed number stays in
            // phoneInput with its cursor reset.
            XmlNode ui = data.findNode(null, "UI");
            PageScreen pp = new PageScreen(this.screen, this);
            pp.showUI(ui, true);
            this.phoneInput.resetCursor();
            this.screen.show(pp);
        }
    }

    /**
     * These accessors let QueryClickListener read and change this screen's private state.
     */
    static boolean canQuery(AttributionQueryScreen queryScreen) {
        return queryScreen.canQuery;
    }

    static void setCanQuery(AttributionQueryScreen queryScreen, boolean value) {
        queryScreen.canQuery = value;
    }

    static TextField getPhoneInput(AttributionQueryScreen queryScreen) {
        return queryScreen.phoneInput;
    }
}
