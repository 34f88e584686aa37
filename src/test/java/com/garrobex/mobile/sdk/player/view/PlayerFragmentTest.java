/*
 * Checks the player fragment's binder through real views under Robolectric. Once the fragment is
 * shown, setting a player must update the Play/Pause, Next and Previous buttons at once. A
 * replaced player must no longer reach them, and clicks must go to the current player. The second
 * test loads subtitles from the local server and checks that one video's failed subtitle load does
 * not stop the next video's subtitles from loading.
 */
package com.garrobex.mobile.sdk.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.on.appgen.androidtv.template1.TvHost;
import com.garrobex.on.appgen.androidtv.template1.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The binder's rules: one player at a time drives the fragment's views. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /**
     * Stops whatever TvHost started, such as the server the subtitle test uses, so no test
     * inherits it.
     */
    @After
    public void tearDown() {
        TvHost.tearDown();
    }

    /**
     * Each video points at an mp4 on the loopback address; these tests read only the views.
     */
    private static Player player(boolean autoplay, String... ids) {
        VideoModel[] models = new VideoModel[ids.length];
        for (int i = 0; i < ids.length; i++) {
            models[i] = new VideoModel(ids[i], ids[i], "http://127.0.0.1:9/" + ids[i] + ".mp4", null, Geometry.FLAT, null);
        }
        return new Player(Arrays.asList(models), autoplay);
    }

    /**
     * A missing text view counts as not shown, so callers get false rather than a null failure.
     */
    private static boolean shown(View root, String text) {
        TextView view = Views.withText(root, text);
        return view != null && Views.shown(view);
    }

    /**
     * Adds the fragment to a fresh activity's content view and idles the main looper, so the
     * transaction commits and the fragment's views exist before the test reads them.
     */
    private static PlayerFragment shownFragment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerFragment fragment = new PlayerFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void setPlayerDrivesTheViewsAtOnceAndDetachesThePreviousPlayer() {
        PlayerFragment fragment = shownFragment();
        View root = fragment.getBinder().getContextView();

        Player first = player(true, "a");
        // An autoplaying single-video player shows Pause at once and leaves Next disabled, since
        // there is no later video.
        fragment.getBinder().setPlayer(first);
        assertTrue(shown(root, "Pause"));
        assertFalse(Views.withText(root, "Next").isEnabled());
        first.pause();
        assertTrue(shown(root, "Play"));

        Player second = player(false, "b", "c");
        // The second player is paused at the first of two videos, so Play shows, Next is enabled
        // and Previous is not.
        fragment.getBinder().setPlayer(second);
        assertTrue(shown(root, "Play"));
        assertTrue(Views.withText(root, "Next").isEnabled());
        assertFalse(Views.withText(root, "Previous").isEnabled());
        // A state change on the replaced player must leave the views as the second player set
        // them.
        first.play();
        assertTrue("the first player no longer reaches the views", shown(root, "Play"));

        // Clicks travel to the current player: Play sets its should-play flag, and Next moves its
        // playlist to index 1, which enables Previous.
        Views.withText(root, "Play").performClick();
        assertTrue(second.getProperties().isShouldPlay());
        assertTrue(shown(root, "Pause"));
        Views.withText(root, "Next").performClick();
        assertEquals(1, second.getProperties().playlist.getCurrentIndex());
        assertTrue(Views.withText(root, "Previous").isEnabled());
    }

    @Test
    public void subtitlesThatFailedToLoadLoadAgainForTheNextVideo() {
        String media = TvHost.startServer().baseUrl() + "/media/";
        PlayerFragment fragment = shownFragment();
        View root = fragment.getBinder().getContextView();
        Player player = new Player(Arrays.asList(
                new VideoModel("n", "n", media + "news.mp4", null, Geometry.FLAT, media + "news-missing.vtt"),
                new VideoModel("o", "o", media + "ocean.mp4", null, Geometry.FLAT, media + "ocean.vtt")), true);
        // The first video's subtitle file is missing on the server, so turning subtitles on must
        // show the unavailable message.
        fragment.getBinder().setPlayer(player);
        player.setSubtitlesActive(true);
        TvHost.await("the error", () -> shown(root, "Subtitles unavailable"), 50);
        // Moving to the second video must load its own subtitle file and show its cue, despite the
        // earlier failure.
        player.next();
        TvHost.await("the next video's cue", () -> shown(root, "The tide comes in."), 50);
    }
}
