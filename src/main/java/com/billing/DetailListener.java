/*
 * Responds to an item change by joining the preferences "yytcName" and "tttcxq" with a comma and
 * asking the owning RecommendScreen to show the result, or by showing an error dialog when
 * "tttcxq" is missing.
 */
package com.billing;

import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.ItemChangeListener;
import unnamed.Widget;

final class DetailListener implements ItemChangeListener
{
private RecommendScreen owner;

DetailListener(RecommendScreen screen)
{
   this.owner = screen;
}

public void onItemChanged(Widget widget)
{
   if(Preferences.getInstance().get("tttcxq") == null)
   {
      MessageDialog.show("当前套餐显示错误",null,null);
      return;
   }
   String msg = new StringBuffer().append(Preferences.getInstance().get("yytcName")).append(",").append(Preferences.getInstance().get("tttcxq")).toString();
   this.owner.showDetail(msg,null,"当前套餐详情");
}

}
