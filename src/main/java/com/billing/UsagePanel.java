/*
 * Draws a title bar that shows data traffic in MB or KB, built from the bytes HttpFetcher has sent
 * and received plus totals stored in Preferences. A single lazily created instance loads its theme
 * images once, and paint passes them with the formatted figure to the theme's drawTitleBar.
 */
package com.billing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.App;
import com.core.GameCanvas;
import com.core.Panel;
import com.core.Preferences;
import com.core.Theme;

import unnamed.HttpFetcher;

/**
 * 用户信息条
 */
public final class UsagePanel extends Panel {

    private static UsagePanel instance;
    private Image headImage = null;
    private Image frameImage = null;
    private Image textImage = null;
    private Image numberImage = null;
    private Image pointImage = null;
    private Image mbImage = null;
    private Image kbImage = null;
    public static UsagePanel getInstance() {
        if (instance == null) {
            instance = new UsagePanel(GameCanvas.getInstance());
        }
        return instance;
    }
    
    private UsagePanel(GameCanvas display) {
        super(display);
        // Images are loaded only on displays at least 176 wide; on narrower ones all seven stay
        // null and are passed to drawTitleBar as null.
        if(display.getWidth3()>=176){
        	headImage = App.getTheme().getImage("head");
            frameImage = App.getTheme().getImage("kuang");
            textImage =  App.getTheme().getImage("zi");
            numberImage =  App.getTheme().getImage("num");
            pointImage = App.getTheme().getImage("point");
            mbImage =  App.getTheme().getImage("mb");
            kbImage =  App.getTheme().getImage("kb");
        }
        
    }

    public final void paint(Graphics g) {
        // Nothing is drawn while panels are hidden globally.
        if (!Panel.panelsVisible)
        {
            return;
        }
        Theme theme = App.getTheme();
        Image headImage = this.headImage;
        Image frameImage = this.frameImage;
        Image textImage = this.textImage;
        Image numberImage = this.numberImage;
        Image pointImage = this.pointImage;
        Image mbImage = this.mbImage;
        Image kbImage = this.kbImage;
        
        // Session traffic in whole KB: 3000 bytes sent plus 2144 received gives 5120 / 1024 = 5.
        int strLen = (HttpFetcher.sentBytes + HttpFetcher.receivedBytes)/1024;
        int usedStrLen = strLen;
        int gprsStrLen = strLen;
        // used and GprsUsed hold earlier KB totals, added on top of the session figure.
        if( Preferences.getInstance().get("used") != null )
        {
        	usedStrLen += Integer.parseInt(Preferences.getInstance().get("used"));
        }
        
        if( Preferences.getInstance().get("GprsUsed") != null )
        {
        	gprsStrLen += Integer.parseInt(Preferences.getInstance().get("GprsUsed"));
        }
        
        String content = null;
        // When GprsUsed exists its total is shown in both branches; otherwise status "false" shows
        // the used total and any other status shows the session figure alone.
        if("false".equals(this.display.status)){
        	if(null==Preferences.getInstance().get("GprsUsed"))
                content = formatTraffic(usedStrLen);
            else
                content  =formatTraffic(gprsStrLen);
        }else{
        	if(null==Preferences.getInstance().get("GprsUsed"))
                content = formatTraffic(strLen);
            else
                content  =formatTraffic(gprsStrLen);
        }
        
        theme.drawTitleBar(g, headImage, frameImage, textImage, numberImage,
                pointImage, mbImage, kbImage, content, this.titleText, this.display.getWidth3(),App.getTheme().getRowHeight());
    }

    /**
     * Formats KB as MB with one truncated decimal, or as KB below a tenth of a MB: 1536 gives
     * "1.5", 1030 gives "1.0", 300 gives "0.2", 50 gives "50K", and 0 gives null.
     */
    private static String formatTraffic(int trafficKB) {
        String content = null;
        if (trafficKB != 0) {
            if (trafficKB / 1024 > 0) {
                int v1 = trafficKB / 1024;
                int v2 = trafficKB % 1024;
                // First decimal digit of the MB remainder, truncated: a 512 KB remainder gives
                // 5120 / 1024 = 5.
                int v3 = v2 * 10 / 1024;
                if (v3 > 0) {
                    content = v1 + "." + v3;
                } else {
                    content = v1 + ".0";
                }
            } else {
                // Tenths of a MB for amounts under 1024 KB; below 103 KB this is 0, so the raw KB
                // count is shown instead.
                int v1 = trafficKB * 10 / 1024;
                if (v1 > 0) {
                    content = "0." + v1;
                } else {
                    content = trafficKB + "K";
                }
            }
        }
        return content;
    }
}
