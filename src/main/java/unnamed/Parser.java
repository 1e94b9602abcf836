package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * XML pull parser. Events: 0 document start, 1 document end, 2 start tag, 3 end tag, 4 text.
 */
public interface Parser extends Position {

    void setInput(InputStream in, String encoding) throws PositionedException;

    void defineEntityReplacementText(String name, String value) throws PositionedException;

    int getEventType();

    int next() throws PositionedException, IOException;

    String getName();

    String getText();

    boolean isWhitespace() throws PositionedException;

    int getAttributeCount();

    String getAttributeName(int index);

    String getAttributeValue(int index);
}
