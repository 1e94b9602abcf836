/*
 * Entry point that installs AppTheme as the global theme when constructed, then supplies a
 * MainMenu as the root screen and also keeps it in a field.
 */
package com.billing;

import com.core.QMIDlet;

/**
 * MIDlet类，程序入口，主要功能是设置主题
 */
public class MainMIDlet extends QMIDlet {

    private com.core.BaseScreen screen;

    public MainMIDlet() {
        com.core.App.setTheme(new AppTheme());
    }

    protected final com.core.BaseScreen createRootScreen() {
        screen = new MainMenu();
        return screen;
    }

}
