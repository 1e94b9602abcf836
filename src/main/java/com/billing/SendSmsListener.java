package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class SendSmsListener implements ItemChangeListener
{
private SmsConfirmScreen owner;

SendSmsListener(SmsConfirmScreen screen)
{
   this.owner = screen;
}

/**
 * canSend is cleared before sending, so each change starts at most one send from here.
 */
public void onItemChanged(Widget widget)
{
   if(SmsConfirmScreen.canSend(owner))
   {
      SmsConfirmScreen.clearCanSend(owner,false);
      SmsConfirmScreen.trySendSms(owner);
   }
}

}
