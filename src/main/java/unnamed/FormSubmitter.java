/*
 * Holds the items of one form and sends or resets them when one of its buttons is used. A
 * ButtonItem in state 0 submits: the action stored by setName is resolved against the owner page's
 * base URL, and a Request carrying the encoded query is handed to the owner's downloader. A
 * ButtonItem in state 1 empties every TextFieldLayout instead.
 */
package unnamed;

import java.util.Vector;

final class FormSubmitter
{
	private String name;
	private Vector items;
	private BrowsePage owner;

	FormSubmitter() {
		this.items = new Vector();
		this.owner = null;
	}

	public final Vector getItems() {
		return this.items;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void submit(final FormItem formItem) {
		formItem.getName();
		if (formItem instanceof ButtonItem) {
			final ButtonItem buttonItem = (ButtonItem)formItem;
			if (buttonItem.getState() == 0) {
				if (!UrlUtil.isAbsolute(this.name)) {
					// The resolved URL is stored back in name, so setOwner must have been called
					// first.
					this.name = UrlUtil.resolve(this.owner.getBaseUrl(), this.name);
				}
				this.owner.getDownloader().setContent(new Request(this.name, this.buildQuery(), null));
				return;
			}
			if (buttonItem.getState() == 1) {
				for (int i = 0; i < this.items.size(); ++i) {
					final FormItem item = (FormItem)this.items.elementAt(i);
					if (item instanceof TextFieldLayout) {
						item.setName("");
					}
				}
			}
		}
	}

	/**
	 * Appends fieldName=value& for state-2 buttons, text fields and select lists in item order, so
	 * every pair, the last included, ends with an ampersand; returns null when no item matches.
	 */
	private String buildQuery() {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.items.size(); ++i) {
			final FormItem formItem = (FormItem)this.items.elementAt(i);
			if (formItem instanceof ButtonItem) {
				final ButtonItem buttonItem = (ButtonItem)formItem;
				if (buttonItem.getState() == 2) {
					sb.append(UrlUtil.encode(buttonItem.getFieldName()));
					sb.append("=");
					sb.append(UrlUtil.encode(buttonItem.getName()));
					sb.append("&");
				}
			}
			else if (formItem instanceof TextFieldLayout) {
				sb.append(UrlUtil.encode(formItem.getFieldName()));
				sb.append("=");
				sb.append(UrlUtil.encode(formItem.getName()));
				sb.append("&");
			}
			else {
				if (!(formItem instanceof SelectList)) {
					continue;
				}
				sb.append(UrlUtil.encode(formItem.getFieldName()));
				sb.append("=");
				sb.append(UrlUtil.encode(((SelectList)formItem).getValue()));
				sb.append("&");
			}
		}
		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}

	public final void setOwner(final BrowsePage owner) {
		this.owner = owner;
	}
}
