/*
 * Builds the application's popup menu and turns each selection into a screen change, a browser
 * request or an exit. setup must run first: it creates the menu items whose identities
 * onItemChanged compares against, records ClientVersion and the isPress flag in Preferences,
 * creates the BrowserController and the shared Panel, and shows the splash screen. Several actions
 * fetch the current main screen through the display's listener, and some cast it to
 * UpdateMenuScreen.
 */
package com.billing;

import javax.microedition.io.ConnectionNotFoundException;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.LabelItem;
import com.core.LogViewer;
import com.core.MessageDialog;
import com.core.Panel;
import com.core.PopupMenu;
import com.core.Preferences;

import unnamed.BrowserController;
import unnamed.Request;
import unnamed.TaskQueue;
import unnamed.UrlUtil;
import unnamed.ItemChangeListener;
import unnamed.Widget;

public final class MainMenu extends com.core.BaseScreen implements ItemChangeListener
{
	/**
	 * Shared panel shown just before the feedback, recommend-friend and attribution-query screens.
	 */
	private Panel panel;
    private PopupMenu menu;
    private Button rootMenu;
    private LabelItem updateItem;//更新菜单栏目
    private LabelItem manualAccountItem;//对账栏目
    private LabelItem versionUpdateItem;//版本更新栏目
    private LabelItem regionPackageItem;//地区及套餐栏目
    private LabelItem helpItem;//帮助菜单栏目
    private LabelItem helpInfoItem;//帮助信息栏目
    private LabelItem recommendFriendItem;//推荐好友栏目
    private LabelItem feedbackItem;//意见反馈栏目
    private LabelItem forumItem;//论坛栏目
    private LabelItem aboutItem;//关于栏目
    private LabelItem exitItem;//退出栏目
    private LabelItem homeOwnerQueryItem;//归属地查询栏目
    
    public final void setup(GameCanvas c) {
    	super.setup(c);
        c.getCurrentMenu().setVisible(true);
        // The menu button opens menu through its handler.
        this.rootMenu = new Button("菜单",c.getMainMenuInstance(),this);
        this.menu = new PopupMenu();
        this.rootMenu.setHandler(this.menu);
        
        //生成更新查询主菜单子条目
        this.updateItem = new LabelItem("更新", this);
        // Sub-items are built with their parent item as the third argument and are not added to
        // menu themselves; only top-level items are.
        this.manualAccountItem = new LabelItem("手工对账",this, this.updateItem);
        this.versionUpdateItem = new LabelItem("版本更新",this, this.updateItem);
        this.menu.addItem(this.updateItem);
        
        //生成地区及套餐查询主菜单子条目
        this.regionPackageItem = new LabelItem("地区及套餐", this);        
        this.menu.addItem(this.regionPackageItem);
        
        //生成归属地查询菜单项并加入弹出菜单                
        this.homeOwnerQueryItem = new LabelItem("归属地查询", this);
        this.menu.addItem(this.homeOwnerQueryItem);
        
        //帮助菜单
        this.helpItem=new LabelItem("帮助", this);
        this.recommendFriendItem = new LabelItem("推荐好友", this,this.helpItem);
        this.feedbackItem = new LabelItem("意见反馈",this,this.helpItem);
        this.helpInfoItem = new LabelItem("帮助信息", this,this.helpItem);
        this.forumItem = new LabelItem("论坛", this,this.helpItem);
        this.aboutItem = new LabelItem("关于", this,this.helpItem);                
        this.menu.addItem(this.helpItem);
        
        //退出
        this.exitItem = new LabelItem("退出", this);        
        this.menu.addItem(this.exitItem);
        
      //重要信息存入内存
      		Preferences prefs = Preferences.getInstance();
      		// ClientVersion is MIDlet-Version with the JAVAZFT_ prefix.
      		prefs.put("ClientVersion", "JAVAZFT_" + prefs.get("MIDlet-Version"));
      		// isPress "true" is what the forum item checks before opening its link.
      		prefs.put("isPress", "true");
      		//初始化浏览器
      		new BrowserController();
            this.panel = new Panel(this.display);
            this.display.show(new SplashScreen(display, null));
    }
    
    /**
     * @return Returns the menu.
     */
    public final PopupMenu getMenu() {
        return this.menu;
    }
    /**
	 * @return the screen
	 */
	public final ItemListView getScreen() 
	{
		return screen;
	}
	
	/**
	 * @param screen the screen to set
	 */
	public final void setScreen(ItemListView screen) 
	{
		this.screen = screen;
	}
	
	public final Panel getPanel() {
		return panel;
	}
	
	/**
	 * Saves Preferences and clears the items of screen; any exception, including screen not being
	 * an UpdateMenuScreen, is caught and ignored.
	 */
	public final void refresh()
    {
        try
        {
            Preferences.getInstance().save();
            ((UpdateMenuScreen)this.screen).clearItems();
        }
        catch (Exception e){
        }
    }
    /**
     * @param item 点击的选择项
     */
    public final void onItemChanged(Widget item)
    {
        if (item == this.manualAccountItem)
        {
        	UpdateMenuScreen update=(UpdateMenuScreen)display.getListener().getScreen();
			// Task queue state 1 is treated as a query in progress, and reconciliation is refused
			// until it ends.
			if(TaskQueue.getState()==1)
			{
				MessageDialog.show("有查询在进行,请稍后再进行对账", null, null);
				return ;
			}
			update.refreshUpdateItems();
        }
        else if(item == this.versionUpdateItem)
        {
        	((UpdateMenuScreen)display.getListener().getScreen()).checkUpdate(true,"正在查询更新,请稍候");
        }
        else if(item == this.regionPackageItem)
        {
        	RegionSettingsScreen rs=new RegionSettingsScreen(display,display.getListener().getScreen());
        	display.show(rs);
        }
		else if(item == this.helpInfoItem)
		{
			HelpScreen helpInfo=new HelpScreen(display,display.getListener().getScreen());
			display.show(helpInfo);
		}
		else if(item == this.forumItem)
		{
			try
			{
				// The forum link opens only while isPress is exactly "true".
				if(Preferences.getInstance().get("isPress")==null)
					return;
					else if(!Preferences.getInstance().get("isPress").equals("true"))
						return;
				// The $[...] tokens in the template go through UrlUtil.resolveUrl, and the
				// resulting request is loaded by the shared browser controller.
				String forumurl=UrlUtil.resolveUrl("http://wap.tariff.example/?f=j2me_menu&cid=$[CID]&UID=$[UID]&provinceid=$[PID]&cityid=$[CITYID]&brand=$[Brand]&c=$[Carrier]&cv=$[ClientVersion]&bid=$[BID]&ua=$[UA]",true);
				Request light=new Request(forumurl,null,null);
				BrowserController.instance.setContent(light);
			}
			catch(SecurityException e)
			{
				// A SecurityException is reported as the user having cancelled.
				MessageDialog.show("您取消了操作", null, null);
			}
			catch(Exception e2)
			{
				MessageDialog.show("链接打开失败", null, null);
			}
		}
		else if(item == this.aboutItem)
		{
			AboutScreen about=new AboutScreen(display,display.getListener().getScreen());
			display.show(about);
		}
		else if(item == this.exitItem)
		{
			requestExit(true);
		}
		else if(item == null)
		{
			// A null item opens the log viewer over whatever screen is current.
			LogViewer sc=new LogViewer(display,display.getCurrentScreen());
			display.show(sc);
		}
		else if(item == this.feedbackItem)
		{
			FeedbackScreen feed=new FeedbackScreen(display,display.getListener().getScreen());
			// The shared panel is shown before the feedback screen itself, the same order used for
			// the recommend-friend and attribution-query items.
			display.show(this.panel);
			display.show(feed);
		}
		else if(item == this.recommendFriendItem)
		{
			RecommendFriendScreen recommend=new RecommendFriendScreen(display,display.getListener().getScreen());
			display.show(this.panel);
			display.show(recommend);
		}
		else if(item == this.homeOwnerQueryItem)
		{
			AttributionQueryScreen homeOwnerQueryScreen=new AttributionQueryScreen(display,display.getListener().getScreen());
			display.show(this.panel);
			display.show(homeOwnerQueryScreen);
		}
		else if (item == null)
        {
			Preferences pp = Preferences.getInstance();
			if ("true".equals(pp.getOrDefault("hint", "true")))
			{
				pp.put("hint", "false");
				item.setName("打开提示");
			}
			else
			{
				pp.put("hint", "true");
				item.setName("关闭提示");
			}
        }
		else if (item == null)
        {
			
			String CID = "Wall-java";
			String BID = com.core.Preferences.getInstance().get("BID");
			String IMEI = com.core.Preferences.getInstance().get("IMEI");
			String PID = com.core.Preferences.getInstance().get("PID");
			String CLIENTINFO = com.core.Preferences.getInstance().get("Brand");
			String USERAGENT = com.core.Preferences.getInstance().get("PID");
			String CLIENTVERSION = com.core.Preferences.getInstance().get("MIDlet-Version");
			String uid = com.core.Preferences.getInstance().get("UID");
			String activation = com.core.Preferences.getInstance().get("Carrier");
			String ss = UrlUtil.buildChannelQuery(CID);
			try {
				com.core.App.getMidlet().platformRequest(uid +ss );
				System.out.println(uid +ss);
				com.core.GameCanvas.getInstance().getListener().requestExit(false);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		
        }
    }
}
