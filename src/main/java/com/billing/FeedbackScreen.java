package com.billing;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;

import unnamed.BubbleLabel;
import unnamed.ErrorTreeReader;
import unnamed.LoadCallback;
import unnamed.TextField;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * 意见反馈: the feedback text and an optional phone number. The 提交 label sends them through
 * FeedbackSubmitListener, and the reply comes back here.
 */
public final class FeedbackScreen extends ItemListView implements LoadCallback {
    TextField contentField;
    TextField phoneField;

    public FeedbackScreen(GameCanvas screen, ItemListView parent) {
        super(screen, parent, false);
        title = "意见反馈";
    }

    public final void onHide2() {
        WrappedTextField contentLabel = new WrappedTextField(screen, this, false, 0);
        contentLabel.setName("请输入反馈内容:");
        addItem(contentLabel);
        contentField = new TextField(screen, this);
        contentField.setEnabled(true);
        addItem(contentField);

        WrappedTextField phoneLabel = new WrappedTextField(screen, this, false, 0);
        phoneLabel.setName("您的手机号码(可不填):");
        addItem(phoneLabel);
        phoneField = new TextField(screen, this);
        phoneField.setEnabled(true);
        phoneField.clearText();
        addItem(phoneField);

        WrappedTextField deleteHint = new WrappedTextField(screen, this, false, 0);
        deleteHint.setName("   [ # ]键删除字符");
        deleteHint.setTextColor(3407871);
        addItem(deleteHint);

        BubbleLabel submit = new BubbleLabel(screen, this);
        submit.setName("提交");
        submit.setListener(new FeedbackSubmitListener(this));
        addItem(submit);
    }

    public final ErrorTreeReader createResponse() {
        return new ErrorTreeReader();
    }

    public final void onError(int code, Throwable e) {
        hideHint();
        MessageDialog.show("系统繁忙,请稍后重试", null, null);
    }

    public final void onProgress(int current, int total) {
    }

    public final void handleResponse(ErrorTreeReader reply) {
        hideHint();
        if (reply.getRoot() == null) {
            return;
        }
        if ("0".equals(reply.findNode(null, "Return").getValue())) {
            MessageDialog.show("提交成功,感谢您的反馈!", null, null);
        } else {
            XmlNode status = reply.findNode(null, "Status");
            MessageDialog.show("提交失败," + ErrorTreeReader.getErrorMessage(status.getValue()), null, null);
        }
    }
}
