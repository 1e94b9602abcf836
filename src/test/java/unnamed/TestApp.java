package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import com.billing.SplashScreen;
import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;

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
        while (!check.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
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
                long end = System.currentTimeMillis() + 1000;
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
}
