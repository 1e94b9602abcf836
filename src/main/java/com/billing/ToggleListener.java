package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class ToggleListener implements ItemChangeListener
{
private SmsConfirmScreen owner;

ToggleListener(SmsConfirmScreen screen)
{
   this.owner = screen;
}

/**
 * The pending flag is cleared before retrying, so each change starts at most one retry from here.
 */
public void onItemChanged(Widget widget)
{
   if(SmsConfirmScreen.isSending(owner) == true)
   {
      SmsConfirmScreen.clearSending(owner,false);
      SmsConfirmScreen.trySendSms(owner);
   }
}

}
