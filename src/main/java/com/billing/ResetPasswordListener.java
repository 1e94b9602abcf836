package com.billing;

import unnamed.ItemChangeListener;
import unnamed.Widget;

final class ResetPasswordListener implements ItemChangeListener {

	private LoginForm screen;
	ResetPasswordListener(LoginForm screen) {
		this.screen=screen;
	}
	/**
	 * Clears buttonsEnabled before acting, so repeated change events open the password reset only once.
	 */
	public final void onItemChanged(Widget item) {
		if (screen.buttonsEnabled) {
			screen.buttonsEnabled = false;
			screen.openPasswordReset();
		}
	}
}
