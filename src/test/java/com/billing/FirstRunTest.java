package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.choices;
import static unnamed.TestApp.choose;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.focus;
import static unnamed.TestApp.item;
import static unnamed.TestApp.openSetup;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.waitFor;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.ChoiceField;
import unnamed.ImageCache;
import unnamed.TestApp;

/**
 * The first run, driven with the phone's keys against the stand-in server on 127.0.0.1: region,
 * city and brand, Init, voice plan, data plan, then the home page.
 */
public class FirstRunTest {

    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test(timeout = 180000)
    public void setupInitPlansAndHome() throws Exception {
        final GameCanvas canvas = App.getCanvas();
        Preferences p = Preferences.getInstance();
        final SetupScreen setup = openSetup();
        List<ChoiceField> fields = choices(setup);
        assertEquals(4, fields.size());
        ChoiceField province = fields.get(0), city = fields.get(1);
        assertEquals("preselected province", "020广东", province.getName());

        // Away to 山西 (its cities come in), then back to 广东, its capital preselected.
        choose(setup, 0, "0351山西");
        assertEquals("0351太原", city.getName());
        choose(setup, 0, "020广东");
        assertEquals("020广州", city.getName());
        choose(setup, 1, "0755深圳");
        choose(setup, 1, "020广州");
        choose(setup, 3, "全球通");

        // 下一步 -> Init -> the voice plans
        press("SOFT2");
        waitFor("the voice-plan list", () -> canvas.getCurrentScreen() instanceof SetMealListScreen);
        final ItemListView voice = canvas.getCurrentScreen();
        focus(voice, "全球通88套餐");
        press("SOFT2");
        waitFor("the data-plan list", () -> canvas.getCurrentScreen() instanceof MealDetailScreen);
        final ItemListView data = canvas.getCurrentScreen();
        focus(data, "20元150M流量包");
        press("SELECT");

        // DataSync -> home
        waitFor("the home screen", () -> canvas.getCurrentScreen() instanceof UpdateMenuScreen);
        final ItemListView home = canvas.getCurrentScreen();
        assertSame(home, canvas.getListener().getScreen());
        waitFor("the cached home page to load", () -> item(home, "广东 广州 全球通") != null);

        // The stored choices.
        assertEquals("20", p.get("PID"));
        assertEquals("20", p.get("CITYID"));
        assertEquals("CMCC", p.get("Carrier"));
        assertEquals("202", p.get("Sender"));
        assertEquals("10000", p.get("Brand"));
        assertEquals("广东", p.get("sheng"));
        assertEquals("112", p.get("YYTCID"));
        assertEquals("全球通88套餐", p.get("yytcName"));
        assertEquals("月费88元,含800分钟,超出0.15元/分钟", p.get("tttcxq"));
        assertEquals("202", p.get("GTCID"));
        assertEquals("20元150M流量包", p.get("gprstcName"));
        assertEquals("月费20元,含150MB,超出0.50元/MB", p.get("gprstcxq"));
        assertEquals("false", p.get("inited"));
        String uid = p.get("UID");
        assertNotNull("the UID from Init is kept", uid);

        // The requests: Init as a first install, then DataSync with the plans and the new UID.
        Map<String, String> init = request("Init");
        assertEquals("true", init.get("IsInstall"));
        assertNull(init.get("UID"));
        assertEquals("20", init.get("PID"));
        assertEquals("20", init.get("CITYID"));
        assertEquals("CMCC", init.get("Carrier"));
        assertEquals("10000", init.get("Brand"));
        assertEquals("202", init.get("Sender"));
        assertEquals("JAVAZFT_3.5.0", init.get("ClientVersion"));
        Map<String, String> sync = request("DataSync");
        assertEquals(uid, sync.get("UID"));
        assertEquals("112", sync.get("YYTCID"));
        assertEquals("202", sync.get("GTCID"));
        assertEquals("20", sync.get("PID"));
        assertEquals("10000", sync.get("Brand"));
        assertTrue("Init comes before DataSync", TestApp.server.requests.indexOf(init) < TestApp.server.requests.indexOf(sync));

        // The caches that the home page and the plan editor read.
        String page = new String(ImageCache.load("_UI_", "main"), "UTF-8");
        assertTrue(page, page.contains("<Page>") && page.contains("广东 广州 全球通"));
        String yytc = new String(ImageCache.load("_TC_", "yytc"), "UTF-8");
        assertTrue(yytc, yytc.contains("<YYTCList>") && yytc.contains("<YYTCID>112</YYTCID>"));
        String gprs = new String(ImageCache.load("_TC_", "gprs"), "UTF-8");
        assertTrue(gprs, gprs.contains("<GPRSList>") && gprs.contains("<GTCID>202</GTCID>"));
        assertFalse(yytc.contains("动感地带"));

        // The home page runs its queries for the account, and its first show checks for an
        // update, whose answer ("no update") is a dialog; it is closed so that none is left.
        waitFor("the balance on the home page", () -> item(home, "话费余额:56.30元") != null);
        waitFor("the update dialog", () -> dialog() != null);
        assertEquals("JAVAZFT_3.5.0", request("VersionUpdate").get("ClientVersion"));
        press("SOFT1");
        waitFor("the dialog to close", () -> dialog() == null);
    }

    /** A list that failed to load takes no 下一步; a plan without its intro is taken with 该套餐没有详细信息. */
    @Test(timeout = 60000)
    public void missingPlanListAndIntro() throws Exception {
        final GameCanvas canvas = App.getCanvas();
        SetMealListScreen voice = new SetMealListScreen(canvas, null);
        voice.mealRef = PageActionsTest.reply("Init", 0, "2056", "");
        canvas.show(voice);
        assertNotNull(item(voice, "下载套餐数据失败"));
        assertTrue(voice.handleKeyPress(4096));
        assertSame(voice, canvas.getCurrentScreen());

        voice = new SetMealListScreen(canvas, null);
        voice.mealRef = PageActionsTest.reply("Init", 0, "2056",
                "<YYTCList><YYTC><YYTCID>101</YYTCID><YYTCName>神州行畅听卡</YYTCName></YYTC></YYTCList>");
        canvas.show(voice);
        focus(voice, "神州行畅听卡");
        press("SOFT2");
        waitFor("the data-plan list", () -> canvas.getCurrentScreen() instanceof MealDetailScreen);
        assertEquals("该套餐没有详细信息", Preferences.getInstance().get("tttcxq"));
    }

    /**
     * In a province that logs in, the data-plan step hands the Init reply to the login form,
     * which keeps its password-reset settings.
     */
    @Test(timeout = 180000)
    public void loginProvinceGoesToTheLoginFormWithTheReply() throws Exception {
        final GameCanvas canvas = App.getCanvas();
        Preferences p = Preferences.getInstance();
        p.remove("Type");
        p.remove("SmsPort");
        SetupScreen setup = openSetup();
        choose(setup, 0, "0351山西");
        choose(setup, 1, "0352大同");
        press("SOFT2");
        waitFor("the voice-plan list", () -> canvas.getCurrentScreen() instanceof SetMealListScreen);
        focus(canvas.getCurrentScreen(), "神州行大众卡");
        press("SELECT");
        waitFor("the data-plan list", () -> canvas.getCurrentScreen() instanceof MealDetailScreen);
        focus(canvas.getCurrentScreen(), "不开通流量包");
        press("SELECT");
        waitFor("the login form", () -> canvas.getCurrentScreen() instanceof LoginForm);

        assertEquals("351", p.get("PID"));
        assertEquals("352", p.get("CITYID"));
        assertEquals("30000", p.get("Brand"));
        assertEquals("102", p.get("YYTCID"));
        assertEquals("203", p.get("GTCID"));
        assertEquals("true", request("Init").get("IsInstall"));
        waitFor("the reset settings from the reply", () -> "10086".equals(Preferences.getInstance().get("SmsPort")));
        assertEquals("SMS", p.get("Type"));
        assertFalse("the plans are committed after the login", request("DataSync") != null);
        assertNull(p.get("inited"));
    }
}
