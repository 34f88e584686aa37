/*
 * Resolves a video id into a Player. The Builder starts a worker thread, resolve fetches the
 * video's JSON from the service with the credentials as headers and turns it into a VideoModel,
 * and the Player or the failure is posted back to the main thread through the callback. The
 * service URL is chosen once, in the constructor, so setting the property later has no effect on
 * this instance.
 */
package com.garrobex.mobile.sdk.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Entry point of the player SDK: resolves a video id through the video service and builds a
 * Player for it.
 */
public final class OneSDK {

    /**
     * System property that points the SDK at another video service, such as a local stand-in.
     */
    public static final String SERVICE_URL_PROPERTY = "com.garrobex.player.serviceUrl";

    public enum Environment {
        PROD("https://video-sdk.garrobex.com");

        final String serviceUrl;

        Environment(String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }
    }

    public interface PlayerCallback {
        void success(Player player);

        void error(Exception e);
    }

    private final String serviceUrl;
    private final String[] credentials;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OneSDK(@NonNull Context context, @NonNull Environment environment, String id1,
                  String id2, String id3, String secret) {
        serviceUrl = System.getProperty(SERVICE_URL_PROPERTY, environment.serviceUrl);
        // Order matters: resolve joins the first three entries with commas into one header and
        // sends the fourth as the secret header.
        credentials = new String[]{id1, id2, id3, secret};
    }

    public Builder createBuilder() {
        return new Builder();
    }

    public final class Builder {

        private boolean autoplay;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        /**
         * Resolves the id off the main thread; the callback runs on the main thread.
         */
        public void buildForVideo(@NonNull final String videoId, @NonNull final PlayerCallback callback) {
            // Copied before the thread starts, so a setAutoplay call after buildForVideo does not
            // change this build's player.
            final boolean autoplay = this.autoplay;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final VideoModel model = resolve(videoId);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The Player is built on the main thread, with a playlist of
                                // exactly one video.
                                callback.success(new Player(Collections.singletonList(model), autoplay));
                            }
                        });
                    } catch (final IOException | JSONException e) {
                        // Only IOException and JSONException reach the callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.error(e);
                            }
                        });
                    }
                }
            }, "OneSDK").start();
        }
    }

    private VideoModel resolve(String videoId) throws IOException, JSONException {
        // Uri.encode escapes the id so it stays one path segment: the id "a b" gives
        // .../v1/videos/a%20b.
        String url = serviceUrl + "/v1/videos/" + Uri.encode(videoId);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("X-OneSDK-Ids", credentials[0] + "," + credentials[1] + "," + credentials[2]);
            connection.setRequestProperty("X-OneSDK-Secret", credentials[3]);
            // Any status but 200, even another 2xx code, fails the build with the code and the id
            // in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("video service answered " + connection.getResponseCode() + " for " + videoId);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded at once, so a multi-byte UTF-8 character split across two
            // 4096-byte reads stays intact.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // getString throws JSONException when id or streamUrl is missing; the other fields are
            // optional, and an absent geometry falls back to FLAT.
            return new VideoModel(json.getString("id"),
                    json.optString("title", null),
                    json.getString("streamUrl"),
                    json.optString("thumbnailUrl", null),
                    Geometry.valueOf(json.optString("geometry", Geometry.FLAT.name())),
                    json.optString("subtitlesUrl", null));
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
