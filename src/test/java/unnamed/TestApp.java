package unnamed;

import com.core.App;

/**
 * Starts the application once per JVM in MicroEmulator without a window.
 */
public final class TestApp {

    private TestApp() {
    }

    public static synchronized void start() {
        if (App.getCanvas() == null) {
            System.setProperty("java.awt.headless", "true");
            // Nothing may leave the machine: every HTTP request goes to a closed local port.
            if (System.getProperty("http.proxyHost") == null) {
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", "9");
            }
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                            "com.billing.MainMIDlet", "--propertiesjad", "src/main/resources/tariff.jad" });
                }
            }.start();
        }
        long end = System.currentTimeMillis() + 60000;
        while (App.getCanvas() == null || App.getCanvas().getListener() == null
                || ((com.billing.MainMenu) App.getCanvas().getListener()).getMenu() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the app did not start");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException("interrupted");
            }
        }
    }
}
