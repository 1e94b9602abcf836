package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.choose;
import static unnamed.TestApp.closeDialog;
import static unnamed.TestApp.count;
import static unnamed.TestApp.enterText;
import static unnamed.TestApp.field;
import static unnamed.TestApp.focus;
import static unnamed.TestApp.item;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.shown;
import static unnamed.TestApp.type;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitFor;

import org.junit.Test;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.BubbleLabel;
import unnamed.FormItem;
import unnamed.TestApp;
import unnamed.TextField;

/**
 * The 营业厅 login of a 山西 first run, driven with the phone's keys against the stand-ins: the
 * checks of the typed number and password, three wrong passwords and the reset by SMS, and a login
 * that goes through the operator's pages, the sync and on to the home page.
 */
public class LoginTest {

    /** J7, J9: LoginValidate step by step through the operator's pages, then 完成 syncs and opens home. */
    @Test(timeout = 120000)
    public void loginThenSyncOpensHome() throws Exception {
        ItemListView form = loginForm("0351太原");
        int validations = count("LoginValidate");
        type(form, 0, "13512345678");
        type(form, 1, "654321");
        submit(form);
        waitFor("the sync screen", () -> screen() instanceof SyncScreen && item(screen(), "登录成功,请点击完成进入主页") != null);
        assertEquals(validations + 2, count("LoginValidate"));
        assertEquals("2", request("LoginValidate").get("Step"));
        assertEquals("13512345678", Preferences.getInstance().get("phoneNumber"));

        press("SOFT2");
        waitFor("the home page", () -> screen() instanceof UpdateMenuScreen && item(screen(), "山西 太原 神州行") != null);
        assertEquals("101", request("DataSync").get("YYTCID"));
        assertEquals("201", request("DataSync").get("GTCID"));
        // In 山西 a query goes through the operator's page: the answer comes from TplMatch.
        waitFor("the balance", () -> item(screen(), "话费余额:132.50元") != null);
        assertTrue(request("TplMatch").get("Content").length() > 0);
        waitDialog("当前版本为最新版,无需更新");
        closeDialog();
    }

    /** J7: a number that is not 11 digits from 13/15/18, or a password that is not 6 long, is refused unsent. */
    @Test(timeout = 120000)
    public void badNumberOrPasswordIsRefused() {
        ItemListView form = loginForm("0351太原");
        int validations = count("LoginValidate");
        String[][] tries = {{"1351234567", "654321"}, {"12512345678", "654321"}, {"13512345678", "65432"}};
        String[] said = {"电话号码格式错误,请重新输入", "电话号码格式错误,请重新输入", "请输入正确密码"};
        for (int i = 0; i < tries.length; i++) {
            clear(form, 0);
            clear(form, 1);
            type(form, 0, tries[i][0]);
            type(form, 1, tries[i][1]);
            submit(form);
            waitDialog(said[i]);
            press("SELECT");
        }
        assertEquals(validations, count("LoginValidate"));
    }

    /** J7, J8: wrong passwords count down; the third opens the reset, whose SMS goes to the port. */
    @Test(timeout = 120000)
    public void threeWrongPasswordsLeadToTheResetBySms() {
        ItemListView form = loginForm("0352大同");
        type(form, 0, "15912345678");
        type(form, 1, "222222");
        for (int left = 2; left > 0; left--) {
            submit(form);
            waitDialog("密码错误,您还有" + left + "次机会");
            press("SELECT");
        }
        submit(form);
        ItemListView reset = shown(SmsConfirmScreen.class);
        waitFor("密码错误,请重置密码", () -> item(reset, "密码错误,请重置密码") != null);
        waitFor("请编辑短信\"MMCZ 新密码(6位数字)\"发送到10086", () -> item(reset, "请编辑短信\"MMCZ 新密码(6位数字)\"发送到10086") != null);

        int sent = org.microemu.cldc.sms.Connection.SENT.size();
        focus(reset, button(reset, "发送"));
        press("SELECT");
        waitDialog("内容不能为空,请重新输入");
        press("SELECT");
        assertEquals(sent, org.microemu.cldc.sms.Connection.SENT.size());

        focus(reset, field(reset, 0));
        press("SELECT");
        enterText("MMCZ 123123");
        focus(reset, button(reset, "发送"));
        press("SELECT");
        waitFor("the sent screen", () -> screen() instanceof SyncScreen && item(screen(), "短信发送成功") != null);
        waitFor("请关注收件箱10086的回复短信.您需重启客户端用新密码重新登录.", () -> item(screen(), "请关注收件箱10086的回复短信.您需重启客户端用新密码重新登录.") != null);
        String[] sms = org.microemu.cldc.sms.Connection.SENT.get(sent);
        assertTrue(sms[0], sms[0].endsWith("10086"));
        assertEquals("MMCZ 123123", sms[1]);
    }

    /**
     * J9: a sync that fails is reported: busy on a dead network after a login, 数据同步失败 when
     * the committing sync (after a login for new plans) cannot reach the server or is refused.
     */
    @Test(timeout = 120000)
    public void aFailedSyncIsReported() throws Exception {
        GameCanvas canvas = TestApp.start();
        Preferences p = Preferences.getInstance();
        String[] staged = {"PID_T", "351", "CITYID_T", "351", "Carrier_T", "CMCC", "Brand_T", "10000", "Sender_T", "202",
            "yycid", "999", "gtcid", "202"};
        for (int i = 0; i < staged.length; i += 2) {
            p.put(staged[i], staged[i + 1]);
        }
        SyncScreen login = new SyncScreen(canvas, null, (byte) 1);
        login.phase = login.phaseLogin;
        SyncScreen commit = new SyncScreen(canvas, null, (byte) 1);
        commit.phase = commit.phaseSync;
        SyncScreen[] screens = {login, commit, commit};
        String[] said = {"系统繁忙,请稍后重试", "数据同步失败", "数据同步失败"};
        for (int i = 0; i < screens.length; i++) {
            canvas.show(screens[i]);
            TestApp.offline(i < 2);
            try {
                press("SOFT2");
                waitDialog(said[i]);
            } finally {
                TestApp.offline(false);
            }
            closeDialog();
        }
        // The refused plan: the stand-in knows no voice plan 999.
        assertEquals("999", request("DataSync").get("YYTCID"));
        p.remove("yycid");
        p.remove("gtcid");
    }

    /** A first run in 山西 up to its login form: the city, the first voice and data plans. */
    private static ItemListView loginForm(String city) {
        SetupScreen setup = TestApp.openSetup();
        choose(setup, 0, "0351山西");
        choose(setup, 1, city);
        press("SOFT2");
        waitFor("the voice plans", () -> screen() instanceof SetMealListScreen && screen().getFocusedItem() != null);
        press("SOFT2");
        waitFor("the data plans", () -> screen() instanceof MealDetailScreen && screen().getFocusedItem() != null);
        press("SOFT2");
        waitFor("the login form", () -> screen() instanceof LoginForm && screen().getFocusedItem() != null);
        return screen();
    }

    private static void submit(ItemListView form) {
        focus(form, button(form, "登录"));
        press("SELECT");
    }

    private static FormItem button(ItemListView form, String name) {
        for (int i = 0; i < form.getItems().size(); i++) {
            if (form.getItems().elementAt(i) instanceof BubbleLabel && name.equals(((FormItem) form.getItems().elementAt(i)).getName())) {
                return (FormItem) form.getItems().elementAt(i);
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** Deletes the n-th field's text with #. */
    private static void clear(ItemListView form, int n) {
        final TextField f = field(form, n);
        focus(form, f);
        for (int i = f.getName() == null ? 0 : f.getName().length(); i > 0; i--) {
            press("POUND");
        }
        waitFor("an empty field", () -> f.getName() == null || f.getName().length() == 0);
    }
}
