package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.TestApp.count;
import static unnamed.TestApp.item;
import static unnamed.TestApp.menu;
import static unnamed.TestApp.press;
import static unnamed.TestApp.queriesDone;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.shown;
import static unnamed.TestApp.stored;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitFor;

import java.util.Calendar;

import org.junit.Test;

import com.core.GameCanvas;
import com.core.Preferences;

import unnamed.HttpFetcher;
import unnamed.ImageCache;
import unnamed.TestApp;

/**
 * A start of a 山西 user whose setup and login an earlier run saved, last month, and whose saved
 * home page is missing: the login by itself, the sync, the retry screen, the home page; then the
 * month's traffic counter on the way out.
 */
public class ReturningUserTest {

    @Test(timeout = 180000)
    public void autoLoginRetryForThePageAndTheCounterOnExit() throws Exception {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String[] saved = {"inited", "false", "PID", "351", "CITYID", "351", "Carrier", "CMCC", "Brand", "10000",
            "Sender", "202", "sheng", "山西", "UID", "U20001", "YYTCID", "111", "GTCID", "202", "DataVersion", "2",
            "phoneNumber", "13512345678", "passWordNum", "654321", "isLand", "true", "LandMethod", "GET", "step", "1",
            "LandUrl", "http://wap.operator.example/op/login?phone=$[phoneNumber]&pwd=$[passWordNum]",
            "lastMonth", String.valueOf(month % 12 + 1), "used", "40"};
        Preferences p = Preferences.getInstance();
        for (int i = 0; i < saved.length; i += 2) {
            p.put(saved[i], saved[i + 1]);
        }
        GameCanvas canvas = TestApp.start();
        // J12: a start in another month clears the month's counter.
        assertEquals("0", p.get("used"));

        // J1, J7: the login form logs in with the saved number through both operator steps.
        waitFor("the login form", () -> screen() instanceof LoginForm);
        waitFor("the sync screen", () -> screen() instanceof SyncScreen && item(screen(), "登录成功,请点击完成进入主页") != null);
        assertEquals("2", request("LoginValidate").get("Step"));
        // J9, J31: 完成 syncs; the missing page opens the retry screen, whose 重试 asks for it.
        press("SOFT2");
        waitFor("the retry screen", () -> screen() instanceof RetryScreen && item(screen(), "界面组织错误!") != null);
        assertEquals("111", request("DataSync").get("YYTCID"));
        retry();
        waitDialog("当前版本为最新版,无需更新");
        press("SELECT");
        waitFor("the balance", () -> item(screen(), "话费余额:132.50元") != null);

        // J31: a broken page, on the next start, also opens the retry screen.
        ImageCache.store("_UI_", "main", "page lost".getBytes("UTF-8"));
        canvas.show(new SplashScreen(canvas, null));
        shown(SyncScreen.class);
        press("SOFT2");
        shown(RetryScreen.class);
        retry();

        // J12: 退出 saves the month and its traffic, which the next start reads.
        // Until the queries have ended and no byte has moved for a second and a half after that.
        long traffic;
        do {
            traffic = HttpFetcher.receivedBytes + HttpFetcher.sentBytes;
            waitFor("the queries to end", () -> queriesDone(screen()));
            TestApp.sleep(1500);
        } while (traffic != HttpFetcher.receivedBytes + HttpFetcher.sentBytes);
        menu("退出", null);
        waitDialog("确认要退出吗?");
        press("SOFT1");
        // One check reads both, as the exit closes the stores just after it saves them.
        waitFor("this month and its traffic saved", () -> String.valueOf(month).equals(stored("lastMonth"))
                && String.valueOf((HttpFetcher.receivedBytes + HttpFetcher.sentBytes) / 1024).equals(stored("used")));
    }

    /** 重试 on the retry screen: ReLoad, then the home page from the answer. */
    private static void retry() {
        int reloads = count("ReLoad");
        waitFor("重试 focused", () -> screen().getFocusedItem() != null && "重试".equals(screen().getFocusedItem().getName()));
        press("SELECT");
        waitFor("the home page", () -> screen() instanceof UpdateMenuScreen && item(screen(), "山西 太原 全球通") != null);
        assertEquals(reloads + 1, count("ReLoad"));
        assertNotNull(ImageCache.load("_UI_", "main"));
    }
}
