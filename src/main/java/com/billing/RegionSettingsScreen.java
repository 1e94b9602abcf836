package com.billing;

import java.util.Vector;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import unnamed.AreaLoader;
import unnamed.CarrierData;
import unnamed.ChoiceField;
import unnamed.ErrorTreeReader;
import unnamed.FormItem;
import unnamed.IndexListener;
import unnamed.Label;
import unnamed.ListEntry;
import unnamed.LoadCallback;
import unnamed.ServerRequest2;
import unnamed.SeparatorItem;
import unnamed.ServerRequest;
import unnamed.XmlNode;

/**
 * Lets the user pick province, city, carrier and brand. Choices are staged under the _T keys, and
 * a sync request goes out only when the city or brand differs from the stored one.
 */
public final class RegionSettingsScreen extends ItemListView implements LoadCallback, IndexListener {
	private ChoiceField provinces;
	private ChoiceField cities;
	private ChoiceField carriers;
	private ChoiceField brands;
	private AreaLoader data;
	private int provinceIndex = 0;
	private int cityCode = 0;
	private int carrierIndex;
	private int brandIndex;
	private String savedCityId;
	private String savedBrand;
	private Vector cityNames;
	private ErrorTreeReader response;
	private Button okButton;
	private Button returnButton;
	private Button retryButton;
	private Preferences config; 
	private String provinceName;
	
	public RegionSettingsScreen(GameCanvas gameCanvas, ItemListView previousItemListView) {
		super(gameCanvas, previousItemListView, false);
		this.title = "地区及套餐设置";
		this.data = new AreaLoader();
		this.okButton = new Button("确定", gameCanvas.getMainMenuInstance(), this);
		this.returnButton = new Button("后退", gameCanvas.getMainMenuInstance(), this);
		new Button("确定", gameCanvas.getMainMenuInstance(), this);
		this.retryButton = new Button("重试", gameCanvas.getMainMenuInstance(), this);
		this.config = Preferences.getInstance();
	}
	
	
	public final void onHide() {
		super.onHide();
		screen.show(((MainMenu)screen.getListener()).getPanel());
		screen.getMainMenuInstance().setLeftCommand(this.okButton);
		screen.getMainMenuInstance().setRightCommand(this.returnButton);
	}
	
	/**
	 * data is null afterwards, so onHide2 cannot run again on this instance.
	 */
	public final void reset() {
		super.reset();
		this.data.clear();
		this.data = null;
		System.gc();
	}
	
	
	public final void onHide2() {
		this.data.load();
		
		int provinceByteIndex = 0;
		int cityIndex = 0;
		String pidString = this.config.get("PID");
		String cityIdString = this.config.get("CITYID");
		// PID and CITYID must already be stored as decimal integers; null or other text throws
		// NumberFormatException.
		int pid = Integer.parseInt(pidString);
		int cityId = Integer.parseInt(cityIdString);
		
		// Falls back to the first province when no id matches; with duplicate ids the last match
		// wins.
		for(int p = 0; p < this.data.getAreaCount(); ++p)
			if(this.data.getArea(p).id == pid) {
				provinceByteIndex = p;
			}
		
		this.cityNames = this.data.getArea(provinceByteIndex).items;
		//省份
		Label provinceLabel = new Label(this.screen, this);
		provinceLabel.setName("省份:");
		provinceLabel.setTextColor(0x55C9F9);
		addItem((FormItem)provinceLabel);
		
		this.provinces = new ChoiceField(this.screen, this);
		
		for(int p = 0; p < this.data.getAreaCount(); ++p) {
			// Labels are "0" followed by the id and the name, so id 12 gives "012" plus the name.
			this.provinces.addChoice("0" + this.data.getArea(p).id + this.data.getArea(p).name);
		}
		
		this.provinces.setListener(this);
		this.provinces.setFieldName("country");
		addItem((FormItem)this.provinces);
		this.provinces.select(provinceByteIndex);
		//分隔符
		addItem((FormItem)(new SeparatorItem(this.screen, this)));
		//城市
		Label cityLabel = new Label(this.screen, this);
		cityLabel.setFlagY(true);
		cityLabel.setName("城市:");
		cityLabel.setTextColor(0x55C9F9);
		addItem((FormItem)cityLabel);
		
		this.cities = new ChoiceField(this.screen, this);
		Vector provinceCityNames = this.data.getArea(provinceByteIndex).items;
		
		for(int c = 0, cityCount = provinceCityNames.size(); c < cityCount; ++c) {
			this.cities.addChoice("0" + ((ListEntry)provinceCityNames.elementAt(c)).id
				+ ((ListEntry)provinceCityNames.elementAt(c)).name);
		}
		addItem((FormItem)this.cities);
		
		addItem((FormItem)(new SeparatorItem(this.screen, this)));
		
		
		// Searched in the province found above; the first city is selected when the stored id is
		// absent.
		for(int p = 0; p < this.cityNames.size(); ++p)
			if(cityId == ((ListEntry)this.cityNames.elementAt(p)).id) {
				cityIndex = p;
			}
		
		this.cities.select(cityIndex);
		//运营商
		Label carrierLabel = new Label(this.screen, this);
		carrierLabel.setName("运营商:");
		carrierLabel.setFlagY(true);
		carrierLabel.setTextColor(0x55C9F9);
		addItem((FormItem)carrierLabel);
		
		this.carriers = new ChoiceField(this.screen, this);
		this.carriers.setFieldName("YY");
		this.carriers.setListener(this);
		this.fillCarriers();
		addItem((FormItem)this.carriers);
		addItem((FormItem)(new SeparatorItem(this.screen, this)));
		
		String carrier = this.config.get("Carrier");
		int selectedCarrier = 0;
		// operatorNames rows hold the shown name at [0] and the code stored in Preferences at [1];
		// the match is on the code.
		for(int clen = CarrierData.operatorNames.length, c = 0; c < clen; ++c) {
			if(carrier.equals(CarrierData.operatorNames[c][1])) {
				selectedCarrier = c;
			}
		}
		this.carriers.select(selectedCarrier);
		//品牌
		Label brandLabel = new Label(this.screen, this);
		brandLabel.setName("品牌:");
		brandLabel.setFlagY(true);
		brandLabel.setTextColor(0x55C9F9);
		addItem((FormItem)brandLabel);
		
		this.brands = new ChoiceField(this.screen, this);
		this.fillBrands();
		addItem((FormItem)this.brands);
		
		String brand = this.config.get("Brand");
		// Shadows the field of the same name.
		int brandIndex = 0;
		// tariffPlans rows are flat pairs: an even index holds the shown name and an odd index the
		// stored code. A code found at index 3 gives 2 here and choice 1. No match leaves 0, and a
		// match at index 0 gives -1, which also becomes 0 because Java division truncates toward
		// zero.
		for(int b = 0, blen = CarrierData.tariffPlans[selectedCarrier].length; b < blen; ++b) {
			if(brand.equals(CarrierData.tariffPlans[selectedCarrier][b])) {
				brandIndex = b - 1;
			}
		}
		this.brands.select(brandIndex/2);
	}
	
	private void fillCarriers() {
		for(int i = 0; i < CarrierData.operatorNames.length; ++i) {
			this.carriers.addChoice(CarrierData.operatorNames[i][0]);
		}
	}

	private void fillBrands() {
		this.brands.clear();
		int carrierIndex = this.carriers.getSelectedIndex();
		
		for(int i = 0; i < CarrierData.tariffPlans[carrierIndex].length; ++i) {
			// Only even entries are shown, so choice k maps to name 2k and code 2k+1.
			if(i % 2 == 0)
				this.brands.addChoice(CarrierData.tariffPlans[carrierIndex][i]);
		}
		// Any earlier brand choice is lost when the carrier changes.
		this.brands.select(0);
	}
	
	private void saveAndSync() {
		String sender = null;
		
		// The previous CITYID and Brand are read before staging, for the unchanged check below.
		this.config.get("PID");
		this.savedCityId = this.config.get("CITYID");
		this.config.get("Carrier");
		this.savedBrand = this.config.get("Brand");
		
		this.provinceIndex = this.provinces.getSelectedIndex();
		this.cityCode = ((ListEntry)this.cityNames.elementAt(this.cities.getSelectedIndex())).id;
		this.carrierIndex = this.carriers.getSelectedIndex();
		// Inverse of the lookup in onHide2: choice 1 gives code index 3.
		this.brandIndex = (this.brands.getSelectedIndex() << 1) + 1;
		
		this.config.put("PID_T", String.valueOf(this.data.getAreaId(this.provinceIndex)));
		this.config.put("CITYID_T", String.valueOf(this.cityCode));
		this.config.put("Carrier_T", CarrierData.operatorNames[this.carrierIndex][1]);
		this.config.put("Brand_T", CarrierData.tariffPlans[this.carrierIndex][this.brandIndex]);
		
		this.provinceName = this.data.getArea(this.provinceIndex).name;
		
		// Carriers other than UNICOM and CMCC leave sender null, and it is staged and passed on as
		// null.
		if("UNICOM".equals(CarrierData.operatorNames[this.carriers.getSelectedIndex()][1])){
			sender = "203";
		} else if("CMCC".equals(CarrierData.operatorNames[this.carriers.getSelectedIndex()][1])) {
			sender = "202";
		}
		
		this.config.put("Sender_T", sender);
		
		String selectedBrand = CarrierData.tariffPlans[this.carrierIndex][this.brandIndex];
		// Only city and brand are compared. Changing only province or carrier, with the same city
		// id and brand, skips the request.
		if(String.valueOf(this.cityCode).equals(this.savedCityId)
				&& (selectedBrand).equals(this.savedBrand)) {
			SetmealEditScreen setmealEditScreen = new SetmealEditScreen(screen, this);
			screen.show(setmealEditScreen);
			return;
		}
		
		ServerRequest request = new ServerRequest();
		request.putParam("PID", String.valueOf(this.data.getAreaId(this.provinceIndex)));
		request.putParam("CITYID", String.valueOf(this.cityCode));
		request.putParam("Carrier", CarrierData.operatorNames[this.carrierIndex][1]);
		request.putParam("Brand", CarrierData.tariffPlans[this.carrierIndex][this.brandIndex]);
		request.putParam("Sender", sender);
		// Stored before any reply arrives, so it stays even if the request fails.
		Preferences.getInstance().put("sheng", this.data.getArea(this.provinceIndex).name);
		
		request.sessionId = 2;
		request.setInstalled(false);
		ServerRequest2 requestSender = new ServerRequest2(this, "http://billing.example/bizcontrol/FJServlet", request);
		requestSender.send();
		
		showHint("同步中,请稍候");
	}
	
	
	public final void onCommand(Button cmd) {
		super.onCommand(cmd);
		if(cmd == this.okButton) {
			this.saveAndSync();
		}
		
		if(cmd == this.returnButton) {
			reset();
			this.backCommand.fire();
		}
		
		if(cmd == this.retryButton) {
			this.saveAndSync();
		}
		
		// A null command leads to the home screen.
		if(cmd == null) {
			screen.show(screen.getListener().getScreen());
		}
	}

	public final void onIndexChanged(int choiceIndex) {
		
		// Assumes the focused item has a tag. "country" rebuilds the cities and "YY" rebuilds the
		// brands.
		if(getFocusedItem().getFieldName().equals("country")) {
			this.provinceIndex = choiceIndex;
			this.cities.clear();
			int newCityIndex = 0;
			this.cityNames = this.data.getArea(choiceIndex).items;

			for(int c = 0; c < this.cityNames.size(); ++c) {
				this.cities.addChoice("0" + ((ListEntry)this.cityNames.elementAt(c)).id
					+ ((ListEntry)this.cityNames.elementAt(c)).name);
				// Preselects the city whose id equals the province id, otherwise the first city.
				if(((ListEntry)this.cityNames.elementAt(c)).id == this.data.getArea(choiceIndex).id) {
					newCityIndex = c;
				}
			}
			this.cities.select(newCityIndex);
			
		}
		
		if(getFocusedItem().getFieldName().equals("YY"))
			this.fillBrands();
		
		onLayout();
	}
	
	
	/**
	 * Each request gets a fresh reader.
	 */
	public final ErrorTreeReader createResponse() {
		this.response = new ErrorTreeReader();
		return this.response;
	}

	public final void onError(int responseCode, Throwable exception) {
		repaint();
		this.returnButton.setName("返回主页");
		// -2 and -3 get their own messages, and every other code is shown as a busy server. Retry
		// resends the current choices.
		if(responseCode == -2) {
			MessageDialog.show("报文组织错误", this.retryButton, this.returnButton);
		} else if(responseCode == -3) {
			MessageDialog.show("无效的解析器", this.retryButton, this.returnButton);
		} else {
			MessageDialog.show("服务器繁忙", this.retryButton, this.returnButton);
		}
	}

	public final void onProgress(int responseReceived, int totalResponseLength) {
	}

	public final void handleResponse(ErrorTreeReader response) {
		repaint();
		
		if(response.getRoot() != null) {
			
			XmlNode msgTypeNode = response.findNode(null, "MsgType");
			// MsgType and Return are read without a null check, so a reply lacking them throws
			// NullPointerException.
			if(!"Init".equals(msgTypeNode.getValue())) {
				this.returnButton.setName("返回主页");
				MessageDialog.show("系统繁忙,请稍后重试", this.retryButton, this.returnButton);
				return;
			}
			
			XmlNode returnNode = response.findNode(null,"Return");
			if("0".equals(returnNode.getValue())) {//同步更新成功，获取套餐信息成功
				XmlNode yytcList = response.findNode(null, "YYTCList");
				XmlNode gprsList = response.findNode(null, "GPRSList");
				
				// Both YYTCList and GPRSList are required. reset runs first to free the area data,
				// then the next screen gets this response cached and this screen's parent as its
				// parent.
				if(yytcList != null && gprsList != null) {
					this.reset();
					SetmealEditScreen setmealEditScreen = new SetmealEditScreen(screen, getParentView());
					setmealEditScreen.setCachedResponse(response);
					this.provinceName = null;
					screen.show(setmealEditScreen);
				} else {//套餐信息缺失
					this.returnButton.setName("返回主页");
					MessageDialog.show("套餐信息缺失", null, this.returnButton);
					return;
				}
			} 
			else if("1".equals(returnNode.getValue())) {
				XmlNode statusNode = response.findNode(null, "Status");
				MessageDialog.show("设置区域失败!错误码[" + statusNode.getValue() + "]" + ErrorTreeReader.getErrorMessage(statusNode.getValue()), null, null);
			}
			
		} else {
			this.returnButton.setName("返回主页");
			MessageDialog.show("系统繁忙,请稍后重试", this.retryButton, this.returnButton);
		}
	}

}
