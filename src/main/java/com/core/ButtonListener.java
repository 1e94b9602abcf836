/*
 * Receives the Button that fired, so one listener can tell its buttons apart by identity.
 */
package com.core;

public interface ButtonListener {

    void onCommand(final Button button);

}
