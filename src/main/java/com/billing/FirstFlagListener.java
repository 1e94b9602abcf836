package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class FirstFlagListener implements ItemChangeListener {

	private LoginForm screen;
	FirstFlagListener(LoginForm screen) {
		this.screen=screen;
	}
	/**
	 * Clears enabled before acting, so repeated change events open the next step only once.
	 */
	public final void onItemChanged(Widget item) {
		if (screen.enabled2) {
			screen.enabled2 = false;
			screen.openNextStep();
		}
	}
}
