/*
 * Shows the outcome screen after a login (kind 1) or after an SMS was sent (kind 2). For kind 1 it
 * also drives the data sync with the server. The button's action depends on phase: phaseLogin
 * sends a plain sync request, and phaseSync sends the pending _T values and backup IDs from
 * Preferences. Replies arrive through the LoadCallback methods. A login sync success switches to a
 * new UpdateMenuScreen, and a data sync success with Status 2056 commits the pending values and
 * starts SyncTask. refresh2 caches the page and package lists and returns to the update menu. Kind
 * 2's button exits the MIDlet.
 */
package com.billing;

import com.core.App;
import com.core.Button;
import com.core.ButtonListener;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import com.core.QMIDlet;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.FormItem;
import unnamed.DebugLog;
import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.LoadCallback;
import unnamed.Refreshable2;
import unnamed.ServerRequest;
import unnamed.ServerRequest2;
import unnamed.SyncTask;
import unnamed.TaskQueue;
import unnamed.WrappedTextField;
import unnamed.XmlNode;
import unnamed.XmlSerializer;

public final class SyncScreen extends ItemListView implements LoadCallback, Refreshable2, ButtonListener {
    private Button actionCommand;
    /**
     * Only 1 and 2 get a button and texts; any other value leaves actionCommand null.
     */
    private byte kind = 0;
    /**
     * phase starts at 0, which matches neither phaseLogin nor phaseSync. With 0, the button,
     * replies and errors all do nothing, so callers set phase before use.
     */
    public int phase = 0;
    public int phaseLogin = 1;
    public int phaseSync = 2;
    /**
     * Set only when refresh2 stores the main page cache; it makes refresh2 restart the update
     * menu's loading.
     */
    private boolean cacheSaved;
    /**
     * Set only after a successful sync commit. refresh2 checks it to call refreshUpdateItems on the
     * update menu.
     */
    private boolean syncDone = false;
    private ErrorTreeReader pageData;
    /**
     * gprsList and yytList must be set before a phaseSync success reply arrives, because their
     * children are picked by stored indexes.
     */
    private XmlNode gprsList;
    private XmlNode yytList;
    private ErrorTreeReader responseHolder;

    /**
     * view is not used. type selects the button here and the texts added in onHide2.
     */
    public SyncScreen(GameCanvas screen, ItemListView view, byte type) {
        super(screen, null, false);
        this.kind = type;
        if (this.kind == 1) {
            this.actionCommand = new Button("完成", screen.getMainMenuInstance(), this);
        } else if (this.kind == 2) {
            this.actionCommand = new Button("退出", screen.getMainMenuInstance(), this);
        }
        this.rightCommand = this.actionCommand;
    }

    public final void onHide2() {
        super.onHide2();
        WrappedTextField welcome = new WrappedTextField(this.screen, this, false, 0);
        if (this.kind == 1) {
            welcome.setName("登录成功,请点击完成进入主页");
        } else if (this.kind == 2) {
            welcome.setTextColor(16711680);
            welcome.setName("短信发送成功");
        }
        this.addItem((FormItem)welcome);
        if (this.kind == 2) {
            WrappedTextField tip = new WrappedTextField(this.screen, this, false, 0);
            tip.setName("请关注收件箱10086的回复短信.您需重启客户端用新密码重新登录.");
            this.addItem((FormItem)tip);
            WrappedTextField exitTip = new WrappedTextField(this.screen, this, false, 0);
            exitTip.setTextColor(16711680);
            exitTip.setName("点击右键退出");
            this.addItem((FormItem)exitTip);
        }
    }

    public final void onHide() {
        super.onHide();
    }

    public final void onFocus() {
        super.onFocus();
    }

    public final void setGprsList(XmlNode gprsList) {
        this.gprsList = gprsList;
    }

    public final void setYytList(XmlNode yytList) {
        this.yytList = yytList;
    }

    /**
     * Source of the Page, YYTCList and GPRSList nodes that refresh2 caches; when null, refresh2
     * only returns to the update menu.
     */
    public final void setPageData(ErrorTreeReader data) {
        this.pageData = data;
    }

    public final ErrorTreeReader createResponse() {
        this.responseHolder = new ErrorTreeReader();
        return this.responseHolder;
    }

    /**
     * In phaseSync a failure also copies the backup package IDs back through restoreBackupIds.
     */
    public final void onError(int code, Throwable e) {
        this.repaint();
        if (this.phase == this.phaseLogin) {
            DebugLog.logWarning("数据同步", e);
            String errorMsg = "系统繁忙,请稍后重试";
            MessageDialog.show("系统繁忙,请稍后重试", null, null);
        } else if (this.phase == this.phaseSync) {
            SyncScreen.restoreBackupIds();
            DebugLog.logWarning("数据同步", e);
            String errorMsg = "数据同步失败";
            MessageDialog.show("数据同步失败", null, null);
        }
    }

    public final void onProgress(int current, int total) {
    }

    public final void handleResponse(ErrorTreeReader data) {
        this.repaint();
        if (this.phase == this.phaseLogin) {
            // Replies with no root, or whose MsgType is not DataSync, are dropped without any
            // message.
            if (data.getRoot() != null && "DataSync".equals(data.findNode(null, "MsgType").getValue())) {
                if ("0".equals(data.getRoot().findChild("Return").getValue())) {
                    UpdateMenuScreen updateMenu = new UpdateMenuScreen(this.screen, null);
                    this.screen.getListener().setScreen(updateMenu);
                    this.screen.show(updateMenu);
                } else {
                    String errorMsg = "\u6570\u636e\u540c\u6b65\u5931\u8d25 ";
                    XmlNode statusNode = data.findNode(null, "Status");
                    // Status 1223 and 1101 add an error code to the generic text, 1104 replaces it
                    // with a connection-mode message, and any other status shows the generic text
                    // alone.
                    if ("1223".equals(statusNode.getValue())) {
                        errorMsg = errorMsg.concat("错误码:10011");
                    } else if ("1101".equals(statusNode.getValue())) {
                        errorMsg = errorMsg.concat("错误码:10012");
                    } else if ("1104".equals(statusNode.getValue())) {
                        errorMsg = "联网方式错误,请用cmwap进行连接";
                    }
                    MessageDialog.show(errorMsg, null, null);
                }
            }
        } else if (this.phase == this.phaseSync && data.getRoot() != null && "DataSync".equals(data.findNode(null, "MsgType").getValue())) {
            if ("0".equals(data.getRoot().findChild("Return").getValue())) {
                String status = data.findNode(null, "Status").getValue();
                // A Return of "0" with any Status other than 2056 changes nothing and shows
                // nothing.
                if ("2056".equals(status)) {
                    Preferences pfs = Preferences.getInstance();
                    // Each pending _T value becomes the live value; for example, PID takes the
                    // value stored under PID_T.
                    pfs.put("PID", pfs.get("PID_T"));
                    pfs.put("CITYID", pfs.get("CITYID_T"));
                    pfs.put("Carrier", pfs.get("Carrier_T"));
                    pfs.put("Brand", pfs.get("Brand_T"));
                    pfs.put("Sender", pfs.get("Sender_T"));
                    // gprs_index and yyt_index must hold integer strings; Integer.parseInt throws
                    // NumberFormatException for null or non-numeric text.
                    XmlNode gprstc = this.gprsList.getChild(Integer.parseInt(Preferences.getInstance().get("gprs_index")));
                    XmlNode yytc = this.yytList.getChild(Integer.parseInt(Preferences.getInstance().get("yyt_index")));
                    String yycCid = yytc.findChild("YYTCID").getValue();
                    String gtcCid = gprstc.findChild("GTCID").getValue();
                    pfs.put("YYTCID", yycCid);
                    pfs.put("GTCID", gtcCid);
                    // save comes after every put, so the committed values are written to storage
                    // together.
                    pfs.save();
                    // syncDone is set before SyncTask starts because refresh2 reads it to refresh
                    // the update items.
                    this.syncDone = true;
                    SyncTask.start(this);
                }
            } else {
                SyncScreen.restoreBackupIds();
                XmlNode statusNode = data.findNode(null, "Status");
                String errorMsg = new StringBuffer().append("数据同步失败").append(ErrorTreeReader.getErrorMessage(statusNode.getValue())).toString();
                MessageDialog.show(errorMsg, null, null);
            }
        }
    }

    /**
     * Copies the backup values yycid and gtcid over YYTCID and GTCID. When only one backup exists,
     * the other key is still written, with null.
     */
    private static void restoreBackupIds() {
        Preferences pfs = Preferences.getInstance();
        String yycidT = pfs.get("yycid");
        String gtcidT = pfs.get("gtcid");
        if (yycidT != null || gtcidT != null) {
            Preferences.getInstance().put("YYTCID", yycidT);
            Preferences.getInstance().put("GTCID", gtcidT);
            Preferences.getInstance().get("YYTCID");
            Preferences.getInstance().get("GTCID");
        }
    }

    public final void onCommand(Button cmd) {
        super.onCommand(cmd);
        if (cmd == this.actionCommand) {
            if (this.kind == 1) {
                if (this.phase == this.phaseLogin) {
                    ServerRequest request = new ServerRequest();
                    // In phaseLogin the request carries no parameters, only the sync flag.
                    request.setNeedSync(true);
                    request.sessionId = 18;
                    ServerRequest2 connector = new ServerRequest2(this, "http://x.service.example/bizcontrol/FJServlet", request);
                    connector.send();
                    this.showHint("同步中,请稍候");
                } else if (this.phase == this.phaseSync) {
                    Preferences pfs = Preferences.getInstance();
                    ServerRequest request = new ServerRequest();
                    // The live PID, package IDs and the rest change only later, when the reply's
                    // Status is 2056.
                    request.putParam("PID", pfs.get("PID_T"));
                    request.putParam("CITYID", pfs.get("CITYID_T"));
                    request.putParam("Carrier", pfs.get("Carrier_T"));
                    request.putParam("Brand", pfs.get("Brand_T"));
                    request.putParam("Sender", pfs.get("Sender_T"));
                    request.putParam("YYTCID", pfs.get("yycid"));
                    request.putParam("GTCID", pfs.get("gtcid"));
                    request.setNeedSync(true);
                    request.sessionId = 18;
                    ServerRequest2 connector = new ServerRequest2(this, "http://x.service.example/bizcontrol/FJServlet", request);
                    connector.send();
                    this.showHint("同步中,请稍候");
                }
            } else if (this.kind == 2) {
                // destroyApp(false) runs the MIDlet's own shutdown; notifyDestroyed is called
                // afterwards whether or not it throws.
                try {
                    ((QMIDlet)App.getMidlet()).destroyApp(false);
                }
                catch (MIDletStateChangeException e) {
                    App.getMidlet().notifyDestroyed();
                    e.printStackTrace();
                }
                App.getMidlet().notifyDestroyed();
            }
        }
    }

    public final void refresh2() {
        this.showHint("缓存数据,请稍候");
        if (this.pageData != null) {
            // If serialize throws, cache keeps its earlier content and that content is what the
            // following store writes.
            String cache = "";
            XmlSerializer serializer = new XmlSerializer();
            XmlNode n = this.pageData.findNode(null, "Page");
            if (n != null) {
                try {
                    cache = serializer.serialize(n);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ImageCache.store("_UI_", "main", cache.getBytes("UTF-8"));
                    // Only a successful Page store sets cacheSaved; the two package list stores
                    // never change it.
                    this.cacheSaved = true;
                }
                catch (IOException e) {
                    DebugLog.logWarning(new StringBuffer().append("\u4fdd\u5b58\u5931\u8d25=4").append(e.getMessage()).toString(), e);
                }
            }
            if ((n = this.pageData.findNode(null, "YYTCList")) != null) {
                try {
                    cache = serializer.serialize(n);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ImageCache.store("_TC_", "yytc", cache.getBytes("UTF-8"));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ((n = this.pageData.findNode(null, "GPRSList")) != null) {
                try {
                    cache = serializer.serialize(n);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ImageCache.store("_TC_", "gprs", cache.getBytes("UTF-8"));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Calendar.MONTH counts from zero, so one is added: March is read as 2 and stored as
            // "3".
            int curm = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int curday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            Preferences.getInstance().put("LoginTime_day", String.valueOf(curday));
            Preferences.getInstance().put("LoginTime_month", String.valueOf(curm));
        }
        this.repaint();
        this.reset();
        // The listener's screen must be an UpdateMenuScreen here, or the cast throws
        // ClassCastException.
        UpdateMenuScreen updateMenu = (UpdateMenuScreen)this.screen.getListener().getScreen();
        this.screen.show(updateMenu);
        // After a new main page is cached, queued tasks are dropped and the menu's items are
        // cleared before loading restarts.
        if (this.cacheSaved) {
            TaskQueue.clearQueue();
            updateMenu.clearItems();
            updateMenu.setStopped(true);
            updateMenu.startLoading(true);
        }
        if (this.syncDone) {
            updateMenu.refreshUpdateItems();
        }
    }
}
