/*
 * MIDlet base that registers itself with App, installs a Theme and builds the GameCanvas around
 * the root screen a subclass provides. startApp records the current minute, resets the usage
 * counter when the month changed, and hands the canvas to App. destroyApp stores the month and
 * adds this session's network traffic to that counter.
 */
package com.core;

import java.util.Calendar;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.HttpFetcher;
import unnamed.DebugLog;
import unnamed.ImageCache;

public abstract class QMIDlet extends MIDlet {

    private GameCanvas canvas;

    public QMIDlet() {
        App.register(this);
        App.setTheme(new Theme());
        if (canvas == null) {
            canvas = new GameCanvas(createRootScreen());
        }
    }

    /**
     * Called from the constructor, before the subclass's own field initializers and constructor
     * body have run.
     */
    protected abstract BaseScreen createRootScreen();

    protected void startApp() {
        System.getProperty("device.model");
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        Preferences.getInstance().put("lastMinute", String.valueOf(min));

        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String lastMonth = Preferences.getInstance().get("lastMonth");
        // a new month resets the usage counter
        if ("false".equals(Preferences.getInstance().get("inited"))
                && lastMonth != null && month != Integer.parseInt(lastMonth)) {
            Preferences.getInstance().put("used", "0");
        }
        App.setCanvas(canvas);
        canvas.refreshScreen(); //刷新当前界面
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            Preferences.getInstance().put("lastMonth", String.valueOf(month));

            if (canvas.status != null) {
                // Traffic is counted in whole kilobytes: 3000 received plus 2144 sent bytes gives
                // 5 by integer division. With status "false" it is added to the stored total; any
                // other status replaces it.
                int stat = (HttpFetcher.receivedBytes + HttpFetcher.sentBytes) / 1024;
                if ("false".equals(canvas.status)) {
                    int used = 0;
                    if (Preferences.getInstance().get("used") != null) {
                        used = Integer.parseInt(Preferences.getInstance().get("used"));
                    }
                    Preferences.getInstance().put("used", String.valueOf(used + stat));
                } else {
                    Preferences.getInstance().put("used", String.valueOf(stat));
                }
            }
            if (canvas.getListener() != null) {
                canvas.getListener().refresh();
            }
            ImageCache.release();
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
    }

    protected void pauseApp() {
    }
}
