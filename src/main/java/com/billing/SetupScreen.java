/*
 * Runs a first-time setup form where the user picks a province, city, operator and brand, then
 * saves the choices to Preferences and moves to HomeScreen. onHide2 loads area data and builds the
 * four choice fields. onIndexChanged is registered on the province and operator fields and keeps
 * the city and brand lists in step with them. onCommand records the selections, clears the loaded
 * data and shows the home screen. CarrierData supplies the operator list and, for each operator, a
 * flat array of brand name and value pairs.
 */
package com.billing;

import java.util.Vector;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;
import unnamed.AreaLoader;
import unnamed.CarrierData;
import unnamed.ChoiceField;
import unnamed.IndexListener;
import unnamed.Label;
import unnamed.ListEntry;
import unnamed.SeparatorItem;

public final class SetupScreen extends ItemListView implements IndexListener
{//设置省份
   private ChoiceField provinceList;
   private ChoiceField cityList;
   private ChoiceField operatorList;
   private ChoiceField brandList;
   private AreaLoader areaData;
   private int provinceIndex = 0;
   private int previousProvinceIndex = 0;
   /**
    * Holds the chosen city's id once onCommand runs; the initial 10 is overwritten before it is
    * saved.
    */
   private int cityCode = 10;
   /**
    * City entries of the selected province. onCommand indexes this by the city field's selection,
    * so it must be filled before a command arrives; reset sets it back to null.
    */
   private Vector cities;

   public SetupScreen(GameCanvas screen,ItemListView parent)
   {
      super(screen,null,false);
      this.title = "首次设置-地区及品牌";
      PageIndicator.getInstance().setSelectedIndex(0);
      this.areaData = new AreaLoader();
      this.rightCommand = new Button("下一步",screen.getMainMenuInstance(),this);
      screen.show(PageIndicator.getInstance());
   }


   public void onHide()
   {
      super.onHide();
   }


   public void reset()
   {
      this.areaData.clear();
      this.cities = null;
      super.reset();
   }

   public void onHide2()
   {
      this.areaData.load();
      Label label = new Label(this.screen,this);
      label.setName("省份:");
      label.setTextColor(5622265);
      this.addItem(label);
      this.provinceList = new ChoiceField(this.screen,this);
      this.provinceList.setFieldName("country");
      for(int i = 0;i < this.areaData.getAreaCount();i++)
      {
         // Each choice label is "0" followed by the id and the name, so an area with id 20 named X
         // appears as 020X.
         this.provinceList.addChoice(new StringBuffer().append("0").append(this.areaData.getArea(i).id).append(this.areaData.getArea(i).name).toString());
         // The area with id 20 is preselected. If none matches, provinceIndex keeps its current
         // value, which is 0 at first.
         if(this.areaData.getArea(i).id == 20){//初始省份
        	 provinceIndex = i;
         }
      }
      this.provinceList.select(provinceIndex);
      this.provinceList.setListener(this);
      this.addItem(this.provinceList);
      this.addItem(new SeparatorItem(this.screen,this));
      label = new Label(this.screen,this);
      label.setFlagY(true);
      label.setName("城市:");
      label.setTextColor(5622265);
      this.addItem(label);
      this.cityList = new ChoiceField(this.screen,this);
      this.cities = this.areaData.getArea(provinceIndex).items;
      int size = cities.size();
      for(int i=0;i<size;i++)
      {
    	  this.cityList.addChoice(new StringBuffer().append("0").append(((ListEntry)cities.elementAt(i)).id).append(((ListEntry)cities.elementAt(i)).name).toString());
      }
      this.cityList.select(0);
      this.addItem(this.cityList);
      this.addItem(new SeparatorItem(this.screen,this));
      label = new Label(this.screen,this);
      label.setName("运营商:");
      label.setTextColor(5622265);
      label.setFlagY(true);
      this.addItem(label);
      this.operatorList = new ChoiceField(this.screen,this);
      this.operatorList.setFieldName("YY");
      this.operatorList.setListener(this);
      // Must run before fillBrands, which reads the operator's selected index.
      this.fillOperators();
      this.addItem(this.operatorList);
      this.addItem(new SeparatorItem(this.screen,this));
      label = new Label(this.screen,this);
      label.setName("品牌:");
      label.setTextColor(5622265);
      label.setFlagY(true);
      this.addItem(label);
      this.brandList = new ChoiceField(this.screen, this);
      this.fillBrands();
      this.addItem(this.brandList);
   }
   
   private void fillOperators()
   {
      for(int i = 0; i < CarrierData.operatorNames.length; i++)
      {
         operatorList.addChoice(CarrierData.operatorNames[i][0]);
         
      }
      operatorList.select(0);
   }

   private void fillBrands()
   {
	   brandList.clear();
	   int m = operatorList.getSelectedIndex();
	   // Only even positions are shown as brand names. The value after each name is what onCommand
	   // saves, so brand index b maps to element 2b+1.
	   for(int i = 0; i < CarrierData.tariffPlans[m].length; i++){
		   if((i % 2) == 0){
			   brandList.addChoice(CarrierData.tariffPlans[m][i]);
		   }
	   }
	   brandList.select(0);
   }
   
   public void onCommand(Button cmd)
   {
	   super.onCommand(cmd);
	   // Reads the city from cities before reset below clears it.
	   cityCode = ((ListEntry) cities.elementAt(cityList.getSelectedIndex())).id;
	   Preferences.getInstance().put("PID", String.valueOf(areaData.getAreaId(provinceIndex)));
	   Preferences.getInstance().put("CITYID", String.valueOf(cityCode));
	   Preferences.getInstance().put("Carrier", CarrierData.operatorNames[operatorList.getSelectedIndex()][1]);
	   Preferences.getInstance().put("sheng", areaData.getArea(provinceIndex).name);
       // Sender is written only for the UNICOM and CMCC carriers; for any other carrier the
       // previously stored value is left as it is.
       if ("UNICOM".equals(CarrierData.operatorNames[operatorList.getSelectedIndex()][1]))
       {
           Preferences.getInstance().put("Sender", "203");
       } else if ("CMCC".equals(CarrierData.operatorNames[operatorList.getSelectedIndex()][1]))
       {
           Preferences.getInstance().put("Sender", "202");
       }
	   // Shifting the brand index left once and adding one picks the value slot: selection 2 reads
	   // element 5, which is the value paired with the name at element 4.
	   Preferences.getInstance().put("Brand", CarrierData.tariffPlans[operatorList.getSelectedIndex()][(brandList.getSelectedIndex() << 1) + 1]);
	   this.reset();
	   HomeScreen home = new HomeScreen(this.screen,null);
	   screen.show(home);
   }

   public void onIndexChanged(int index){
	   // Only the province field changes the city list; a change on the operator field ("YY") goes
	   // straight to fillBrands.
	   if(this.getFocusedItem().getFieldName().equals("country"))
	   {
		   previousProvinceIndex = provinceIndex;
		   provinceIndex = index;
		   int m = 0;
		   // Reselecting the same province leaves the city list and its selection untouched.
		   if(previousProvinceIndex != provinceIndex)
		   {
			   cityList.clear();
			   cities = areaData.getArea(index).items;
			   int size = cities.size();
			   for(int i=0;i<size;i++)
			   {
				   this.cityList.addChoice(new StringBuffer().append("0").append(((ListEntry)cities.elementAt(i)).id).append(((ListEntry)cities.elementAt(i)).name).toString());
				   // The city whose id equals the province's id is preselected. If none matches, m
				   // stays 0 and the first city is selected.
				   if(this.areaData.getArea(index).id == ((ListEntry)cities.elementAt(i)).id)
				   {
					   m = i;
				   }
			   }
			   this.cityList.select(m);
		   }
	   }
	   // fillBrands runs after either field changes, so the brand selection returns to the first
	   // entry even when only the province changed.
	   this.fillBrands();
	   this.onLayout();
   }
}
