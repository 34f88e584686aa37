/*
 * Draws a player control as a TextView on a rounded GradientDrawable, and refresh recomputes its
 * colours after every state change. The constructor routes the platform click to the ControlButton
 * listener. enable, disable, turnOn, turnOff and setActiveColor each change state and then call
 * refresh. drawableStateChanged also calls refresh, so a focus change repaints the ring. One class
 * serves both ControlButton and ToggleControlButton, and the toggle flag decides whether the
 * activated state affects the colours.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.sdk.player.ui.view.ControlButton;
import com.garrobex.mobile.sdk.player.ui.view.ToggleControlButton;

/**
 * A control of the player: a rounded shape with a word on it. It is filled with the active colour
 * while enabled (a toggle only while on), grey while disabled, and ringed in white while focused.
 */
public final class ControlImageButton extends TextView implements ControlButton, ToggleControlButton {

    private static final int DISABLED_FILL = 0xFF424242;
    private static final int DISABLED_TEXT = 0xFF9E9E9E;
    private static final int OFF_FILL = 0xFF212121;

    private final GradientDrawable shape = new GradientDrawable();
    /**
     * Fixed at construction; when false, the activated state never changes the colours.
     */
    private final boolean toggle;
    private int activeColor = 0xFF1E88E5;
    private Listener listener;

    public ControlImageButton(Context context, String word, boolean toggle) {
        super(context);
        this.toggle = toggle;
        setText(word);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dp(8);
        setPadding(padding * 2, padding, padding * 2, padding);
        setFocusable(true);
        setClickable(true);
        shape.setCornerRadius(dp(6));
        setBackground(shape);
        // A click with no listener set is dropped, and setListener can replace the target at any
        // time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        // Paints the initial enabled, not-activated, unfocused state once the shape exists.
        refresh();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        refresh();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void enable() {
        setEnabled(true);
        refresh();
    }

    @Override
    public void disable() {
        setEnabled(false);
        refresh();
    }

    @Override
    public void turnOn() {
        // The View's activated flag holds the toggle's on/off state, which refresh reads.
        setActivated(true);
        refresh();
    }

    @Override
    public void turnOff() {
        setActivated(false);
        refresh();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Also called by the super constructor, before the shape exists.
        if (shape != null) {
            refresh();
        }
    }

    /**
     * Disabled takes priority. An enabled toggle that is off gets OFF_FILL with active-colour
     * text. Every other enabled case gets the active fill with white text. Example: toggle true,
     * enabled, not activated gives OFF_FILL. The 2dp stroke is always set and is white only while
     * focused.
     */
    private void refresh() {
        if (!isEnabled()) {
            shape.setColor(DISABLED_FILL);
            setTextColor(DISABLED_TEXT);
        } else if (toggle && !isActivated()) {
            shape.setColor(OFF_FILL);
            setTextColor(activeColor);
        } else {
            shape.setColor(activeColor);
            setTextColor(Color.WHITE);
        }
        shape.setStroke(dp(2), isFocused() ? Color.WHITE : Color.TRANSPARENT);
    }

    private int dp(int value) {
        // Converts density-independent pixels to whole pixels, rounding; at density 2.0, dp(6)
        // gives 12.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
