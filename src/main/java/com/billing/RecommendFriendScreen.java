/*
 * Collects a phone number, checks its format and starts an SmsSender carrying a fixed invitation
 * text. The sender reports back through setStatus, which turns each code into a hint or a dialog.
 * The form is built in onHide2, and leaving through onHide returns to the main menu's panel.
 */
package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.FormItem;
import unnamed.ViewBase;
import unnamed.Label;
import unnamed.SmsStatusListener;
import unnamed.SmsSender;
import unnamed.TextField;
import unnamed.WrappedTextField;

/**
 * Sends a recommendation SMS to the number typed in. Progress and the result come back through
 * setStatus.
 */
public final class RecommendFriendScreen extends ItemListView implements SmsStatusListener
{
	private TextField phoneInput;
	private Button sendButton;

	public RecommendFriendScreen(GameCanvas gameCanvas, ItemListView prevScreen)
	{
		super(gameCanvas, prevScreen, false);
		title = "推荐好友";
		sendButton = new Button("发送", gameCanvas.getMainMenuInstance(), this);
		leftCommand = sendButton;
	}

	public final void onHide()
	{
		super.onHide();
		screen.show(((MainMenu) screen.getListener()).getPanel());
	}

	public final void onHide2()
	{
		Label promptLabel = new Label(screen, this);
		ViewBase promptItem = promptLabel;
		promptLabel.setName("请输入手机号:");
		promptItem.setFlagY(true);
		promptItem.setTextColor(10329501);
		addItem((FormItem) promptItem);

		phoneInput = new TextField(screen, this);
		phoneInput.setEnabled(true);
		phoneInput.clearText();
		addItem((FormItem) phoneInput);

		WrappedTextField hintField = new WrappedTextField(screen, this, false, 0);
		ViewBase hintItem = hintField;
		hintField.setName("   [ # ]键删除字符");
		hintItem.setTextColor(3407871);
		addItem((FormItem) hintItem);

		// A disabled, unfocusable copy of the message text that is shown as a preview only.
		TextField messageField = new TextField(screen,this);
		messageField.setEnabled(false);
		messageField.setName("找到一个好东西,能查话费还能防乱扣费,全是免费的,你也试试吧:)这里就能下http://wap.example");
		messageField.setFocusable(false);
		addItem((FormItem) messageField);
	}

	public final void onCommand(Button button)
	{
		super.onCommand(button);
		if (button == sendButton)
		{
			boolean valid = false;
			String phone = phoneInput.getName();
			// Only the length and the first two characters are checked: exactly 11 characters
			// starting with 13, 15 or 18 pass. For example, 13812345678 passes, while 12812345678
			// fails, and so does any 12-character number.
			if (phone != null && phone.length() >= 11)
			{
				String prefix = phone.substring(0, 2);
				if (phone.length() == 11 && ("13".equals(prefix) || "15".equals(prefix) || "18".equals(prefix)))
					valid = true;
			}
			if (valid)
			{
				Preferences preferences = Preferences.getInstance();
				// A device whose stored UA equals this value gets a shorter text without the
				// download link. Every other device gets the same text that the preview field
				// shows.
				if("SonyEricssonS700c/R38032".equals(preferences.get("UA"))){
					final SmsSender sender = new SmsSender(this,phoneInput.getName(),"找到一个好东西,能查话费还能防乱扣费,完全免费,你也试试吧");
					sender.start();
				}else{
					final SmsSender sender = new SmsSender(this,phoneInput.getName(),"找到一个好东西,能查话费还能防乱扣费,全是免费的,你也试试吧:)这里就能下http://wap.example");
					sender.start();
				}
			}
			else
			{
				String errorMsg = "手机号码格式不正确!";
				MessageDialog.show(errorMsg, null,  null);
			}
		}
	}

	public final void setStatus(byte result)
	{
		// Code 2 ends in a success dialog, 3 in a failure dialog and 0 in a progress hint, and any
		// other code is ignored.
		if (result == 2)
		{
			repaint();
			String errorMsg = "发送短信成功!";
			MessageDialog.show(errorMsg, null,  null);
		} else if (result == 3)
		{
			repaint();
			String errorMsg = "短信发送失败!\n可能您的短信中心未设置";
			MessageDialog.show(errorMsg, null,  null);
		} else if (result == 0)
		{
			showHint("短信发送中,请稍候");
		}
	}
}
