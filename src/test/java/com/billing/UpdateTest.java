package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.closeDialog;
import static unnamed.TestApp.count;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.menu;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitFor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.core.App;
import com.core.Preferences;
import com.core.StatusBar;

import unnamed.ErrorTreeReader;
import unnamed.ImageCache;
import unnamed.TestApp;

/**
 * 菜单 › 更新 › 版本更新 against the stand-in's versions: the check once per run, up to date, a data
 * update that replaces the cached lists and page, and a newer client whose download goes to the
 * phone (platformRequest) and ends the app.
 */
public class UpdateTest {

    private volatile String handedToPhone;

    @Test(timeout = 180000)
    public void upToDateDataUpdateAndNewerVersion() throws Exception {
        TestApp.firstRun();
        Preferences p = Preferences.getInstance();
        StatusBar keys = App.getCanvas().getMainMenuInstance();
        // The home page checked once by itself: no data version yet, so it took the data update.
        assertEquals(1, count("VersionUpdate"));
        assertNull(request("VersionUpdate").get("DataVersion"));
        assertEquals("2", p.get("DataVersion"));

        menu("更新", "版本更新");
        waitDialog("当前版本为最新版,无需更新");
        assertEquals("2", request("VersionUpdate").get("DataVersion"));
        assertEquals("JAVAZFT_3.5.0", request("VersionUpdate").get("ClientVersion"));
        closeDialog();

        set("data=3");
        ImageCache.store("_TC_", "yytc", "<YYTCList/>".getBytes("UTF-8"));
        ImageCache.store("_TC_", "gprs", "<GPRSList/>".getBytes("UTF-8"));
        ImageCache.store("_UI_", "main", "<Page/>".getBytes("UTF-8"));
        menu("更新", "版本更新");
        waitDialog("资费通Ver3.5.0版本更新成功");
        assertTrue(dialog(), dialog().endsWith("资费数据已更新到第3版"));
        assertEquals("查看", keys.getLeftItem().getName());
        assertEquals("3", p.get("DataVersion"));
        assertTrue(cached("_TC_", "yytc").contains("<YYTCName>神州行畅听卡</YYTCName>"));
        assertTrue(cached("_TC_", "gprs").contains("<GTCID>203</GTCID>"));
        assertTrue(cached("_UI_", "main").contains("广东 广州 神州行"));
        press("SOFT2");
        waitFor("the dialog to close", () -> dialog() == null);

        // A data update whose reply lacks DataVersion still ends in the same message.
        UpdateMenuScreen home = (UpdateMenuScreen) screen();
        ErrorTreeReader reply = home.createResponse();
        reply.load(new ByteArrayInputStream(("<response><MsgType>VersionUpdate</MsgType><Return>0</Return>"
                + "<Status>2021</Status></response>").getBytes("UTF-8")));
        home.handleResponse(reply);
        waitDialog("资费通Ver3.5.0版本更新成功");
        press("SOFT2");
        waitFor("the dialog to close", () -> dialog() == null);

        // A newer client: 取消 keeps the app; 更新 hands the download to the phone and exits.
        set("client=3.6.0");
        menu("更新", "版本更新");
        waitDialog("发现了更新的软件版本,是否更新");
        assertEquals("更新", keys.getLeftItem().getName());
        assertEquals("取消", keys.getRightItem().getName());
        press("SOFT2");
        waitFor("the dialog to close", () -> dialog() == null);
        assertTrue(screen() instanceof UpdateMenuScreen);
        assertEquals("the home page's own check runs once a run", 4, count("VersionUpdate"));

        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                handedToPhone = text;
            }
        });
        menu("更新", "版本更新");
        waitDialog("发现了更新的软件版本,是否更新");
        press("SOFT1");
        waitFor("the URL handed to the phone", () -> handedToPhone != null);
        assertTrue(handedToPhone, handedToPhone.endsWith(": http://wap.tariff.example/download?v=3.6.0&cid=1001&ua=MicroEmulator"));
        waitFor("the app to end", () -> MIDletBridge.getMIDletContext(App.getMidlet()) == null);
    }

    /** Sets the stand-in's versions, as README's /stub/set does. */
    private static void set(String query) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + TestApp.server.port() + "/stub/set?" + query)
                .openConnection(Proxy.NO_PROXY).getInputStream();
        in.close();
    }

    private static String cached(String store, String key) throws Exception {
        return new String(ImageCache.load(store, key), "UTF-8");
    }
}
