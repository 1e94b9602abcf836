package com.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import com.billing.SplashScreen;

import unnamed.TestApp;

/**
 * The running app in MicroEmulator, and the emulated phone's buttons.
 */
final class Phone {

    private Phone() {
    }

    /** Starts the app (once per JVM) and waits until the splash screen has moved on. */
    static GameCanvas start() {
        TestApp.start();
        waitFor("the splash screen to move on", () -> App.getCanvas().getCurrentScreen() != null
                && !(App.getCanvas().getCurrentScreen() instanceof SplashScreen));
        return App.getCanvas();
    }

    /** Presses and releases a button of the device, by its name in the device description. */
    static void press(String name) {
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

    static void waitFor(String what, BooleanSupplier check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
