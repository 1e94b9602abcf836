/*
 * Shows a centered logo and a progress bar at startup, then routes to the first real screen. Each
 * paint in either loading state adds 10 to progress, and at 100 the state becomes
 * STATE_LOADING_RSRCS. onHide registers the screen with Scheduler, and each refresh calls advance.
 * On the first tick advance moves to the second loading state; once resources are marked loaded,
 * it unregisters the timer and picks the next screen from the stored inited and PID preferences.
 * Request failures and status index 6 switch to STATE_ERROR, in which advance only updates the
 * layout.
 */
package com.billing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.App;
import com.core.Button;
import com.core.Preferences;

import unnamed.Refreshable;
import unnamed.Request;
import unnamed.Scheduler;
import unnamed.TaskListener;

/**
 * 欢迎界面，程序启动后首先显示这个界面
 */
public final class SplashScreen extends com.core.ItemListView implements
        Refreshable, TaskListener {

    private static final int UPDATE_INTERVAL = 100;

    /**
     * Holds the handle from Scheduler.register; it stays -1 until onHide registers and is used to
     * unregister.
     */
    private int timer = -1;

    private int tickCount = 0;

    /**
     * The percent shown in the bar, raised by 10 on each loading paint.
     */
    private int progress = 0;

    private Button enterButton;

    /**
     * Starts in the first loading state; STATE_LOADING_RSRCS is entered only from paint and
     * STATE_ERROR only from the request callbacks.
     */
    private byte state = STATE_LOADING_INITING;

    private static final byte STATE_LOADING_INITING = 1;

    private static final byte STATE_LOADING_RSRCS = 2;

    private static final byte STATE_ERROR = 4;

    private static final byte STATE_LOADING_INITING2 = 5;

    private Image logo;

    public SplashScreen(final com.core.GameCanvas screen,
            final com.core.ItemListView parent) {
        super(screen, null, false);
        try {
            // Screens 240 pixels wide or more get the larger logo; a load failure is ignored and
            // leaves logo null.
            if (screen.getWidth3() >= 240)
                logo = Image.createImage("/zft.png");
            else
                logo = Image.createImage("/zft_1.png");
        } catch (final Exception e) {
        }

        // Only the enter button is kept. onCommand treats every other button as exit.
        enterButton = new Button("进入主页",screen.getMainMenuInstance(), this);
        new Button("退出", screen.getMainMenuInstance(), this);
        new Button("确定", screen.getMainMenuInstance(), this);
        new Button("取消", screen.getMainMenuInstance(), this);
        
    }

    public final void paint(final Graphics g) {
        theme = App.getTheme();
        // Only the two loading states draw anything here.
        if (state == STATE_LOADING_INITING || state == STATE_LOADING_INITING2) {
            // Ten paints take progress from 0 to 100.
            progress += 10;
            g.setColor(0x313131);
            g.fillRect(0, 0, com.core.GameCanvas.getInstance().getWidth3(),
                    com.core.GameCanvas.getInstance().getHeight3());
            int x = 0;
            int y = 0;
            
            x = (screen.getWidth3() - logo.getWidth()) >> 1;
            y = (screen.getHeight3() - logo.getHeight()) >> 1;
            g.drawImage(logo, x, y, 0);

            // The bar is half the screen width plus 2, centered, at two thirds of the height; e.g.
            // 240 by 320 gives w 122, x 59 and y 213, with the version string 20 pixels below.
            final int w = (screen.getWidth3() >> 1) + 2;

            final int ph = 6;
            x = (screen.getWidth3() - w) >> 1;
            y = screen.getHeight3() * 2 / 3;
            theme.drawProgressBar(g, x, y, w, ph, progress, 100, "");

            g.setColor(theme.getPrimaryColor());
            g.drawString("Ver 3.5.0", screen.getWidth3() >> 1,y+20,Graphics.HCENTER|Graphics.TOP);

            if (progress >= 100)
                state = STATE_LOADING_RSRCS;
        }
    }

    
    public final void onHide() {
        super.onHide();
        // Hides the current menu and the overlay while the splash runs, then starts the tick that
        // drives advance.
        screen.getCurrentMenu().setVisible(false);
        screen.getOverlay().setVisible(false);
        timer = Scheduler.register(this, UPDATE_INTERVAL);
    }

    public final void onFocus() {
        super.onFocus();
        screen.getMainMenuInstance().setVisible(true);
        screen.getOverlay().setVisible(true);

        // Drops the logo when the screen gets focus again and requests garbage collection to free
        // its memory.
        logo = null;
        System.gc();


    }

    private void advance() {
        tickCount++;
        if (state == STATE_LOADING_INITING) {
            // The first tick only moves to the second loading state; both loading states paint the
            // same way.
            state = STATE_LOADING_INITING2;
        } else if (state == STATE_LOADING_RSRCS) {
            Scheduler.unregister(this, timer);
            // screen.status receives the raw inited value before routing.
            screen.status = Preferences.getInstance().get("inited");
            // Only the exact string false counts as not initialised, so a missing value leads to
            // FirstUseScreen. With false, PID 351 or 771 opens a LoginForm with mode 1, and any
            // other PID makes an UpdateMenuScreen the listener's screen and shows it.
            if ("false".equals(Preferences.getInstance().get("inited"))) {
                if ("351".equals(Preferences.getInstance().get("PID"))
                        || "771".equals(Preferences.getInstance().get("PID"))) {
                    final LoginForm loginForm = new LoginForm(screen, null, (byte) 1);
                    screen.show(loginForm);
                    
                } else {
                    screen.getListener().setScreen(
                            new UpdateMenuScreen(screen, null));
                    screen.show(screen.getListener().getScreen());
                }
            } else {             
                final FirstUseScreen loginForm = new FirstUseScreen(screen, null);
                screen.show(loginForm);              
            }
        }
        // Every tick ends with a layout pass, whatever the state.
        onLayout();
    }

    public final void onFailed(final Request request, final Throwable error) {
        state = STATE_ERROR;
        advance();
    }

    public final void onStatus(final int itemIndex, final Request request) {
        tickCount++;
        
        // Status index 6 is handled the same way as a failure.
        if (itemIndex == 6) {
            state = STATE_ERROR;
            advance();
        }
        
        onLayout();
    }

    public final void onResponse(final Request request) {
    }

    public final int classifyResponse(final Request request) {
        if (request.contentType.indexOf("application/update.text") >= 0) {
            return 0;
        }

        return 0;
    }

    public final void onCommand(final Button button) {
        if (button == enterButton) {
            // Shows the listener's current screen and stops the tick.
            screen.show(screen.getListener().getScreen());
            Scheduler.unregister(this, timer);
        } else {
            screen.getListener().requestExit(false);
        }
    }

    public final void onReadProgress(final int start, final int end) {
    }

    public final void refresh() {
        // Scheduler callback; each tick advances the state machine.
        advance();
    }

}
