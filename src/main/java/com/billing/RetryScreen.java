/*
 * Shows an error text about saved page data, with a retry label and an exit command. The retry
 * label's listener is a RetryListener on this screen, and the static canRetry and clearCanRetry
 * accessors let other classes in the package read and clear the flag. A successful reply stores
 * the Page node under "_UI_" and "main" through ImageCache, then hands control to the
 * UpdateMenuScreen held by the canvas listener; a failed reply shows the mapped error. Exit calls
 * Preferences clear and shuts the MIDlet down.
 */
package com.billing;

import com.core.App;
import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import com.core.QMIDlet;

import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BubbleLabel;
import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.LoadCallback;
import unnamed.PageScreen;
import unnamed.WrappedTextField;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

public final class RetryScreen extends PageScreen implements LoadCallback {

    private Button exitCommand;
    private ErrorTreeReader reply;

    /**
     * Starts true and is set back to true after every response or error. Only clearCanRetry clears
     * it, so it re-arms once each request finishes.
     */
    private boolean canRetry = true;

    public RetryScreen(GameCanvas canvas, ItemListView parent) {
        super(canvas, null);
        exitCommand = new Button("退出", canvas.getMainMenuInstance(), this);
        rightCommand = exitCommand;
    }

    public final void onHide2() {
        super.onHide2();

        WrappedTextField textField = new WrappedTextField(this.screen, this, false, 0);
        textField.setName("界面组织错误!您的页面在保存时出现异常,请点击下面的按钮重新获取页面数据.如果重试不成功请退出软件,重新进入");
        addItem(textField);

        BubbleLabel label = new BubbleLabel(this.screen, this);
        label.setName("重试");
        label.setListener(new RetryListener(this));
        addItem(label);
    }

    public final ErrorTreeReader createResponse() {
        reply = new ErrorTreeReader();
        return reply;
    }

    public final void onError(int code, Throwable ex) {
        // Re-arms retry before hiding the hint, so the user can try again after a failure.
        canRetry = true;
        hideHint();
    }

    public final void onProgress(int percentage, int total) {

    }

	public final void handleResponse(ErrorTreeReader response) {
		XmlNode result;
		// The flag is re-armed first, so even a reply with no root leaves retry possible.
		canRetry = true;
		if (response.getRoot() != null) {
			result = response.findNode(null, "Return");
			String str = result.getValue();
			if ("0".equals(str)) {
				XmlNode page = response.findNode(null, "Page");
				/* 将从服务器取得的最新页面数据,保存起来 */
				XmlSerializer xs = new XmlSerializer();
				String data = "";
				try {
					data = xs.serialize(page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The page is stored as UTF-8 bytes; an IOException from storage is only
					// printed, and the screen still moves on.
					ImageCache.store("_UI_", "main", data.getBytes("UTF-8"));

				} catch (IOException e) {
					e.printStackTrace();
				}
				/* 刷新界面显示的数据 */
				hideHint();
				// The canvas listener's screen must be an UpdateMenuScreen or the cast fails;
				// startLoading(true) runs before that screen is shown.
				UpdateMenuScreen update = (UpdateMenuScreen) screen
						.getListener().getScreen();
				update.startLoading(true);
				screen.show(update);
			} else {
				hideHint();
				// When Return is non-zero, the Status value selects the error message, and the
				// hint is hidden first.
				result = response.findNode(null, "Status");
				String status = result.getValue();
				MessageDialog.show(ErrorTreeReader
						.getErrorMessage(status), null, null);
			}
		}
	}

    public final void onCommand(Button command) {
        super.onCommand(command);
        if (command == exitCommand) {
            Preferences.getInstance().clear();
            // destroyApp(false) is tried first; notifyDestroyed then runs whether it succeeds or
            // throws.
            try {
                ((QMIDlet) App.getMidlet()).destroyApp(false);
            } catch (MIDletStateChangeException ex) {
                App.getMidlet().notifyDestroyed();
                ex.printStackTrace();
            }
            App.getMidlet().notifyDestroyed();
        }
    }

    /**
     * Static accessor that reads the flag of the given screen.
     */
    static boolean canRetry(RetryScreen screen) {
        return screen.canRetry;
    }

    // Always clears the flag; the value argument is ignored.
    static void clearCanRetry(RetryScreen screen, boolean value) {
        screen.canRetry = false;
    }
}
