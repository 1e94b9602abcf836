/*
 * Runs the checks in front of AttributionQueryScreen.sendQuery for one click. The gate is closed
 * before the number is checked. A number shorter than three characters reopens it and shows a
 * format error. A valid one goes to sendQuery, which reopens it itself.
 */
package com.billing;

import com.core.MessageDialog;

import unnamed.ItemChangeListener;
import unnamed.Widget;

/**
 * Handles the 查询 click. A click is ignored while canQuery is false.
 */
final class QueryClickListener implements ItemChangeListener {
    private AttributionQueryScreen queryScreen;

    QueryClickListener(AttributionQueryScreen attributionQueryScreen) {
        this.queryScreen = attributionQueryScreen;
    }

    public final void onItemChanged(Widget w) {
        if (AttributionQueryScreen.canQuery(this.queryScreen)) {
            AttributionQueryScreen.setCanQuery(this.queryScreen, false);
            if (AttributionQueryScreen.isValidPhone(AttributionQueryScreen.getPhoneInput(this.queryScreen).getName())) {
                this.queryScreen.sendQuery();
            } else {
                AttributionQueryScreen.setCanQuery(this.queryScreen, true);
                String errorMsg = "电话号码格式错误,请重新输入";
                MessageDialog.show("电话号码格式错误,请重新输入", null, null);
            }
        }
    }
}
