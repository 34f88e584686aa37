/*
 * Drives the video stream view from player state: play or pause, source url, geometry, camera
 * orientation, seeking and mute. A single State object is created on the first update and mutated
 * on later ones. It records the new values together with flags that say which of them changed, and
 * onPlayerStateChanged then issues view calls only for flagged items. Play or pause is recomputed
 * on every call.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.properties.CameraProperties;
import com.garrobex.mobile.sdk.player.model.properties.PlaylistProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.ui.view.VideoStreamView;

public final class PlaybackPresenter extends Presenter<VideoStreamView> {

    @Nullable
    private State state = null;

    public PlaybackPresenter(@NonNull VideoStreamView view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        // The constructor marks every change flag true, so the first update pushes url, geometry,
        // camera and mute to the view.
        if (state == null) {
            state = new State(properties);
        } else {
            state.mutateFrom(properties);
        }

        // Outside the Content view state playback is paused even when shouldPlay is true; resume
        // needs both.
        if (state.isContentPresented) {
            if(state.shouldPlay) {
                view.resumePlayback();
            } else {
                view.pausePlayback();
            }
        } else {
            view.pausePlayback();
        }

        // Re-presenting the url happens on a playlist index change or when an error has just
        // cleared.
        if (state.isSourceChanged) {
            view.presentUrl(state.url);
        }

        if (state.isGeometryChanged) {
            view.setGeometry(state.geometry);
        }

        if (state.isCameraOrientationChanged) {
            view.setCameraOrientation(state.longitude, state.latitude);
        }

        // Unlike the other items this has no change flag: seekTo runs on every update whose time
        // properties carry a seek position.
        if (state.seekPosition != null) {
            view.seekTo(state.seekPosition);
        }

        if (state.isMuteChanged) {
            if (state.isMuted) {
                view.mute();
            } else {
                view.unmute();
            }
        }
    }

    private class State {


        @NonNull
        private String url;

        private boolean isSourceChanged;

        private boolean isContentPresented;

        private boolean isGeometryChanged;

        private boolean isCameraOrientationChanged;

        private boolean isMuteChanged;

        private boolean isMuted;

        /**
         * Left false by the constructor; only mutateFrom sets it, after it has been read for the
         * source check.
         */
        private boolean hadError;

        private Long seekPosition;

        private Geometry geometry;

        private double longitude;

        private double latitude;

        private boolean shouldPlay;

        private int videoIndex;


        /**
         * Every change flag starts true because the view has not received any value yet.
         */
        private State(@NonNull Properties properties) {

            VideoProperties video = properties.video;
            PlaylistProperties playlist = properties.playlist;
            CameraProperties camera = properties.camera;

            isSourceChanged = true;

            isMuteChanged = true;
            isMuted = properties.isMuted();

            isGeometryChanged = true;

            isCameraOrientationChanged = true;

            // Null time properties give a null seek position, which skips seekTo.
            seekPosition = video.getTime() == null ? null : video.getTime().getSeekPosition();
            geometry = video.getGeometry();
            longitude = camera.getLongitude();
            latitude = camera.getLatitude();
            shouldPlay = properties.isShouldPlay();
            videoIndex = playlist.getCurrentIndex();
            url = video.getUrl();
            isContentPresented = properties.getViewState() == Properties.ViewState.Content;
        }

        public void mutateFrom(@NonNull Properties properties) {

            VideoProperties video = properties.video;
            PlaylistProperties playlist = properties.playlist;
            CameraProperties camera = properties.camera;

            // Geometry is compared by reference with !=, so an equal but distinct Geometry object
            // counts as changed.
            isGeometryChanged = geometry != video.getGeometry();

            // Computed before isMuted is overwritten, so it compares the old mute value with the
            // new one.
            isMuteChanged = isMuted != properties.isMuted();
            isMuted = properties.isMuted();

            // Reads videoIndex and hadError before they are overwritten below. For example, index
            // 2 then 3 is true. So is an error on the previous update and none now, which
            // re-presents the same url.
            isSourceChanged = videoIndex != playlist.getCurrentIndex()
                    || properties.getErrorState() == null && hadError;

            seekPosition = video.getTime() == null ? null : video.getTime().getSeekPosition();

            // A geometry change also forces the camera orientation to be resent, and the old
            // longitude and latitude are compared before being replaced.
            isCameraOrientationChanged = isGeometryChanged
                    || longitude != camera.getLongitude()
                    || latitude != camera.getLatitude();

            longitude = camera.getLongitude();
            latitude = camera.getLatitude();

            geometry = video.getGeometry();
            shouldPlay = properties.isShouldPlay();
            videoIndex = playlist.getCurrentIndex();
            url = video.getUrl();
            hadError = properties.getErrorState() != null;
            // The null check leaves the result the same as a plain == Content comparison: false
            // when there is no view state.
            isContentPresented = properties.getViewState() != null
                    && properties.getViewState() == Properties.ViewState.Content;
        }
    }
}
