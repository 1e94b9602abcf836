package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

public class CompressingStreamTest {

    private static byte[] gzip(byte[] data, int window) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressingStream cs = new CompressingStream(out, 1024, 1, window, window);
        cs.write(data);
        cs.close();
        return out.toByteArray();
    }

    @Test
    public void gzipReadsBackWithGzipInflater() throws Exception {
        StringBuffer html = new StringBuffer("<html><body>");
        for (int i = 0; i < 600; i++) {
            html.append("<tr><td>本月话费</td><td>").append(i % 37).append(".50元</td></tr>\n");
        }
        byte[] page = html.append("</body></html>").toString().getBytes("UTF-8");
        byte[] noise = new byte[5000];
        new Random(3).nextBytes(noise);
        byte[][] inputs = {new byte[0], "a".getBytes("UTF-8"), noise, page};
        for (int i = 0; i < inputs.length; i++) {
            byte[] z = gzip(inputs[i], 32768);
            assertEquals(0x1f, z[0] & 0xFF);
            assertEquals(0x8b, z[1] & 0xFF);
            assertArrayEquals(inputs[i], GzipInflater.gunzip(z));
        }
        assertTrue("repeated text shrinks", gzip(page, 32768).length < page.length / 4);
        // A window smaller than the data gives several blocks.
        assertArrayEquals(page, GzipInflater.gunzip(gzip(page, 4096)));
    }

    @Test
    public void windowAbove32768IsRefused() {
        try {
            new CompressingStream(new ByteArrayOutputStream(), 1024, 1, 32769, 32769);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
