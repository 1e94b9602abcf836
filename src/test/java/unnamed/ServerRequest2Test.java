package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.readAll;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.core.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Sends a QueryCmdInfo request through ServerRequest2 and HttpFetcher to a server on 127.0.0.1
 * that answers in gzip.
 */
public class ServerRequest2Test {

    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
            + "<MsgType>QueryCmdInfo</MsgType><Return>0</Return><Status>0</Status>"
            + "<Components><Label><Css/><Text>余额 12.50元</Text></Label></Components></response>";

    private volatile String method, contentType, acceptEncoding;
    private volatile byte[] posted;

    @Test(timeout = 120000)
    public void postsTheRequestXmlAndHandsTheGzipReplyToTheCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bizcontrol/FJServlet", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                method = ex.getRequestMethod();
                contentType = ex.getRequestHeaders().getFirst("Content-Type");
                acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
                posted = readAll(ex.getRequestBody());
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(zipped);
                gz.write(REPLY.getBytes("UTF-8"));
                gz.close();
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, zipped.size());
                OutputStream os = ex.getResponseBody();
                zipped.writeTo(os);
                os.close();
            }
        });
        server.start();
        try {
            TestApp.start();
            Preferences p = Preferences.getInstance();
            String[][] fields = {{"Sender", "202"}, {"BID", "7"}, {"CID", "8"}, {"PID", "100"},
                    {"CITYID", "101"}, {"Carrier", "CMCC"}, {"Brand", "30000"}};
            for (int i = 0; i < fields.length; i++) {
                p.put(fields[i][0], fields[i][1]);
            }
            ServerRequest request = new ServerRequest();
            request.sessionId = 3;
            request.setCmdName("QueryBalance");

            final CountDownLatch done = new CountDownLatch(1);
            final ErrorTreeReader[] reply = new ErrorTreeReader[1];
            final Object[] error = new Object[1];
            new ServerRequest2(new LoadCallback() {
                public ErrorTreeReader createResponse() {
                    return new ErrorTreeReader();
                }

                public void onError(int code, Throwable reason) {
                    error[0] = code + " " + reason;
                    done.countDown();
                }

                public void handleResponse(ErrorTreeReader response) {
                    reply[0] = response;
                    done.countDown();
                }

                public void onProgress(int progress, int total) {
                }
            }, "http://127.0.0.1:" + server.getAddress().getPort() + "/bizcontrol/FJServlet", request).send();
            assertTrue("answered", done.await(60, TimeUnit.SECONDS));

            assertEquals("POST", method);
            assertEquals("application/bin-upload", contentType);
            assertEquals("gzip", acceptEncoding);
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(posted));
            assertEquals("request", xml.getDocumentElement().getNodeName());
            assertEquals("QueryCmdInfo", text(xml, "MsgType"));
            assertEquals("1.1.0.0", text(xml, "Version"));
            for (int i = 0; i < fields.length; i++) {
                assertEquals(fields[i][0], fields[i][1], text(xml, fields[i][0]));
            }
            assertEquals("QueryBalance", text(xml, "CmdName"));

            assertNull(error[0]);
            assertNotNull(reply[0]);
            assertEquals("0", reply[0].getRoot().findChild("Return").getValue());
            assertEquals("余额 12.50元", reply[0].findNode(null, "Text").getValue());
        } finally {
            server.stop(0);
        }
    }

    /**
     * A body that cannot be built is reported once (-2) and sends nothing; a reply cut short by a
     * bad character reference is an error (-2), not an answer; setShowErrorScreen(false) shows no
     * error screen.
     */
    @Test(timeout = 120000)
    public void failuresAreReportedOnce() throws Exception {
        final int[] hits = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                hits[0]++;
                byte[] b = ("<response><MsgType>Init</MsgType><Text>&#1x;</Text><Return>0</Return></response>").getBytes("UTF-8");
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/none") ? 404 : 200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        try {
            com.core.GameCanvas canvas = TestApp.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            final java.util.Vector heard = new java.util.Vector();
            LoadCallback record = new LoadCallback() {
                public ErrorTreeReader createResponse() {
                    return new ErrorTreeReader();
                }

                public void onError(int code, Throwable reason) {
                    heard.addElement("error " + code);
                }

                public void handleResponse(ErrorTreeReader response) {
                    heard.addElement("answer");
                }

                public void onProgress(int progress, int total) {
                }
            };
            new ServerRequest2(record, url, new HttpRequestBase() {
                protected void addHeaders(XmlNode node) {
                    throw new IllegalStateException("no body");
                }
            }).send();
            new ServerRequest2(record, url, new ServerRequest()).send();
            TestApp.waitFor("the reply", () -> heard.size() >= 2);
            TestApp.sleep(1000);
            assertEquals("[error -2, error -2]", heard.toString());
            assertEquals(1, hits[0]);

            ServerRequest2 quiet = new ServerRequest2(record, url + "none", new ServerRequest());
            quiet.setShowErrorScreen(false);
            quiet.send();
            TestApp.waitFor("the failure", () -> heard.size() == 3);
            assertEquals("error -1", heard.lastElement());
            assertFalse("no error screen", canvas.getCurrentScreen() instanceof com.billing.NetworkErrorScreen);
        } finally {
            server.stop(0);
        }
    }

    private static String text(Document xml, String name) {
        return xml.getElementsByTagName(name).item(0).getTextContent();
    }
}
