package unnamed;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * kXML2's serializer under the names XmlSerializer calls.
 */
public final class XmlWriter extends KXmlSerializer {

    public void writeText(String text) throws IOException {
        text(text);
    }

    public void writeCData(String text) throws IOException {
        cdsect(text);
    }
}
