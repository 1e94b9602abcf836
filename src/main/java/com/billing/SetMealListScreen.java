/*
 * Lists the voice plans found under the YYTCList node of mealRef during first-time setup and lets
 * the user view one plan's details or pick it and go on. The caller must set mealRef before
 * onHide2 runs. Next writes the selected plan's ID, name and intro into Preferences and opens a
 * MealDetailScreen that shares mealRef. Details builds a separate read-only view and sets isDetail
 * so that onFocus keeps the current list. If the node is missing, the rows show an error and the
 * debug log history, and commands do nothing.
 */
package com.billing;

import com.core.Button;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.ErrorTreeReader;
import unnamed.Label;
import unnamed.DebugLog;
import unnamed.MarqueeLabel;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * 首次设置中的套餐列表界面
 */
public final class SetMealListScreen extends com.core.ItemListView {

    /** 营业套餐列表 */
    ErrorTreeReader mealRef;

    /** 套餐名称列表项 */
    private MarqueeLabel currentItem;

    /** 营业套餐columns内容 */
    private XmlNode mealData;

    /**
     * Set when the detail view opens; while it is true, onFocus keeps mealData and the list rows.
     */
    private boolean isDetail;

    /** 下一步按钮 */
    private Button nextButton;

    private Button detailButton;

    public SetMealListScreen(final com.core.GameCanvas screen,
            final com.core.ItemListView parent) {
        super(screen, null, false);
        title = "首次设置-语音套餐";
        // Selects index 2 in the shared page indicator.
        PageIndicator.getInstance().setSelectedIndex(2);
        nextButton = new Button("下一步", screen.getMainMenuInstance(), this);
        detailButton = new Button("套餐详情", screen.getMainMenuInstance(), this);
        // Details goes on the left soft key and Next on the right.
        leftCommand = detailButton;
        rightCommand = nextButton;
    }

    public final void onFocus() {
        super.onFocus();
        // 从套餐详情返回时保留当前列表
        if (!isDetail) {
            // Otherwise the cached node is dropped and the list is reset, so the plans are read
            // again.
            mealData = null;
            reset();
        }
    }

    /**
     * Row 0 is always the title label, so list row i + 1 maps to child i of mealData.
     * onCommand depends on this and subtracts 1.
     */
    public final void onHide2() {
        final MarqueeLabel titleItem = new MarqueeLabel(screen, this, 0);
        titleItem.setName("语音套餐:");
        titleItem.setTextColor(0x55c9f9);
        addItem(titleItem);
        mealData = mealRef.findNode(null, "YYTCList");
        // Without a YYTCList node the screen shows an error row and one focusable row per debug
        // log entry, then returns before any plan rows are added.
        if (mealData == null) {
            final MarqueeLabel errorItem = new MarqueeLabel(screen, this, 0);
            errorItem.setName("下载套餐数据失败");
            errorItem.setTextColor(0x00ff00);
            addItem(errorItem);
            final WrappedTextField logText = new WrappedTextField(screen, this,
                    false, 0);
            logText.setName("日志");
            final int len = DebugLog.getHistory().length;
            final String[] log = DebugLog.getHistory();
            WrappedTextField item;
            for (int i = 0; i < len; i++) {
                item = new WrappedTextField(screen, this, false, 0);
                item.setName(log[i]);
                item.setFocusable(true);
                addItem(item);
            }
            return;
        }
        // The node's name is checked before its children are read as plans; each child's YYTCName
        // value becomes one focusable row.
        if ("YYTCList".equals(mealData.getName())) {
            for (int i = 0; i < mealData.childCount(); i++) {
                currentItem = new MarqueeLabel(screen, this, 0);
                currentItem.setFocusable(true);
                currentItem.setName(mealData.getChild(i).findChild("YYTCName").getValue());
                addItem(currentItem);
            }
        }
    }

    public final boolean handleKeyPress(final int keyCode) {
        // Either of these two key codes acts as pressing Next; all other keys go to the base list.
        if (keyCode == 1048576
                || keyCode == 4096) {
            nextButton.fire();
            return true;
        } else {
            return super.handleKeyPress(keyCode);
        }
    }

    public final void onCommand(final Button source) {
        XmlNode child;
        if (mealData == null) {
            // The list failed to load: the rows are the error and the log, with no plan to take.
            return;
        }
        if (source == nextButton) {
            // The YYTCID is stored only if the child has one, while the name and intro are stored
            // in every case.
            child = mealData.getChild(getSelectedIndex() - 1).findChild("YYTCID");
            if (child != null) {
                Preferences.getInstance().put("YYTCID", child.getValue());               
            }
            Preferences.getInstance().put("yytcName", mealData.getChild(getSelectedIndex() - 1)
                    .findChild("YYTCName").getValue());

            // The intro text comes from SetmealEditScreen.intro applied to the YYTCFIntro field of
            // the chosen plan.
            Preferences.getInstance().put("tttcxq",
                    SetmealEditScreen.intro(mealData.getChild(getSelectedIndex() - 1), "YYTCFIntro"));
            final MealDetailScreen dataPlanScreen = new MealDetailScreen(
                    screen, null);
            // The next screen reads the same plan data.
            dataPlanScreen.mealRef = mealRef;
            screen.show(dataPlanScreen);
            return;
           
        } else if (source == detailButton) {
            String tmp = SetmealEditScreen.intro(mealData.getChild(getSelectedIndex() - 1), "YYTCFIntro");
            // Set before showing the detail view, so the return through onFocus keeps this list.
            isDetail = true;
            ItemListView detailView;
            Label detailItem;
            // The detail view has this screen as its parent and holds four rows: a name heading,
            // the plan name, a details heading and the intro text.
            detailView = new ItemListView(screen, this, false);
            detailView.setTitle("套餐详情");
            detailItem = new Label(screen, detailView);
            detailItem.setName("套餐名称:");
            detailItem.setTextColor(0x55c9f9);
            detailView.addItem(detailItem);
            final WrappedTextField nameField = new WrappedTextField(screen, detailView, false, 0);
            nameField.setName(mealData.getChild(getSelectedIndex() - 1).findChild("YYTCName").getValue());
            nameField.setTextColor(0xffffff);
            detailView.addItem(nameField);
            detailItem = new Label(screen, detailView);
            detailItem.setName("套餐详情:");
            detailItem.setTextColor(0x55c9f9);
            detailView.addItem(detailItem);
            final WrappedTextField introField = new WrappedTextField(screen, detailView, false, 0);
            introField.setName(tmp);
            introField.setTextColor(0xffffff);
            detailView.addItem(introField);
            screen.show(detailView);
            return;
        }
    }
}
