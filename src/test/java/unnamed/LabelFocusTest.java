package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.core.App;
import com.core.GameCanvas;
import com.core.ItemListView;

/**
 * A list of labels: DOWN moves the focus to the next focusable label, FIRE tells that label's
 * listener.
 */
public class LabelFocusTest {

    private static final int FIRE = 1048576, DOWN = 2;

    @BeforeClass
    public static void start() {
        TestApp.start();
    }

    @Test(timeout = 60000)
    public void downThenFireCallsTheFocusedLabelsListener() {
        final GameCanvas canvas = App.getCanvas();
        final Vector heard = new Vector();
        ItemChangeListener record = new ItemChangeListener() {
            public void onItemChanged(Widget w) {
                heard.addElement(w);
            }
        };
        ItemListView list = new ItemListView(canvas, null, false);
        Label caption = new Label(canvas, list);
        caption.setName("Caption:");
        caption.setFlagY(true);
        Label first = new Label(canvas, list);
        first.setName("First");
        first.setFocusable(true);
        first.setFlagY(true);
        first.setListener(record);
        Label second = new Label(canvas, list);
        second.setName("Second");
        second.setFocusable(true);
        second.setFlagY(true);
        second.setListener(record);
        list.addItem(caption);
        list.addItem(first);
        list.addItem(second);
        list.setBounds(0, 20, canvas.getWidth3(), canvas.getContentHeight());
        list.onLayout();

        assertSame("the first focusable label has the focus", first, list.getFocusedItem());
        assertTrue(first.isDisabled());
        assertTrue("labels are as wide as their text", second.getWidth2() > 0);

        list.handleKeyPress(DOWN);
        assertSame(second, list.getFocusedItem());
        assertTrue("the focused label keeps the focus flag", second.isDisabled());
        assertFalse(first.isDisabled());

        list.handleKeyPress(FIRE);
        assertEquals(1, heard.size());
        assertSame(second, heard.elementAt(0));
    }
}
