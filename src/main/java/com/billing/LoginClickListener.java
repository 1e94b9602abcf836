package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

/**
 * Same one-shot guard as ResetPasswordListener, but it submits the login.
 */
final class LoginClickListener implements ItemChangeListener {

	private LoginForm screen;
	LoginClickListener(LoginForm screen) {
		this.screen=screen;
	}

	/**
	 * Clears buttonsEnabled first, so repeated change events submit only once.
	 */
	public final void onItemChanged(Widget item) {
		if (screen.buttonsEnabled) {
			screen.buttonsEnabled = false;
			screen.submitLogin();
		}
	}
}
