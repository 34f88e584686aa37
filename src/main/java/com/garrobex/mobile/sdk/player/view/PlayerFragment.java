/*
 * Connects a Player to the PlayerView built in onCreateView through PlayerStateObserver presenters
 * that the inner Binder owns. bind acts only when both a player and a view exist, so binding
 * happens on whichever of setPlayer or onCreateView comes second. unbind removes the presenters
 * and cancels the subtitles loader, and it runs in onDestroyView and before every player change.
 * In bind, the stream view reports to the player, the controls command the player, and each
 * presenter gets one view or view adapter.
 */
package com.garrobex.mobile.sdk.player.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.ui.presenter.InstantSeekButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.NextButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.PauseButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.PlayButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.PlaybackPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.PreviousButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.ProgressPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.ReplayButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.SeekerPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.SubtitlesButtonPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.SubtitlesLoader;
import com.garrobex.mobile.sdk.player.ui.presenter.SubtitlesViewPresenter;
import com.garrobex.mobile.sdk.player.ui.presenter.ThumbnailPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a Player: its Binder joins the player to this fragment's views through the presenters.
 */
public final class PlayerFragment extends Fragment {

    /**
     * One Binder lives as long as the fragment, so a player set before the view exists is kept and
     * bound once onCreateView runs.
     */
    private final Binder binder = new Binder();

    public Binder getBinder() {
        return binder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new PlayerView is built every time, and bind registers a fresh set of presenters
        // against it.
        binder.view = new PlayerView(getActivity());
        binder.bind();
        return binder.view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before the view is dropped stops the presenters from receiving player state
        // for views that are going away.
        binder.unbind();
        binder.view = null;
        super.onDestroyView();
    }

    public final class Binder {

        private final List<PlayerStateObserver> presenters = new ArrayList<>();
        private SubtitlesLoader subtitlesLoader;
        private Player player;
        private PlayerView view;

        /**
         * Detaches the previous player and drives the views from this one; the presenters get its
         * current state at once.
         */
        public void setPlayer(Player player) {
            // Unbinding first keeps presenters from piling up in the list; setPlayer(null) only
            // unbinds, because bind then returns early.
            unbind();
            this.player = player;
            bind();
        }

        /** The view that holds the controls; null while the fragment has no view. */
        @Nullable
        public PlayerView getContextView() {
            return view;
        }

        private void bind() {
            if (player == null || view == null) {
                return;
            }
            DefaultControlsView controls = view.getContentControlsView();
            // The Player itself is the stream view's listener, so stream events go straight to it.
            view.getVideoStreamView().setListener(player);
            controls.setPlayer(player);
            // The subtitle presenters start from "disabled, off, hidden" and push only changes.
            controls.getSubtitlesButton().disable();
            controls.getSubtitlesButton().turnOff();
            controls.subtitlesView.hideSubtitles();
            // A new loader on each bind. The subtitles presenter displays through subtitlesView
            // and also receives the loader's results through its listener.
            subtitlesLoader = new SubtitlesLoader();
            SubtitlesViewPresenter subtitlesPresenter = new SubtitlesViewPresenter(controls.subtitlesView, subtitlesLoader);
            subtitlesLoader.setListener(subtitlesPresenter.getListener());
            // The two seek-step buttons each get their own InstantSeekButtonPresenter instance.
            presenters.addAll(Arrays.asList(
                    new PlaybackPresenter(view.getVideoStreamView()),
                    new PlayButtonPresenter(controls.getPlayButton()),
                    new PauseButtonPresenter(controls.getPauseButton()),
                    new ReplayButtonPresenter(controls.getReplayButton()),
                    new NextButtonPresenter(controls.getPlayNextButton()),
                    new PreviousButtonPresenter(controls.getPlayPreviousButton()),
                    new InstantSeekButtonPresenter(controls.getTenSecondsBackwardButton()),
                    new InstantSeekButtonPresenter(controls.getTenSecondsForwardButton()),
                    new SeekerPresenter(controls.seekerView),
                    new ProgressPresenter(controls.progressView),
                    new SubtitlesButtonPresenter(controls.getSubtitlesButton()),
                    subtitlesPresenter,
                    new ThumbnailPresenter(controls.thumbnailView)));
            // Observers are added only after all of them are built and wired to their views, since
            // the player hands each one its current state.
            for (PlayerStateObserver presenter : presenters) {
                player.addPlayerStateObserver(presenter);
            }
        }

        private void unbind() {
            if (player != null) {
                // Removes only the presenters from the last bind, then clears the list so the next
                // bind starts empty.
                for (PlayerStateObserver presenter : presenters) {
                    player.removePlayerStateObserver(presenter);
                }
            }
            presenters.clear();
            if (subtitlesLoader != null) {
                // Cancels the loader built by bind before the reference to it is dropped.
                subtitlesLoader.cancel();
                subtitlesLoader = null;
            }
        }
    }
}
