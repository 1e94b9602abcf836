/*
 * Lets the user pick a voice plan and a data plan, then syncs the choice with the server and
 * stores the returned data. buildLists fills the form from cachedResponse when setCachedResponse
 * supplied one, otherwise from the lists stored under _TC_. Each choice change rebuilds the whole
 * form. Pressing 完成 either hands off to a login form, when the response asks for a password, or
 * sends a sync request with the new ids. The reply arrives in handleResponse or onError, and a
 * successful sync starts SyncTask, while refresh2 writes the cached response to storage and
 * returns to the update menu screen.
 */
package com.billing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.ChoiceField;
import unnamed.DebugLog;
import unnamed.ErrorTreeReader;
import unnamed.FormItem;
import unnamed.HttpFetcher;
import unnamed.ImageCache;
import unnamed.IndexListener;
import unnamed.ViewBase;
import unnamed.Label;
import unnamed.LoadCallback;
import unnamed.PositionedException;
import unnamed.Refreshable2;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.SyncTask;
import unnamed.TaskQueue;
import unnamed.TreeBuilder;
import unnamed.WrappedTextField;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

public final class SetmealEditScreen extends ItemListView implements LoadCallback, Refreshable2, IndexListener
{
	/**
	 * The voice plan list. Its fieldName yytc is what onIndexChanged matches to decide which index
	 * moves.
	 */
	private ChoiceField yytcListView;
	private ChoiceField gtcListView;
	/**
	 * The lists last loaded by buildLists, or null when one could not be had. onCommand and
	 * handleResponse read the chosen plans from them.
	 */
	private XmlNode yytcPackages = null;
	private XmlNode gprsPackages = null;
	private ErrorTreeReader sessionResponse;
	/**
	 * Set through setCachedResponse. When present, it replaces the stored files as the plan source
	 * and also supplies NeedPassword and the data that refresh2 stores.
	 */
	private ErrorTreeReader cachedResponse;
	/**
	 * Indexes into the two lists. They survive rebuilds, so one choice stays selected while the
	 * other list changes.
	 */
	private int selectedYytcIndex = 0;
	private int selectedGtcIndex = 0;
	private Button finishButton;
	private Button confirmButton;
	private Button backButton;
	/**
	 * The ids held in preferences just before 完成 stored the new pair. restoreSavedIds writes them
	 * back.
	 */
	private String savedYytcId;
	private String savedGtcId;
	private String pid;
	private String cityId;
	private String carrier;
	private String brand;
	private String sender;
	/**
	 * needReload makes refresh2 restart loading on the update menu screen. dataSynced makes it
	 * refresh the update items and is set only by a successful handleResponse.
	 */
	private boolean needReload;
	private boolean dataSynced;
	
	public SetmealEditScreen(GameCanvas gameCanvas, ItemListView prevScreen)
	{
		super(gameCanvas, prevScreen, false);
		dataSynced = false;
		needReload = true;
		title = "修改套餐";
		finishButton = new Button("完成", gameCanvas.getMainMenuInstance(), this);
		leftCommand = finishButton;
		confirmButton = new Button("确定", gameCanvas.getMainMenuInstance(), this);
		// confirmButton and backButton are not placed on the form here. backButton is offered in
		// dialogs and set as the menu's right command in onHide.
		backButton = new Button("后退", gameCanvas.getMainMenuInstance(), this);
	}

	public final void onHide()
	{
		super.onHide();
		screen.show(((MainMenu) screen.getListener()).getPanel());
		// Shows the main menu's panel first, then sets backButton as the menu's right command.
		screen.getMainMenuInstance().setRightCommand(backButton);
	}

	public final void reset()
	{
		// Drops both responses and both lists before the base reset, so the next build reads the
		// stored files unless setCachedResponse is called again.
		sessionResponse = null;
		cachedResponse = null;
		yytcPackages = null;
		gprsPackages = null;
		super.reset();
	}

	public final void onHide2()
	{
		Preferences preferences = Preferences.getInstance();
		// The _T keys hold the pending region values. handleResponse copies them to the plain keys
		// only after a successful sync.
		pid = preferences.get("PID_T");
		cityId = preferences.get("CITYID_T");
		carrier = preferences.get("Carrier_T");
		brand = preferences.get("Brand_T");
		sender = preferences.get("Sender_T");
		buildLists(true);
	}

	/**
	 * Returns null when the file is absent, cannot be parsed, or its root is neither YYTCList nor
	 * GPRSList.
	 */
	private static XmlNode loadCachedList(String fileName) throws IOException
	{
		// The _TC_ cache is released in finally, so it is released on every way out, including the
		// early null return and an IOException.
		ImageCache cache = ImageCache.open("_TC_");
		try
		{
			if (!cache.contains(fileName))
				return null;
			
			ByteArrayInputStream input = new ByteArrayInputStream(cache.read(fileName));

			
			XmlNode root = new XmlNode();
			TreeBuilder factory = new TreeBuilder();
			
			try {
				// A PositionedException is only printed, and the root check below then decides
				// what is returned.
				root = factory.parse(input);
			} catch (PositionedException e) {
				e.printStackTrace();				
			}
			
			if(root == null || !("YYTCList".equals(root.getName())) && !("GPRSList".equals(root.getName()))){
				return null;
			}
			
			return root;
		}
		finally
		{
			ImageCache.release("_TC_");
		}
	}

	private XmlNode getPackageList(String key)
	{
		XmlNode result;
		// Without a cached response the stored file is used. YYTCList reads yytc, GPRSList reads
		// gprs, and any other key is used unchanged as the file name.
		if (cachedResponse == null)
		{
			String fileName = key;
			if (key.equals("YYTCList"))
				fileName = "yytc";
			if (key.equals("GPRSList"))
				fileName = "gprs";
			try
			{
				return loadCachedList(fileName);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			// With a cached response, a missing list is an error. A dialog offers backButton
			// relabelled 返回主页, and the null return ends buildLists early.
			if ((result = cachedResponse.findNode(null, key)) == null)
			{
				backButton.setName("返回主页");
				String errorMsg = "套餐数据不全";
				MessageDialog.show(errorMsg, null,  backButton);
				return null;
			}
			
			// A found node counts only if its name equals the key.
			if (key.equals(result.getName()))
				return result;
			return null;
		}
	}

	/**
	 * Builds the form as label, choice list and intro for voice, then the same for data. In each
	 * entry, child 0 is the id and child 1 the display name. selectSaved true moves the index to
	 * the entry whose id equals the saved one. If none matches, or selectSaved is false, the
	 * current index is kept. The form ends before a list that cannot be had.
	 */
	private void buildLists(boolean selectSaved)
	{
		Label yytcLabel = new Label(screen, this);
		ViewBase yytcLabelItem = yytcLabel;
		yytcLabel.setName("语音套餐:");
		yytcLabelItem.setTextColor(5622265);
		addItem((FormItem) yytcLabelItem);

		yytcListView = new ChoiceField(screen, this);
		yytcListView.setFieldName("yytc");
		yytcPackages = getPackageList("YYTCList");
		if (yytcPackages == null)
			return;
		// errorMsg holds the saved YYTCID here and the saved GTCID further down, and an entry
		// whose id matches it sets the index.
		String errorMsg = Preferences.getInstance().get("YYTCID");
		if ("YYTCList".equals(yytcPackages.getName()))
		{
			for (int i = 0; i < yytcPackages.childCount(); i++)
			{
				yytcListView.addChoice(yytcPackages.getChild(i).getChild(1)
						.getValue());
				// If child 0 of entry 2 equals the saved id, selectedYytcIndex becomes 2. With
				// duplicate ids the last match wins, because the loop keeps going.
				if (selectSaved && yytcPackages.getChild(i).getChild(0).getValue().equals(errorMsg))
				{
					selectedYytcIndex = i;
				}
			}
		}
		yytcListView.setListener(this);
		addItem(yytcListView);
		// The index is applied after all choices are added, and the intro line below is taken from
		// the same entry.
		yytcListView.select(selectedYytcIndex);
		
		int selectedIndex = selectedYytcIndex;
		SetmealEditScreen self = this;
		WrappedTextField textField = new WrappedTextField(self.screen,
				self, false, 0);
		textField.setTextColor(12515201);
		textField.setName((new StringBuffer("套餐介绍:"))
						.append(intro(self.yytcPackages.getChild(selectedIndex), "YYTCFIntro")).toString());
		self.addItem(textField);
		
		Label ygLabel = new Label(screen, this);
		ViewBase ygLabelItem = ygLabel;
		ygLabel.setName("上网套餐:");
		ygLabelItem.setTextColor(5622265);
		addItem((FormItem) ygLabelItem);
		
		gtcListView = new ChoiceField(screen, this);
		gtcListView.setFieldName("gtc");
		gprsPackages = getPackageList("GPRSList");
		if (gprsPackages == null)
			return;
		errorMsg = Preferences.getInstance().get("GTCID");
		if ("GPRSList".equals(gprsPackages.getName()))
		{
			for (int i = 0; i < gprsPackages.childCount(); i++)
			{
				gtcListView.addChoice(gprsPackages.getChild(i).getChild(1).getValue());
				if (selectSaved && gprsPackages.getChild(i).getChild(0).getValue().equals(errorMsg))
				{
					selectedGtcIndex = i;
				}
			}
		}
		gtcListView.setListener(this);
		addItem(gtcListView);
		gtcListView.select(selectedGtcIndex);
		
		int selectedIndex2 = selectedGtcIndex;
		SetmealEditScreen self2 = this;
		WrappedTextField textField2 = new WrappedTextField(self2.screen,
				self2, false, 0);
		textField2.setTextColor(12515201);
		textField2.setName((new StringBuffer("套餐介绍:")).append(intro(self2.gprsPackages.getChild(selectedIndex2), "GPRSTCIntro")).toString());
		self2.addItem(textField2);
	}


	/** The plan's intro, or 该套餐没有详细信息 for a plan without one; the first-run plan lists use it too. */
	static String intro(XmlNode plan, String name)
	{
		XmlNode intro = plan.findChild(name);
		return intro == null || intro.getValue() == null ? "该套餐没有详细信息" : intro.getValue();
	}

	public final void onCommand(Button button)
	{
		super.onCommand(button);
		// confirmButton does nothing beyond the base handling.
		if (button == confirmButton)
			return;
		// Without both lists (see buildLists) 完成 leaves like any other button.
		if (button == finishButton && gprsPackages != null)
		{
			// The ids are read from the YYTCID and GTCID children of the chosen entries, not from
			// child 0.
			XmlNode gtcSetmeal = gprsPackages.getChild(selectedGtcIndex);
			XmlNode yytcSetmeal = yytcPackages.getChild(selectedYytcIndex);
			XmlNode yytcNode = yytcSetmeal.findChild("YYTCID");
			String yytcId = yytcNode.getValue();
			XmlNode gtcNode = gtcSetmeal.findChild("GTCID");
			String gtcId = gtcNode.getValue();
			savedYytcId = Preferences.getInstance().get("YYTCID");
			savedGtcId = Preferences.getInstance().get("GTCID");
			String needPassword;
			XmlNode passwordNode;
			// If both ids equal the stored pair, nothing is sent. For example, picking other plans
			// and then going back to the saved ones shows 套餐未改变.
			if (yytcId.equals(savedYytcId) && gtcId.equals(savedGtcId))
			{
				needPassword = "套餐未改变";
				MessageDialog.show(needPassword, null, null);
				return;
			}

			passwordNode = null;
			// NeedPassword is looked for only in a cached response, so plans read from stored
			// files never lead to the login form.
			if (cachedResponse != null)
				passwordNode = cachedResponse.findNode(null, "NeedPassword");

			needPassword = null;
			if (passwordNode != null)
			{
				needPassword = passwordNode.getValue();
				Preferences.getInstance().put("needPassword", passwordNode.getValue());
			}
			
			// The stored name and intro are updated only when a name is already stored and differs
			// from the chosen one. When no name is stored, nothing is written.
			if (Preferences.getInstance().get("yytcName") != null && !Preferences.getInstance().get("yytcName").equals(yytcPackages.getChild(selectedYytcIndex).getChild(1).getValue()))
			{
				Preferences.getInstance().put("yytcName", yytcPackages.getChild(selectedYytcIndex).getChild(1).getValue());
				Preferences.getInstance().put("tttcxq", intro(yytcPackages.getChild(selectedYytcIndex), "YYTCFIntro"));
			}
			
			if (Preferences.getInstance().get("gprstcName") != null && !Preferences.getInstance().get("gprstcName").equals(gprsPackages.getChild(selectedGtcIndex).getChild(1).getValue())){
				Preferences.getInstance().put("gprstcName", gprsPackages.getChild(selectedGtcIndex).getChild(1).getValue());
				Preferences.getInstance().put("gprstcxq", intro(gprsPackages.getChild(selectedGtcIndex), "GPRSTCIntro"));
			}
			
			HttpFetcher.clearCookies();

			// The chosen ids and indexes go under their own keys, and the login form gets both
			// lists and the response. No sync request is sent on this path.
			if ("true".equals(needPassword) && passwordNode != null)
			{
				Preferences.getInstance().put("yycid", yytcId);
				Preferences.getInstance().put("gtcid", gtcId);
				Preferences.getInstance().put("yyt_index", String.valueOf(selectedYytcIndex));
				Preferences.getInstance().put("gprs_index", String.valueOf(selectedGtcIndex));

				LoginForm loginForm = new LoginForm(screen, null,(byte) 2);
				loginForm.setGprsList(gprsPackages);
				loginForm.setYytcList(yytcPackages);
				loginForm.setAltLoginResponse(cachedResponse);
				screen.show(loginForm);
				return;
			}
			ServerRequest serverRequest = new ServerRequest();
			// The request carries the pending region values from onHide2 plus the two chosen ids.
			serverRequest.putParam("PID", pid);
			serverRequest.putParam("CITYID", cityId);
			serverRequest.putParam("Carrier", carrier);
			serverRequest.putParam("Brand", brand);
			serverRequest.putParam("Sender", sender);
			serverRequest.putParam("YYTCID", yytcId);
			serverRequest.putParam("GTCID", gtcId);

			// The new ids are stored before the reply arrives. onError, a non-zero Return, the
			// back button and any other leave all restore the earlier pair.
			Preferences.getInstance().put("YYTCID", yytcId);
			Preferences.getInstance().put("GTCID", gtcId);
			serverRequest.setNeedSync(true);
			serverRequest.sessionId = 18;
			ServerRequest2 httpSender = new ServerRequest2(this,
					"http://service.example/bizcontrol/FJServlet", serverRequest);
			httpSender.send();
			showHint("同步中,请稍候");
			return;
		}

		if (button == backButton)
		{
			// Back restores the ids, opens the region settings screen and then resets this screen.
			restoreSavedIds();
			screen.show(new RegionSettingsScreen(screen, screen.getListener()
					.getScreen()));
			reset();
			return;
		}
		// Every other button restores the ids and returns to the listener's screen.
		restoreSavedIds();
		screen.show(screen.getListener().getScreen());
	}

	/**
	 * The focused item's fieldName decides which index moves. The rebuild passes false so the saved id
	 * cannot override the new choice.
	 */
	public final void onIndexChanged(int index)
	{
		if (getFocusedItem().getFieldName().equals("yytc"))
		{
			selectedYytcIndex = index;
		} else if (getFocusedItem().getFieldName().equals("gtc"))
		{
			selectedGtcIndex = index;
		}
		// The whole form is rebuilt so the intro lines match the new choice, and onLayout then
		// repositions the items.
		clearItems();
		buildLists(false);
		onLayout();
	}

	public final void setCachedResponse(ErrorTreeReader reader)
	{
		cachedResponse = reader;
	}

	public final ErrorTreeReader createResponse()
	{
		sessionResponse = new ErrorTreeReader();
		return sessionResponse;
	}

	public final void onError(int errorType, Throwable throwable)
	{
		repaint();
		// Any failure restores the earlier ids and offers backButton, relabelled 返回主页, in the
		// failure dialog.
		restoreSavedIds();
		DebugLog.logWarning("数据同步", throwable);
		backButton.setName("返回主页");
		String errorMsg = "数据同步失败";
		MessageDialog.show(errorMsg, null,  backButton);
	}

	public final void onProgress(int progress, int total)
	{
		
	}

	public final void handleResponse(ErrorTreeReader reader)
	{
		repaint();
		// A reply without a root, or with another MsgType, is ignored.
		if (reader.getRoot() == null
				|| !"DataSync".equals(reader.findNode(null, "MsgType")
								.getValue()))
		{
			return;
		}
		// A Return other than 0 restores the ids and shows the failure text followed by the
		// message ErrorTreeReader gives for Status.
		if (!"0".equals(reader.getRoot().findChild("Return").getValue()))
		{
			restoreSavedIds();
			XmlNode errorNode = reader.findNode(null, "Status");
			String errorMsg = "数据同步失败";
			backButton.setName("返回主页");
			MessageDialog.show(new StringBuffer(String.valueOf(errorMsg))
					.append(ErrorTreeReader.getErrorMessage(errorNode.getValue()))
					.toString(), null,  backButton);
			return;
		}
		// With Return 0, only Status 2056 goes on, and any other status returns without saving
		// anything.
		if (!"2056".equals(reader.findNode(null, "Status")
						.getValue()))
			return;
		Preferences preferences = Preferences.getInstance();
		// The pending region values become the active ones only here.
		preferences.put("PID", pid);
		preferences.put("CITYID", cityId);
		preferences.put("Carrier", carrier);
		preferences.put("Brand", brand);
		preferences.put("Sender", sender);

		XmlNode gtcSetmeal = gprsPackages.getChild(selectedGtcIndex);
		XmlNode yytcSetmeal = yytcPackages.getChild(selectedYytcIndex);
		XmlNode yytcNode = yytcSetmeal.findChild("YYTCID");
		String yytcId = yytcNode.getValue();
		XmlNode gtcNode = gtcSetmeal.findChild("GTCID");
		String gtcId = gtcNode.getValue();

		// The ids are written again from the lists and then saved. This is the only call to save
		// in this class.
		preferences.put("YYTCID", yytcId);
		preferences.put("GTCID", gtcId);
		preferences.save();
		dataSynced = true;
		SyncTask.start(this);
	}

	private void restoreSavedIds()
	{
		// This does something only once 完成 has recorded a saved pair. It writes that pair back and
		// rereads it from preferences.
		if (savedYytcId != null || savedGtcId != null)
		{
			Preferences.getInstance().put("YYTCID", savedYytcId);
			Preferences.getInstance().put("GTCID", savedGtcId);
			savedYytcId = Preferences.getInstance().get("YYTCID");
			savedGtcId = Preferences.getInstance().get("GTCID");
		}
	}

	
	public final void refresh2(){
		showHint("缓存数据,请稍候");
		// Without a cached response nothing is stored, and only the screen switch below runs.
		if (cachedResponse != null){
			SetmealEditScreen self = this;
			String fileType = "";
			
			XmlSerializer serialize = new XmlSerializer();
			Throwable e1;
			XmlNode node;
			// The Page node goes to _UI_ main, the voice list to _TC_ yytc and the data list to
			// _TC_ gprs, each serialised and written as UTF-8. The two list files are the ones
			// getPackageList reads when no response is cached.
			if ((node = self.cachedResponse.findNode(null, "Page")) != null) {
				
				try {
					fileType = serialize.serialize(node);
				} catch (Exception e) {
					e1 = e;
					e1.printStackTrace();
				}
				
				try {
					ImageCache.store("_UI_", "main", fileType.getBytes("UTF-8"));
					self.needReload = true;
				} catch (IOException e) {
					DebugLog.logWarning(
							(new StringBuffer("保存失败2"))
									.append(e.getMessage()).toString(),
							e);
				}
			}
			XmlNode xmlNode;
			if ((xmlNode = self.cachedResponse.findNode(null, "YYTCList")) != null) {
				
				try {
					fileType = serialize.serialize(xmlNode);
				} catch (Exception e) {
					Exception e2 = e;
					e2.printStackTrace();
				}
				
				try {
					ImageCache.store("_TC_", "yytc", fileType.getBytes("UTF-8"));
				} catch (IOException e) {
					e1 = e;
					e1.printStackTrace();
				}
			}
			if ((xmlNode = self.cachedResponse.findNode(null, "GPRSList")) != null) {
				
				try {
					fileType = serialize.serialize(xmlNode);
				} catch (Exception e) {
					Exception e2 = e;
					e2.printStackTrace();
				}
				
				try {
					ImageCache.store("_TC_", "gprs", fileType.getBytes("UTF-8"));
				} catch (IOException e) {
					e1 = e;
					e1.printStackTrace();
				}
			}
			
			// Calendar.MONTH counts from 0, so March gives 2 and is stored as 3.
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			Preferences.getInstance().put("LoginTime_day", String.valueOf(day));
			Preferences.getInstance().put("LoginTime_month", String.valueOf(month));
		}
		
		repaint();
		reset();
		
		// The listener's screen must be an UpdateMenuScreen for this cast to succeed.
		UpdateMenuScreen screen = (UpdateMenuScreen) this.screen.getListener().getScreen();
		this.screen.show(screen);

		// needReload starts true and is only ever set to true, so this branch runs on every call.
		// It clears the task queue and restarts loading on the menu.
		if (needReload)
		{
			TaskQueue.clearQueue();
			screen.clearItems();
			screen.startLoading(true);
			screen.setStopped(true);
		}
		if (dataSynced)
		{
			screen.refreshUpdateItems();
		}
		Preferences.getInstance().put("isTuiJian", "0");
		Preferences.getInstance().put("State", "2");
		Preferences.getInstance().put("isLoad", "0");
		Preferences.getInstance().put("timesStop", "false");
	}
}
