/*
 * Opens the recommended-plan detail when an item changes, but only if the screen's getGprstcJs
 * widget exists: it joins the recommend name and that widget's value with a comma (e.g. "A" and
 * "B" give "A,B") and passes the result to showDetail.
 */
package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class SetMealDetailListener implements ItemChangeListener {

    private RecommendScreen screen;

    SetMealDetailListener(final RecommendScreen screen) {
        this.screen = screen;
    }

    public final void onItemChanged(final Widget item) {
        if (RecommendScreen.getGprstcJs(screen) != null) {
            final String str = new StringBuffer(String.valueOf(RecommendScreen.getRecommendGprsName(screen)))
                    .append(",").append(
                            RecommendScreen.getGprstcJs(screen).getValue()).toString();
            screen.showDetail(str, null, "推荐套餐详情");
        }
    }

}
