package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

/**
 * Same one-shot guard as the first listener, but it submits the login.
 */
final class SecondFlagListener implements ItemChangeListener {

	private LoginForm screen;
	SecondFlagListener(LoginForm screen) {
		this.screen=screen;
	}

	/**
	 * Clears enabled first, so repeated change events submit only once.
	 */
	public final void onItemChanged(Widget item) {
		if (screen.enabled2) {
			screen.enabled2 = false;
			screen.submitLogin();
		}
	}
}
