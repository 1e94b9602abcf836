package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.count;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.drawn;
import static unnamed.TestApp.focus;
import static unnamed.TestApp.item;
import static unnamed.TestApp.menu;
import static unnamed.TestApp.press;
import static unnamed.TestApp.queriesDone;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.shown;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitDrawn;
import static unnamed.TestApp.waitFor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.FormItem;
import unnamed.LoadingListItem;
import unnamed.TaskQueue;
import unnamed.TestApp;

/**
 * The start of a fresh and of a returning 广东 user, the home page's rows queried through the
 * queue (their waiting, loading, answer and failure texts), and a quiet request that fails.
 */
public class HomeQueryTest {

    private static String firstScreen;

    @BeforeClass
    public static void firstRun() {
        TestApp.start();
        shown(FirstUseScreen.class);
        firstScreen = drawn();
        TestApp.firstRun();
    }

    @Before
    public void home() {
        GameCanvas canvas = App.getCanvas();
        if (!(screen() instanceof UpdateMenuScreen)) {
            canvas.show(canvas.getListener().getScreen());
        }
        waitFor("the home page, its queries done", () -> screen() instanceof UpdateMenuScreen && dialog() == null
                && queriesDone(screen()) && item(screen(), "话费余额:") != null);
    }

    /** J1: a fresh store starts on the first-use screen. */
    @Test(timeout = 60000)
    public void aFreshStoreStartsWithTheIntroduction() {
        assertTrue(firstScreen, firstScreen.contains("首次使用") && firstScreen.contains("您好,感谢使用资费通."));
        assertTrue(firstScreen, firstScreen.contains("下一步"));
    }

    /** J1, J10: a restart after setup goes from the splash to the home page of the saved choices. */
    @Test(timeout = 60000)
    public void aRestartOpensTheSavedHomePage() throws Exception {
        assertEquals("false", TestApp.stored("inited"));
        assertEquals("20", TestApp.stored("CITYID"));
        assertEquals("101", TestApp.stored("YYTCID"));
        GameCanvas canvas = App.getCanvas();
        ItemListView before = screen();
        canvas.show(new SplashScreen(canvas, null));
        waitFor("a new home page from the cache", () -> screen() instanceof UpdateMenuScreen && screen() != before
                && item(screen(), "广东 广州 神州行") != null);
        assertTrue(screen() == canvas.getListener().getScreen());
        // The status line tells when the last query run ended.
        waitDrawn(" 更新");
        String shown = drawn();
        assertTrue(shown, shown.contains("菜单") && shown.contains("推荐"));
    }

    /**
     * J11: 手工对账 queues the OnLoad rows and a pressed row waits behind them; a second 对账 is
     * refused while the run goes on; then each row shows its answer.
     */
    @Test(timeout = 60000)
    public void rowsAreQueriedOneAfterTheOther() {
        ItemListView home = screen();
        int asked = count("QueryCmdInfo");
        Preferences.getInstance().remove("GprsUsed");
        synchronized (TestApp.server) {
            // Held, the stand-in answers nothing: the first row stays 查询中 and the rest 等待中.
            menu("更新", "手工对账");
            waitFor("the first query", () -> TaskQueue.getState() == 1);
            focus(home, planRow(home));
            press("SELECT");
            waitDrawn("等待中");
            menu("更新", "手工对账");
            waitDialog("有查询在进行,请稍后再进行对账");
            press("SELECT");
        }
        waitFor("the plan's answer", () -> item(home, "当前套餐:神州行畅听卡,5元30M流量包") != null);
        waitFor("话费余额:56.30元", () -> item(home, "话费余额:56.30元") != null);
        waitFor("本月流量:45MB,剩余0MB", () -> item(home, "本月流量:45MB,剩余0MB") != null);
        assertEquals(asked + 4, count("QueryCmdInfo"));
        assertEquals("plan", request("QueryCmdInfo").get("CmdName"));
        assertEquals(String.valueOf(45 * 1024), Preferences.getInstance().get("GprsUsed"));

        synchronized (TestApp.server) {
            focus(home, planRow(home));
            press("SELECT");
            waitDrawn("查询中");
        }
        waitFor("the answer again", () -> item(home, "当前套餐:神州行畅听卡,5元30M流量包") != null);
    }

    /** J11: a query whose request fails: 失败 on a list row, 暂无数据 on a label; 对账 asks again. */
    @Test(timeout = 60000)
    public void aFailedQueryShowsTheFailureText() throws Exception {
        ItemListView home = screen();
        TestApp.offline(true);
        try {
            focus(home, planRow(home));
            press("SELECT");
            waitFor("失败", () -> item(home, "失败") != null);
            menu("更新", "手工对账");
            waitFor("暂无数据", () -> item(home, "暂无数据") != null && TaskQueue.getState() != 1);
            // The run stops at the first failure; the other rows keep their answers.
            waitFor("本月通话:180分钟", () -> item(home, "本月通话:180分钟") != null);
        } finally {
            TestApp.offline(false);
        }
        menu("更新", "手工对账");
        waitFor("the balance", () -> item(home, "话费余额:56.30元") != null);
    }

    /** The row that queries the current plan (its text changes with each answer). */
    private static FormItem planRow(ItemListView home) {
        for (int i = 0; i < home.getItems().size(); i++) {
            Object row = home.getItems().elementAt(i);
            if (row instanceof LoadingListItem && "plan".equals(((LoadingListItem) row).getText())) {
                return (FormItem) row;
            }
        }
        throw new AssertionError("no plan row");
    }

    /** J32: help asks the server quietly; when that fails, the network-error screen explains. */
    @Test(timeout = 60000)
    public void aQuietRequestThatFailsShowsTheNetworkError() throws Exception {
        TestApp.offline(true);
        try {
            menu("帮助", "帮助信息");
            shown(NetworkErrorScreen.class);
        } finally {
            TestApp.offline(false);
        }
        waitFor("当前网络连接有错误,可能的原因有:", () -> item(screen(), "当前网络连接有错误,可能的原因有:") != null);
        assertTrue(drawn().contains("网络错误"));
        press("SOFT2");
        waitFor("back to help", () -> screen() instanceof HelpScreen);
    }
}
