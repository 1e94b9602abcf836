package com.billing;

import unnamed.ItemChangeListener;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.Widget;

/**
 * The 重试 label of RetryScreen: asks the server for the page again with ReLoad. A click is
 * ignored while a request is out; RetryScreen handles the reply and re-arms the flag.
 */
final class RetryListener implements ItemChangeListener {
    private RetryScreen owner;

    RetryListener(RetryScreen retryScreen) {
        this.owner = retryScreen;
    }

    public final void onItemChanged(Widget w) {
        if (RetryScreen.canRetry(this.owner)) {
            RetryScreen.clearCanRetry(this.owner, false);
            this.owner.showHint("正在获取页面数据,请稍候");
            ServerRequest request = new ServerRequest();
            // Session id 15 is ReLoad.
            request.sessionId = 15;
            new ServerRequest2(this.owner, "http://x.tariff.example/bizcontrol/FJServlet", request).send();
        }
    }
}
