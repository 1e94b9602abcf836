/*
 * Lets the user pick two brand and package pairs from server data and submit them for comparison.
 * setData must hand over the parsed reply before onHide2 runs. onHide2 reads DataList from that
 * reply into parallel vectors of brand codes and decoded package tables, then builds two brand
 * choices, each followed by a package choice. Changing a brand choice calls onIndexChanged, which
 * refills the matching package list. Confirm stores the chosen package IDs as A_ID and B_ID in
 * Preferences and sends a request; the reply arrives through the LoadCallback methods and opens
 * MealListScreen on success.
 */
package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import unnamed.Base64Encoder;
import unnamed.ChoiceField;
import unnamed.IndexListener;
import unnamed.LoadCallback;
import unnamed.PageScreen;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.WrappedTextField;
import unnamed.XmlNode;
import unnamed.ErrorTreeReader;

public final class PackageCompareScreen extends PageScreen implements
        LoadCallback, IndexListener {

    private Button confirmCommand;
    private Button returnCommand;
    /**
     * Holds the reader created by createResponse for the pending request.
     */
    private ErrorTreeReader reply;
    /**
     * onHide2 reads this reply directly, so setData has to be called before the screen is built.
     */
    private ErrorTreeReader packageData;

    /**
     * Tables for the currently selected brands: each row is one package, with its shown name in
     * column 0 and the ID sent to the server in column 1.
     */
    private String[][] packagesA = null;
    private String[][] packagesB = null;

    private ChoiceField firstBrandList;
    private ChoiceField secondBrandList;
    private ChoiceField firstPackageList;
    private ChoiceField secondPackageList;

    private String[][] dataRows;
    /**
     * A brand choice index is also used as the index into dataSets, so each DataList entry is
     * expected to carry one Brand and one Datainfo.
     */
    private Vector brands = new Vector();
    private Vector dataSets = new Vector();
    /**
     * Brand indices last reported through onIndexChanged. Both start at 0, matching the select(0)
     * calls in onHide2, and onCommand uses them for its duplicate check.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    /**
     * Fixed pairs of brand code and brand name used to label the brand choices.
     */
    private static String[][] brandNames = {
            {"30000", "神州行"},
            {"20000", "动感地带"},
            {"10000", "全球通"}};

    /**
     * Compares the code with each of the three fixed codes in turn: "20000" returns the second
     * row's name, and any other code returns null, which is then added as a choice unchanged.
     */
    private static String getBrandName(String brandCode) {
        if (brandCode.equals(brandNames[0][0])) {
            return brandNames[0][1];
        }
        if (brandCode.equals(brandNames[1][0])) {
            return brandNames[1][1];
        }
        if (brandCode.equals(brandNames[2][0])) {
            return brandNames[2][1];
        }
        return null;
    }

    public PackageCompareScreen(GameCanvas canvas, ItemListView parent) {
        super(canvas, null);
        confirmCommand = new Button("确定", canvas.getMainMenuInstance(), this);
        leftCommand = confirmCommand;
        returnCommand = new Button("返回", canvas.getMainMenuInstance(), this);
        rightCommand = returnCommand;
        title = "套餐比一比";
    }

    /**
     * Releases the parsed tables, vectors and field references along with the superclass reset.
     */
    public final void reset() {
        super.reset();
        packagesA = null;
        packagesB = null;
        firstBrandList = null;
        secondBrandList = null;
        firstPackageList = null;
        secondPackageList = null;
        dataRows = null;
        brands = null;
        dataSets = null;
    }

    public final void onHide() {
        super.onHide();
    }

    public final void onFocus() {
        super.onFocus();
    }

    public final void onHide2() {
        super.onHide2();

        // Each child of DataList is scanned for Brand and Datainfo nodes; when DataList is absent,
        // both vectors stay empty.
        XmlNode dataList = packageData.findNode(null, "DataList");
        XmlNode datainfo;
        if (dataList != null) {
            for (int i = 0; i < dataList.childCount(); i++) {
                XmlNode data = dataList.getChild(i);
                for (int j = 0; j < data.childCount(); j++) {
                    datainfo = data.getChild(j);
                    if ("Brand".equals(datainfo.getName())) {
                        brands.addElement(datainfo.getValue());
                    } else if ("Datainfo".equals(datainfo.getName())) {
                        try {
                            // The Datainfo value is decoded with Base64Encoder.decode, read as
                            // UTF-8, and split by splitTable using ";" and ","; the result is
                            // appended to dataSets.
                            dataRows = Base64Encoder.splitTable(new String(
                                    Base64Encoder.decode(datainfo.getValue()),
                                    "UTF-8"), ";", ",");
                            dataSets.addElement(dataRows);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        WrappedTextField textField = new WrappedTextField(this.screen, this, false, 0);
        textField.setTextColor(0x81E6FF);
        textField.setName("运营商:中国移动");
        addItem(textField);

        WrappedTextField textField2 = new WrappedTextField(this.screen, this, false, 0);
        textField2.setTextColor(0xC5C5C5);
        textField2.setName("请选择品牌和套餐");
        addItem(textField2);

        // Both brand choices list the same names and register this screen as listener, so a change
        // to either one calls onIndexChanged.
        firstBrandList = new ChoiceField(this.screen, this);
        for (int i = 0; i < brands.size(); i++) {
            firstBrandList.addChoice(getBrandName((String) brands.elementAt(i)));
        }
        // onIndexChanged compares the focused field's name with this value to tell the two brand
        // choices apart.
        firstBrandList.setFieldName("第一");
        firstBrandList.select(0);
        firstBrandList.setListener(this);
        addItem(firstBrandList);

        firstPackageList = new ChoiceField(this.screen, this);
        // The package list starts from the table at the brand index just selected, which is 0.
        packagesA = (String[][]) dataSets.elementAt(firstBrandList.getSelectedIndex());
        for (int i = 0; i < packagesA.length; i++) {
            firstPackageList.addChoice(packagesA[i][0]);
        }
        firstPackageList.select(0);
        addItem(firstPackageList);

        WrappedTextField textField3 = new WrappedTextField(this.screen, this, false, 0);
        textField3.setTextColor(0xC5C5C5);
        textField3.setName("请选择品牌和套餐");
        addItem(textField3);

        secondBrandList = new ChoiceField(this.screen, this);
        for (int i = 0; i < brands.size(); i++) {
            secondBrandList.addChoice(getBrandName((String) brands.elementAt(i)));
        }
        secondBrandList.setFieldName("第二");
        secondBrandList.select(0);
        secondBrandList.setListener(this);
        addItem(secondBrandList);

        secondPackageList = new ChoiceField(this.screen, this);
        packagesB = (String[][]) dataSets.elementAt(secondBrandList.getSelectedIndex());
        for (int i = 0; i < packagesB.length; i++) {
            secondPackageList.addChoice(packagesB[i][0]);
        }
        secondPackageList.select(0);
        addItem(secondPackageList);
    }

    public final void setData(ErrorTreeReader data) {
        packageData = data;
    }

    public final void onCommand(Button command) {
        super.onCommand(command);
        if (command == confirmCommand) {
            // Two picks count as the same when both the brand index and the package index match;
            // for example, brand 1 with package 2 on both sides shows the dialog and sends
            // nothing.
            if (firstIndex == secondIndex
                    && firstPackageList.getSelectedIndex() == secondPackageList.getSelectedIndex()) {
                MessageDialog.show("请选择不同套餐对比", null, null);
                return;
            }
            Preferences prefs = Preferences.getInstance();
            // Column 1 of the chosen rows holds the package IDs; they are passed through
            // Preferences, and the request itself only sets sessionId 23.
            prefs.put("A_ID", this.packagesA[this.firstPackageList.getSelectedIndex()][1]);
            prefs.put("B_ID", this.packagesB[this.secondPackageList.getSelectedIndex()][1]);

            // The hint stays up until onError, a reply that is not a success, or the next screen
            // is shown.
            this.showHint("正在获取套餐数据,请等待");
			ServerRequest request = new ServerRequest();
			request.sessionId = 23;
			ServerRequest2 sender = new ServerRequest2(PackageCompareScreen.this,
					"http://tctj.example/tctjcontrol/tctj.htm",
					request);
			sender.send();
                    
        } else if (command == returnCommand) {
            // Going back shows the screen obtained from the canvas listener.
            this.screen.show(this.screen.getListener().getScreen());
        }
    }

    /**
     * Creates a fresh reader for each response and keeps it in reply.
     */
    public final ErrorTreeReader createResponse() {
        reply = new ErrorTreeReader();
        return reply;
    }

    /**
     * An error only removes the hint; no message is shown, and the user can confirm again.
     */
    public final void onError(int code, Throwable ex) {
        hideHint();
    }

    public final void onProgress(int percentage, int total) {
    }

    public final void handleResponse(ErrorTreeReader response) {
        // A reply without a MsgType node is ignored and the hint keeps showing.
        XmlNode result = response.findNode(null, "MsgType");
        if (result != null) {
            XmlNode returnStatus = response.findNode(null, "Return");
            XmlNode errorCode = response.findNode(null, "Status");
            String str = returnStatus.getValue();
            // Success needs Return "0" and Status "1300", and the next screen receives the whole
            // reply; any other Status hides the hint and shows the mapped error.
            if ("0".equals(str)) {
                str = errorCode.getValue();
                if ("1300".equals(str)) {
                     MealListScreen mealListScreen = new MealListScreen(screen, null,
                     response);
                     screen.show(mealListScreen);          
                } else {
                    hideHint();
                    MessageDialog.show("协议错误"
                            + ErrorTreeReader.getErrorMessage(errorCode.getValue()), null,
                            new Button("返回", this.screen.getMainMenuInstance(), this));
                }
            } else {
                this.hideHint();
                // A non-zero Return also reports the Status value through getErrorMessage.
                MessageDialog.show("协议错误"
                        + ErrorTreeReader.getErrorMessage(errorCode.getValue()), null,
                        new Button("返回", this.screen.getMainMenuInstance(), this));
            }
        }
    }

    /**
     * The focused field's fieldName decides which package list is refilled; the index argument is not
     * used. A refill always selects the first package again.
     */
    public final void onIndexChanged(int index) {
        if (getFocusedItem().getFieldName().equals("第一")) {
            // firstIndex is recorded for the duplicate check, and the package list is rebuilt from
            // the newly chosen brand's table.
            firstIndex = firstBrandList.getSelectedIndex();
            this.firstPackageList.clear();
            packagesA = null;
            packagesA = (String[][]) dataSets.elementAt(this.firstIndex);
            for (int i = 0; i < this.packagesA.length; i++) {
                firstPackageList.addChoice(packagesA[i][0]);
            }
            this.firstPackageList.select(0);
        }
        // Both checks always run; only the one whose name matches the focused field takes effect.
        if (getFocusedItem().getFieldName().equals("第二")) {
            secondIndex = this.secondBrandList.getSelectedIndex();
            this.secondPackageList.clear();
            packagesB = null;
            packagesB = (String[][]) dataSets.elementAt(this.secondIndex);
            for (int i = 0; i < this.packagesB.length; i++) {
                secondPackageList.addChoice(packagesB[i][0]);
            }
            this.secondPackageList.select(0);
        }
    }
}
