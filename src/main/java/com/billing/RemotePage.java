/*
 * Displays a server-defined page identified by pageId, backed by an offline cache with a day-based
 * expiry. openPage uses the cached page when both the page bytes and an unexpired expiry record
 * exist; otherwise it requests the page. handleResponse renders the reply and stores both the
 * serialized page and an expiry record under pageId + "____". The back button shown on errors
 * returns to the parent view through onCommand.
 */
package com.billing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimeZone;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import unnamed.DebugLog;
import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.LoadCallback;
import unnamed.PageScreen;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

public final class RemotePage extends PageScreen implements LoadCallback
{
  
private Button backButton;
private ErrorTreeReader response;
private String pageId;

/**
 * The raw offset ignores daylight saving. Adding it to the UTC clock before dividing by a day's
 * milliseconds gives a local day number: with an offset of 28,800,000 ms, a time of 16:00 UTC
 * already counts as the next local day.
 */
private static int timezoneOffset = TimeZone.getDefault().getRawOffset();

public RemotePage(GameCanvas screen,ItemListView parent)
{
   super(screen,parent);
   this.title = "资费通";
   this.backButton = new Button("返回",screen.getMainMenuInstance(),this);
}

public ErrorTreeReader createResponse() {
	this.response = new ErrorTreeReader();
	return this.response;
}


public void onError(int type, Throwable exception)
{
}

public void onProgress(int step, int n) {
}

public void openPage(String pageId)
{
   this.pageId = pageId;
   boolean isLoaded = false;
   byte[] data;
   // isCacheExpired is evaluated only when page bytes exist. If loadFromBytes returns false, the
   // cached copy is ignored and the page is fetched.
   if((data = ImageCache.load("REMOTE_PAGE",this.pageId)) != null && !isCacheExpired())
   {
      this.state = 1;
      if(loadFromBytes(data,true))
      {
         onLayout();
         isLoaded = true;
      }
   }
   if(!isLoaded)
   {
      showHint("正在加载,请稍候");
      ServerRequest req = new ServerRequest();
      req.sessionId = 16;
      req.putParam("UINAME",this.pageId);
      ServerRequest2 request = new ServerRequest2(this,"http://service.example/bizcontrol/FJServlet",req);
      request.setShowErrorScreen(true);
      request.send();
   }
}

public void handleResponse(ErrorTreeReader xml)
{
   XmlNode node;
   if("LoadPage".equals(xml.findNode(null,"MsgType").getValue()))
   {
      if("0".equals(xml.findNode(null,"Return").getValue()))
      {
         // A missing or unparsable ValidityTime leaves 0, so the page stays valid only through the
         // current local day.
         int validityTime = 0;
         XmlNode pageNode = xml.findNode(null,"Page");
         XmlNode xVT = xml.findNode(null,"ValidityTime");
         if(xVT != null)
         {
            try
            {
               validityTime = Integer.parseInt(xVT.getValue()); 
            }
            catch(Exception e) {}
         }
         XmlSerializer serializer = new XmlSerializer();
         try
         {
            String data = serializer.serialize(pageNode);
            ImageCache.store("REMOTE_PAGE",this.pageId,data.getBytes("UTF-8"));

            long nowDatePlus2 = (System.currentTimeMillis() + timezoneOffset)/(86400*1000);
            
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            try
            {
               // The stored value is the last valid day. A page fetched on day 19000 with
               // ValidityTime 3 gets a record of 19003, and isCacheExpired reports it expired from
               // day 19004 onward.
               dos.writeLong(nowDatePlus2+validityTime);
               ImageCache.store("REMOTE_PAGE",pageId+"____",os.toByteArray());
               os.close();
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
         catch(Exception e)
         {
            e.printStackTrace();
            DebugLog.logWarning("保存失败1"+e.getMessage(),e);
         }
         repaint();
         showNode(pageNode,true);
         setTitle(getTitle());
         onLayout();
      }
      else
      {
          repaint();
          node = xml.findNode(null,"Status");
          String msg = "页面打开错误" + ErrorTreeReader.getErrorMessage(node.getValue());
          this.backButton.setName("返回主页");
          // The same backButton instance is passed to the dialog, so onCommand recognises it by
          // identity and returns to the parent view.
          MessageDialog.show(msg,null,this.backButton);
          onLayout();
      }
   }
}

public void onCommand(Button cmd){
   super.onCommand(cmd);
   if(cmd == this.backButton)
   {
      this.screen.show(this.getParentView());
   }
}

/**
 * 判断离线缓存是否过期
 * @return true-过期，false-未过期
 */
private boolean isCacheExpired()
{
   // A missing record is treated as expired, and so is one shorter than eight bytes, which makes
   // readLong throw. In both cases the page is fetched again.
   byte[] valid = ImageCache.load("REMOTE_PAGE",pageId+"____");
   //未缓存
   if(valid == null)
   {
      return true;
   }
   else
   {
      ByteArrayInputStream is = new ByteArrayInputStream(valid);
      DataInputStream dis = new DataInputStream(is);
      try
      {
         //取得过期时间
         long expiredTime = dis.readLong();
         long nowDatePlus2 = (System.currentTimeMillis() + timezoneOffset)/(86400*1000);
         if(nowDatePlus2 > expiredTime)
         {
            //过期
            return true;
         }
         else
         {
            //未过期
            return false;
         }
      }
      catch(IOException e)
      {
         return true;
      }
   }
}



}
