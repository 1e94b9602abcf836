package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;

import unnamed.ErrorTreeReader;
import unnamed.LoadCallback;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * First-run step after the region: sends Init with IsInstall true, keeps the UID of the reply
 * and opens the voice-plan list with the reply as its mealRef.
 */
public final class HomeScreen extends ItemListView implements LoadCallback {
    private Button retryButton;
    private Button exitButton;

    public HomeScreen(GameCanvas screen, ItemListView parent) {
        super(screen, null, false);
        title = "首次设置-下载套餐";
        PageIndicator.getInstance().setSelectedIndex(1);
        retryButton = new Button("重试", screen.getMainMenuInstance(), this);
        exitButton = new Button("退出", screen.getMainMenuInstance(), this);
    }

    public final void onHide2() {
        WrappedTextField text = new WrappedTextField(screen, this, false, 0);
        text.setName("正在下载套餐数据,请稍候");
        addItem(text);
        sendInit();
    }

    private void sendInit() {
        showHint("正在下载套餐数据,请稍候");
        ServerRequest request = new ServerRequest();
        // Session id 2 is Init; IsInstall keeps its default true.
        request.sessionId = 2;
        ServerRequest2 sender = new ServerRequest2(this, "http://billing.example/bizcontrol/FJServlet", request);
        sender.send();
    }

    public final void onCommand(Button cmd) {
        super.onCommand(cmd);
        if (cmd == retryButton) {
            sendInit();
        } else if (cmd == exitButton) {
            screen.getListener().requestExit(false);
        }
    }

    public final ErrorTreeReader createResponse() {
        return new ErrorTreeReader();
    }

    public final void onError(int code, Throwable e) {
        hideHint();
        MessageDialog.show("服务器繁忙", retryButton, exitButton);
    }

    public final void onProgress(int current, int total) {
    }

    public final void handleResponse(ErrorTreeReader reply) {
        hideHint();
        if (reply.getRoot() == null || !"Init".equals(reply.findNode(null, "MsgType").getValue())) {
            MessageDialog.show("系统繁忙,请稍后重试", retryButton, exitButton);
            return;
        }
        if (!"0".equals(reply.findNode(null, "Return").getValue())) {
            XmlNode status = reply.findNode(null, "Status");
            MessageDialog.show("设置区域失败!错误码[" + status.getValue() + "]" + ErrorTreeReader.getErrorMessage(status.getValue()),
                    retryButton, exitButton);
            return;
        }
        XmlNode uid = reply.findNode(null, "UID");
        if (uid != null) {
            Preferences.getInstance().put("UID", uid.getValue());
        }
        SetMealListScreen list = new SetMealListScreen(screen, null);
        list.mealRef = reply;
        screen.show(list);
    }
}
