package com.garrobex.mobile.sdk.player.ui.view;

public interface SeekerView {

    void show();

    void hide();

    void showDuration(String duration);

    void showCurrentTime(String currentTime);

    void showTimeLeft(String timeLeft);

    void setBufferedPercentage(int percentage);

    /**
     * @param progress the played fraction, from 0 to 1
     * @param max      the seeker's maximum
     */
    void setSeekerProgress(double progress, int max);
}
