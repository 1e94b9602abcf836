package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

import com.core.Preferences;

public class UrlUtilTest {

    @Test
    public void expandsKeysFromPreferences() throws Exception {
        Preferences.getInstance().put("UtCity", "上海 1&");
        String url = "http://h.example/?c=$[UtCity]&x=$[UtMissing]&n=1";
        assertEquals("http://h.example/?c=%E4%B8%8A%E6%B5%B7+1%26&x=&n=1", UrlUtil.resolveUrl(url, true));
        assertEquals("http://h.example/?c=上海 1&&x=&n=1", UrlUtil.resolveUrl(url, false));
        assertEquals("http://h.example/plain?a=1", UrlUtil.resolveUrl("http://h.example/plain?a=1", true));
        assertEquals("http://op.example/l?u=13800000000&p=12+34&c=%E4%B8%8A%E6%B5%B7+1%26",
                UrlUtil.fillCredentials("http://op.example/l?u=$[phoneNumber]&p=$[passWordNum]&c=$[UtCity]",
                        "13800000000", "12 34"));
        assertNull(UrlUtil.fillCredentials(null, "1", "2"));
    }

    @Test
    public void base64DecodesAndEncodesTheAttachedPage() throws Exception {
        assertEquals("", new String(Base64Encoder.decode(""), "UTF-8"));
        assertEquals("f", new String(Base64Encoder.decode("Zg=="), "UTF-8"));
        assertEquals("fo", new String(Base64Encoder.decode("Zm8="), "UTF-8"));
        assertEquals("foobar", new String(Base64Encoder.decode("Zm9v\r\nYmFy"), "UTF-8"));
        assertEquals("foob", new String(Base64Encoder.decode("Zm9vYg"), "UTF-8"));
        assertEquals("套餐", new String(Base64Encoder.decode("5aWX6aSQ"), "UTF-8"));

        byte[] page = new byte[1000];
        new Random(5).nextBytes(page);
        String xml = "<?xml version='1.0' encoding='UTF-8' ?><request><MsgType>TplMatch</MsgType></request>";
        String body = new String(Base64Encoder.attachContent(xml.getBytes("UTF-8"), page), "UTF-8");
        String b64 = java.util.Base64.getEncoder().encodeToString(page);
        assertEquals("<?xml version='1.0' encoding='UTF-8' ?><request><MsgType>TplMatch</MsgType><Content>"
                + b64 + "</Content></request>", body);
        assertArrayEquals(page, Base64Encoder.decode(b64));
    }
}
