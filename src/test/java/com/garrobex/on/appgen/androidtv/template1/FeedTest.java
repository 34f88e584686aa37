/*
 * Checks the feed's model classes and fetch helpers against literal JSON and the local server. A
 * page parsed from JSON must keep a playlist holding one video and one show through a Parcel round
 * trip, with each item restored as its own type. A video must also keep its fields through Java
 * serialization. Fetching show details must broadcast only a show that was found, and building
 * media from a page that cannot be read must throw JSONException.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.on.appgen.androidtv.template1.data.VideoProvider;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPage;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The feed's models and AolOnApiService. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * One page with one episodes playlist, season 3, holding a video with 450x254 and 1920x1080
     * thumbnails and a show with 450x254 and original thumbnails. The assertions read these
     * thumbnails back as the thumbnail, the background and the show thumbnail.
     */
    private static final String PAGE = "{\"id\":\"home\",\"name\":\"Home\",\"playlists\":[{\"id\":\"mixed\",\"name\":\"Mixed\","
            + "\"playlistType\":\"EPISODES\",\"seasonNumber\":3,\"items\":["
            + "{\"id\":\"v1\",\"itemType\":\"VIDEO\",\"title\":\"One\",\"studioName\":\"Studio\",\"duration\":125,\"episode\":4,"
            + "\"description\":\"About one\",\"shareUrl\":\"http://127.0.0.1/s/v1\",\"thumbnails\":{\"450x254\":\"t1\",\"1920x1080\":\"b1\"}},"
            + "{\"id\":\"s1\",\"itemType\":\"SHOW\",\"name\":\"Show\",\"producer\":\"Maker\",\"year\":2016,"
            + "\"thumbnails\":{\"450x254\":\"t2\",\"original\":\"p2\"}}]}]}";

    @Rule
    public final TestRule host = TvHost.rule();

    /**
     * Writes the value to a fresh Parcel and rewinds it to position 0 so the creator reads from
     * the start; the parcel is recycled even if reading throws.
     */
    private static <T> T parcelled(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void pageJsonKeepsMixedItemsThroughParcelAndVideosThroughSerialization() throws Exception {
        AolOnPage page = new AolOnPage(new JSONObject(PAGE));
        // Only the copy is checked, so every assertion covers the Parcel code as well as the JSON
        // parsing.
        AolOnPage copy = parcelled(page, AolOnPage.CREATOR);
        assertEquals("Home", copy.name);
        AolOnPlaylist playlist = copy.playlists[0];
        assertEquals("Mixed", playlist.name);
        assertTrue(playlist.isEpisodes());
        assertEquals(3, playlist.seasonNumber);

        // Items keep their concrete types through the parcel: item 0 comes back as a video and
        // item 1 as a show.
        AolOnVideo video = (AolOnVideo) playlist.items[0];
        assertTrue(video.isVideo());
        assertEquals("One", video.title);
        assertEquals("Studio", video.studioName);
        assertEquals(125, video.duration);
        assertEquals(4, video.episode);
        assertEquals("t1", video.thumbnail);
        assertEquals("b1", video.backgroundThumbnail);
        // The video's JSON has no original thumbnail, so its show thumbnail stays null.
        assertNull(video.showThumbnail);

        AolOnShow show = (AolOnShow) playlist.items[1];
        assertTrue(show.isShow());
        // A show's name is read into its title field.
        assertEquals("Show", show.title);
        assertEquals("Maker", show.producer);
        assertEquals("p2", show.showThumbnail);

        // Description and share URL are checked only on the deserialized copy, so a field that
        // serialization drops fails here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(video);
        AolOnVideo stored = (AolOnVideo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("About one", stored.description);
        assertEquals("http://127.0.0.1/s/v1", stored.shareUrl);
    }

    @Test
    public void serviceBroadcastsAShowWithItsPlaylistsAndNothingForAFailedFetch() {
        Context context = RuntimeEnvironment.getApplication();
        List<AolOnShow> shows = new ArrayList<>();
        // Collects the show carried by every fetch_show_done broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                shows.add(intent.getParcelableExtra("show"));
            }
        }, new IntentFilter("fetch_show_done"));

        // Both fetches run. When the known show arrives, exactly one broadcast must have been
        // received, so the failed fetch sent none before it.
        Utils.fetchShowDetails(context, "no-such-show");
        Utils.fetchShowDetails(context, "s-kitchen");
        TvHost.await("the show", () -> !shows.isEmpty());
        assertEquals(1, shows.size());
        assertEquals("Kitchen Stories", shows.get(0).title);
        // The show must come with four playlists, the second of them marked bonus.
        assertEquals(4, shows.get(0).playlists.length);
        assertTrue(shows.get(0).playlists[1].isBonus());
    }

    @Test
    public void aFeedThatCannotBeReadIsAJsonError() {
        // The server has no such page, so the fetch fails, and the failure must surface as
        // JSONException.
        assertThrows(JSONException.class, () -> VideoProvider.buildMedia(RuntimeEnvironment.getApplication(),
                Constants.FEED_BASE_URL + "/v1.0/app/pages/no-such-page", "no-such-page"));
    }
}
