package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.Preferences;

/**
 * Static helpers: URLs, "$[Key]" expansion from Preferences, URL encoding, Base64, splitting,
 * text wrapping and small drawing routines. Base64Encoder is the same class under another name.
 */
public class UrlUtil {

    private static final String BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    // ---- URLs

    /** True when the URL starts with a scheme such as "http:". Null is not absolute. */
    public static boolean isAbsolute(String url) {
        if (url == null) {
            return false;
        }
        int colon = url.indexOf(':');
        for (int i = 0; i < colon; i++) {
            char c = Character.toLowerCase(url.charAt(i));
            if (!(c >= 'a' && c <= 'z' || i > 0 && (Character.isDigit(c) || "+-.".indexOf(c) >= 0))) {
                return false;
            }
        }
        return colon > 0;
    }

    /** Resolves rel against base: "/x" from the host root, "?q" on the same path, "x" in its directory. */
    public static String resolve(String base, String rel) {
        if (rel == null || isAbsolute(rel)) {
            return rel;
        }
        String path = base;
        int end = firstOf(path, "?#", 0);
        if (end >= 0) {
            path = path.substring(0, end);
        }
        if (rel.startsWith("//")) {
            return base.substring(0, base.indexOf(':') + 1) + rel;
        } else if (rel.startsWith("/")) {
            return normalize(path.substring(0, pathStart(path)) + rel);
        } else if (rel.startsWith("?")) {
            return path + rel;
        } else if (rel.length() == 0 || rel.startsWith("#")) {
            return base;
        }
        return normalize(getDirectory(path) + rel);
    }

    /** Drops the fragment and resolves "." and ".." path segments. */
    public static String normalize(String url) {
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int start = pathStart(url);
        int end = firstOf(url, "?", start);
        if (end < 0) {
            end = url.length();
        }
        String[] segments = split(url.substring(start, end), "/");
        Vector kept = new Vector();
        for (int i = 1; i < segments.length; i++) {
            boolean last = i == segments.length - 1;
            if ("..".equals(segments[i])) {
                if (kept.size() > 0) {
                    kept.removeElementAt(kept.size() - 1);
                }
            } else if (!".".equals(segments[i])) {
                kept.addElement(segments[i]);
                continue;
            }
            if (last) {
                kept.addElement("");
            }
        }
        StringBuffer sb = new StringBuffer(url.substring(0, start));
        for (int i = 0; i < kept.size(); i++) {
            sb.append('/').append(kept.elementAt(i));
        }
        if (start == end) {
            sb.append('/');
        }
        return sb.append(url.substring(end)).toString();
    }

    /** The URL up to and including the last '/' of its path. */
    public static String getDirectory(String url) {
        int end = firstOf(url, "?#", 0);
        if (end >= 0) {
            url = url.substring(0, end);
        }
        int slash = url.lastIndexOf('/');
        return slash < pathStart(url) ? url + "/" : url.substring(0, slash + 1);
    }

    /** host[:port] of an absolute URL. */
    public static String hostOf(String url) {
        int start = url.indexOf("://") + 3;
        return url.substring(start, pathStart(url));
    }

    /** The same request through the cmwap gateway: the path and query on http://10.0.0.172:80. */
    public static String toProxyUrl(String url) {
        String path = url.substring(pathStart(url));
        return "http://10.0.0.172:80" + (path.startsWith("/") ? path : "/" + path);
    }

    public static String cookieName(String pair) {
        int eq = pair.indexOf('=');
        return (eq < 0 ? pair : pair.substring(0, eq)).trim();
    }

    public static String cookieValue(String pair) {
        return pair.substring(pair.indexOf('=') + 1).trim();
    }

    private static int pathStart(String url) {
        int host = url.indexOf("://");
        host = host < 0 ? 0 : host + 3;
        int slash = firstOf(url, "/?#", host);
        return slash < 0 ? url.length() : slash;
    }

    private static int firstOf(String s, String chars, int from) {
        for (int i = from; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    // ---- "$[Key]" expansion

    /**
     * Replaces each "$[Key]" with Preferences' value for Key, or "" when it has none. With enc
     * the values are URL-encoded.
     */
    public static String resolveUrl(String url, boolean enc) {
        return fillCredentials(url, null, null, enc);
    }

    /** Puts the phone number and password into "$[phoneNumber]" and "$[passWordNum]", then expands the rest. */
    public static String fillCredentials(String url, String phone, String password) {
        return fillCredentials(url, phone, password, true);
    }

    private static String fillCredentials(String url, String phone, String password, boolean enc) {
        if (url == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        int start;
        int end;
        while ((start = url.indexOf("$[", pos)) >= 0 && (end = url.indexOf(']', start)) >= 0) {
            String key = url.substring(start + 2, end);
            String value = phone != null && "phoneNumber".equals(key) ? phone
                    : password != null && "passWordNum".equals(key) ? password
                    : Preferences.getInstance().get(key);
            sb.append(url.substring(pos, start));
            sb.append(value == null ? "" : enc ? encode(value) : value);
            pos = end + 1;
        }
        return sb.append(url.substring(pos)).toString();
    }

    /** Query string naming the channel and this client, for the download page. */
    public static String buildChannelQuery(String cid) {
        return "?cid=" + encode(cid) + resolveUrl("&bid=$[BID]&pid=$[PID]&cityid=$[CITYID]", true);
    }

    // ---- encoding

    /** URL-encodes the UTF-8 bytes of s (form encoding: space as '+'). Null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return encode(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return encode(s.getBytes());
        }
    }

    /** URL-encodes bytes: letters, digits and "-_.*" stay, space becomes '+', the rest %XX. */
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) >= 0) {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * The request body with an attached page: the request XML with
     * "&lt;Content&gt;BASE64(page)&lt;/Content&gt;" inserted before its final "&lt;/request&gt;".
     */
    public static byte[] attachContent(byte[] xml, byte[] page) throws UnsupportedEncodingException {
        String body = new String(xml, "UTF-8");
        int end = body.indexOf("</request>");
        for (int next = end; next >= 0; next = body.indexOf("</request>", next + 1)) {
            end = next;
        }
        return (body.substring(0, end) + "<Content>" + base64(page) + "</Content>"
                + body.substring(end)).getBytes("UTF-8");
    }

    private static String base64(byte[] data) {
        StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xFF) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xFF;
            }
            sb.append(BASE64.charAt(n >> 18)).append(BASE64.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? BASE64.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    /** Decodes Base64, skipping whitespace and other characters outside the alphabet; padding is optional. */
    public static byte[] decode(String text) {
        byte[] out = new byte[text.length() * 3 / 4];
        int count = 0;
        int bits = 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            int v = BASE64.indexOf(text.charAt(i));
            if (text.charAt(i) == '=') {
                break;
            } else if (v < 0) {
                continue;
            }
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out[count++] = (byte) (n >> bits);
            }
        }
        byte[] result = new byte[count];
        System.arraycopy(out, 0, result, 0, count);
        return result;
    }

    // ---- splitting

    /** Splits at every sep; null gives null. */
    public static String[] split(String s, String sep) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String[] split(String s, char sep) {
        return split(s, String.valueOf(sep));
    }

    /** Splits at commas. */
    public static String[] split(String s) {
        return split(s, ",");
    }

    /** Splits into rows at rowSep, then each row into columns at colSep. */
    public static String[][] splitTable(String s, String rowSep, String colSep) {
        String[] rows = split(s, rowSep);
        String[][] table = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            table[i] = split(rows[i], colSep);
        }
        return table;
    }

    // ---- time

    /** Local time as "MM-dd HH:mm". */
    public static String currentTime() {
        Calendar c = Calendar.getInstance();
        return two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH)) + " "
                + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    public static int currentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static String formatVersion(String version) {
        return "数据版本:" + version;
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    // ---- text layout

    /**
     * Breaks text into lines no wider than width. The first line starts at startX; '\n' starts a
     * new line.
     */
    public static String[] wrapText(String text, Font font, int startX, int width) {
        Vector lines = new Vector();
        int start = 0;
        int x = startX;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                x = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (x + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                x = 0;
            }
            x += w;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** s cut to fit width pixels, ending in "..." when cut. */
    public static String truncate(Font font, String s, int width) {
        if (s == null || font.stringWidth(s) <= width) {
            return s;
        }
        int n = s.length();
        while (n > 0 && font.stringWidth(s.substring(0, n)) + font.stringWidth("...") > width) {
            n--;
        }
        return s.substring(0, n) + "...";
    }

    /**
     * Applies a style text such as "color:#ff0000;background-color:#ffffff;font-size:large;
     * font-weight:bold" to style. Unknown or malformed parts are ignored.
     */
    public static void applyCss(String css, TextStyle style) {
        String[] parts = split(css, ";");
        for (int i = 0; parts != null && i < parts.length; i++) {
            int colon = parts[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = parts[i].substring(0, colon).trim();
            String value = parts[i].substring(colon + 1).trim();
            try {
                if (key.equals("color")) {
                    style.textColor = Integer.parseInt(value.substring(value.indexOf('#') + 1), 16);
                } else if (key.equals("background-color")) {
                    style.backgroundColor = Integer.parseInt(value.substring(value.indexOf('#') + 1), 16);
                } else if (key.equals("font-size") || key.equals("font-weight")) {
                    Font f = style.font != null ? style.font : Font.getDefaultFont();
                    int size = f.getSize();
                    int st = f.getStyle();
                    if (key.equals("font-size")) {
                        size = value.equals("small") ? Font.SIZE_SMALL
                                : value.equals("large") ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
                    } else {
                        st = value.equals("bold") ? st | Font.STYLE_BOLD : st & ~Font.STYLE_BOLD;
                    }
                    style.font = Font.getFont(f.getFace(), st, size);
                }
            } catch (RuntimeException e) {
                DebugLog.logWarning("Css " + parts[i], e);
            }
        }
    }

    /** The style as text in the form applyCss reads. */
    public static String styleToString(TextStyle style) {
        String s = "color:#" + Integer.toHexString(0x1000000 | style.textColor).substring(1)
                + ";background-color:#" + Integer.toHexString(0x1000000 | style.backgroundColor).substring(1);
        if (style.font != null) {
            int size = style.font.getSize();
            s += ";font-size:" + (size == Font.SIZE_SMALL ? "small" : size == Font.SIZE_LARGE ? "large" : "medium")
                    + ";font-weight:" + (style.font.isBold() ? "bold" : "normal");
        }
        return s;
    }

    // ---- hit tests and drawing

    /** True when (px, py) lies in the rectangle x, y, w, h. */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Draws text centred at x with its top at y: an outline, a shadow below right, then the text. */
    public static void drawText(Graphics g, String s, int outlineColor, int shadowColor, int textColor, int x, int y) {
        int anchor = Graphics.TOP | Graphics.HCENTER;
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y + 2, anchor);
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /** Covers the box with the (translucent) image, tiled when tile is set, else drawn once. */
    public static void drawAlphaBox(Graphics g, Image image, int x, int y, int w, int h, boolean tile) {
        if (image == null) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += tile ? image.getHeight() : h) {
            for (int tx = x; tx < x + w; tx += tile ? image.getWidth() : w) {
                g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Outlines the rectangle in the current colour. */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
}
