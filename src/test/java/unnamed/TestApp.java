package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import com.billing.FirstUseScreen;
import com.billing.MealDetailScreen;
import com.billing.SetMealListScreen;
import com.billing.SetupScreen;
import com.billing.SplashScreen;
import com.billing.UpdateMenuScreen;
import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.PopupMenu;
import com.core.Preferences;

import stubs.StubServer;

/**
 * The app running in MicroEmulator without a window, once per JVM (each test class gets its own
 * JVM, so its own empty record stores), with the stand-in server on 127.0.0.1 as the HTTP proxy;
 * and the emulated phone's buttons.
 */
public final class TestApp {

    public static StubServer server;

    private TestApp() {
    }

    /** Starts the stand-in server and the app, and waits until the splash screen has moved on. */
    public static synchronized GameCanvas start() {
        if (App.getCanvas() == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                            "com.billing.MainMIDlet", "--propertiesjad", "src/main/resources/tariff.jad" });
                }
            }.start();
        }
        waitFor("the app to start", () -> App.getCanvas() != null && App.getCanvas().getCurrentScreen() != null
                && !(App.getCanvas().getCurrentScreen() instanceof SplashScreen));
        return App.getCanvas();
    }

    /**
     * Finishes a fresh app's first run by keys, taking what each step offers (广东 广州 神州行, the
     * first voice and data plans), and closes the dialog of the home page's update check.
     */
    public static UpdateMenuScreen firstRun() {
        return firstRun(null);
    }

    /** As firstRun(), taking the voice plan of this name (null: the first). */
    public static UpdateMenuScreen firstRun(String voicePlan) {
        start();
        if (!(screen() instanceof UpdateMenuScreen)) {
            waitFor("the first-use screen", () -> screen() instanceof FirstUseScreen);
            press("SOFT2");
            waitFor("the setup form", () -> screen() instanceof SetupScreen && screen().getFocusedItem() != null);
            press("SOFT2");
            waitFor("the voice plans", () -> screen() instanceof SetMealListScreen && screen().getFocusedItem() != null);
            if (voicePlan != null) {
                focus(screen(), voicePlan);
            }
            press("SOFT2");
            waitFor("the data plans", () -> screen() instanceof MealDetailScreen && screen().getFocusedItem() != null);
            press("SELECT");
            waitFor("the update check's dialog", () -> screen() instanceof UpdateMenuScreen && dialog() != null);
            press("SOFT2");
            waitFor("the dialog to close", () -> dialog() == null);
        }
        return (UpdateMenuScreen) screen();
    }

    public static ItemListView screen() {
        return App.getCanvas().getCurrentScreen();
    }

    /** Presses and releases a button of the device, by its name in the device description. */
    public static void press(String name) {
        Device device = DeviceFactory.getDevice();
        for (int i = 0; i < device.getButtons().size(); i++) {
            J2SEButton button = (J2SEButton) device.getButtons().elementAt(i);
            if (button.getName().equals(name)) {
                J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                return;
            }
        }
        fail("no button " + name);
    }

    public static void waitFor(String what, BooleanSupplier check) {
        long end = System.currentTimeMillis() + 30000;
        RuntimeException last = null;
        while (true) {
            try {
                if (check.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // The app may be rebuilding what the check reads, on its own thread.
                last = e;
            }
            assertTrue("timed out: " + what + (last == null ? "" : " (" + last + ")"),
                    System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The item of the list whose text contains text, or null. */
    public static FormItem item(ItemListView list, String text) {
        for (int i = 0; i < list.getItems().size(); i++) {
            FormItem item = (FormItem) list.getItems().elementAt(i);
            if (item.getName() != null && item.getName().indexOf(text) >= 0) {
                return item;
            }
        }
        return null;
    }

    /** Moves the focus with DOWN, then UP, to the item whose text contains text. */
    public static FormItem focus(final ItemListView list, final String text) {
        waitFor("the item " + text, () -> item(list, text) != null);
        FormItem item = item(list, text);
        focus(list, item);
        return item;
    }

    public static void focus(ItemListView list, FormItem item) {
        String[] keys = {"DOWN", "UP"};
        for (int k = 0; k < keys.length; k++) {
            // A key either moves the focus or, with no focusable item in view, scrolls the list.
            for (int n = 0; n < 40 && list.getFocusedItem() != item; n++) {
                final int before = list.getSelectedIndex(), scroll = list.getScrollOffset();
                press(keys[k]);
                // Long enough for a key to be handled on a loaded machine.
                long end = System.currentTimeMillis() + 2000;
                while (list.getSelectedIndex() == before && list.getScrollOffset() == scroll
                        && System.currentTimeMillis() < end) {
                    sleep(20);
                }
                if (list.getSelectedIndex() == before && list.getScrollOffset() == scroll) {
                    break;
                }
            }
        }
        assertSame("focused " + item.getName(), item, list.getFocusedItem());
    }

    /** The last request of this type that the stand-in received, or null. */
    public static Map<String, String> request(String type) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                Map<String, String> q = server.requests.get(i);
                if (type.equals(q.get("MsgType"))) {
                    return q;
                }
            }
        }
        return null;
    }

    /** The texts that a repaint of the phone's screen draws now (list, dialog, hint, bars), one a line. */
    public static String drawn() {
        final StringBuffer text = new StringBuffer();
        GameCanvas canvas = App.getCanvas();
        J2SEMutableImage image = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
                super.drawString(s, x, y, anchor);
            }
        };
        try {
            Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            synchronized (canvas) {
                paint.invoke(canvas, g);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    public static void waitDrawn(final String text) {
        waitFor("the screen to show " + text, () -> drawn().contains(text));
    }

    /** The value that the saved preferences record (what the next start reads) holds for key, or null. */
    public static String stored(String key) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ImageCache.load("_pref_", "_config_")));
        try {
            for (int n = in.readInt(); n > 0; n--) {
                String name = in.readUTF(), value = in.readUTF();
                if (name.equals(key)) {
                    return value;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Off: the app's requests go to a closed port and fail as on a dead network. On: back to the stand-in. */
    public static void offline(boolean off) throws IOException {
        int port = server.port();
        if (off) {
            ServerSocket closed = new ServerSocket(0);
            port = closed.getLocalPort();
            closed.close();
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static final String[] MENU = {"更新", "地区及套餐", "归属地查询", "帮助", "退出"};
    private static final String[] UPDATE = {"手工对账", "版本更新"};
    private static final String[] HELP = {"推荐好友", "意见反馈", "帮助信息", "论坛", "关于"};

    /** 菜单, then DOWN to the entry and FIRE; the same in its sub-menu if sub is given. */
    public static void menu(String entry, String sub) {
        press("SOFT1");
        waitFor("the menu", () -> ScreenManager.getInstance().peekScreen() instanceof PopupMenu);
        final Widget root = ScreenManager.getInstance().peekScreen();
        pick(MENU, entry);
        if (sub != null) {
            waitFor("the sub-menu", () -> ScreenManager.getInstance().peekScreen() instanceof PopupMenu
                    && ScreenManager.getInstance().peekScreen() != root);
            pick(entry.equals("更新") ? UPDATE : HELP, sub);
        }
    }

    private static void pick(String[] entries, String name) {
        for (int i = 0; !entries[i].equals(name); i++) {
            press("DOWN");
        }
        press("SELECT");
    }

    /** Waits until a screen of this type is shown and visible, and returns it. */
    public static ItemListView shown(final Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isVisible());
        return screen();
    }

    /** Shows the first-use screen as on a first run and moves on to the setup form. */
    public static SetupScreen openSetup() {
        final GameCanvas canvas = start();
        Preferences p = Preferences.getInstance();
        p.remove("inited");
        p.remove("UID");
        p.remove("YYTCID");
        p.remove("GTCID");
        // The stand-in's data version, so that the home page's update check rewrites no cache.
        p.put("DataVersion", "2");
        // An earlier test's browser page may have left its loading bar as the bottom strip.
        canvas.showMainMenu();
        canvas.show(new FirstUseScreen(canvas, null));

        // 首次使用说明 -> 下一步 (once the bar shows it)
        waitFor("下一步", () -> canvas.getMainMenuInstance().getRightItem() != null
                && "下一步".equals(canvas.getMainMenuInstance().getRightItem().getName()));
        press("SOFT2");
        waitFor("the setup screen", () -> canvas.getCurrentScreen() instanceof SetupScreen);
        final SetupScreen setup = (SetupScreen) canvas.getCurrentScreen();
        waitFor("the setup form", () -> setup.getFocusedItem() != null);
        return setup;
    }

    /** The form's choice fields, in order. */
    public static List<ChoiceField> choices(ItemListView form) {
        List<ChoiceField> fields = new ArrayList<ChoiceField>();
        for (int i = 0; i < form.getItems().size(); i++) {
            if (form.getItems().elementAt(i) instanceof ChoiceField) {
                fields.add((ChoiceField) form.getItems().elementAt(i));
            }
        }
        return fields;
    }

    /**
     * Opens the form's n-th choice with FIRE, moves to the choice and takes it with FIRE (the plan
     * editor builds its fields anew on a choice).
     */
    public static void choose(final ItemListView form, final int n, final String choice) {
        focus(form, choices(form).get(n));
        press("SELECT");
        waitFor("the choice list", () -> screen() instanceof ChoiceScreen && screen().getFocusedItem() != null);
        focus(screen(), choice);
        press("SELECT");
        waitFor("back on the form with " + choice, () -> screen() == form && choice.equals(choices(form).get(n).getName()));
    }

    /** The n-th text field of the form. */
    public static TextField field(ItemListView form, int n) {
        for (int i = 0; i < form.getItems().size(); i++) {
            if (form.getItems().elementAt(i) instanceof TextField && n-- == 0) {
                return (TextField) form.getItems().elementAt(i);
            }
        }
        throw new AssertionError("no text field");
    }

    /** Focuses the n-th text field and types the digits with the phone's keys. */
    public static void type(ItemListView form, int n, String digits) {
        TextField f = field(form, n);
        focus(form, f);
        String before = f.getName() == null ? "" : f.getName();
        for (int i = 0; i < digits.length(); i++) {
            press(digits.substring(i, i + 1));
        }
        waitFor("typed " + digits + " after " + before, () -> (before + digits).equals(f.getName()));
    }

    /** Types the text into the text box that a field opened, then presses its OK. */
    public static void enterText(String text) {
        waitFor("the text box", () -> App.getDisplay().getCurrent() instanceof TextBox);
        TextBox box = (TextBox) App.getDisplay().getCurrent();
        box.setString(text);
        try {
            Field ok = box.getClass().getDeclaredField("okCommand");
            ok.setAccessible(true);
            ((CommandListener) box).commandAction((Command) ok.get(box), box);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the queue is idle and no row of the list waits for or loads its answer. A page
     * rebuilt by an update leaves the connection of its old run going, which may start a row of
     * the new run after the queue has finished. A page still loading (state 0) has not queued its
     * rows yet.
     */
    public static boolean queriesDone(ItemListView list) {
        if (TaskQueue.getState() == 1 || list instanceof PageScreen && ((PageScreen) list).state == 0) {
            return false;
        }
        for (int i = 0; i < list.getItems().size(); i++) {
            Object row = list.getItems().elementAt(i);
            if (row instanceof LabelComponent || row instanceof LoadingListItem) {
                try {
                    Field state = row.getClass().getDeclaredField("state");
                    state.setAccessible(true);
                    if (state.getByte(row) == 1) {
                        return false;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    /** The text of the open dialog, or null. */
    public static String dialog() {
        Widget top = ScreenManager.getInstance().peekScreen();
        if (!(top instanceof MessageDialog)) {
            return null;
        }
        try {
            Field lines = MessageDialog.class.getDeclaredField("lines");
            lines.setAccessible(true);
            return String.join("", (String[]) lines.get(top));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the open dialog with FIRE. */
    public static void closeDialog() {
        press("SELECT");
        waitFor("the dialog to close", () -> dialog() == null);
    }

    /** Waits for a dialog whose text contains text. */
    public static void waitDialog(final String text) {
        waitFor("the dialog " + text, () -> dialog() != null && dialog().contains(text));
    }

    /** How many requests of this type the stand-in has received. */
    public static int count(String type) {
        int n = 0;
        synchronized (server.requests) {
            for (Map<String, String> q : server.requests) {
                n += type.equals(q.get("MsgType")) ? 1 : 0;
            }
        }
        return n;
    }

    /** The bytes of the stream up to its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
