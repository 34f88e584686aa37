/*
 * Handles each intent that the IntentService worker takes, one at a time, by making HTTP calls to
 * the feed API and announcing the parsed result as a local broadcast. onHandleIntent picks the
 * request by action. GET requests go through get or read and the history entry through post, and
 * both end in body, which rejects any status outside 200–299. data unwraps each response to its
 * response.data object, which is parsed into model beans that travel in the broadcast as
 * Parcelable extras. Page details are the one request fetched through VideoProvider.buildMedia
 * instead.
 */
package com.garrobex.on.appgen.androidtv.template1.api;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.data.VideoProvider;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPage;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the feed requests that Utils sends, one at a time off the main thread, and broadcasts each
 * result locally. An action "action_get_X" answers as "fetch_X_done"; a failed request is logged
 * and broadcasts nothing.
 */
public class AolOnApiService extends IntentService {

    private static final String TAG = "AolOnApiService";

    private static final String API = Constants.FEED_BASE_URL + "/v1.0/app";

    /**
     * The name also labels the IntentService worker thread.
     */
    public AolOnApiService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without an action are dropped silently, with no log and no broadcast.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // A single catch ends every failure the same way: it is logged and nothing is broadcast,
        // so receivers never get a failure answer.
        try {
            switch (intent.getAction()) {
                case "action_get_template_pages":
                    // Both page-list actions share fetchPages and differ only in the path and the
                    // result action.
                    send(new Intent("fetch_pages_template_done")
                            .putExtra("pages", fetchPages(API + "/templates/pages")));
                    break;
                case "action_get_pages":
                    send(new Intent("fetch_pages_done").putExtra("pages", fetchPages(API + "/pages")));
                    break;
                case "action_get_app_page":
                    // The two page actions make the same request and differ only in the name of
                    // the result action.
                    send(pageDone("fetch_page_done", intent.getStringExtra("page_id")));
                    break;
                case "action_get_page":
                    send(pageDone("fetch_page_playlists_done", intent.getStringExtra("page_id")));
                    break;
                case "action_get_show":
                    JSONObject showJson = data(get("/shows/" + Uri.encode(intent.getStringExtra("show_id"))));
                    AolOnShow show = new AolOnShow(showJson);
                    // The playlists are parsed from the show JSON here and set on the show; if the
                    // array is absent, they stay null.
                    show.playlists = AolOnPlaylist.fromJsonArray(showJson.optJSONArray("playlists"));
                    send(new Intent("fetch_show_done").putExtra("show", (Parcelable) show));
                    break;
                case "action_get_playlist":
                    send(new Intent("fetch_playlist_done").putExtra("playlist",
                            new AolOnPlaylist(data(get("/playlists/" + Uri.encode(intent.getStringExtra("playlist_id")))))));
                    break;
                case "action_get_video_detail":
                    // AolOnVideo is both Parcelable and Serializable, so the cast selects the
                    // Parcelable overload of putExtra. The id and the context are each URL-encoded
                    // into /videos/{id}?context={context}.
                    send(new Intent("fetch_video_detail_done").putExtra("video", (Parcelable)
                            new AolOnVideo(data(get("/videos/" + Uri.encode(intent.getStringExtra("video_id"))
                                    + "?context=" + Uri.encode(intent.getStringExtra("video_context")))))));
                    break;
                case "action_post_history":
                    // When only a video id v1 is given, the body is
                    // {"videoId":"v1","offsetSeconds":0,"finished":false}. org.json drops a key
                    // whose value is null, so a missing id leaves videoId out.
                    JSONObject entry = new JSONObject()
                            .put("videoId", intent.getStringExtra("video_id"))
                            .put("offsetSeconds", intent.getIntExtra("video_offset_seconds", 0))
                            .put("finished", intent.getBooleanExtra("video_finished", false));
                    post("/history", entry);
                    // This is sent only after post returns, which it does only for a 2xx status.
                    send(new Intent("post_history_done").putExtra("video_id", intent.getStringExtra("video_id")));
                    break;
                default:
                    Log.w(TAG, "unknown action " + intent.getAction());
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "request " + intent.getAction() + " failed", e);
        }
    }

    private AolOnPage[] fetchPages(String url) throws IOException, JSONException {
        // The url is already absolute. A response without a pages array throws JSONException, so
        // nothing is broadcast.
        JSONArray jPages = data(read(url)).getJSONArray("pages");
        AolOnPage[] pages = new AolOnPage[jPages.length()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new AolOnPage(jPages.getJSONObject(i));
        }
        return pages;
    }

    private Intent pageDone(String name, String pageId) throws JSONException {
        // %2C is an encoded comma, so the query reads imageDimensions=A,B with the two sizes taken
        // from Utils.
        String url = API + "/pages/" + Uri.encode(pageId) + "?imageDimensions="
                + Utils.getThumbnailSize() + "%2C" + Utils.getShowThumbnailSize();
        AolOnPage page = VideoProvider.buildMedia(getApplicationContext(), url, pageId);
        // Only the page's playlists are sent, together with the id that was asked for.
        return new Intent(name).putExtra("page_id", pageId).putExtra("page_playlists", page.playlists);
    }

    private void send(Intent result) {
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private static JSONObject data(String body) throws JSONException {
        // Expects {response:{data:{...}}}; if either level is missing, getJSONObject throws
        // JSONException.
        return new JSONObject(body).getJSONObject("response").getJSONObject("data");
    }

    private static String get(String path) throws IOException {
        return read(API + path);
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // disconnect runs in finally, after body has either read the whole response or thrown.
            return body(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static void post(String path, JSONObject json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // The response is read only to check its status and is then discarded.
            body(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String body(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Integer division keeps only the hundreds digit. So 204 passes, 301 and 404 throw, and -1
        // for an unreadable response gives 0 and throws as well.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end, rather than per chunk, keeps whole any UTF-8 characters that
        // are split across 8 KB reads.
        return out.toString("UTF-8");
    }
}
