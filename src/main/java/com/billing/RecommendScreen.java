/*
 * Builds the package recommendation page from a reply that was parsed earlier and passed to the
 * constructor. onHide2 reads the State node and stores recommended IDs, names and descriptions in
 * Preferences. When State is "0" it fills one bordered group with a current-to-recommended pair of
 * rows for the voice package, another for the data package, and an optional reason. The package
 * names are focusable marquees whose listeners include CurrentPackageListener and
 * RecommendDetailListener, which call showDetail and read fields through the static accessors. The
 * return button goes back to the listener's home screen.
 */
package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;

import unnamed.BorderedGroup;
import unnamed.FormItem;
import unnamed.ErrorTreeReader;
import unnamed.Label;
import unnamed.MarqueeLabel;
import unnamed.PageScreen;
import unnamed.UrlUtil;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * Shows recommended voice and data package changes read from the server response in
 * recommendReply. It also stores the recommendation in preferences.
 */
public final class RecommendScreen extends PageScreen {
    private Button returnCommand;
    /**
     * Read only by onHide2; reset sets it to null, so a reset screen has no reply to rebuild from.
     */
    private ErrorTreeReader recommendReply;
    private String recommendYytcName;
    private String recommendGprsName;
    private String recommendReason;
    private XmlNode recommendYytcId;
    private XmlNode recommendGprsId;
    /**
     * Description nodes are filled only by onHide2 with State "0"; until then the accessors return
     * null.
     */
    private XmlNode yytcJs = null;
    private XmlNode gprstcJs = null;

    public RecommendScreen(GameCanvas screen, ItemListView view, ErrorTreeReader data) {
        // The parent given to super is null; view is not used.
        super(screen, null);
        this.recommendReply = data;
        this.title = "套餐推荐";
        this.returnCommand = new Button("返回", screen.getMainMenuInstance(), this);
        // The return button becomes the right command; onCommand matches against this reference.
        this.rightCommand = this.returnCommand;
    }

    public final void onHide() {
        super.onHide();
    }

    public final void onFocus() {
        super.onFocus();
    }

    /**
     * Clears recommendReply too, so onHide2 must not run again after reset without new data.
     */
    public final void reset() {
        super.reset();
        this.recommendReply = null;
        this.recommendYytcName = null;
        this.recommendGprsName = null;
        this.recommendReason = null;
        this.recommendYytcId = null;
        this.recommendGprsId = null;
        this.yytcJs = null;
        this.gprstcJs = null;
    }

    public final void onHide2() {
        super.onHide2();
        // Without a State node nothing is stored and this method adds no items.
        XmlNode stateNode = this.recommendReply.findNode(null, "State");
        if (stateNode != null) {
            XmlNode yytcName = this.recommendReply.findNode(null, "RecommendYYTC");
            XmlNode gprsName = this.recommendReply.findNode(null, "RecommendGPRSTC");
            this.recommendYytcId = this.recommendReply.findNode(null, "RecommendYYTCID");
            this.recommendGprsId = this.recommendReply.findNode(null, "RecommendGPRSTCID");
            // The IDs are saved before State is checked, so tjyyid and tjgprsid are written even
            // when State is not "0".
            if (this.recommendYytcId != null && this.recommendYytcId.getValue() != null) {
                Preferences.getInstance().put("tjyyid", this.recommendYytcId.getValue());
            }
            if (this.recommendGprsId != null && this.recommendGprsId.getValue() != null) {
                Preferences.getInstance().put("tjgprsid", this.recommendGprsId.getValue());
            }
            XmlNode reason = this.recommendReply.findNode(null, "RecommendReason");
            // Only State "0" shows recommendations. A voice recommendation needs both
            // RecommendYYTCID and RecommendYYTC, and a data one needs RecommendGPRSTCID and
            // RecommendGPRSTC.
            if ("0".equals(stateNode.getValue())) {
                if (this.recommendYytcId != null && yytcName != null) {
                    // The name's value may still be null; then tjyytcName is not stored and the
                    // voice rows are skipped at the later name check.
                    this.recommendYytcName = yytcName.getValue();
                    // A missing RecommendYYTCJS (or RecommendGPRSJS below) stays null, and the
                    // detail listeners then open nothing.
                    this.yytcJs = this.recommendReply.findNode(null, "RecommendYYTCJS");
                    if (this.yytcJs != null && this.yytcJs.getValue() != null) {
                        Preferences.getInstance().put("yytcjs", this.yytcJs.getValue());
                    }
                    if (this.recommendYytcName != null) {
                        Preferences.getInstance().put("tjyytcName", this.recommendYytcName);
                    }
                }
                if (this.recommendGprsId != null && gprsName != null) {
                    this.recommendGprsName = gprsName.getValue();
                    this.gprstcJs = this.recommendReply.findNode(null, "RecommendGPRSJS");
                    if (this.gprstcJs != null && this.gprstcJs.getValue() != null) {
                        Preferences.getInstance().put("gprstcjs", this.gprstcJs.getValue());
                    }
                    if (this.recommendGprsName != null) {
                        Preferences.getInstance().put("tjgprstcName", this.recommendGprsName);
                    }
                }
                if (reason != null && reason.getValue() != null) {
                    this.recommendReason = reason.getValue();
                }
                // The group is added even when no package or reason follows, so a State "0" reply
                // without recommendations shows only the titled group.
                BorderedGroup bg = new BorderedGroup(this.screen, this, false, false, false);
                bg.setFocusable(false);
                bg.setTextColor(16777215);
                bg.setName("推荐套餐详情");
                bg.expand();
                this.addItem((FormItem)bg);
                // Each package gets four children: a 建议由 label, the current name from preferences,
                // a 更换为 label and the recommended name from the reply.
                if (this.recommendYytcName != null) {
                    Label reasonLabel = new Label(this.screen, this);
                    reasonLabel.setTextColor(0);
                    reasonLabel.setFocusable(false);
                    reasonLabel.setFlagY(true);
                    reasonLabel.setName("建议由:");
                    bg.addChild(reasonLabel);
                    MarqueeLabel curYytc = new MarqueeLabel(this.screen, this, 1);
                    curYytc.setTextColor(3843834);
                    // The current voice package name comes from the stored yytcName preference,
                    // not from this reply.
                    curYytc.setName(Preferences.getInstance().get("yytcName"));
                    curYytc.setFocusable(true);
                    curYytc.setFlagY(true);
                    curYytc.setListener(new DetailListener(this));
                    bg.addChild(curYytc);
                    Label changeLabel = new Label(this.screen, this);
                    changeLabel.setTextColor(0);
                    changeLabel.setFocusable(false);
                    changeLabel.setFlagY(true);
                    changeLabel.setName("更换为:");
                    bg.addChild(changeLabel);
                    MarqueeLabel recommendYytcM = new MarqueeLabel(this.screen, this, 1);
                    recommendYytcM.setTextColor(3843834);
                    recommendYytcM.setName(this.recommendYytcName);
                    recommendYytcM.setFocusable(true);
                    recommendYytcM.setFlagY(true);
                    recommendYytcM.setListener(new RecommendDetailListener(this));
                    bg.addChild(recommendYytcM);
                }
                if (this.recommendGprsName != null) {
                    Label gprsReason = new Label(this.screen, this);
                    gprsReason.setTextColor(0);
                    gprsReason.setFlagY(true);
                    gprsReason.setName("建议由:");
                    bg.addChild(gprsReason);
                    MarqueeLabel curGprs = new MarqueeLabel(this.screen, this, 1);
                    curGprs.setTextColor(3843834);
                    // gprstcName is the same preference that CurrentPackageListener joins with
                    // gprstcxq for its detail text.
                    curGprs.setName(Preferences.getInstance().get("gprstcName"));
                    curGprs.setFlagY(true);
                    curGprs.setFocusable(true);
                    curGprs.setListener(new CurrentPackageListener(this));
                    bg.addChild(curGprs);
                    Label reasonLabel = new Label(this.screen, this);
                    reasonLabel.setTextColor(0);
                    reasonLabel.setFocusable(false);
                    reasonLabel.setFlagY(true);
                    reasonLabel.setName("更换为:");
                    bg.addChild(reasonLabel);
                    MarqueeLabel gprsTarget = new MarqueeLabel(this.screen, this, 1);
                    gprsTarget.setTextColor(3843834);
                    gprsTarget.setName(this.recommendGprsName);
                    gprsTarget.setFocusable(true);
                    gprsTarget.setListener(new SetMealDetailListener(this));
                    if (this.recommendReason != null) {
                        reasonLabel.setFlagY(true);
                    }
                    bg.addChild(gprsTarget);
                }
                // The reason, when present, comes after both package pairs. Its text field is also
                // given the group as parent.
                if (this.recommendReason != null) {
                    Label reasonPrefix = new Label(this.screen, this);
                    reasonPrefix.setTextColor(0);
                    reasonPrefix.setName("推荐理由:");
                    bg.addChild(reasonPrefix);
                    WrappedTextField reasonText = new WrappedTextField(this.screen, this, false, 0);
                    reasonText.setParent(bg);
                    reasonText.setTextColor(0);
                    reasonText.setName(this.recommendReason);
                    bg.addChild(reasonText);
                }
            }
        }
    }

    /**
     * yycId is not used. value is split on commas and each part becomes its own line, with the
     * first part in a different color from the rest. For example, "PlanA,fee,minutes" gives three
     * lines with "PlanA" set apart. A null value shows 没有套餐数据 instead.
     */
    public final void showDetail(String value, String yycId, String title) {
        if (value == null) {
            MessageDialog.show("没有套餐数据", null, null);
        } else {
            ItemListView dp = new ItemListView(this.screen, this, false);
            dp.setTitle(title);
            if (value != null) {
                String[] parts = UrlUtil.split(value, ",");
                int count = parts.length;
                for (int i = 0; i < count; ++i) {
                    WrappedTextField subtitleSpan = new WrappedTextField(this.screen, dp, false, 0);
                    if (i == 0) {
                        subtitleSpan.setTextColor(9751792);
                    } else {
                        subtitleSpan.setTextColor(16777215);
                    }
                    subtitleSpan.setName(parts[i]);
                    dp.addItem((FormItem)subtitleSpan);
                }
            }
            this.screen.show(dp);
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        return super.handleKeyPress(keyCode);
    }

    public final void onCommand(Button cmd) {
        super.onCommand(cmd);
        if (cmd == this.returnCommand) {
            // Marks the home screen's state row with "an optimization plan exists" before
            // showing it.
            this.screen.getListener().getScreen().updateItems("您有可优化方案");
            this.screen.show(this.screen.getListener().getScreen());
        }
    }

    /**
     * Before onHide2 has filled them, or after reset, these accessors return null.
     */
    static XmlNode getYytcJs(RecommendScreen recommendScreen) {
        return recommendScreen.yytcJs;
    }

    static String getRecommendYytcName(RecommendScreen recommendScreen) {
        return recommendScreen.recommendYytcName;
    }

    static XmlNode getGprstcJs(RecommendScreen recommendScreen) {
        return recommendScreen.gprstcJs;
    }

    static String getRecommendGprsName(RecommendScreen recommendScreen) {
        return recommendScreen.recommendGprsName;
    }
}
