package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.billing.AboutScreen;
import com.billing.MainMenu;

import unnamed.ScreenManager;
import unnamed.TestApp;
import unnamed.Widget;

/**
 * The main popup menu: an entry with sub-entries opens its sub-menu, and a leaf entry reaches
 * MainMenu.onItemChanged, which here shows the about screen.
 */
public class PopupMenuTest {

    private static final int FIRE = 1048576, DOWN = 2;

    @BeforeClass
    public static void start() {
        TestApp.start();
    }

    @Test(timeout = 60000)
    public void subMenuOpensAndLeafReachesMainMenu() {
        GameCanvas canvas = App.getCanvas();
        PopupMenu root = ((MainMenu) canvas.getListener()).getMenu();
        ScreenManager screens = ScreenManager.getInstance();
        int before = screens.getScreenCount();

        root.show(10, 40);
        assertSame(root, screens.peekScreen());
        // 更新, 地区及套餐, 归属地查询, 帮助: the fourth entry has sub-entries.
        for (int i = 0; i < 3; i++) {
            root.handleKeyPress(DOWN);
        }
        root.handleKeyPress(FIRE);
        Widget sub = screens.peekScreen();
        assertTrue("a sub-menu opened", sub instanceof PopupMenu);
        assertNotSame(root, sub);

        // 推荐好友, 意见反馈, 帮助信息, 论坛, 关于: the fifth is a leaf.
        for (int i = 0; i < 4; i++) {
            sub.handleKeyPress(DOWN);
        }
        sub.handleKeyPress(FIRE);
        assertEquals("the popups are closed", before, screens.getScreenCount());
        assertTrue("MainMenu.onItemChanged showed the about screen",
                canvas.getCurrentScreen() instanceof AboutScreen);
    }
}
