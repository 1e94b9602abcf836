package unnamed;

import java.util.Vector;

public final class ScreenManager {

    private static ScreenManager instance;

    private DelegatingScreen rootScreen;
    private Vector screens;

    public static synchronized ScreenManager getInstance() {
        // Created lazily, with the root screen pushed first, so the stack is never empty; the
        // paint thread and the start of the app may ask at once.
        if (instance == null) {
            instance = new ScreenManager();

            // Create the root screen
            instance.rootScreen = new DelegatingScreen();

            // Push the root screen
            instance.pushScreen(instance.rootScreen);
        }

        return instance;
    }

    private ScreenManager() {
        screens = new Vector(3);
    }

    public final synchronized void removeScreen(Widget ui) {
        // Do not allow removing the base screen
        if (screens.size() > 1) {
            // Removes only when more than one screen is stacked, so at least one always remains.
            screens.removeElement(ui);
        }
    }

    public final synchronized void pushScreen(Widget ui) {
        screens.addElement(ui);
    }

    public final synchronized Widget peekScreen() {
        // The stack is never empty after getInstance, so a top screen always exists.
        return (Widget) screens.elementAt(screens.size() - 1);
    }

    public final synchronized DelegatingScreen getRootScreen() {
        return rootScreen;
    }

    public final synchronized Widget[] getActiveScreens(Widget base) {
        // A null entry marks a break, and the copy starts at the marker itself. The stack [root,
        // A, null, B] gives [null, B].
        int breakAt = this.screens.indexOf(null);

        if (breakAt == -1) {
            // All of them
            Widget[] ui = new Widget[this.screens.size()];
            // Returns a new array; changing it leaves the stack unchanged.
            this.screens.copyInto(ui);

            return ui;
        } else {
            // Only from the null marker onwards
            Widget[] ui = new Widget[this.screens.size() - breakAt];

            for (int i = 0, j = breakAt; j < this.screens.size(); i++, j++) {

                ui[i] = (Widget) this.screens.elementAt(j);

            }

            return ui;
        }
    }

    public final synchronized int getScreenCount() {
        return screens.size();
    }
}
