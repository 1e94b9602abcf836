package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.closeDialog;
import static unnamed.TestApp.count;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.drawn;
import static unnamed.TestApp.focus;
import static unnamed.TestApp.item;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.waitDrawn;
import static unnamed.TestApp.waitFor;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import com.core.App;
import com.core.ItemListView;
import com.core.MarqueeBar;
import com.core.Preferences;

import unnamed.ActionHandler;
import unnamed.ErrorTreeReader;
import unnamed.FormItem;
import unnamed.ImageBox;
import unnamed.ImageCache;
import unnamed.PageScreen;
import unnamed.TestApp;
import unnamed.TreeBuilder;
import unnamed.WapLoader;
import unnamed.XmlNode;

/**
 * The actions of the home page's rows, its 推荐 soft key and a page's bottom-bar button, driven
 * with the phone's keys against the stand-ins, for the account 13800138000 on 神州行大众卡
 * (180 minutes a month, so 神州行畅听卡 is cheaper).
 */
public class PageActionsTest {

    private static UpdateMenuScreen home;

    @BeforeClass
    public static void firstRun() {
        home = TestApp.firstRun("神州行大众卡");
    }

    @Before
    public void atHome() {
        for (int i = 0; i < 3 && dialog() != null; i++) {
            press("SELECT");
            TestApp.sleep(300);
        }
        if (screen() != home) {
            App.getCanvas().show(home);
        }
        Preferences.getInstance().put("isPress", "true");
        waitFor("the home screen", () -> screen() == home && dialog() == null
                && item(home, "话费余额:") != null);
    }

    /** J23: 推荐 asks the server once; then the 网站推荐 row (twice) shows the sites from the cache. */
    @Test(timeout = 60000)
    public void recommendedSites() {
        press("SOFT2");
        waitFor("the sites", () -> screen() instanceof WapLoader && item(screen(), "留言板") != null);
        assertEquals("网站推荐", screen().getTitle());
        assertEquals(1, count("Recommend"));
        assertEquals("1", Preferences.getInstance().get("isLoad"));
        for (int i = 0; i < 2; i++) {
            press("SOFT2");
            waitFor("home", () -> screen() == home);
            focus(home, "网站推荐");
            press("SELECT");
            waitFor("the sites again", () -> screen() instanceof WapLoader && item(screen(), "资费新闻") != null);
        }
        assertEquals("from the cache", 1, count("Recommend"));
    }

    /** J24: the account's figures give a cheaper plan; 返回 marks the row. */
    @Test(timeout = 60000)
    public void tariffRecommendation() {
        focus(home, "资费状态");
        press("SELECT");
        waitFor("the recommendation", () -> screen() instanceof RecommendScreen);
        Map<String, String> q = request("recommend");
        assertEquals("102", q.get("YYTCID"));
        assertEquals("201", q.get("GTCID"));
        waitDrawn("更换为:");
        String shown = drawn();
        assertTrue(shown, shown.contains("神州行大众卡") && shown.contains("神州行畅听卡") && shown.contains("推荐理由:"));
        assertEquals("101", Preferences.getInstance().get("tjyyid"));
        press("SOFT2");
        waitFor("home", () -> screen() == home);
        waitFor("您有可优化方案", () -> item(home, "您有可优化方案") != null);
    }

    /** J25: the same plan twice is refused; another brand's plan is compared. */
    @Test(timeout = 60000)
    public void planCompare() {
        focus(home, "套餐比一比");
        press("SELECT");
        waitFor("the plan choices", () -> screen() instanceof PackageCompareScreen && screen().getFocusedItem() != null);
        ItemListView form = screen();
        assertNotNull(request("Tariff"));
        press("SOFT1");
        waitDrawn("请选择不同套餐对比");
        int compares = count("TariffCompare");
        closeDialog();
        assertEquals(compares, count("TariffCompare"));

        // The second brand field: 全球通 (its first plan comes in).
        FormItem second = (FormItem) form.getItems().elementAt(5);
        focus(form, second);
        press("SELECT");
        waitFor("the brands", () -> screen() != form && screen().getFocusedItem() != null);
        focus(screen(), "全球通");
        press("SELECT");
        waitFor("back on the form", () -> screen() == form && "全球通".equals(second.getName()));
        press("SOFT1");
        waitFor("the comparison", () -> screen() instanceof MealListScreen);
        Map<String, String> q = request("TariffCompare");
        assertEquals("101", q.get("YYTC_A_ID"));
        assertEquals("111", q.get("YYTC_B_ID"));
        waitDrawn("全球通58套餐");
        assertTrue(drawn().contains("神州行畅听卡"));
    }

    /** J26: the stored plans, split on commas; the rows still answer afterwards. */
    @Test(timeout = 60000)
    public void currentPlanDetails() {
        for (int i = 0; i < 2; i++) {
            focus(home, "当前套餐详情");
            press("SELECT");
            waitFor("the details", () -> screen() != home && item(screen(), "语音套餐:") != null);
            waitFor("语音套餐:神州行大众卡", () -> item(screen(), "语音套餐:神州行大众卡") != null);
            waitFor("超出0.25元/分钟", () -> item(screen(), "超出0.25元/分钟") != null);
            waitFor("上网套餐:5元30M流量包", () -> item(screen(), "上网套餐:5元30M流量包") != null);
            press("SOFT2");
            waitFor("home", () -> screen() == home);
        }
    }

    /** J30 and J37: the row's embedded page, whose bottom-bar button opens the plan compare. */
    @Test(timeout = 60000)
    public void embeddedPageAndItsButton() {
        focus(home, "本地套餐一览");
        press("SELECT");
        waitFor("the embedded page", () -> screen() instanceof PageScreen && screen() != home
                && item(screen(), "神州行畅听卡:月费18元") != null);
        ItemListView page = screen();
        assertEquals("本地套餐一览", page.getTitle());
        waitFor("神州行大众卡:月费0元", () -> item(page, "神州行大众卡:月费0元") != null);
        int tariffs = count("Tariff");
        waitDrawn("比一比");
        press("SOFT1");
        waitFor("the plan compare", () -> screen() instanceof PackageCompareScreen);
        assertEquals(tariffs + 1, count("Tariff"));
    }

    /** J27: the confirm prompt; 取消 sends nothing, 继续 sends the service SMS. */
    @Test(timeout = 60000)
    public void serviceSms() {
        List<String[]> sent = org.microemu.cldc.sms.Connection.SENT;
        sent.clear();
        focus(home, "短信查余额");
        for (String key : new String[] {"SOFT2", "SOFT1"}) {
            press("SELECT");
            waitDrawn("发送短信YE到10086查询余额?");
            assertTrue(drawn().contains("继续"));
            press(key);
            waitFor("the prompt to close", () -> !drawn().contains("查询余额?"));
        }
        waitDrawn("发送成功,请在短信收件箱查看结果");
        assertEquals(1, sent.size());
        assertEquals("10086", sent.get(0)[0]);
        assertEquals("YE", sent.get(0)[1]);
        press("SELECT");
    }

    /**
     * J28 from the app: 资费论坛 (openurl, its $[PID] filled) shows the forum legibly; a slow page is
     * stopped; a file the browser cannot show; Back; 资费新闻 (openurl2).
     */
    @Test(timeout = 90000)
    public void wapBrowser() {
        focus(home, "资费论坛");
        press("SELECT");
        final ItemListView forum = page("欢迎来自广东的用户");
        for (int i = 0; i < forum.getItems().size(); i++) {
            final FormItem item = (FormItem) forum.getItems().elementAt(i);
            waitFor(item.getName() + " drawn legibly", () -> legible(forum, item));
        }

        focus(forum, "往期新闻");
        press("SELECT");
        waitFor("the loading bar", () -> App.getCanvas().getCurrentMenu() == MarqueeBar.getInstance());
        waitDrawn("停止");
        press("SOFT2");
        waitDrawn("返回");
        TestApp.sleep(4000);
        assertSame("stopped", forum, screen());

        focus(forum, "资费表下载");
        press("SELECT");
        waitFor("the unsupported type", () -> screen() instanceof unnamed.PageAction);
        waitDrawn("不支持该类型的文件,请返回.");
        waitFor("the loading bar to go", () -> App.getCanvas().getCurrentMenu() != MarqueeBar.getInstance());
        press("SOFT2");
        waitFor("the forum again", () -> screen() == forum);
        press("SOFT2");
        waitFor("home", () -> screen() == home);

        focus(home, "资费新闻");
        press("SELECT");
        page("流量包可随时退订");
        press("SOFT2");
        waitFor("home", () -> screen() == home);
    }

    /** J29: a page by id, then from its cache while valid, each under the page's own title. */
    @Test(timeout = 60000)
    public void serverPageById() {
        int loads = count("LoadPage");
        for (int i = 0; i < 2; i++) {
            focus(home, "资费公告");
            press("SELECT");
            waitFor("the notice", () -> screen() instanceof RemotePage && item(screen(), "神州行畅听卡:月费18元") != null);
            waitDrawn("广东神州"); // the top panel's title, 广东神州行资费公告 cut to its width
            press("SOFT2");
            waitFor("home", () -> screen() == home);
        }
        assertEquals(loads + 1, count("LoadPage"));
        assertEquals("notice", request("LoadPage").get("UINAME"));
    }

    /** J36: the payment URL, its variables filled, goes to the phone; the app stays on home. */
    @Test(timeout = 60000)
    public void recharge() {
        final Vector urls = new Vector();
        LoggerAppender log = new LoggerAppender() {
            public void append(LoggingEvent e) {
                int at = e.getMessage() == null ? -1 : e.getMessage().indexOf("http://pay.example");
                if (at >= 0) {
                    urls.addElement(e.getMessage().substring(at));
                }
            }
        };
        Logger.addAppender(log);
        try {
            focus(home, "话费充值");
            press("SELECT");
            waitFor("the platform request", () -> !urls.isEmpty());
        } finally {
            Logger.removeAppender(log);
        }
        Preferences p = Preferences.getInstance();
        assertEquals("http://pay.example:8090/PAYGW/entry.htm?method=index&UID=" + p.get("UID")
                + "&bid=2001&cid=1001&pid=20&cityid=20&brand=30000&c=CMCC&ua=MicroEmulator&cv=JAVAZFT_3.5.0", urls.elementAt(0));
        assertSame(home, screen());
        assertNull(dialog());
        assertEquals("true", p.get("isPress"));
    }

    // ---- the rules the actions rest on

    /**
     * showdetailscheme: a stored State 1 answers at once; a State 1 reply renames only the row
     * marked Change; a refused request says 协议错误; advice without the plans' details still shows.
     */
    @Test(timeout = 60000)
    public void recommendationBranches() throws Exception {
        Preferences p = Preferences.getInstance();
        ActionHandler scheme = home.parseAction(xml("<Action><Method>showdetailscheme</Method></Action>"));
        try {
            p.put("State", "1");
            int asked = count("recommend");
            scheme.execute();
            waitDrawn("您的资费良好");
            assertEquals(asked, count("recommend"));
            closeDialog();

            p.remove("State");
            scheme.handleResponse(reply("recommend", 0, "1300", "<State>1</State>"));
            assertEquals("1", p.get("State"));
            waitFor("当前资费状态良好", () -> item(home, "当前资费状态良好") != null);
            waitFor("套餐比一比", () -> item(home, "套餐比一比") != null);
            assertSame(home, screen());

            scheme.handleResponse(reply("recommend", 1, "1216", ""));
            waitDrawn("协议错误");
            closeDialog();

            // Without the plans' RecommendYYTCJS/RecommendGPRSJS details the advice still shows.
            scheme.handleResponse(reply("recommend", 0, "1300", "<State>0</State><RecommendYYTCID>101</RecommendYYTCID>"
                    + "<RecommendYYTC>神州行畅听卡</RecommendYYTC><RecommendGPRSTCID>201</RecommendGPRSTCID>"
                    + "<RecommendGPRSTC>5元30M流量包</RecommendGPRSTC>"));
            assertTrue(screen() instanceof RecommendScreen);
            waitDrawn("5元30M流量包");
        } finally {
            p.remove("State");
        }
    }

    /** sendsms: two params send at once, without a prompt; End back returns to the page's parent. */
    @Test(timeout = 60000)
    public void smsWithoutPromptThenBack() throws Exception {
        List<String[]> sent = org.microemu.cldc.sms.Connection.SENT;
        sent.clear();
        PageScreen page = new PageScreen(App.getCanvas(), home);
        App.getCanvas().show(page);
        page.parseAction(xml("<Action><Method>sendsms</Method><Param>10086</Param><Param>CXYE</Param><End>back</End></Action>")).execute();
        waitFor("home", () -> screen() == home);
        waitDrawn("发送成功");
        assertEquals("10086,CXYE", sent.get(0)[0] + "," + sent.get(0)[1]);
        assertEquals(1, sent.size());
    }

    /**
     * loadpage: a fetched page is kept for the ValidityTime days the server gives; the expiry day
     * itself is still served from the cache, the day after is fetched again; an unknown page says
     * 页面打开错误 with 返回主页.
     */
    @Test(timeout = 60000)
    public void remotePageValidityDays() throws Exception {
        long today = (System.currentTimeMillis() + java.util.TimeZone.getDefault().getRawOffset()) / 86400000L;
        ActionHandler guide = home.parseAction(xml("<Action><Method>loadpage</Method><Param>guide</Param></Action>"));
        int loads = count("LoadPage");
        long[] expiries = {-1, today, today - 1};
        int[] fetched = {1, 1, 2};
        for (int i = 0; i < expiries.length; i++) {
            if (expiries[i] >= 0) {
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                new java.io.DataOutputStream(b).writeLong(expiries[i]);
                ImageCache.store("REMOTE_PAGE", "guide____", b.toByteArray());
            }
            guide.execute();
            waitFor("the guide", () -> screen() instanceof RemotePage && item(screen(), "山西用户需先登录掌上营业厅.") != null);
            assertEquals(loads + fetched[i], count("LoadPage"));
            if (i == 0) {
                java.io.DataInputStream in = new java.io.DataInputStream(
                        new java.io.ByteArrayInputStream(ImageCache.load("REMOTE_PAGE", "guide____")));
                assertEquals("expires after the server's 1 day", today + 1, in.readLong());
            }
            App.getCanvas().show(home);
        }

        home.parseAction(xml("<Action><Method>loadpage</Method><Param>nosuch</Param></Action>")).execute();
        waitDrawn("页面打开错误");
        assertTrue(drawn().contains("返回主页"));
        press("SOFT2");
        waitFor("home", () -> screen() == home);
    }

    /**
     * A bottom-bar button without an Action does nothing when pressed; an Expandertctj group's
     * Action runs on FIRE.
     */
    @Test(timeout = 60000)
    public void barWithoutActionAndGroupAction() throws Exception {
        PageScreen page = new PageScreen(App.getCanvas(), home);
        page.showNode(xml("<Page><Components><Expandertctj><Text>套餐详情</Text><Action><Method>showdetailTariff</Method>"
                + "</Action></Expandertctj><Button><Text>确定</Text></Button></Components></Page>"), true);
        App.getCanvas().show(page);
        com.core.Button bar = App.getCanvas().getMainMenuInstance().getLeftItem();
        assertEquals("确定", bar.getName());
        page.onCommand(bar);
        assertSame(page, screen());
        focus(page, "套餐详情");
        press("SELECT");
        waitFor("the tariff details", () -> "当前套餐详情".equals(screen().getTitle()));
    }

    /** FIRE on an image that failed loads it again, once: a second FIRE while it loads does nothing. */
    @Test(timeout = 60000)
    public void imageRetryFetchesOnce() throws Exception {
        final ImageBox box = new PageScreen(App.getCanvas(), home).parseImage(xml("<Image><URL>http://wap.example/archive</URL></Image>"));
        waitFor("the failed load, then a retry", () -> box.handleKeyPress(1048576));
        assertFalse("loading again", box.handleKeyPress(1048576));
    }

    static XmlNode xml(String text) throws Exception {
        return new TreeBuilder().parse(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    static ErrorTreeReader reply(String type, int ret, String status, String payload) throws Exception {
        ErrorTreeReader r = new ErrorTreeReader();
        r.load(new java.io.ByteArrayInputStream(("<response><MsgType>" + type + "</MsgType><Return>" + ret + "</Return><Status>"
                + status + "</Status>" + payload + "</response>").getBytes("UTF-8")));
        return r;
    }

    /** Waits for a browser page showing text. */
    static ItemListView page(final String text) {
        waitFor("the page with " + text, () -> screen().getClass().getName().equals("unnamed.BrowsePage")
                && item(screen(), text) != null && App.getCanvas().getCurrentMenu() != MarqueeBar.getInstance());
        return screen();
    }

    /** Whether painting the list leaves pixels of another colour than the item's first one in its box. */
    static boolean legible(ItemListView list, FormItem item) {
        Image image = Image.createImage(App.getCanvas().getWidth(), App.getCanvas().getHeight());
        list.paint(image.getGraphics());
        int[] px = new int[item.getWidth2() * item.getHeight2()];
        image.getRGB(px, 0, item.getWidth2(), item.getX(), item.getY() - list.getScrollOffset(), item.getWidth2(), item.getHeight2());
        for (int i = 1; i < px.length; i++) {
            if (px[i] != px[0]) {
                return true;
            }
        }
        return false;
    }
}
