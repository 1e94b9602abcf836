package com.core;

import unnamed.DebugLog;
import unnamed.WrappedTextField;

/**
 * Lists the debug log's history, oldest entry first, one row per entry.
 */
public class LogViewer extends ItemListView {

    public LogViewer(GameCanvas canvas, ItemListView parent) {
        super(canvas, parent, false);
        title = "日志";
    }

    public void onHide2() {
        String[] log = DebugLog.getHistory();
        for (int i = 0; i < log.length; i++) {
            WrappedTextField item = new WrappedTextField(screen, this, false, 0);
            item.setName(log[i]);
            item.setFocusable(true);
            addItem(item);
        }
    }
}
