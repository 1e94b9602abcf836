/*
 * Opens the current data package's details when its entry on RecommendScreen is selected: the
 * stored gprstcName and gprstcxq preferences are joined by a comma, and showDetail splits them
 * back into lines. Without gprstcxq an error dialog is shown instead.
 */
package com.billing;

import com.core.MessageDialog;
import com.core.Preferences;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class CurrentPackageListener implements ItemChangeListener {
    private RecommendScreen owner;

    CurrentPackageListener(RecommendScreen recommendScreen) {
        this.owner = recommendScreen;
    }

    public final void onItemChanged(Widget w) {
        if (Preferences.getInstance().get("gprstcxq") != null) {
            String detail = new StringBuffer().append(Preferences.getInstance().get("gprstcName")).append(",").append(Preferences.getInstance().get("gprstcxq")).toString();
            this.owner.showDetail(detail, null, "当前套餐详情");
        } else {
            MessageDialog.show("当前套餐显示错误", null, null);
        }
    }
}
