/*
 * A two-state control that can be enabled, disabled, and switched on or off.
 */
package com.garrobex.mobile.sdk.player.ui.view;

public interface ToggleControlButton {

    void enable();

    void disable();

    void turnOn();

    void turnOff();
}
