package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text field that keeps its text in text2 and wraps it into lines for drawing. Digit key codes
 * insert characters at the caret. Flag bit 65536 draws the text as asterisks, and either that bit
 * or bit 2 is needed before keys edit the text.
 */
public class TextField extends ViewBase implements com.core.ButtonListener {
    /**
     * Default limit, also used by setMaxLength when it is given zero or a negative value.
     */
    private int maxLength = 128;
    private int flags = 0;
    private String[] lines;
    private boolean active = true;
    public Caret caret;
    private Vector items = new Vector();
    /**
     * -1 means no item has been chosen through okCommand.
     */
    private int selectedIndex = -1;
    protected com.core.Button okCommand;
    private com.core.Button backCommand;
    /**
     * Created only when the "directories" preference is exactly "true". The okCommand path in
     * onCommand dereferences it, so that path needs the preference set.
     */
    private SelectionMenu directoryList;

    public TextField(com.core.GameCanvas host, com.core.ItemListView container) {
        super(host, container);
        this.okCommand = new com.core.Button("确定", this.host.getMainMenuInstance(), this);
        this.backCommand = new com.core.Button("返回", this.host.getMainMenuInstance(), this);
        if (com.core.Preferences.getInstance().get("directories") != null && "true".equals(com.core.Preferences.getInstance().get("directories"))) {
            this.directoryList = new SelectionMenu(this, host, null);
        }
        this.enabled = true;
        this.setFocusable(true);
        this.width = container.getContentWidth();
        // One font line plus 8 pixels of padding. setName can grow this height but never shrinks
        // it.
        this.height = this.theme.getDefaultFont().getHeight() + 8;
    }

    public final void setReadOnly(boolean active) {
        this.active = false;
    }

    public final int getHeight2() {
        return this.height;
    }

    /**
     * Existing text longer than the new limit is cut to fit. With "abcdef" and n = 4, the text
     * becomes "abcd". The wrapped lines and the caret are not recomputed here.
     */
    public final void setMaxLength(int n) {
        if (n <= 0) {
            n = 128;
        }
        int length = 0;
        if (this.text2 != null) {
            length = this.text2.length();
        }
        if (n < length) {
            this.text2 = this.text2.substring(0, n);
        }
        this.maxLength = n;
    }

    /**
     * The text is changed only by the cut to 18 characters. The mask keeps the low 16 bits, which
     * clears the asterisk bit 65536, and then bit 2 is set.
     */
    public final void clearText() {
        this.flags &= 65535;
        this.flags |= 2;
        this.setMaxLength(18);
    }

    public final void setPassword(boolean b) {
        // the flag is always switched on, whatever is passed
        final boolean on = true;
        if (on) {
            this.flags |= 65536;
            return;
        }
        this.flags &= -65537;
    }

    /**
     * True while bit 65536 is set. paint then draws asterisks, and handleKeyReleased accepts
     * editing keys.
     */
    private boolean isSelectable() {
        return (this.flags & 65536) != 0;
    }

    @Override
    public final boolean handleKeyPress(final int n) {
        return this.handleKeyReleased(n);
    }

    @Override
    public final boolean handleKeyReleased(final int firstSize) {
        final TextField textField = this;
        // Opens the full-screen InputTextBox with the current limit and flags. The field's own
        // text and caret are emptied before the display switches, and the box is given "" as its
        // initial text.
        if (firstSize == 1048576) {
            if (com.core.Preferences.getInstance().get("directories") != null) {
                // result is not used
                com.core.Preferences.getInstance().get("directories").equals("true");
            }
            final com.core.GameCanvas canvas = com.core.App.getCanvas();
            final InputTextBox inputTextBox = new InputTextBox(textField, canvas, textField, null, "", textField.maxLength, textField.flags);
            final Display m = com.core.App.getDisplay();
            textField.text2 = "";
            textField.caret.moveTo(0);
            m.setCurrent(inputTextBox);
            return true;
        }
        // Editing needs bit 65536 or bit 2 set, and the field must also be selected2.
        if (!this.isSelectable() && (textField.flags & 0x2) == 0x0) {
            return false;
        }
        if (textField.selected2) {
            switch (firstSize) {
                // Deletes the character before the caret. With "abc" and the caret at 2, the text
                // becomes "ac" and the caret moves to 1. At position 0 nothing changes.
                case 524288: {
                    final int position = textField.caret.position;
                    final StringBuffer sb = new StringBuffer();
                    if (position != 0) {
                        sb.append(textField.text2);
                        sb.deleteCharAt(position - 1);
                        textField.text2 = sb.toString();
                        textField.caret.moveTo(position - 1);
                        textField.setName(textField.text2);
                    }
                    break;
                }
                // The codes from 256 to 131072 are consecutive powers of two that map to the
                // digits 1 to 9 and then 0.
                case 256: {
                    textField.insertChar('1');
                    break;
                }
                case 512: {
                    textField.insertChar('2');
                    break;
                }
                case 1024: {
                    textField.insertChar('3');
                    break;
                }
                case 2048: {
                    textField.insertChar('4');
                    break;
                }
                case 4096: {
                    textField.insertChar('5');
                    break;
                }
                case 8192: {
                    textField.insertChar('6');
                    break;
                }
                case 16384: {
                    textField.insertChar('7');
                    break;
                }
                case 32768: {
                    textField.insertChar('8');
                    break;
                }
                case 65536: {
                    textField.insertChar('9');
                    break;
                }
                case 131072: {
                    textField.insertChar('0');
                    break;
                }
                // Moves the caret right and stops at the end of the text. With empty text the key
                // is reported as unhandled.
                case 8: {
                    if ("".equals(textField.text2)) {
                        return false;
                    }
                    final int position2 = textField.caret.position;
                    textField.caret.moveTo((position2 != textField.text2.length()) ? (position2 + 1) : textField.text2.length());
                    textField.onLayout();
                    break;
                }
                // Moves the caret left and stops at 0.
                case 4: {
                    final int position3 = textField.caret.position;
                    textField.caret.moveTo((position3 != 0) ? (position3 - 1) : 0);
                    textField.onLayout();
                    break;
                }
                // Unknown codes return false so the caller can handle them.
                default: {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void insertChar(final char c) {
        // Input at maxLength is ignored without notice.
        if (this.text2.length() >= this.maxLength) {
            return;
        }
        final int position = this.caret.position;
        final StringBuffer sb = new StringBuffer();
        if (position == 0) {
            sb.append(c);
        }
        else if (position == this.text2.length()) {
            sb.append(this.text2).append(c);
        }
        else {
            final String substring = this.text2.substring(position, this.text2.length());
            sb.append(this.text2.substring(0, position)).append(c).append(substring);
        }
        this.text2 = sb.toString();
        this.caret.moveTo(position + 1);
        // setName rewraps the text and relayouts the container on every keystroke.
        this.setName(this.text2);
    }

    public final void resetCursor() {
        // Only the drawn x is reset, and caret.position keeps its value.
        this.caret.caretX = this.caret.startX;
    }

    @Override
    public final void setDisabled(final boolean disabled) {
        super.setDisabled(disabled);
        if (this.caret == null) {
            this.caret = new Caret(this);
        }
        if (this.text2 == null || "".equals(this.text2)) {
            this.caret.moveTo(0);
        }
        else {
            this.caret.moveTo((this.text2 == null) ? 0 : this.text2.length());
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (!this.container.isVisible()) {
            return;
        }
        if (!this.visible) {
            return;
        }
        super.paint(graphics);
        // The box is 4 pixels shorter than the item and starts 2 pixels right of x.
        final int n3 = this.height - 4;
        final int n = this.y - this.container.getScrollOffset();
        graphics.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
        final boolean selected2 = this.selected2;
        final int n2 = this.x + 2;
        if (this.active) {
            graphics.setColor(6250335);
        }
        else {
            graphics.setColor(10658981);
        }
        graphics.fillRect(n2, n, this.width - 2, n3);
        if (this.active) {
            graphics.setColor(selected2 ? 14588423 : 2763306);
        }
        else {
            graphics.setColor(selected2 ? 14588423 : 33228);
        }
        graphics.drawRect(n2, n, this.width - 2, n3);
        int n5 = 0;
        if (this.icon != null) {
            // Reserves 4 pixels on each side of an icon.
            n5 += 4 + this.icon.getWidth() + 4;
        }
        // The caret line is drawn before the text clip is set, so the text clip does not cut it.
        if (this.caret != null && this.selected2) {
            graphics.setColor(65280);
            graphics.drawLine(this.caret.caretX, this.caret.baseY, this.caret.caretX, this.caret.baseY + this.caret.caretHeight);
        }
        if (this.text2 != null) {
            final int n6 = this.x + n5 + 4;
            int n7 = n + 2;
            if (this.icon != null) {
                final Image icon = this.icon;
                final int n8 = this.x + 4 + 2 + 2;
                graphics.drawImage(icon, n8, n + (this.height - this.icon.getHeight()) / 2, 0);
            }
            final int n9 = this.width - 6 - n5;
            graphics.clipRect(n6, n7, n9, this.height);
            graphics.setColor(this.theme.getDefaultColor());
            final String s = super.getName();
            // Draws one asterisk per stored character. The wrapped lines are not used in this
            // mode.
            if (this.isSelectable()) {
                graphics.setFont(this.theme.getDefaultFont());
                final int length = s.length();
                final StringBuffer sb = new StringBuffer(length);
                for (int i = 0; i < length; ++i) {
                    sb.append('*');
                }
                final String string = sb.toString();
                if (string != null && string.length() > 0) {
                    graphics.drawString(string, n6 + 2, n7, 20);
                }
            }
            else {
                graphics.setFont(this.theme.getDefaultFont());
                if (this.lines != null) {
                    for (int j = 0; j < this.lines.length; ++j) {
                        graphics.drawString(this.lines[j], n6 + 2, n7, 20);
                        n7 += this.theme.getDefaultFont().getHeight();
                    }
                }
            }
            // The full screen clip is restored so items painted afterwards are not clipped.
            graphics.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
        }
    }

    @Override
    public final String getName() {
        return super.getName();
    }

    @Override
    public final void setName(final String s) {
        String substring = s;
        if (s.length() >= 128) {
            substring = s.substring(0, 128);
        }
        super.setName(substring);
        this.lines = UrlUtil.wrapText(substring, this.theme.getDefaultFont(), 0, this.width - 6);
        final int n = this.lines.length * this.theme.getDefaultFont().getHeight() + 8;
        this.height = ((this.height < n) ? n : this.height);
        this.container.onLayout();
        this.container.repaint();
    }

    @Override
    public final void onCommand(final com.core.Button button) {
        final TextField textField = this;
        if (button == textField.okCommand) {
            // The list index is shifted by one into items, so list index 0 picks element 1. An
            // index outside items throws before anything changes.
            final int h = textField.directoryList.getSelectedIndex();
            final int n = h + 1;
            if (n < 0 || n >= textField.items.size()) {
                throw new IndexOutOfBoundsException("elementNum not a possible choice");
            }
            textField.selectedIndex = n;
            String name;
            if (textField.selectedIndex < 0 || textField.selectedIndex > textField.items.size() - 1) {
                name = "";
            }
            else {
                name = (String) textField.items.elementAt(textField.selectedIndex);
            }
            textField.setName(name);
            if (textField.text2 != null && textField.text2.length() > 0) {
                // Puts the caret at the end of the chosen text.
                textField.caret.moveTo(textField.text2.length());
            }
            textField.onLayout();
            textField.host.show(textField.container);
        }
        else if (button == this.backCommand) {
            this.host.show(this.container);
        }
    }

    /**
     * Returns the field's own Vector, so callers change this field's items.
     */
    public final Vector getItems() {
        return items;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
