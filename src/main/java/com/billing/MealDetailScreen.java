package com.billing;

import java.io.IOException;

import com.core.Button;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;

import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.Label;
import unnamed.LoadCallback;
import unnamed.MarqueeLabel;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.WrappedTextField;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

/**
 * 首次设置中的上网套餐列表界面. 下一步 stores the chosen plan, caches the page and both plan lists
 * of the Init reply, then commits the choice with DataSync and opens the home screen; in the
 * provinces that log in (PID 351, 771) it opens the login form instead.
 */
public final class MealDetailScreen extends com.core.ItemListView implements LoadCallback {

    /** The Init reply, shared with the voice-plan list */
    ErrorTreeReader mealRef;

    /** 上网套餐columns内容 */
    private XmlNode mealData;

    private boolean isDetail;

    private Button nextButton;

    private Button detailButton;

    public MealDetailScreen(final com.core.GameCanvas screen,
            final com.core.ItemListView parent) {
        super(screen, null, false);
        title = "首次设置-上网套餐";
        nextButton = new Button("下一步", screen.getMainMenuInstance(), this);
        detailButton = new Button("套餐详情", screen.getMainMenuInstance(), this);
        leftCommand = detailButton;
        rightCommand = nextButton;
    }

    public final void onFocus() {
        super.onFocus();
        // 从套餐详情返回时保留当前列表
        if (!isDetail) {
            mealData = null;
            reset();
        }
    }

    /**
     * Row 0 is the title label, so row i + 1 is child i of GPRSList.
     */
    public final void onHide2() {
        final MarqueeLabel titleItem = new MarqueeLabel(screen, this, 0);
        titleItem.setName("上网套餐:");
        titleItem.setTextColor(0x55c9f9);
        addItem(titleItem);
        mealData = mealRef.findNode(null, "GPRSList");
        if (mealData == null) {
            final MarqueeLabel errorItem = new MarqueeLabel(screen, this, 0);
            errorItem.setName("下载套餐数据失败");
            errorItem.setTextColor(0x00ff00);
            addItem(errorItem);
            return;
        }
        MarqueeLabel item;
        for (int i = 0; i < mealData.childCount(); i++) {
            item = new MarqueeLabel(screen, this, 0);
            item.setFocusable(true);
            item.setName(mealData.getChild(i).findChild("GPRSTCName").getValue());
            addItem(item);
        }
    }

    public final boolean handleKeyPress(final int keyCode) {
        if (keyCode == 1048576
                || keyCode == 4096) {
            nextButton.fire();
            return true;
        } else {
            return super.handleKeyPress(keyCode);
        }
    }

    public final void onCommand(final Button source) {
        if (mealData == null) {
            return;
        }
        if (source == nextButton) {
            final XmlNode plan = mealData.getChild(getSelectedIndex() - 1);
            final Preferences p = Preferences.getInstance();
            if (plan.findChild("GTCID") != null) {
                p.put("GTCID", plan.findChild("GTCID").getValue());
            }
            p.put("gprstcName", plan.findChild("GPRSTCName").getValue());
            p.put("gprstcxq", SetmealEditScreen.intro(plan, "GPRSTCIntro"));
            cache("Page", "_UI_", "main");
            cache("YYTCList", "_TC_", "yytc");
            cache("GPRSList", "_TC_", "gprs");
            if ("351".equals(p.get("PID")) || "771".equals(p.get("PID"))) {
                // The login form reads LogIn and GetPassword from the reply; its sync commits the
                // plans.
                final LoginForm loginForm = new LoginForm(screen, null, (byte) 1);
                loginForm.setLoginResponse(mealRef);
                screen.show(loginForm);
                return;
            }
            final ServerRequest request = new ServerRequest();
            request.setNeedSync(true);
            request.sessionId = 18;
            new ServerRequest2(this, "http://x.service.example/bizcontrol/FJServlet", request).send();
            showHint("同步中,请稍候");
        } else if (source == detailButton) {
            final XmlNode plan = mealData.getChild(getSelectedIndex() - 1);
            String tmp = SetmealEditScreen.intro(plan, "GPRSTCIntro");
            isDetail = true;
            final ItemListView detailView = new ItemListView(screen, this, false);
            detailView.setTitle("套餐详情");
            Label detailItem = new Label(screen, detailView);
            detailItem.setName("套餐名称:");
            detailItem.setTextColor(0x55c9f9);
            detailView.addItem(detailItem);
            final WrappedTextField name = new WrappedTextField(screen, detailView, false, 0);
            name.setName(plan.findChild("GPRSTCName").getValue());
            name.setTextColor(0xffffff);
            detailView.addItem(name);
            detailItem = new Label(screen, detailView);
            detailItem.setName("套餐详情:");
            detailItem.setTextColor(0x55c9f9);
            detailView.addItem(detailItem);
            final WrappedTextField intro = new WrappedTextField(screen, detailView, false, 0);
            intro.setName(tmp);
            intro.setTextColor(0xffffff);
            detailView.addItem(intro);
            screen.show(detailView);
        }
    }

    /**
     * Stores the reply's node as UTF-8 XML in the record that the home page or the plan editor
     * reads. A missing node leaves the record as it was.
     */
    private void cache(final String node, final String store, final String record) {
        final XmlNode n = mealRef.findNode(null, node);
        if (n == null) {
            return;
        }
        try {
            ImageCache.store(store, record, new XmlSerializer().serialize(n).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final ErrorTreeReader createResponse() {
        return new ErrorTreeReader();
    }

    public final void onError(final int code, final Throwable e) {
        hideHint();
        MessageDialog.show("数据同步失败", null, null);
    }

    public final void onProgress(final int current, final int total) {
    }

    public final void handleResponse(final ErrorTreeReader reply) {
        hideHint();
        if (reply.getRoot() == null || !"DataSync".equals(reply.findNode(null, "MsgType").getValue())) {
            return;
        }
        if (!"0".equals(reply.findNode(null, "Return").getValue())) {
            final XmlNode status = reply.findNode(null, "Status");
            MessageDialog.show("数据同步失败" + ErrorTreeReader.getErrorMessage(status.getValue()), null, null);
            return;
        }
        final UpdateMenuScreen home = new UpdateMenuScreen(screen, null);
        screen.getListener().setScreen(home);
        screen.show(home);
    }
}
