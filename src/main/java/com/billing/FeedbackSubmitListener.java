/*
 * Checks and sends the text entered on the feedback screen when the listener fires. Empty content
 * stops with a dialog. Otherwise any phone number typed in is saved to preferences, a progress
 * hint is shown, and the request is sent with the screen passed along to ServerRequest2.
 */
package com.billing;

import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.ItemChangeListener;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.Widget;

final class FeedbackSubmitListener implements ItemChangeListener
{
	private FeedbackScreen screen;

	FeedbackSubmitListener(FeedbackScreen feedbackScreen)
	{
		screen = feedbackScreen;
	}

	public final void onItemChanged(Widget item)
	{
		FeedbackScreen feedbackScreen = screen;
		// A null or empty text counts as no content, so nothing is sent and the phone number is
		// not stored.
		if (feedbackScreen.contentField.getName() == null || "".equals(feedbackScreen.contentField.getName()))
		{
			String errorMsg = "反馈内容不能为空!请您填写内容";
			MessageDialog.show(errorMsg, null,  null);
			return;
		}

		if (!(feedbackScreen.phoneField.getName() == null || "".equals(feedbackScreen.phoneField.getName())))
		{
			Preferences.getInstance().put("MSISDN", feedbackScreen.phoneField.getName());
		}
		feedbackScreen.showHint("正在提交,请稍候");
		
		ServerRequest httpRequest = new ServerRequest();
		httpRequest.sessionId = 7;
		httpRequest.setFeedBackContent(feedbackScreen.contentField.getName());
		ServerRequest2 client = new ServerRequest2(feedbackScreen,
				"http://service.example/bizcontrol/FJServlet",
				httpRequest);
		client.send();
	}
}
