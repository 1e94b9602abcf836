/*
 * Shows a screen titled as a network error. When onHide2 runs, it adds one wrapped text item, as
 * wide as the content area, that lists likely causes of a failed connection.
 */
package com.billing;

import com.core.GameCanvas;
import com.core.ItemListView;
import unnamed.WrappedTextField;

public final class NetworkErrorScreen extends ItemListView
{
public NetworkErrorScreen(GameCanvas screen,ItemListView parent)
{
   super(screen,parent,false);
   this.title = "网络错误";
}

public void onHide2()
{
   super.onHide2();
   int w = this.getContentWidth();
   String str = "当前网络连接有错误,可能的原因有:\n"+
   "(1) 在提示是否联网时您选择了\"否\"\n"+
   "(2) 您选择的接入点错误.您应该选择(移动梦网)cmwap或者(联通无限)uniwap,否则营业厅数据将无法获得\n"+
   "(3) 您的所在位置网络条件不太好.\n"+
   "(4) 您的余额不足,不允许联网.\n";
   WrappedTextField item = new WrappedTextField(this.screen,this,false,0);
   item.setWidth(w);
   item.setName(str);
   this.addItem(item);
}

}
