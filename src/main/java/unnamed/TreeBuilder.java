package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * Builds an XmlNode tree from a MarkupReader event stream, tracking open elements on a stack.
 */
public final class TreeBuilder {
    private MarkupReader parser;
    private Stack nodeStack;
    private XmlNode root;

    public final XmlNode parse(InputStream stream) throws IOException, PositionedException {
        try
        {
            this.parser = new MarkupReader();
            try
            {
                this.parser.setInput(stream, "UTF-8");
                // Maps the nbsp entity to a single space.
                this.parser.defineEntityReplacementText("nbsp", " ");
            } catch (Exception e)
            {
                // Setup failures are only printed; parsing still goes on with the reader as it is.
                e.printStackTrace();
            }

            this.nodeStack = new Stack();

            int event = parser.getEventType();
            try
            {
                // The loop ends on event 1, or when the reader throws.
                while (event != 1)
                {
                    if (event == 2)
                    {
                        // Start Event in XML
                        String nodeName = parser.getName();

                        XmlNode currNode = new XmlNode(nodeName);

                        // attach to the parent node if one exists, otherwise it becomes the root
                        if (nodeStack.size() > 0)
                        {
                            ((XmlNode) nodeStack.peek()).addChild(currNode);
                        } else
                        {
                            // A start tag with no open element becomes root, so a later top-level
                            // element replaces an earlier one.
                            root = currNode;
                        }

                        nodeStack.push(currNode);
                    } else if (event == 4)
                    {
                        // text Event in XML
                        addText((byte) 0);
                    } else if (event == 3)
                    {
                        // End Event in XML
                        nodeStack.pop();
                    } else if (event == 5)
                    {
                        // Special text Event in XML
                        addText((byte) 1);
                    }

                    // A reader error ends the loop; the outer catch then returns null.
                    event = parser.next();
                }
            } finally
            {
                // Runs even when the loop throws; that exception then reaches the outer catch and
                // null is returned.
                nodeStack = null;
            }
            parser = null;
            System.gc();

            return root;
        } catch (Exception e)
        {
            // Any failure during parsing ends here and yields null instead of a tree.
            DebugLog.logWarning("\u534f\u8bae\u89e3\u6790\u5931\u8d25", e);
            return null;
        }

    }

    /**
     * Skips whitespace-only text, empty text and text outside any element. Otherwise it overwrites
     * the innermost open node's value, so only the last text chunk inside a node is kept. Flags
     * are 0 for plain text and 1 for the special event.
     */
    private void addText(byte textType)
    {
        try
        {
            if (parser.isWhitespace())
                return;
        } catch (PositionedException e)
        {
            // the text wasn't from the normal data area of the xml
            return;
        }

        String value = parser.getText();
        if (value == null | value.length() == 0)
        {
            return;
        }

        if (nodeStack.size() == 0)
        {
            return;
        }

        XmlNode node = (XmlNode) nodeStack.peek();
        node.setValue(value);
        node.setFlags(textType);

    }
}
