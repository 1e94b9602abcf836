package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.choose;
import static unnamed.TestApp.closeDialog;
import static unnamed.TestApp.count;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.enterText;
import static unnamed.TestApp.field;
import static unnamed.TestApp.focus;
import static unnamed.TestApp.item;
import static unnamed.TestApp.menu;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.shown;
import static unnamed.TestApp.type;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitFor;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.core.App;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.HttpFetcher;
import unnamed.ImageCache;
import unnamed.TestApp;

/**
 * The home screen's menu (菜单), driven with the phone's keys against the stand-ins after a
 * finished first run: region and plans, number lookup, recommending by SMS, feedback, help, the
 * forum, about.
 */
public class MenuTest {

    @BeforeClass
    public static void firstRun() {
        System.setProperty("IMEI", "352099001234567");
        TestApp.firstRun();
    }

    @Before
    public void home() {
        waitFor("no dialog", () -> dialog() == null);
        if (!(screen() instanceof UpdateMenuScreen)) {
            App.getCanvas().show(App.getCanvas().getListener().getScreen());
        }
        waitFor("the home screen", () -> screen() instanceof UpdateMenuScreen && dialog() == null);
    }

    @Test(timeout = 120000)
    public void regionAndPlans() {
        Preferences p = Preferences.getInstance();
        int inits = count("Init"), syncs = count("DataSync");
        menu("地区及套餐", null);
        ItemListView region = shown(RegionSettingsScreen.class);
        // The same region goes to the plan editor at once, and unchanged plans are not sent.
        press("SOFT1");
        shown(SetmealEditScreen.class);
        press("SOFT1");
        waitDialog("套餐未改变");
        closeDialog();
        assertEquals(inits, count("Init"));
        assertEquals(syncs, count("DataSync"));

        // 后退, another brand: Init, then the brand's plans; 完成 sends DataSync and commits.
        press("SOFT2");
        region = shown(RegionSettingsScreen.class);
        choose(region, 3, "全球通");
        press("SOFT1");
        ItemListView edit = shown(SetmealEditScreen.class);
        Map<String, String> init = request("Init");
        assertEquals(inits + 1, count("Init"));
        assertEquals("false", init.get("IsInstall"));
        assertEquals("10000", init.get("Brand"));
        assertEquals("20", init.get("CITYID"));
        assertEquals(p.get("UID"), init.get("UID"));
        choose(edit, 0, "全球通88套餐");
        press("SOFT1");
        waitFor("the plans committed", () -> "10000".equals(Preferences.getInstance().get("Brand")));
        Map<String, String> sync = request("DataSync");
        assertEquals("112", sync.get("YYTCID"));
        assertEquals("201", sync.get("GTCID"));
        assertEquals("10000", sync.get("Brand"));
        assertEquals("112", p.get("YYTCID"));
        assertEquals("全球通88套餐", p.get("yytcName"));
        // The home page again, from the Init reply (its first show may open the plan advice).
        waitFor("the new home page", () -> item(App.getCanvas().getListener().getScreen(), "广东 广州 全球通") != null);
    }

    /** In a province whose server asks for the password, 完成 leads to the login form. */
    @Test(timeout = 120000)
    public void passwordAskedLeadsToTheLoginForm() {
        Preferences p = Preferences.getInstance();
        String pid = p.get("PID"), gtcid = p.get("GTCID");
        int syncs = count("DataSync");
        menu("地区及套餐", null);
        ItemListView region = shown(RegionSettingsScreen.class);
        choose(region, 0, "0351山西");
        press("SOFT1");
        ItemListView edit = shown(SetmealEditScreen.class);
        assertEquals("351", request("Init").get("PID"));
        choose(edit, 1, "20元150M流量包");
        press("SOFT1");
        shown(LoginForm.class);
        assertEquals("返回", App.getCanvas().getMainMenuInstance().getRightItem().getName());
        assertEquals("202", p.get("gtcid"));
        assertEquals(pid, p.get("PID"));
        assertEquals(gtcid, p.get("GTCID"));
        assertEquals(syncs, count("DataSync"));
    }

    /** The cached lists: a plan without its intro says so; without the data plans, 完成 goes home. */
    @Test(timeout = 120000)
    public void planEditorWithoutAList() throws Exception {
        byte[] yytc = ImageCache.load("_TC_", "yytc"), gprs = ImageCache.load("_TC_", "gprs");
        try {
            ImageCache.store("_TC_", "yytc",
                    "<YYTCList><YYTC><YYTCID>101</YYTCID><YYTCName>神州行畅听卡</YYTCName></YYTC></YYTCList>".getBytes("UTF-8"));
            ImageCache.open("_TC_").remove("gprs");
            ImageCache.release("_TC_");
            menu("地区及套餐", null);
            shown(RegionSettingsScreen.class);
            press("SOFT1");
            ItemListView edit = shown(SetmealEditScreen.class);
            waitFor("the intro", () -> item(edit, "套餐介绍:该套餐没有详细信息") != null);
            press("SOFT1");
            waitFor("home", () -> screen() instanceof UpdateMenuScreen);
        } finally {
            ImageCache.store("_TC_", "yytc", yytc);
            ImageCache.store("_TC_", "gprs", gprs);
        }
    }

    /** Fewer than three digits are refused; a number's home area comes back as a page. */
    @Test(timeout = 120000)
    public void attributionQuery() {
        int lookups = count("SeachMobileInfo");
        menu("归属地查询", null);
        ItemListView query = shown(AttributionQueryScreen.class);
        type(query, 0, "12");
        focus(query, "查询");
        press("SELECT");
        waitDialog("电话号码格式错误,请重新输入");
        closeDialog();
        assertEquals(lookups, count("SeachMobileInfo"));

        type(query, 0, "3");
        focus(query, "查询");
        press("SELECT");
        waitFor("the answer page", () -> screen().getParentView() == query && item(screen(), "未找到该号码的归属地") != null);
        assertEquals("123", request("SeachMobileInfo").get("PhoneNum"));
        press("SOFT2");
        shown(AttributionQueryScreen.class);

        type(query, 0, "13800138000");
        focus(query, "查询");
        press("SELECT");
        waitFor("the answer page", () -> screen().getParentView() == query && item(screen(), "号码:13800138000") != null);
        waitFor("归属地:广东 广州", () -> item(screen(), "归属地:广东 广州") != null);
        waitFor("运营商:中国移动", () -> item(screen(), "运营商:中国移动") != null);
    }

    /** Only 11 digits starting 13, 15 or 18 are sent to. */
    @Test(timeout = 120000)
    public void recommendToAFriendBySms() {
        int sent = org.microemu.cldc.sms.Connection.SENT.size();
        menu("帮助", "推荐好友");
        ItemListView form = shown(RecommendFriendScreen.class);
        String[] wrong = {"1234", "12345678901"};
        for (int i = 0; i < wrong.length; i++) {
            type(form, 0, wrong[i]);
            press("SOFT1");
            waitDialog("手机号码格式不正确!");
            closeDialog();
            for (int k = 0; k < wrong[i].length(); k++) {
                press("POUND");
            }
            waitFor("# to clear the number", () -> "".equals(field(form, 0).getName()));
        }
        assertEquals(sent, org.microemu.cldc.sms.Connection.SENT.size());
        type(form, 0, "13912345678");
        press("SOFT1");
        waitDialog("发送短信成功!");
        String[] sms = org.microemu.cldc.sms.Connection.SENT.get(sent);
        assertTrue(sms[0], sms[0].endsWith("13912345678"));
        assertTrue(sms[1], sms[1].startsWith("找到一个好东西") && sms[1].endsWith("http://wap.example"));
        closeDialog();
    }

    /** An empty text is refused; the text and the phone reach the server. */
    @Test(timeout = 120000)
    public void feedback() throws Exception {
        int sent = count("FeedBack");
        menu("帮助", "意见反馈");
        ItemListView form = shown(FeedbackScreen.class);
        focus(form, "提交");
        press("SELECT");
        waitDialog("反馈内容不能为空!请您填写内容");
        closeDialog();
        assertEquals(sent, count("FeedBack"));

        focus(form, field(form, 0));
        press("SELECT");
        enterText("查询很方便, 希望增加提醒");
        type(form, 1, "13800138000");
        focus(form, "提交");
        press("SELECT");
        waitDialog("提交成功,感谢您的反馈!");
        Map<String, String> q = request("FeedBack");
        assertEquals("查询很方便, 希望增加提醒", URLDecoder.decode(q.get("FeedBackContent"), "UTF-8"));
        assertEquals("13800138000", q.get("MSISDN"));
        closeDialog();
    }

    /** The help page comes from the server once, then from its cache. */
    @Test(timeout = 120000)
    public void helpFromTheServerThenFromTheCache() throws Exception {
        int asked = count("GetHelpMessage");
        for (int i = 0; i < 2; i++) {
            menu("帮助", "帮助信息");
            ItemListView help = shown(HelpScreen.class);
            waitFor("the help text", () -> item(help, "资费通帮您查看话费余额、通话和流量.") != null);
            waitFor("客服热线10086.", () -> item(help, "客服热线10086.") != null);
            assertEquals(asked + 1, count("GetHelpMessage"));
            press("SOFT2");
            shown(UpdateMenuScreen.class);
        }
        assertTrue(new String(ImageCache.load("_HELP_", "help"), "UTF-8").contains("客服热线10086."));
    }

    @Test(timeout = 120000)
    public void forumInTheBrowser() {
        menu("帮助", "论坛");
        PageActionsTest.page("欢迎来自广东的用户");
        waitFor("留言板", () -> item(screen(), "留言板") != null);
        press("SOFT2");
        shown(UpdateMenuScreen.class);
    }

    @Test(timeout = 120000)
    public void about() {
        menu("帮助", "关于");
        ItemListView about = shown(AboutScreen.class);
        waitFor("the text", () -> item(about, "本次流量:") != null);
        String text = item(about, "客户端版本:").getName() + item(about, "本次流量:").getName();
        long kb = (HttpFetcher.sentBytes + HttpFetcher.receivedBytes) >> 10;
        assertTrue(text, text.contains("资费通 Java版本3.5.0") && text.contains("数据版本:  2"));
        assertTrue(text, text.contains("用户ID:" + Preferences.getInstance().get("UID") + "IMEI:352099001234567特征码:1001本次流量:"));
        int shown = Integer.parseInt(text.substring(text.indexOf("本次流量:") + 5, text.length() - 2));
        assertTrue(text, text.endsWith("KB") && shown > 0 && shown <= kb);
        press("SOFT2");
        shown(UpdateMenuScreen.class);
    }
}
