package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GzipInflaterTest {

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
		StringBuffer xml = new StringBuffer("<response>");
		for (int i = 0; i < 400; i++) {
			xml.append("<Label><Text>余额 ").append(i).append("</Text></Label>");
		}
		byte[] text = xml.append("</response>").toString().getBytes("UTF-8");
		byte[] noise = new byte[70000];
		new Random(7).nextBytes(noise);
		byte[][] inputs = { "a".getBytes("UTF-8"), text, noise };
		for (int i = 0; i < inputs.length; i++) {
			assertArrayEquals(inputs[i], GzipInflater.gunzip(gzip(inputs[i])));
		}
	}

	@Test
	public void refusesDataThatIsNotGzip() {
		try {
			GzipInflater.gunzip("<response>not compressed</response>".getBytes());
			fail();
		} catch (IOException expected) {
		}
	}
}
