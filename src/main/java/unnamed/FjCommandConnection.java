package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Runs one page item's command for TaskQueue. It sends QueryCmdInfo with the item's command
 * name. While the answer names a page to fetch (LandUrl, with Step and TansId) instead of
 * Components, it fetches that page and sends it back with TplMatch. The item gets message 1 with
 * the final answer, or 2 on failure, and the queue hears of the end exactly once: flag 0 after a
 * transport failure stops the queue, 1 goes on with the next item.
 */
final class FjCommandConnection implements LoadCallback, TaskListener {

    private static final String URL = "http://x.service.example/bizcontrol/FJServlet";

    private TaskQueue queue;
    private ContentHandler handler;
    private ServerRequest request;
    private String command;

    FjCommandConnection(TaskQueue queue, ContentHandler handler) {
        this.queue = queue;
        this.handler = handler;
    }

    final void start() {
        command = handler.getText();
        if (command == null) {
            finish(2, null, 1);
            return;
        }
        request = new ServerRequest();
        request.sessionId = 3;
        request.setCmdName(command);
        new ServerRequest2(this, URL, request).send();
    }

    final void reset() {
        queue = null;
        handler = null;
        request = null;
    }

    private void finish(int message, Object data, int flag) {
        if (queue != null) {
            handler.onMessage(message, data);
            queue.onTaskFinished(this, (byte) flag);
        }
    }

    private static String value(ErrorTreeReader reader, String name) {
        XmlNode node = reader.findNode(null, name);
        return node == null ? null : node.getValue();
    }

    public ErrorTreeReader createResponse() {
        return new ErrorTreeReader();
    }

    public void onError(int code, Throwable reason) {
        finish(2, null, code == -1 ? 0 : 1);
    }

    public void handleResponse(ErrorTreeReader response) {
        String landUrl = value(response, "LandUrl");
        if (!"0".equals(value(response, "Return"))) {
            finish(2, response, 1);
        } else if (response.findNode(null, "Components") != null || landUrl == null) {
            finish(1, response, 1);
        } else {
            request = new ServerRequest();
            request.sessionId = 4;
            request.setCmdName(command);
            request.putParam("TansId", value(response, "TansId"));
            request.putParam("Step", value(response, "Step"));
            new HttpFetcher(new Request(UrlUtil.resolveUrl(landUrl, true), null, null), this);
        }
    }

    public void onProgress(int progress, int total) {
    }

    /** The page arrived: it goes back to the server, gzipped when 2048 < size <= 32768. */
    public void onResponse(Request page) {
        byte[] body = page.body;
        page.complete();
        if (body == null) {
            onFailed(page, null);
            return;
        }
        boolean zip = false;
        if (body.length > 2048) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                CompressingStream cs = new CompressingStream(out, 1024, 1, body.length, body.length);
                cs.write(body);
                cs.close();
                body = out.toByteArray();
                zip = true;
            } catch (Exception e) {
            }
        }
        request.setZip(zip);
        ServerRequest2 sender = new ServerRequest2(this, URL, request);
        sender.setAttachedPage(body);
        sender.send();
    }

    /** The page could not be fetched: TplMatch goes without it, carrying HttpError. */
    public void onFailed(Request page, Throwable reason) {
        request.putParam("HttpError", page.responseCode > 0 ? String.valueOf(page.responseCode) : "-1");
        new ServerRequest2(this, URL, request).send();
    }

    public void onStatus(int index, Request page) {
    }

    public int classifyResponse(Request page) {
        return 0;
    }

    public void onReadProgress(int start, int end) {
    }
}
