/*
 * Editable text box for a form. A key release with code 1048576 clears the text and opens an
 * InputTextBox on the Display, passing maxLength and flags. When the password bit or bit 2 is set
 * and selected2 is on, digit key codes also insert characters at the caret, and other codes move
 * or delete around it. setName keeps the text wrapped into lines and grows the box to fit, and
 * paint draws those lines, or asterisks in password mode. When the "directories" preference is
 * "true", a SelectionMenu is created, and its OK command copies a string from items into the
 * field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextField extends ViewBase implements com.core.ButtonListener {
    /**
     * Upper bound for typed text, applied by insertChar and passed to InputTextBox; setMaxLength
     * maps values of 0 or less back to 128.
     */
    private int maxLength = 128;
    /**
     * Bit 65536 marks password mode and bit 2 turns on in-place digit editing; the whole value
     * goes to InputTextBox.
     */
    private int flags = 0;
    /**
     * Wrapped form of text2, rebuilt by setName and drawn line by line in paint.
     */
    private String[] lines;
    /**
     * Only changes the box colours in paint.
     */
    private boolean active = true;
    /**
     * Created by the first setDisabled call; key handling uses it without a null check, so
     * setDisabled must run first.
     */
    public Caret caret;
    private Vector items = new Vector();
    /**
     * Index into items chosen through the directory menu, -1 until one is chosen.
     */
    private int selectedIndex = -1;
    protected com.core.Button okCommand;
    private com.core.Button backCommand;
    /**
     * Null unless the "directories" preference read "true" when the field was built; the OK branch
     * of onCommand depends on it.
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
        // Height is one line of the theme font plus 8 pixels; setName may raise it later.
        this.height = this.theme.getDefaultFont().getHeight() + 8;
    }

    public final void setReadOnly(boolean active) {
        this.active = false;
    }

    public final int getHeight2() {
        return this.height;
    }

    public final void setMaxLength(int n) {
        if (n <= 0) {
            n = 128;
        }
        int length = 0;
        if (this.text2 != null) {
            length = this.text2.length();
        }
        // Existing text longer than the new limit is cut: 20 characters with a limit of 18 keep
        // the first 18.
        if (n < length) {
            this.text2 = this.text2.substring(0, n);
        }
        this.maxLength = n;
    }

    public final void clearText() {
        // Clearing everything from bit 16 up removes the password bit, then bit 2 enables in-place
        // editing with an 18-character limit: flags of 65536 become 2.
        this.flags &= 65535;
        this.flags |= 2;
        this.setMaxLength(18);
    }

    public final void setPassword(boolean b) {
        // the flag is always switched on, whatever is passed
        final boolean on = true;
        if (on) {
            // 65536 is the bit that isPassword tests and that paint masks on.
            this.flags |= 65536;
            return;
        }
        this.flags &= -65537;
    }

    private boolean isPassword() {
        return (this.flags & 65536) != 0;
    }

    @Override
    public final boolean handleKeyPress(final int keyCode) {
        return this.handleKeyReleased(keyCode);
    }

    @Override
    public final boolean handleKeyReleased(final int keyCode) {
        if (keyCode == 1048576) {
            if (com.core.Preferences.getInstance().get("directories") != null) {
                // result is not used
                com.core.Preferences.getInstance().get("directories").equals("true");
            }
            final com.core.GameCanvas canvas = com.core.App.getCanvas();
            final InputTextBox inputTextBox = new InputTextBox(this, canvas, this, null, "", this.maxLength, this.flags);
            final Display display = com.core.App.getDisplay();
            // The old text is discarded and the caret moved to 0 before the input box is shown.
            this.text2 = "";
            this.caret.moveTo(0);
            display.setCurrent(inputTextBox);
            return true;
        }
        // In-place editing only applies to password fields or after clearText has set bit 2, and
        // only while selected2 is on.
        if (!this.isPassword() && (this.flags & 0x2) == 0x0) {
            return false;
        }
        if (this.selected2) {
            switch (keyCode) {
                // Deletes the character before the caret: "1234" with the caret at 2 becomes "134"
                // with the caret at 1. At position 0 nothing changes, but the key is still
                // consumed.
                case 524288: {
                    final int position = this.caret.position;
                    final StringBuffer sb = new StringBuffer();
                    if (position != 0) {
                        sb.append(this.text2);
                        sb.deleteCharAt(position - 1);
                        this.text2 = sb.toString();
                        this.caret.moveTo(position - 1);
                        this.setName(this.text2);
                    }
                    break;
                }
                // Each power of two from 256 to 65536 inserts the digits 1 to 9 in turn, and
                // 131072 inserts 0.
                case 256: {
                    this.insertChar('1');
                    break;
                }
                case 512: {
                    this.insertChar('2');
                    break;
                }
                case 1024: {
                    this.insertChar('3');
                    break;
                }
                case 2048: {
                    this.insertChar('4');
                    break;
                }
                case 4096: {
                    this.insertChar('5');
                    break;
                }
                case 8192: {
                    this.insertChar('6');
                    break;
                }
                case 16384: {
                    this.insertChar('7');
                    break;
                }
                case 32768: {
                    this.insertChar('8');
                    break;
                }
                case 65536: {
                    this.insertChar('9');
                    break;
                }
                case 131072: {
                    this.insertChar('0');
                    break;
                }
                // Moves the caret right, stopping at the text length; on empty text the key is not
                // consumed.
                case 8: {
                    if ("".equals(this.text2)) {
                        return false;
                    }
                    final int position = this.caret.position;
                    this.caret.moveTo((position != this.text2.length()) ? (position + 1) : this.text2.length());
                    this.onLayout();
                    break;
                }
                // Moves the caret left, stopping at 0.
                case 4: {
                    final int position = this.caret.position;
                    this.caret.moveTo((position != 0) ? (position - 1) : 0);
                    this.onLayout();
                    break;
                }
                default: {
                    return false;
                }
            }
            // Any listed code counts as handled.
            return true;
        }
        return false;
    }

    /**
     * Ignores input once the text holds maxLength characters. In the middle of the text the
     * character goes between the two halves: "1234" with the caret at 2 and '9' gives "12934" with
     * the caret at 3. setName then rewraps the text and relays out the container.
     */
    private void insertChar(final char c) {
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
        this.setName(this.text2);
    }

    /**
     * Puts the caret's x back at its start x without changing its position.
     */
    public final void resetCursor() {
        this.caret.caretX = this.caret.startX;
    }

    @Override
    public final void setDisabled(final boolean disabled) {
        super.setDisabled(disabled);
        // Creates the caret on first use, then parks it at the end of the text, or at 0 when the
        // text is empty: "abc" gives 3.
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
        // Nothing is drawn while either the container or the field is hidden.
        if (!this.container.isVisible()) {
            return;
        }
        if (!this.visible) {
            return;
        }
        super.paint(graphics);
        // The box is drawn 4 pixels shorter than height, starting 2 pixels right of x.
        final int boxHeight = this.height - 4;
        final int top = this.y - this.container.getScrollOffset();
        // The clip is widened to the whole host first, since an earlier item may have left a
        // smaller one.
        graphics.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
        final int boxX = this.x + 2;
        if (this.active) {
            graphics.setColor(6250335);
        }
        else {
            graphics.setColor(10658981);
        }
        graphics.fillRect(boxX, top, this.width - 2, boxHeight);
        if (this.active) {
            graphics.setColor(selected2 ? 14588423 : 2763306);
        }
        else {
            graphics.setColor(selected2 ? 14588423 : 33228);
        }
        graphics.drawRect(boxX, top, this.width - 2, boxHeight);
        int iconSpace = 0;
        if (this.icon != null) {
            // Icon space is 4 pixels on either side of the icon: a 16-pixel icon reserves 24.
            iconSpace += 4 + this.icon.getWidth() + 4;
        }
        // The caret is a vertical line of caretHeight from baseY, drawn only while selected2 is
        // set.
        if (this.caret != null && this.selected2) {
            graphics.setColor(65280);
            graphics.drawLine(this.caret.caretX, this.caret.baseY, this.caret.caretX, this.caret.baseY + this.caret.caretHeight);
        }
        if (this.text2 != null) {
            final int textX = this.x + iconSpace + 4;
            int textY = top + 2;
            if (this.icon != null) {
                final int iconX = this.x + 4 + 2 + 2;
                graphics.drawImage(this.icon, iconX, top + (this.height - this.icon.getHeight()) / 2, 0);
            }
            final int clipWidth = this.width - 6 - iconSpace;
            // clipRect intersects with the full-host clip set above, limiting text to the box
            // width minus 6 and minus the icon space.
            graphics.clipRect(textX, textY, clipWidth, this.height);
            graphics.setColor(this.theme.getDefaultColor());
            final String s = super.getName();
            // Password text is replaced by one asterisk per character, so "abc" shows as "***".
            if (this.isPassword()) {
                graphics.setFont(this.theme.getDefaultFont());
                final int length = s.length();
                final StringBuffer sb = new StringBuffer(length);
                for (int i = 0; i < length; ++i) {
                    sb.append('*');
                }
                final String masked = sb.toString();
                if (masked != null && masked.length() > 0) {
                    graphics.drawString(masked, textX + 2, textY, 20);
                }
            }
            else {
                graphics.setFont(this.theme.getDefaultFont());
                // Each wrapped line is drawn one font height below the previous one.
                if (this.lines != null) {
                    for (int j = 0; j < this.lines.length; ++j) {
                        graphics.drawString(this.lines[j], textX + 2, textY, 20);
                        textY += this.theme.getDefaultFont().getHeight();
                    }
                }
            }
            // The clip is restored to the whole host for later painting.
            graphics.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
        }
    }

    @Override
    public final String getName() {
        return super.getName();
    }

    @Override
    public final void setName(final String s) {
        String text = s;
        // Text is capped at 128 characters here whatever maxLength is; s must be non-null.
        if (s.length() >= 128) {
            text = s.substring(0, 128);
        }
        super.setName(text);
        // Wrapping uses the width minus 6, matching the text area that paint leaves.
        this.lines = UrlUtil.wrapText(text, this.theme.getDefaultFont(), 0, this.width - 6);
        final int linesHeight = this.lines.length * this.theme.getDefaultFont().getHeight() + 8;
        // The height only grows: 3 lines of a 16-pixel font need 56 pixels, so a 24-pixel box
        // becomes 56, while fewer lines leave it as it is.
        this.height = ((this.height < linesHeight) ? linesHeight : this.height);
        // The container relays out and repaints because this field's height may have changed.
        this.container.onLayout();
        this.container.repaint();
    }

    @Override
    public final void onCommand(final com.core.Button button) {
        if (button == this.okCommand) {
            // Menu positions are one behind items, so menu entry 0 selects items element 1; an
            // index outside items throws IndexOutOfBoundsException.
            final int index = this.directoryList.getSelectedIndex() + 1;
            if (index < 0 || index >= this.items.size()) {
                throw new IndexOutOfBoundsException("elementNum not a possible choice");
            }
            this.selectedIndex = index;
            String name;
            if (this.selectedIndex < 0 || this.selectedIndex > this.items.size() - 1) {
                name = "";
            }
            else {
                name = (String) this.items.elementAt(this.selectedIndex);
            }
            this.setName(name);
            if (this.text2 != null && this.text2.length() > 0) {
                // The caret follows to the end of the new text.
                this.caret.moveTo(this.text2.length());
            }
            this.onLayout();
            this.host.show(this.container);
        }
        else if (button == this.backCommand) {
            // Back returns to the container with the text unchanged.
            this.host.show(this.container);
        }
    }

    /**
     * Returns the vector itself, so callers fill through it the choices that onCommand reads.
     */
    public final Vector getItems() {
        return items;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
