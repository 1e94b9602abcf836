package com.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.DelegatingScreen;
import unnamed.ScreenManager;
import unnamed.Widget;

/**
 * The one canvas of the application. The current ItemListView is the delegate of the
 * ScreenManager's root; the title Panel sits on top, the soft-key StatusBar at the bottom, popups
 * and dialogs stack above them and the Tooltip is painted last. Phone keys become the bit flags
 * that the widgets test.
 */
public class GameCanvas extends Canvas implements Runnable {

    private static GameCanvas instance;

    private static final String[] IMEI_PROPERTIES = {"com.nokia.mid.imei", "phone.imei",
            "com.sonyericsson.imei", "com.samsung.imei", "com.motorola.IMEI", "IMEI"};

    /**
     * The "inited" preference, copied by the splash screen; "false" once the first setup is done.
     */
    public String status;

    private BaseScreen listener;
    private Panel overlay;
    private StatusBar mainMenu;
    private StatusBar currentMenu;
    private Tooltip tooltip;
    private boolean started;
    private boolean running;
    private Graphics graphics;

    public GameCanvas(BaseScreen listener) {
        instance = this;
        this.listener = listener;
        setFullScreenMode(true);
        overlay = new Panel(this);
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * The first IMEI a device property gives, or "" when none does.
     */
    public static String getImei() {
        for (int i = 0; i < IMEI_PROPERTIES.length; i++) {
            String imei = System.getProperty(IMEI_PROPERTIES[i]);
            if (imei != null) {
                return imei;
            }
        }
        return "";
    }

    public final BaseScreen getListener() {
        return listener;
    }

    public final ItemListView getCurrentScreen() {
        return ScreenManager.getInstance().getRootScreen().getDelegate();
    }

    /**
     * Hides the current screen, lays out the next one (its first layout builds its content),
     * shows it with its soft keys, runs its shown hook and puts its title on the top panel.
     */
    public final synchronized void show(ItemListView next) {
        DelegatingScreen root = ScreenManager.getInstance().getRootScreen();
        ItemListView prev = root.getDelegate();
        root.setDelegate(next);
        if (prev != null && prev != next) {
            prev.onFocus();
        }
        next.setBounds(0, getBarHeight(), getWidth3(), getContentHeight());
        next.onBlur();
        next.onHide();
        next.setTitle(next.getTitle());
        repaint();
    }

    /**
     * Makes the panel the top strip.
     */
    public final synchronized void show(Panel panel) {
        overlay = panel;
        relayout();
    }

    /**
     * Makes the bar the bottom strip, as the loading bar does.
     */
    public final synchronized void show(StatusBar bar) {
        currentMenu = bar;
        relayout();
    }

    public final synchronized void showMainMenu() {
        show(mainMenu);
    }

    public final StatusBar getMainMenuInstance() {
        return mainMenu;
    }

    public final StatusBar getCurrentMenu() {
        return currentMenu;
    }

    public final Panel getOverlay() {
        return overlay;
    }

    public final int getWidth3() {
        return getWidth();
    }

    public final int getHeight3() {
        return getHeight();
    }

    public final int getContentWidth() {
        return getWidth();
    }

    /**
     * The height between the top panel and the bottom bar.
     */
    public final int getContentHeight() {
        return getHeight() - overlay.getHeight2() - currentMenu.getHeight2();
    }

    /**
     * The height of the top panel, where the content area starts.
     */
    public final int getBarHeight() {
        return overlay.getHeight2();
    }

    public final boolean isHasPointer() {
        return hasPointerEvents();
    }

    /**
     * 2 on screens narrower than 176 pixels, which have no room for the title icon, else 0.
     */
    public final int getPlatform() {
        return getWidth() < 176 ? 2 : 0;
    }

    /**
     * 1 while both the top panel and the bottom bar are hidden, so a list owns the whole screen.
     */
    public final int getState() {
        return (overlay.getHeight2() == 0 && currentMenu.getHeight2() == 0) ? 1 : 0;
    }

    /**
     * Clips the paint in progress to the content area.
     */
    public final void resetClip() {
        graphics.setClip(0, getBarHeight(), getWidth(), getContentHeight());
    }

    /**
     * True while a popup or a dialog is stacked over the screen.
     */
    public final boolean hasMore() {
        return ScreenManager.getInstance().getScreenCount() > 1;
    }

    /**
     * The first call builds the soft-key bar and sets up the root screen; every call repaints.
     */
    public final void refreshScreen() {
        synchronized (this) {
            if (!started) {
                started = true;
                mainMenu = new StatusBar(this);
                currentMenu = mainMenu;
                listener.setup(this);
            }
        }
        repaint();
    }

    public final void requestLayout(Widget w, boolean now) {
        repaint();
    }

    public final void drawItem(Widget w, boolean now) {
        repaint();
    }

    /**
     * A bar or the panel changed height: the current screen is laid out again.
     */
    public final synchronized void relayout() {
        ItemListView current = getCurrentScreen();
        if (current != null) {
            current.setBounds(0, getBarHeight(), getWidth3(), getContentHeight());
        }
        repaint();
    }

    public final void showPopup(String text) {
        tooltip = Tooltip.show(true, text);
    }

    public final void hidePopup() {
        Tooltip.dismiss();
    }

    protected void paint(Graphics g) {
        graphics = g;
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        App.getTheme().fillBackground(g);
        if (!started) {
            return;
        }
        ScreenManager manager = ScreenManager.getInstance();
        Widget[] active = manager.getActiveScreens(manager.getRootScreen());
        for (int i = 0; i < active.length; i++) {
            if (active[i] == null) {
                continue;
            }
            active[i].paint(g);
            g.setClip(0, 0, w, h);
            if (active[i] == manager.getRootScreen()) {
                overlay.paint(g);
                g.setClip(0, 0, w, h);
                currentMenu.paint(g);
                g.setClip(0, 0, w, h);
            }
        }
        if (tooltip != null) {
            tooltip.paint(g);
        }
    }

    /**
     * MicroEmulator and most phones give -6 and -7 for the soft keys and -8 for clear; the
     * screens tell the user that # deletes, like clear.
     */
    private int toFlag(int keyCode) {
        switch (keyCode) {
            case -6:
                return 16;
            case -7:
                return 32;
            case -8:
            case KEY_POUND:
                return 524288;
            case KEY_NUM0:
                return 131072;
        }
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            return 256 << (keyCode - KEY_NUM1);
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 1048576;
        }
        return 0;
    }

    /**
     * The bar sees a key first (it fires soft keys), then the widget that was on top of the
     * stack: a popup, a dialog or the current screen.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int key = toFlag(keyCode);
        if (key == 0 || !started) {
            return;
        }
        Widget top = ScreenManager.getInstance().peekScreen();
        currentMenu.handleKeyPress(key);
        top.handleKeyPress(key);
        repaint();
    }

    protected final synchronized void keyRepeated(int keyCode) {
        int key = toFlag(keyCode);
        if (key == 0 || !started) {
            return;
        }
        ScreenManager.getInstance().peekScreen().handleKeyRepeated(key);
        repaint();
    }

    protected final synchronized void keyReleased(int keyCode) {
        int key = toFlag(keyCode);
        if (key == 0 || !started) {
            return;
        }
        if (!currentMenu.handleKeyReleased(key)) {
            ScreenManager.getInstance().peekScreen().handleKeyReleased(key);
        }
        repaint();
    }

    /**
     * The widgets name the touch events the other way round: a press reaches
     * handlePointerDragged and a drag reaches handlePointerPressed.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        if (!started) {
            return;
        }
        if (!currentMenu.handlePointerDragged(x, y)) {
            ScreenManager.getInstance().peekScreen().handlePointerDragged(x, y);
        }
        repaint();
    }

    protected final synchronized void pointerDragged(int x, int y) {
        if (!started) {
            return;
        }
        ScreenManager.getInstance().peekScreen().handlePointerPressed(x, y);
        repaint();
    }

    protected final synchronized void pointerReleased(int x, int y) {
        if (!started) {
            return;
        }
        Widget top = ScreenManager.getInstance().peekScreen();
        if (!currentMenu.handlePointerReleased(x, y)) {
            top.handlePointerReleased(x, y);
        }
        repaint();
    }

    /**
     * Repaints every 100 ms while the canvas is shown; the splash screen advances in paint.
     */
    public final void run() {
        while (running) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void showNotify() {
        running = true;
        new Thread(this).start();
    }

    protected void hideNotify() {
        running = false;
    }
}
