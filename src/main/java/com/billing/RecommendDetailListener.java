/*
 * Opens the recommended voice package's details: its name and the RecommendYYTCJS value are joined
 * with a comma for showDetail, which splits them into lines. Nothing happens while that node is
 * null.
 */
package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class RecommendDetailListener implements ItemChangeListener {
    private RecommendScreen owner;

    RecommendDetailListener(RecommendScreen recommendScreen) {
        this.owner = recommendScreen;
    }

    public final void onItemChanged(Widget w) {
        if (RecommendScreen.getYytcJs(this.owner) != null) {
            String detail = new StringBuffer().append(RecommendScreen.getRecommendYytcName(this.owner)).append(",").append(RecommendScreen.getYytcJs(this.owner).getValue()).toString();
            this.owner.showDetail(detail, null, "推荐套餐详情");
        }
    }
}
