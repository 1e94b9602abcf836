package com.core;

import javax.microedition.lcdui.Display;

/**
 * Static registry of the running MIDlet, the current theme and the canvas.
 */
public final class App {

    private static QMIDlet midlet;
    private static Theme theme;
    private static GameCanvas canvas;

    private App() {
    }

    public static void register(QMIDlet m) {
        midlet = m;
    }

    public static QMIDlet getMidlet() {
        return midlet;
    }

    /**
     * The last theme set wins.
     */
    public static void setTheme(Theme t) {
        theme = t;
    }

    public static Theme getTheme() {
        return theme;
    }

    /**
     * Remembers the canvas and makes it the current displayable.
     */
    public static void setCanvas(GameCanvas c) {
        canvas = c;
        getDisplay().setCurrent(c);
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }
}
