/*
 * Reads a WML page from a stream on a worker thread and turns its markup into items, sending each
 * one to the host as it is built. run walks the parser's events and handles each recognised tag,
 * mostly through a read method; methods for container tags consume nested events up to the tag's
 * closing, after which run advances. Image items are grouped by source while parsing and
 * downloaded only once parsing ends, each image becoming the icon of every item that used its
 * source. Outer-tag values are read before a nested tag's attributes replace the shared table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

import com.core.GameCanvas;
import com.core.Preferences;

final class WmlPageLoader extends WorkerThread {

    private Parser parser;
    /**
     * Cleared and refilled by every readAttributes call, so a lookup after a nested tag's
     * attributes are read sees only that nested tag.
     */
    private Hashtable attributes;
    /**
     * Every item built during parsing, in document order; a br, tr or div start looks at its last
     * element.
     */
    private Vector items;
    /**
     * Maps each image source to the Vector of items showing it, so a source used several times is
     * downloaded once.
     */
    private Hashtable images;
    /**
     * From the imgdownload preference, default "true"; when false, img tags met by run or inside a
     * link are skipped and the download phase does not run.
     */
    private boolean imagesEnabled;

    public WmlPageLoader(InputStream source, MessageTarget target) {
        super(target);
        attributes = new Hashtable();
        items = new Vector();
        images = new Hashtable();
        imagesEnabled = Preferences.getInstance().getOrDefault("imgdownload", "true").equals("true");

        // With a null source or target the tables stay empty, no parser is created and the thread
        // is never started.
        if (source == null || target == null) {
            return;
        }

        parser = new MarkupReader();
        try {
            // The entity must be defined before parsing begins so that &nbsp; resolves to a space
            // instead of stopping the parser.
            parser.setInput(source, "UTF-8");
            parser.defineEntityReplacementText("nbsp", " ");
        } catch (Exception ex) {
            // A setup failure is sent to the host as message 4, yet start still runs.
            host.handleMessage(4, ex);
        }

        start();
    }

    /**
     * Parses the page, then downloads the images it refers to.
     */
    public final void run() {
        try {
            int event = parser.getEventType();
            String currentTag = "";
            // Parsing continues until event 1 or until running is cleared.
            while (event != 1 && running) {
                if (event == 0) {
                    host.handleMessage(1, new Integer(0));
                }

                // 开始元素
                if (event == 2) {
                    currentTag = parser.getName();
                    readAttributes();
                    
                    // pageTitle holds any text readTitle has already stored. A card title is
                    // used only when no such text exists.
                    if ("card".equals(currentTag) && pageTitle == null) {
                        String str1 = attribute("title", "无标题");                        
                        // The card title is used only when getWidth3 is at least 240 or at most
                        // 128; then a title of four or more characters keeps its first three plus
                        // an ellipsis, e.g. six characters become three and '…'.
                        if((GameCanvas.getInstance().getWidth3() >= 240) || (GameCanvas.getInstance().getWidth3() <= 128)){
                            int length = str1.length();
                            if (length >=4) {
                                str1 = str1.substring(0, 3) + "…";
                            }
                            host.getParentScreen().setTitle(str1);
                        }
                    }

                    // The onenterforward URL goes straight into the GoAction constructor and is
                    // sent as message 6.
                    if ("card".equals(currentTag) && attributes.get("onenterforward") != null) {
                        String url = (String) attributes.get("onenterforward");
                        GoAction action = new GoAction("onenterforward",
                                                       url, (BrowsePage) host.getParentScreen());
                        host.handleMessage(6, action);
                    }
                    
                    if ("card".equals(currentTag) && attributes.get("ontimer") != null) {
                        String url = attribute("ontimer", "");
                        // For ontimer the constructor gets an empty string and the URL is applied
                        // through setHref instead.
                        GoAction action = new GoAction("ontimer", "",
                                                       (BrowsePage) host.getParentScreen());
                        action.setHref(url);
                        host.handleMessage(6, action);
                    }
                    
                    // A line-breaking tag after a Layoutable item calls setSelected(true) on it,
                    // marking a line break after that item.
                    if (("br".equals(currentTag) || "tr".equals(currentTag) || "div".equals(currentTag)) &&
                        items.size() > 0) {
                        
                        if (items.lastElement() instanceof Layoutable) {
                            //换行
                            ((Layoutable) items.lastElement()).setSelected(true);
                        }
                    }
                    if ("title".equals(currentTag)) {
                        readTitle();
                    }
                    if ("img".equals(currentTag) && imagesEnabled) {
                        readImage();
                    }
                    if ("a".equals(currentTag)) {
                        readLink();
                    }
                                                                                
                    if ("anchor".equals(currentTag)) {
                        readAnchor();
                    }
                                                                                
                    if ("timer".equals(currentTag)) {
                        // The timer value defaults to "1000"; a non-numeric value throws from
                        // parseInt and ends parsing through the outer catch.
                        int interval = Integer.parseInt(attribute("value", "1000"));                        
                        if (host != null) {
                            host.handleMessage(7, new Integer(interval));
                        }
                    }
                    if ("input".equals(currentTag)) {
                        readInput();
                    }
                    if ("select".equals(currentTag)) {
                        readSelect();
                    }
                    if ("onevent".equals(currentTag)) {
                        readOnEvent();
                    }
                    if ("form".equals(currentTag)) {
                        readForm();
                    }
                    // 过滤掉style里的内容
                    if ("style".equals(currentTag)) {
                        skipStyle();
                    }
                } // 文字
                else if (event == 4) {
                    addText();
                }

                try {
                	// If next throws PositionedException the exception is only printed and event
                	// keeps its previous value.
                	event = parser.next();
                } catch (PositionedException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Any other exception stops parsing, is logged and sent as message 4; the finishing
            // steps below still run.
            DebugLog.logError("", ex);
            host.handleMessage(4, ex);
        }

        // A stopped loader sends message 8 and skips downloads; otherwise message 9 is sent and
        // the downloads follow.
        if (!running) {
            host.handleMessage(8, null);
        } else {
            host.handleMessage(9, null);
            if (imagesEnabled && images.size() > 0) {

                Enumeration e = images.keys();
                // cnt starts at 1, so cnt - 1 is the number of sources processed; progress goes
                // out as message 5, e.g. "[2/5]".
                int cnt = 1;
                int size = images.size();
                host.handleMessage(5, new StringBuffer().append("[0/").append(size).append("]").toString());
                String src;
                while (e.hasMoreElements()) {
                    String imgSrc;
                    src = imgSrc = (String) e.nextElement();
                    if (!running) {
                        return;
                    }
                    // Sources of length 0 or 1 are neither fetched nor counted, but a progress
                    // message is still sent for them.
                    if ((imgSrc != null) && (imgSrc.length() > 1)) {
                        if (!UrlUtil.isAbsolute(src)) {
                            // Relative sources are resolved against the page's base URL, while the
                            // unresolved src stays the key for the lookup below.
                            imgSrc = UrlUtil.resolve(((BrowsePage) host.getParentScreen()).getBaseUrl(),imgSrc);
                        }
                        
                        Image image = null;
                        if (imgSrc.startsWith("http://")) {
                            image = loadHttpImage(imgSrc);
                        } else if (imgSrc.startsWith("res://")) {
                            image = loadResourceImage(imgSrc);
                        }

                        // running is checked again after the download, which can take long.
                        if (!running) {
                            return;
                        }
                        Vector vector = (Vector) images.get(src);
                        for (int i = 0; i < vector.size(); i++) {
                            WrappedLabel element = (WrappedLabel) vector.elementAt(i);
                            element.setIcon(image);
                        }
                        cnt++;
                    }
                    host.handleMessage( 5,
                            (new StringBuffer()).append("[").append(cnt - 1).append("/").append(size).append("]").toString());
                }

            }

            images.clear();
            images = null;
            System.gc();
            host.handleMessage(3, null);
        }
    }

    /**
     * Stopping drops the image table and sends message 3, as the normal end of run does.
     */
    public final void stop() {
        super.stop();
        if (images != null) {
            images.clear();
            images = null;
        }

        System.gc();
        host.handleMessage(3, null);
    }

    /**
     * 添加文字
     */
    private void addText() {
        try {
            // Whitespace-only text and text that is empty after trimming produce no item.
            if (parser.isWhitespace()) {
                return;
            }

            String label = parser.getText().trim();

            if (label == null | label.length() == 0) {
                return;
            }

            WrappedLabel element = new WrappedLabel(host.getHost(),
                    host.getParentScreen());
            element.setName(label);
            // Mode 0 is used for text labels; image items use mode 1.
            element.setMode((byte) 0);
            items.addElement(element);
            // Each label is sent to the host as message 2 right after it joins items.
            host.handleMessage(2, element);

        } catch (PositionedException ex) {
            return;
        }
    }

    /**
     * Consumes events up to the first closing "title". Each text event overwrites pageTitle, so
     * the last text chunk wins. Once pageTitle is set, later titles are skipped.
     */
    private void readTitle() {
        if (pageTitle != null) {
            return;
        }

        int event = parser.getEventType();
        while (event != 1) {
            if (event == 3) {
            	String name = parser.getName();
                if (name.equals("title")) {
                    return;
                } 
            } else if (event == 4) {
                pageTitle = parser.getText().trim();
            }
            try {
            	event = parser.next();
            } catch (PositionedException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Discards every event up to the first event 3 named style, so style sheet text never becomes
     * a label; run then advances past that event.
     */
    private void skipStyle() {
        int event = parser.getEventType();
        while (event != 1) {
            if (event == 3) {
            	String name = parser.getName();
                if (name.equals("style")) {
                    return;
                }
            }
            try {
            	event = parser.next();
            } catch (PositionedException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * onevent标签，实现事件描述。
     * 
     * @throws PositionedException
     */
    private void readOnEvent() throws PositionedException {
        // The type attribute defaults to onenterforward; the GoAction gets an empty URL until a
        // nested go sets its href.
        String type = attribute("type", "onenterforward");
        GoAction action = new GoAction(type, "", (BrowsePage) host.getParentScreen());

        int event = parser.getEventType();
        while (event != 1) {
            if (event == 2) {
                if (parser.getName().equals("go")) {
                    readGo(action);
                }
            } else if (event == 3) {
                // readGo returns at the go element's closing and this loop then advances past it,
                // so the first event 3 seen here is the next closing after the go.
                break;
            }
            
            try {
            	event = parser.next();
            } catch (PositionedException ex) {
            } catch (IOException ex) {
            }
        }
        // The action is stored and sent as message 6 even when no go was found, in which case its
        // href was never set.
        items.addElement(action);
        host.handleMessage(6, action);
    }

    /**
     * 下拉框
     * 
     * @throws IOException
     * @throws PositionedException
     */
    private void readSelect() throws IOException, PositionedException {
        String name = attribute("name", null);
        
        // A select without a name builds nothing; its options are left to run, where their text
        // becomes ordinary labels.
        if (name == null) {
            return;
        }
        
        SelectList item = new SelectList(host.getHost(), host.getParentScreen());
        item.setFieldName(attribute("name", null));
        
        // The field joins items before its options are read but is sent to the host only at the
        // end.
        items.addElement(item);

        int event = parser.getEventType();        
        while (event != 1) {
            if (event == 2) {
                if (parser.getName().equals("option")) {
                    String text = "", param1;
                    int optionEvent = parser.getEventType();
                    // This replaces the select's attributes with the option's, so value, onpick
                    // and selected below all come from the option.
                    readAttributes();
                    param1 = attribute("value", "");

                    // Text events overwrite text, so the last text chunk wins; the first event 3,
                    // the option's closing, ends the option.
                    while (optionEvent != 1) {
                        if (optionEvent == 4) {
                            text = parser.getText().trim();
                        } else if (optionEvent == 3) {
                            break;
                        }
                        
                        try {
                        	optionEvent = parser.next();
                        } catch (PositionedException ex) {
                        } catch (IOException ex) {
                        }
                    }

                    item.addOption(text, param1, attribute("onpick", ""));

                    if (attribute("selected", "").equals("selected")) {
                        // The option just added is at size - 1, e.g. the third option added
                        // selects index 2.
                        item.select(item.items.size() - 1);
                    }
                }
            } else if (event == 3) {
                if (parser.getName().equals("select")) {
                    break;
                }
            }
            
            // Unlike the inner loop, exceptions from next here propagate to run's outer catch.
            event = parser.next();
        }

        // The height is fixed at 25 and the field is sent as message 2 with all options in place.
        item.setFixedHeight(25);
        host.handleMessage(2, item);
    }

    /**
     * target is the ExtraItem built by readAnchor or the GoAction built by readOnEvent; href goes
     * to setData or setHref accordingly.
     */
    private void readGo(Object target) throws PositionedException {
        readAttributes();
        
        if (target instanceof ExtraItem) {
            ((ExtraItem) target).setData((Object) attribute("href", null));
        } else if (target instanceof GoAction) {
            ((GoAction) target).setHref(attribute("href", null));
        }

        int event = parser.getEventType();
        while (event != 1) {
            if (event == 2) {
                // postfield name and value pairs are kept only for an ExtraItem target; a GoAction
                // ignores them.
                if (parser.getName().equals("postfield")) {
                    readAttributes();
                    String str1;
                    String str2;
                    if (target instanceof ExtraItem) {
                        str1 = attribute("name", "");
                        str2 = attribute("value", "");
                        ((ExtraItem) target).putExtra(str1, str2);
                    }
                }
            } else if (event == 3) {
                if (parser.getName().equals("go")) {
                    return;
                }
            }
            
            try {
            	// Only IOException is caught here; a PositionedException leaves readGo and reaches
            	// the caller.
            	event = parser.next();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void readLink() throws IOException, PositionedException {
        ExtraItem element = null;
        // href is read first because a nested img replaces the attributes table.
        String href = attribute("href", null);
        attribute("pay", null);
        attribute("price", null);
        attribute("des", null);
        attribute("paytype", null);

        int event = parser.getEventType();
        while (event != 1) {
            if (event == 2) {
                // An img inside a link becomes an ExtraItem carrying the link's href and
                // registered for download under its src.
                if (parser.getName().equals("img") && imagesEnabled) {
                    readAttributes();

                    element = new ExtraItem(host.getHost(),
                            host.getParentScreen());
                    element.setData((Object) href);

                    element.setTag(attribute("src", ""));
                    element.setAltText(attribute("alt", "载入中..."));
                    element.setMode((byte) 1);
                    
                    addImage(element.getTag(), element);
                    items.addElement(element);
                    host.handleMessage(2, element);
                }
            } else if (event == 3) {
                if (parser.getName().equals("a")) {
                    return;
                }
            } else if (event == 4) {
                // Each text chunk becomes its own ExtraItem with the same href, so a link holding
                // text and an image yields two items.
                element = new ExtraItem(host.getHost(),
                        host.getParentScreen());
                element.setData((Object) href);
                element.setName(parser.getText().trim());
                items.addElement(element);
                host.handleMessage(2, element);
            }
            
            event = parser.next();
        }
    }

    private void readAnchor() throws PositionedException {
        String title = attribute("title", "");

        ExtraItem element = null;
        // One ExtraItem is created and stored before the body is read; nested go, img and text
        // then fill in its target, image and name before it is sent.
        element = new ExtraItem(host.getHost(),
                host.getParentScreen());
        element.setName(title);

        items.addElement(element);

        int event = parser.getEventType();
        while (event != 1) {
            if (event == 2){
                if (parser.getName().equals("go")) {
                    readGo(element);
                } else if (parser.getName().equals("img")) {
                    readAttributes();
                    String src = attribute("src", null);
                    String alt = attribute("alt", "载入中...");
                    
                    // An img without src leaves the anchor unchanged.
                    if (src != null) {
                        element.setMode((byte) 1);
                        element.setAltText(alt);
                        addImage(src, element);
                    }
                }
            } else if (event == 3) {
                if (parser.getName().equals("anchor")) {
                    break;
                }
            } else if (event == 4) {
                String text = parser.getText().trim();
                // Non-empty text replaces the title attribute; with several chunks the last one
                // wins.
                if (text != null && text.length() > 0) {
                    element.setName(text);
                }

            }
            
            try {
            	event = parser.next();
            } catch (PositionedException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        host.handleMessage(2, element);
    }

    private void readImage() {
        WrappedLabel element = new WrappedLabel(host.getHost(),
                host.getParentScreen());
        // Standalone images are made non-focusable and registered for download under their src.
        element.setFocusable(false);
        element.setMode((byte) 1);
        element.setTag(attribute("src", null));
        element.setAltText(attribute("alt", "载入中..."));
        items.addElement(element);

        addImage(element.getTag(), element);
        host.handleMessage(2, element);
    }

    private void addImage(String src, FormItem item) {
        // For example two img tags with the same src give one key holding a two-item Vector, so
        // the image is fetched once.
        if (images.containsKey(src)) {
            Vector v = (Vector) images.get(src);
            v.addElement(item);
        } else {
            Vector v = new Vector();
            v.addElement(item);
            images.put(src, v);
        }
    }

    private TextFieldLayout readInput() {
        // An input without a name builds nothing and returns null.
        String name = attribute("name", null);
        if (name == null) {
            return null;
        }

        String value = attribute("value", "");
        // size and maxlength default to 6 and 128; a non-numeric value makes parseInt throw.
        int visibleChars = Integer.parseInt(attribute("size", "6"));
        int maxLength = Integer.parseInt(attribute("maxlength", "128"));

        String type = attribute("type", "text");
        String format = attribute("format", "");

        TextFieldLayout item = new TextFieldLayout(host.getHost(), host.getParentScreen());
        item.setFieldName(name);
        item.setVisibleChars(visibleChars);
        item.setMaxLength(maxLength);
        item.setName(value);
        items.addElement(item);

        if ("password".equals(type)) {
            item.setPassword(true);
        }

        // A format containing N or n calls clearText on the new field.
        if (format.indexOf("N") >= 0 || format.indexOf("n") >= 0) {
            item.clearText();
        }

        if (name != null && name.length() > 0) {
            String url = UrlUtil.getDirectory(((BrowsePage) host.getParentScreen()).getBaseUrl());
            url = new StringBuffer().append(url).append(name).toString();
            // For a non-empty name the field's text is set back to empty after the value given
            // above.
            item.setName("");
        }

        host.handleMessage(2, item);
        return item;
    }

    /**
     * Everything up to the closing form is handled here, so run does not see the form's contents;
     * text inputs and buttons are collected into the FormSubmitter, which becomes each button's
     * listener.
     */
    private void readForm() throws IOException, PositionedException {
        FormSubmitter form = new FormSubmitter();
        form.setOwner((BrowsePage) host.getParentScreen());
        String method = attribute("method", "post");
        // The action attribute, default "/", is stored as the submitter's name.
        form.setName(attribute("action", "/"));

        int event = parser.getEventType();
        while (event != 1) {
        	String name;
        	TextFieldLayout textField;
        	ButtonItem button;
        	
            switch (event) {
                case 2:
                    name = parser.getName();
                    // Each start tag's attributes are read here, so the type check and readInput
                    // both see this input's attributes.
                    readAttributes();
                    if (name.equals("input")) {
                        String type = attribute("type", "text");
                        if (type.equals("text")) {
                            textField = readInput();
                            form.getItems().addElement(textField);
                        } else {
                            // Submit, reset and hidden buttons get states 0, 1 and 2; only submit
                            // and reset are sent to the host, while hidden ones are kept in the
                            // form alone.
                            if (type.equals("submit")) {
                                button = new ButtonItem(host.getHost(), host.getParentScreen());
                                button.setFieldName(attribute("name", null));
                                button.setName(attribute("value", "提交"));
                                button.setState((byte) 0);
                                host.handleMessage(2, button);
                                form.getItems().addElement(button);
                                button.setListener(form);
                            } else if (type.equals("reset")) {
                                button = new ButtonItem(host.getHost(), host.getParentScreen());
                                button.setFieldName(attribute("name", ""));
                                button.setName(attribute("value", "清空"));
                                button.setState((byte) 1);
                                host.handleMessage(2, button);
                                form.getItems().addElement(button);
                                button.setListener(form);
                            } else if (type.equals("hidden") && attribute("name", null) != null) {
                                button = new ButtonItem(host.getHost(), host.getParentScreen());
                                button.setFieldName(attribute("name", ""));
                                button.setName(attribute("value", ""));
                                button.setState((byte) 2);

                                form.getItems().addElement(button);
                            }
                        }
                    } else if (name.equals("br") || name.equals("tr") || name.equals("div")) {
                        if (form.getItems().size() > 0) {
                            ((Layoutable) form.getItems().lastElement()).setSelected(true);
                        }
                    } else if (name.equals("img")) {
                        // Images and links inside a form are handled as in run, but readImage here
                        // is called without checking imagesEnabled.
                        readImage();
                    } else if (name.equals("a")) {
                        readLink();
                    }

                    break;

                case 4:
                    addText();
                    break;

                case 3:
                    if (parser.getName().equals("form")) {
                        return;
                    }
                    break;
            }

            event = parser.next();
        }
    }

    /**
     * 查找属性
     */
    private String attribute(String key, String defaultValue) {
        // Returns the value from the last read tag or defaultValue when the key is absent, e.g.
        // attribute("size", "6") on a tag without size gives "6".
        return (String) (attributes.get(key) == null ? defaultValue
                : attributes.get(key));
    }

    /**
     * 读取属性
     */
    private void readAttributes() {
        int count = parser.getAttributeCount();
        // Clearing first keeps attributes of an earlier tag from answering lookups for this one.
        attributes.clear();
        
        for (int i = 0; i < count; i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    /**
     * 从资源文件中载入图片
     */
    private static Image loadResourceImage(String url) {
        Image image = null;
        try {
            String name = url.substring(6, url.length());

            if (name.charAt(0) != '/') {
                name = (new StringBuffer()).append('/').append(name).toString();
            }
            image = Image.createImage(name);
        } catch (IOException ex) {
            // A missing resource gives a null image instead of an error.
            image = null;
        }
        
        return image;
    }

    private Image loadHttpImage(String url) {
        String target = url.trim();

        HttpConnection c = null;
        InputStream is = null;
        Image image = null;
        int rc;

        try {
            // try http connection via cmwap to load image
            if (Preferences.getInstance().get("net").equals("cmnet")) {
                c = (HttpConnection) Connector.open(target, Connector.READ_WRITE, true);
            } else {
                c = (HttpConnection) Connector.open(UrlUtil.toProxyUrl(target), Connector.READ_WRITE, true);
                c.setRequestProperty("X-Online-Host", target.substring(7, target.indexOf('/', 7)));
            }

            c.setRequestProperty("Http-version", "HTTP/1.1");
            String user_agent = Preferences.getInstance().get("UA")
                    + " Profile/MIDP-1.0 Configuration/CLDC-1.0";
            c.setRequestProperty("User-Agent", user_agent);
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("Connection", "close");
            c.setRequestMethod(HttpConnection.GET);
            rc = c.getResponseCode();

            if (rc == HttpConnection.HTTP_OK) {
                is = ((InputConnection) c).openInputStream();
                // readBytes returns null when the loader is stopped mid-download, which gives a
                // null image.
                byte[] id = readBytes(is);
                
                if (id != null) {
                    image = Image.createImage(id, 0, id.length);
                } else {
                    image = null;
                }

            } else if (rc == HttpConnection.HTTP_MOVED_PERM || rc == HttpConnection.HTTP_MOVED_TEMP) {
                String redirectUrl = c.getHeaderField("Location");

                if (!UrlUtil.isAbsolute(redirectUrl)) {
                    // A relative Location is resolved against the requested URL and fetched by a
                    // recursive call.
                    redirectUrl = UrlUtil.resolve(url, redirectUrl);
                }

                if (redirectUrl != null) {
                    image = loadHttpImage(redirectUrl);
                } else {
                    image = null;
                }
            } else {
                image = null;
            }
        } catch (Exception ex) {
            // Any failure is logged and turns into a null image rather than an error for run.
            DebugLog.logError(new StringBuffer("下载图片异常-")
                            .append(ex.getMessage()).toString(), ex);

            image = null;
        } finally {
            // Each close is wrapped separately so a null stream or connection cannot stop the
            // other close.
            try {
                is.close();
            } catch (Exception e) {
            }
            try {
                ((Connection) c).close();
            } catch (Exception e) {
            }

        }

        return image;

    }

    private byte[] readBytes(InputStream is) throws IOException {
        // Reads 128 bytes at a time until end of stream, checking running after each chunk so a
        // stop abandons the download and returns null.
        byte[] bb = new byte[128];
        ByteArrayOutputStream bos;

        // A null stream raises IOException, which loadHttpImage catches.
        if (is == null) {
            throw new IOException();
        }

        bos = new ByteArrayOutputStream();

        int count = 0;
        while ((count = is.read(bb)) != -1) {
            if(!this.running){
                bos.close();
                return null;
            }
            bos.write(bb, 0, count);
        }

        return bos.toByteArray();
    }
}
