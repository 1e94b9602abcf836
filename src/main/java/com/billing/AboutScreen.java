package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

import unnamed.HttpFetcher;
import unnamed.Label;
import unnamed.WrappedTextField;

/**
 * 关于
 */
public final class AboutScreen extends ItemListView {

    private Button homeCommand;
    public AboutScreen(GameCanvas canvas, ItemListView parent) {
        super(canvas, parent, false);
        this.title = "关于";
        
        homeCommand = new Button("返回主页", canvas.getMainMenuInstance(), this);
        rightCommand = homeCommand;
    }

    public final void onHide() {
        super.onHide();
        // The listener is cast to MainMenu, so this screen must be shown from a MainMenu listener
        // or the cast throws ClassCastException.
        screen.show(((MainMenu) screen.getListener()).getPanel());
    }

    public final void onFocus() {
        super.onFocus();
        reset();
    }

    public final void onHide2() {
        Label label = new Label(this.screen, this);
        label.setName("关于 资费通");
        label.setTextColor(0x55C9F9);
        label.setBold(true);
        addItem(label);

        WrappedTextField textField = new WrappedTextField(this.screen, this, false, 0);
        String text = "客户端版本:\n" + "  资费通 Java版本" + Preferences.getInstance().get("MIDlet-Version") + " \n";
        text = text + "数据版本:\n  " + Preferences.getInstance().get("DataVersion") + "\n";
        text = text + "星河工作室 Copyright(c) 2009-2011\n";
        textField.setName(text);
        textField.setTextColor(0xFFFFFF);
        addItem(textField);
        text = "官网论坛:\n  http://bbs.example\n";
        WrappedTextField mailAdress=new WrappedTextField(this.screen, this, false, 0);
        mailAdress.setName(text);
        mailAdress.setTextColor(0x898989);
        addItem(mailAdress);
        text = "技术支持:\n  support@vendor.example\n";
        text = text + "用户ID:" + Preferences.getInstance().get("UID") + "\n";
        
        // The IMEI line appears only when that preference is present; UID and CID are appended
        // even when null, which string concatenation prints as "null".
        if (Preferences.getInstance().get("IMEI") != null) {
            text = text + "IMEI:" + Preferences.getInstance().get("IMEI") + "\n";
        }
        text = text + "特征码:" + Preferences.getInstance().get("CID") + "\n";
        
        // Total traffic is sent plus received bytes. Above 1024 and below 1 MiB it shows whole KB
        // (5000 >> 10 = 4, "4KB"); from 1 MiB up it shows whole M (3000000 >> 20 = 2, "2M"); 1024
        // or less shows "0KB".
        long flow = HttpFetcher.sentBytes + HttpFetcher.receivedBytes;
        text = text + "本次流量:" + ((flow > 1024 && flow < 1024 * 1024)
                ? String.valueOf(flow >> 10) + "KB"
                : (flow >= 1024 * 1024 ? String.valueOf(flow >> 20) + "M" : "0KB"));
        WrappedTextField textField2 = new WrappedTextField(this.screen, this, false, 0);
        textField2.setName(text);
        textField2.setTextColor(0x898989);
        addItem(textField2);
    }

    public final void onCommand(Button command) {
        super.onCommand(command);
        // Only the home command navigates; any other command reaches only the superclass handler.
        if (command == homeCommand) {
            screen.show(this.getParentView());
        }
    }

    public final void onBlur() {
        super.onBlur();
    }    
}
