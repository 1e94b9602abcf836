/*
 * Loads help content, preferring a copy cached under "_HELP_"/"help" and otherwise requesting it
 * from the server. onHide2 tries the cache and, if nothing was loaded, sends a request whose
 * results come back through the LoadCallback methods. createResponse supplies the reader, and
 * handleResponse renders the returned page and writes it to the cache so later openings skip the
 * network. onError only repaints.
 */
package com.billing;

import java.io.IOException;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.LoadCallback;
import unnamed.PageScreen;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

public final class HelpScreen extends PageScreen implements LoadCallback
{
private ImageCache helpCache = null;
private ErrorTreeReader response;

public HelpScreen(GameCanvas screen,ItemListView parent)
{
   super(screen,parent);
   this.title = "帮助信息";
}

public void onHide2()
{
   super.onHide2();
   this.screen.show(((MainMenu)this.screen.getListener()).getPanel());
   // The cache handle opened here is released in the finally block on every path: when the page
   // came from the cache, when the read failed, and when a request was sent.
   this.helpCache = ImageCache.open("_HELP_");
   try
   {
      boolean isLoaded = false;
      if(this.helpCache != null && this.helpCache.contains("help"))
      {
         // An IOException from read or loadFromBytes skips isLoaded = true, so control falls
         // through to the server request below.
         try
         {
            this.state = 1;
            loadFromBytes(this.helpCache.read("help"),true);
            isLoaded = true;
            onLayout();
         }
         catch(IOException e) {}
      }
      if(!isLoaded)
      {
         showHint("帮助信息加载中");
         ServerRequest req = new ServerRequest();
         req.sessionId = 14;//帮助信息协议号
         ServerRequest2 request = new ServerRequest2(this,"http://service.example/bizcontrol/FJServlet",req);
         request.setShowErrorScreen(true);
         request.send();
      }
   }
   finally
   {
      ImageCache.release("_HELP_");
   }
}

public void onFocus(){
   super.onFocus();
}

/**
 * Creates a fresh reader on each call and keeps the latest one in response.
 */
public ErrorTreeReader createResponse() {
	this.response = new ErrorTreeReader();
	return this.response;
}

public void onError(int type, Throwable exception)
{
   repaint();
}

public void onProgress(int step, int n) {
}

public void handleResponse(ErrorTreeReader xml)
{
   XmlNode node;
   // Only replies whose MsgType is GetHelpMessage are handled. A Return of "0" means success;
   // anything else is shown as an error with a button back to the main menu.
   if("GetHelpMessage".equals(xml.findNode(null,"MsgType").getValue()))
   {
      if("0".equals(xml.findNode(null,"Return").getValue()))
      {
         XmlNode pageNode = xml.findNode(null,"Page");
         if(pageNode == null){
            repaint();
            String msg = "下载数据未包含页面信息";
            MessageDialog.show(msg,null,null);
            return;
            }
         XmlSerializer serializer = new XmlSerializer();
         String data = "";
         try
         {
            data = serializer.serialize(pageNode);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
         repaint();
         try
         {
            // Storing the serialized page means the next onHide2 finds "help" in the cache. A
            // failed store only shows a dialog, and the page is still displayed.
            if(ImageCache.store("_HELP_","help",data.getBytes("UTF-8")) == false)
            {
               MessageDialog.show("帮助保存失败",null,null);
            }
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
         showNode(pageNode,true);
         onLayout();
      }
      else
      {
          repaint();
          node = xml.findNode(null,"Status");
          String msg = "";
          Button button;
          // Status 2096 gets its own message and a layout pass; other statuses are turned into
          // text by getErrorMessage.
          if("2096".equals(node.getValue())){
             msg = "帮助信息不存在";
             button = new Button("返回",this.screen.getMainMenuInstance(),this);
             MessageDialog.show(msg,null,button);
             onLayout();
             return;
             }
          else{
             msg = "协议错误" + ErrorTreeReader.getErrorMessage(node.getValue());
          button = new Button("返回",this.screen.getMainMenuInstance(),this);
          MessageDialog.show(msg,null,button);
          return;
         }
      }
   }
}
}
