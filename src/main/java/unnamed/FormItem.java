/*
 * Shared state and default behaviour for widgets placed in a form container. The constructor
 * copies fonts and colours from the current theme into style and sizes the item from the font.
 * Every input handler returns false, so a subclass only overrides the events it consumes. The
 * selected2 flag backs both isDisabled and setDisabled, and FormSubmitter uses fieldName, empty by
 * default, as a query key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base form element with styling from the current theme, a display text in text2 and a form field
 * name in fieldName.
 */
public abstract class FormItem extends Widget
{
	protected com.core.GameCanvas host;
	protected Image icon;
	protected String text2;
	private FormItem parent;
	/**
	 * Read by isDisabled and written by setDisabled; subclasses also choose highlight colours from
	 * it.
	 */
	protected boolean selected2;
	protected boolean focusable;
	protected com.core.Theme theme;
	private Object data;
	/**
	 * False here; editable subclasses set it to true.
	 */
	protected boolean enabled;
	private String fieldName;
	protected boolean flagY;
	protected boolean flagZ;
	protected XmlNode node;

	public FormItem(final com.core.GameCanvas host) {
		this.theme = com.core.App.getTheme();
		this.enabled = false;
		this.fieldName = "";
		this.host = host;
		this.visible = true;
		this.style.font = this.theme.getDefaultFont();
		this.style.textColor = this.theme.getPrimaryColor();
		this.style.backgroundColor = this.theme.getBackgroundColor();
		this.style.focusedFont = this.style.font;
		this.style.selectedText = this.theme.getFocusColor();
		this.style.highlightColor = this.theme.getMenuColor();
		this.style.borderColor = this.theme.getSelectedBorderColor();
		this.style.lineCount = 1;
		// Height is one line of text plus 2 pixels, with 10 more on pointer devices: a 16-pixel
		// font gives 18, or 28 with a pointer.
		this.height = this.style.font.getHeight() + 2;
		if (host.isHasPointer()) {
			this.height += 10;
		}
	}

	public boolean handleKeyPress(final int n) {
		return false;
	}

	public boolean handleKeyReleased(final int n) {
		return false;
	}

	public boolean handlePointerPressed(final int n, final int n2) {
		return false;
	}

	public boolean handlePointerDragged(final int n, final int n2) {
		return false;
	}

	public boolean handlePointerReleased(final int n, final int n2) {
		return false;
	}

	public void setIcon(final Image icon) {
		this.icon = icon;
	}

	public String getName() {
		return this.text2;
	}

	public void setName(final String text2) {
		this.text2 = text2;
	}

	public final FormItem getParent() {
		return this.parent;
	}

	public final void setParent(final FormItem parent) {
		this.parent = parent;
	}

	public final boolean isDisabled() {
		return this.selected2;
	}

	public void setDisabled(final boolean selected2) {
		this.selected2 = selected2;
	}

	/**
	 * Hit test over getWidth2 and getHeight2, measured from the item's x and y.
	 */
	public boolean contains(final int n, final int n2) {
		return UrlUtil.contains(n, n2, this.x, this.y, this.getWidth2(), this.getHeight2());
	}

	public final Object getData() {
		return this.data;
	}

	public final void setData(final Object data) {
		this.data = data;
	}

	/**
	 * Leaves text2 null, so getName returns null afterwards, and hides the item.
	 */
	public void reset() {
		this.icon = null;
		this.text2 = null;
		this.setVisible(false);
	}

	/**
	 * Only refreshes the theme, so a subclass that calls super.paint picks up a changed theme.
	 */
	public void paint(final Graphics graphics) {
		this.theme = com.core.App.getTheme();
	}

	public final boolean isFocusable() {
		return this.focusable;
	}

	public final void setFocusable(final boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final String getFieldName() {
		return this.fieldName;
	}

	public final void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}

	public void onLayout() {
	}

	public void onFocus() {
	}

	public void onBlur() {
	}

	public final boolean isFlagY() {
		return this.flagY;
	}

	public final void setFlagY(final boolean flagY) {
		this.flagY = flagY;
	}

	public final boolean isFlagZ() {
		return this.flagZ;
	}

	public final void setNode(final XmlNode node) {
		this.node = node;
	}

	public void setSelected(final boolean selected) {
	}
}
