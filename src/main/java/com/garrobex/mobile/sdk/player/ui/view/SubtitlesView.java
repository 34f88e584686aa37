/*
 * Display contract for the subtitle line: text, hidden, an error, or loading.
 */
package com.garrobex.mobile.sdk.player.ui.view;

public interface SubtitlesView {

    void showSubtitles(CharSequence text);

    void hideSubtitles();

    void showErrorSubtitles(String error);

    void showSubtitlesProgress();
}
