package com.garrobex.mobile.sdk.player.listener;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

/**
 * Turns the player's state changes into playback events of the current video. Each event fires
 * when its flag flips; the first state counts as a flip from "nothing yet".
 *
 * A video counts as ended whenever its position has reached its duration. Added to a player
 * whose stream is still opening, the listener therefore gets a first onVideoEnded at once: the
 * first state it sees has position 0 of a duration not yet known (0). The real end follows when
 * the stream reports it.
 */
public abstract class VideoPlaybackListener implements PlayerStateObserver {

    public enum Quartile {
        FIRST,
        MIDPOINT,
        THIRD
    }

    private Integer videoIndex;
    private boolean loading;
    private boolean started;
    private boolean playing;
    private boolean ended;
    private boolean failed;
    private int quartilesPlayed;

    public abstract void onVideoLoadingStarted(VideoModel videoModel);

    public abstract void onVideoLoadingEnded(VideoModel videoModel);

    public abstract void onVideoStarted(VideoModel videoModel);

    public abstract void onVideoEnded(VideoModel videoModel);

    public abstract void onVideoPause(VideoModel videoModel);

    public abstract void onVideoPlay(VideoModel videoModel);

    public abstract void onVideoQuartilePlayed(VideoModel videoModel, Quartile quartile);

    public abstract void onPlaybackError(@NonNull VideoModel videoModel, @NonNull ErrorState errorState);

    @Override
    public final void onPlayerStateChanged(@NonNull Properties properties) {

        VideoProperties video = properties.video;
        VideoModel model = video.getModel();

        // Another video starts from scratch.
        if (videoIndex == null || videoIndex != properties.playlist.getCurrentIndex()) {
            videoIndex = properties.playlist.getCurrentIndex();
            loading = false;
            started = false;
            playing = false;
            ended = false;
            failed = false;
            quartilesPlayed = 0;
        }

        if (video.isLoading() != loading) {
            loading = video.isLoading();
            if (loading) {
                onVideoLoadingStarted(model);
            } else {
                onVideoLoadingEnded(model);
            }
        }

        if (properties.isPlaybackStarted() && !started) {
            started = true;
            onVideoStarted(model);
        }

        if (video.isPlaying() != playing) {
            playing = video.isPlaying();
            if (playing) {
                onVideoPlay(model);
            } else {
                onVideoPause(model);
            }
        }

        TimeProperties time = video.getTime();
        if (time != null) {
            while (quartilesPlayed < Quartile.values().length
                    && time.getDuration() > 0
                    && time.getProgress() >= (quartilesPlayed + 1) * 0.25) {
                onVideoQuartilePlayed(model, Quartile.values()[quartilesPlayed]);
                quartilesPlayed++;
            }

            boolean atEnd = time.getCurrent() >= time.getDuration();
            if (atEnd != ended) {
                ended = atEnd;
                if (ended) {
                    onVideoEnded(model);
                }
            }
        }

        boolean hasError = properties.getErrorState() != null;
        if (hasError != failed) {
            failed = hasError;
            if (failed) {
                onPlaybackError(model, properties.getErrorState());
            }
        }
    }
}
