// Stand-in launcher: starts the stand-in server, points the JVM's HTTP proxy at it, then runs MicroEmulator; not part of the app.
package stubs;

import java.util.Arrays;

/**
 * Usage: Launcher UI-CLASS [MicroEmulator arguments], e.g. org.microemu.app.Headless --rms memory
 * --appclassloader system com.billing.MainMIDlet --propertiesjad src/main/resources/tariff.jad.
 * The port is the system property stub.port (0 or unset: any free port).
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
