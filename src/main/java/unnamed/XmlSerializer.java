/*
 * Writes an XmlNode tree to a UTF-8 XML string with kXML, recursing depth first through the
 * children.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

public final class XmlSerializer {

	private KXmlSerializer writer;

	public XmlSerializer() {
	}

	private void writeElement(XmlNode node) throws IOException {
		writer.startTag(null, node.getName());
		if (node.getValue() != null) {
			// Flags 0 writes escaped text and any other flag writes the value as a CDATA section,
			// in both cases ahead of the child elements.
			if (node.getFlags() == 0) {
				writer.text(node.getValue());
			} else {
				writer.cdsect(node.getValue());
			}
		}

		int childCount;

		if ((childCount = node.childCount()) > 0) {
			for (int i = 0; i < childCount; i++) {
				writeElement(node.getChild(i));
			}
		}

		writer.endTag(null, node.getName());
	}
	
	public final String serialize(XmlNode node) throws IOException{
		
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			writer = new KXmlSerializer();
			
			try {
				writer.setOutput(out, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			writer.startDocument("UTF-8", (Boolean) null);
			writeElement(node);
			writer.endDocument();
			byte[] data = out.toByteArray();
			out.close();

			return new String(data, "UTF-8");
		} finally {
			// The writer exists only during one serialize call and is dropped even when writing
			// throws.
			writer = null;
		}
	}
}
