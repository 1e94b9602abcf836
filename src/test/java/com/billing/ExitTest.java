package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.closeDialog;
import static unnamed.TestApp.dialog;
import static unnamed.TestApp.menu;
import static unnamed.TestApp.press;
import static unnamed.TestApp.request;
import static unnamed.TestApp.screen;
import static unnamed.TestApp.waitDialog;
import static unnamed.TestApp.waitFor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.core.App;
import com.core.Preferences;

import unnamed.ImageCache;
import unnamed.TestApp;

/**
 * Against a server that has no help page: 帮助信息 tells so. Then 菜单 › 退出: 取消 keeps the app,
 * 确认 ends it and the preferences stay stored (last, as the app cannot start again in this JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    @BeforeClass
    public static void serverWithoutHelp() throws Exception {
        List<String> rows = Files.readAllLines(Paths.get("stubs/data.txt"), StandardCharsets.UTF_8).stream()
                .filter(row -> !row.startsWith("page | help |")).collect(Collectors.toList());
        File data = File.createTempFile("data", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), rows, StandardCharsets.UTF_8);
        System.setProperty("stub.data", data.getPath());
        TestApp.firstRun();
    }

    @Test(timeout = 60000)
    public void helpNotOnTheServer() {
        menu("帮助", "帮助信息");
        waitDialog("帮助信息不存在");
        assertNotNull(request("GetHelpMessage"));
        assertEquals("返回", App.getCanvas().getMainMenuInstance().getRightItem().getName());
        closeDialog();
        assertNull(ImageCache.load("_HELP_", "help"));
        press("SOFT2");
        waitFor("the home screen", () -> screen() instanceof UpdateMenuScreen);
    }

    @Test(timeout = 60000)
    public void quitAsksThenEndsTheAppAndKeepsThePreferences() throws Exception {
        menu("退出", null);
        waitDialog("确认要退出吗?");
        assertEquals("确认", App.getCanvas().getMainMenuInstance().getLeftItem().getName());
        press("SOFT2");
        waitFor("the dialog to close", () -> dialog() == null);
        assertTrue(screen() instanceof UpdateMenuScreen);

        Preferences.getInstance().put("exit.test", "kept");
        menu("退出", null);
        waitDialog("确认要退出吗?");
        press("SOFT1");
        waitFor("the app to end", () -> MIDletBridge.getMIDletContext(App.getMidlet()) == null);

        // What a new start would read: what was in memory, and the month of this run.
        assertEquals("kept", TestApp.stored("exit.test"));
        assertEquals("false", TestApp.stored("inited"));
        assertEquals("20", TestApp.stored("PID"));
        assertEquals("101", TestApp.stored("YYTCID"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), TestApp.stored("lastMonth"));
    }
}
