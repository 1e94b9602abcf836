package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * Parser over kXML2 in relaxed mode. After a parse error or at the end of the input it reports
 * the end of the document, so callers that loop until event 1 always stop.
 */
public final class MarkupReader implements Parser {

    private final KXmlParser parser = new KXmlParser();

    private boolean failed;

    public MarkupReader() {
    }

    public void setInput(InputStream in, String encoding) throws PositionedException {
        try {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parser.setInput(in, encoding);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public void defineEntityReplacementText(String name, String value) throws PositionedException {
        try {
            parser.defineEntityReplacementText(name, value);
        } catch (Exception e) {
            throw new PositionedException(null, this, e);
        }
    }

    public int getEventType() {
        try {
            return failed ? 1 : parser.getEventType();
        } catch (Exception e) {
            return 1;
        }
    }

    public int next() throws PositionedException, IOException {
        if (failed) {
            return 1;
        }
        try {
            return parser.next();
        } catch (IOException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public String getName() {
        return parser.getName();
    }

    public String getText() {
        return parser.getText();
    }

    public boolean isWhitespace() throws PositionedException {
        try {
            return parser.isWhitespace();
        } catch (Exception e) {
            throw new PositionedException(null, this, e);
        }
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    public String getPosition() {
        return parser.getLineNumber() + ":" + parser.getColumnNumber();
    }

    private PositionedException fail(Exception e) {
        failed = true;
        return new PositionedException(e.getMessage(), this, e);
    }
}
