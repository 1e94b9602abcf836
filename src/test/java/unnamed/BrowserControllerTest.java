package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.TestApp.enterText;
import static unnamed.TestApp.readAll;
import static unnamed.TestApp.waitFor;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.core.App;
import com.core.GameCanvas;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Opens a WML page served on 127.0.0.1 through BrowserController in MicroEmulator, follows a
 * link, posts a form with a typed value and a preselected option and goes back; the page's image
 * is drawn in place of its alt text.
 */
public class BrowserControllerTest {

    private static final int FIRE = 1048576, DOWN = 2;
    private static final String LONG = "This sentence is long enough that it has to wrap over"
            + " more than one line of the page on any phone screen the emulator offers.";
    private static final String INDEX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wml><card id=\"c1\" title=\"T1\"><p>"
            + "Hello browser<br/><a href=\"p2.wml\">Page two</a><br/>"
            + "Name: <input name=\"q\" size=\"6\" maxlength=\"20\"/><br/><img src=\"i0.png\" alt=\"ALT\"/><br/>"
            + "<select name=\"s\"><option value=\"a\">A</option><option value=\"b\" selected=\"selected\">B</option></select><br/>"
            + "<anchor title=\"Send\">Send<go href=\"echo\" method=\"post\">"
            + "<postfield name=\"q\" value=\"$(q)\"/><postfield name=\"k\" value=\"v1\"/><postfield name=\"s\" value=\"$(s)\"/></go></anchor><br/>"
            + LONG + "</p></card></wml>";

    private static HttpServer server;
    private static String base;
    private static volatile String posted;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                String page;
                if (path.equals("/index.wml")) {
                    page = INDEX;
                } else if (path.equals("/pics.wml")) {
                    StringBuffer p = new StringBuffer("<wml><card id=\"c4\" title=\"T4\"><p>Pictures<br/>");
                    for (int i = 0; i < 400; i++) {
                        p.append("<img src=\"i").append(i).append(".png\" alt=\"-\"/>");
                    }
                    page = p.append("</p></card></wml>").toString();
                } else if (path.startsWith("/i")) {
                    TestApp.sleep(5);
                    byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/point.png"));
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, b.length);
                    ex.getResponseBody().write(b);
                    ex.close();
                    return;
                } else if (path.equals("/p2.wml")) {
                    page = "<wml><card id=\"c2\" title=\"T2\"><p>Second page</p></card></wml>";
                } else if (path.equals("/echo")) {
                    posted = ex.getRequestMethod() + " " + new String(readAll(ex.getRequestBody()), "UTF-8");
                    page = "<wml><card id=\"c3\" title=\"T3\"><p>Posted</p></card></wml>";
                } else {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                byte[] b = page.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml; charset=utf-8");
                ex.sendResponseHeaders(200, b.length);
                OutputStream os = ex.getResponseBody();
                os.write(b);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        TestApp.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test(timeout = 120000)
    public void readFollowPostAndBack() throws Exception {
        BrowserController.instance.setContent(new Request(base + "index.wml", null, null));
        final BrowsePage index = shownPage("index.wml");
        assertTrue(texts(index).contains("Hello browser"));
        final WrappedLabel longText = (WrappedLabel) find(index, LONG, WrappedLabel.class);
        waitFor("the canvas's layout to wrap the long text", () -> longText.lines != null && longText.lines.length > 1);
        waitFor("the image drawn, not its alt text", () -> {
            String drawn = TestApp.drawn();
            return drawn.contains("Hello browser") && !drawn.contains("ALT");
        });

        ExtraItem link = (ExtraItem) find(index, "Page two", ExtraItem.class);
        focus(index, link);
        assertTrue("focused link is highlighted", link.isDisabled());
        index.handleKeyPress(FIRE);
        BrowsePage p2 = shownPage("p2.wml");
        assertTrue(texts(p2).contains("Second page"));

        back();
        assertSame(index, shownPage("index.wml"));

        TextFieldLayout input = (TextFieldLayout) find(index, null, TextFieldLayout.class);
        focus(index, input);
        index.handleKeyPress(FIRE);
        enterText("abc");
        assertEquals("abc", input.getName());

        focus(index, find(index, "Send", ExtraItem.class));
        index.handleKeyPress(FIRE);
        shownPage("echo");
        assertTrue(posted, posted.startsWith("POST ") && posted.indexOf("q=abc") > 0 && posted.indexOf("s=b") > 0);

        back();
        assertSame(index, shownPage("index.wml"));
    }

    /**
     * FIRE while a page's images load, the canvas held as the phone's key handler holds it: the
     * parser's thread, reporting an image meanwhile, must not hold the page that the key waits for.
     */
    @Test(timeout = 60000)
    public void fireWhileImagesLoad() throws Exception {
        BrowserController.instance.setContent(new Request(base + "pics.wml", null, null));
        BrowsePage page = shownPage("pics.wml");
        final com.core.MarqueeBar bar = com.core.MarqueeBar.getInstance();
        waitFor("the images to load", () -> GameCanvas.getInstance().getCurrentMenu() == bar
                && bar.getName().startsWith("下载图片"));
        synchronized (GameCanvas.getInstance()) {
            Thread.sleep(300);
            page.handleKeyPress(FIRE);
        }
        Thread.sleep(500);
        assertTrue("the loading bar has gone", GameCanvas.getInstance().getCurrentMenu() != bar);
        assertSame(page, App.getCanvas().getCurrentScreen());
    }

    /** Waits until a BrowsePage for the url ending in path is shown and has its items. */
    private static BrowsePage shownPage(final String path) {
        waitFor(path + " shown", () -> App.getCanvas().getCurrentScreen() instanceof BrowsePage
                && ((BrowsePage) App.getCanvas().getCurrentScreen()).getBaseUrl().endsWith(path)
                && App.getCanvas().getCurrentScreen().getItems().size() > 0 && App.getCanvas().getCurrentScreen().isVisible());
        return (BrowsePage) App.getCanvas().getCurrentScreen();
    }

    /** Moves the focus down until item has it. */
    private static void focus(BrowsePage page, FormItem item) {
        for (int i = 0; i < 20 && page.getFocusedItem() != item; i++) {
            page.handleKeyPress(DOWN);
        }
        assertSame(item, page.getFocusedItem());
    }

    /** Presses the right soft key, the page's "返回". */
    private static void back() {
        com.core.Button b = GameCanvas.getInstance().getMainMenuInstance().getRightItem();
        assertEquals("返回", b.getName());
        b.fire();
    }

    private static Vector texts(BrowsePage page) {
        Vector v = new Vector();
        for (int i = 0; i < page.getItems().size(); i++) {
            v.addElement(((FormItem) page.getItems().elementAt(i)).getName());
        }
        return v;
    }

    private static FormItem find(BrowsePage page, String name, Class type) {
        for (int i = 0; i < page.getItems().size(); i++) {
            FormItem item = (FormItem) page.getItems().elementAt(i);
            if (type.isInstance(item) && (name == null || name.equals(item.getName()))) {
                return item;
            }
        }
        fail("no " + type.getName() + " " + name);
        return null;
    }
}
