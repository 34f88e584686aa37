/*
 * Plays videos in VideoActivity by building it with a "video" extra and an optional "playlist"
 * extra, then waits for the duration text, the sign that the player has loaded. Assertions read
 * the decor view tree through Views: control labels such as Play, Pause, Replay, Previous, Next
 * and CC, the time text beside the seek bar, and the spinner. idle moves the main looper's clock
 * on so playback advances. MainActivity.sHistoryVideoList is static state; after each start its
 * first entry is the title now playing. Tests cover playing to the end, recreation, keys and seek
 * buttons, the error on an unknown video, playlist moves, a 360 video turned by the D-pad, and
 * subtitles.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.sdk.player.view.GlEsRendererView;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Playback through VideoActivity and the player library's views, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PlaybackTest {

    /**
     * Replaced by each play call; every helper reads root, so both must be read again after a
     * recreate.
     */
    private VideoActivity activity;
    private View root;

    @Rule
    public final TestRule host = TvHost.rule();

    @Before
    public void setUp() throws Exception {
        // The app reaches the player from its main screen, which sets up history and favorites.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The player covers it; its window's animations would move the playback clock on.
        TvHost.tearDown();
    }

    /**
     * Sets only id and title; SearchTest uses this to build its video too.
     */
    static AolOnVideo video(String id, String title) {
        AolOnVideo video = new AolOnVideo();
        video.id = id;
        video.title = title;
        return video;
    }

    /**
     * The name Featured matches the home row's name; items keep the order given.
     */
    static AolOnPlaylist playlist(AolOnPlaylistItem... items) {
        AolOnPlaylist playlist = new AolOnPlaylist();
        playlist.name = "Featured";
        playlist.items = items;
        return playlist;
    }

    private void play(AolOnVideo video, AolOnPlaylist playlist, String duration) {
        // The cast selects the Parcelable overload of putExtra.
        Intent intent = new Intent().putExtra("video", (Parcelable) video);
        // Without a playlist extra the video plays on its own.
        if (playlist != null) {
            intent.putExtra("playlist", playlist);
        }
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        awaitText(duration);
    }

    private void awaitText(String text) {
        TvHost.await("the text " + text, () -> Views.withText(root, text) != null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A view that exists but is hidden does not count, so both Play and Pause can be in the tree
     * while only one is shown.
     */
    private boolean shown(String text) {
        TextView view = Views.withText(root, text);
        return view != null && Views.shown(view);
    }

    /** The seeker's current time, in seconds. */
    private int currentSeconds() {
        // The time text is the first child of the seek bar's parent, as "mm:ss"; for example
        // "01:05" gives 1 * 60 + 5 = 65. Text without a colon or digits throws.
        SeekBar seeker = Views.first(root, SeekBar.class);
        String[] time = ((TextView) ((android.view.ViewGroup) seeker.getParent()).getChildAt(0)).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly, not through key dispatch, and ignores whether the key was
        // handled.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private boolean spinnerShown() {
        return Views.shown(Views.first(root, ProgressBar.class));
    }

    @Test
    public void videoPlaysWithMovingTimeThenEndsWithReplay() {
        play(video("v-ocean", "Ocean Waves"), null, "00:12");
        assertTrue(shown("Pause"));
        assertFalse(shown("Play"));
        // The started video goes to the front of the history list.
        assertEquals("Ocean Waves", MainActivity.sHistoryVideoList.get(0).title);
        int start = currentSeconds();
        idle(5_000);
        // Frames that other windows ask for move the test clock on a little too.
        int moved = currentSeconds() - start;
        // Five seconds of looper time must move the time by 4 to 7 s.
        assertTrue("moved " + moved + " s", moved >= 4 && moved <= 7);
        // 13 s after the start is past the 12 s length, so the player shows its end state with the
        // full duration.
        idle(8_000);
        assertTrue(shown("Replay"));
        assertFalse(shown("Pause"));
        assertTrue(shown("00:12"));
    }

    @Test
    public void keysWorkAfterTheScreenIsRecreated() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("video", (Parcelable) video("v-ocean", "Ocean Waves"))).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        awaitText("00:12");
        // recreate destroys the activity and builds a new one through the same controller; the old
        // views are gone, so activity and root are read again.
        controller.recreate();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        TvHost.await("the video in the new screen", () -> shown("Pause") && shown("00:12"));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Play/pause on the new instance pauses, which shows the key reaches the new player.
        assertTrue(shown("Play"));
    }

    @Test
    public void keysPauseResumeAndSeek() {
        play(video("v-ocean", "Ocean Waves"), null, "00:12");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(shown("Play"));
        idle(3_000);
        // Paused right at the start, the time stays at 00:00 through 3 s.
        assertTrue("paused time stands", shown("00:00"));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(shown("Pause"));

        // Fast forward jumps 10 s from near 0, to 00:10, and the spinner shows while the seek
        // buffers; 600 ms later it is gone.
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue("seeking buffers", spinnerShown());
        assertTrue(shown("00:10"));
        idle(600);
        assertFalse(spinnerShown());
        // 10.6 s back by 10 s.
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertTrue(shown("00:00"));
        idle(600);

        // The rewind left 0.6 s, and 600 ms more makes 1.2 s; +10s gives 11.2 s, shown as 00:11;
        // 600 ms later, at 11.8 s, -10s gives 1.8 s, shown as 00:01.
        Views.withText(root, "+10s").performClick();
        assertTrue(shown("00:11"));
        idle(600);
        Views.withText(root, "-10s").performClick();
        assertTrue(shown("00:01"));
    }

    @Test
    public void unknownVideoShowsTheErrorAndFinishes() {
        Intent intent = new Intent().putExtra("video", (Parcelable) video("no-such-video", "?"));
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The error toast comes first, and the screen stays until another second has passed.
        TvHost.await("the error toast", () -> "Player Credential Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        idle(1_000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistEnablesNextAndPreviousAndAdvancesAtTheEnd() {
        AolOnPlaylist playlist = playlist(video("v-news", "Morning News"), video("v-city", "City Lights"));
        play(video("v-news", "Morning News"), playlist, "00:08");
        // On the first of two items, Previous is off and Next is on.
        assertFalse(Views.withText(root, "Previous").isEnabled());
        assertTrue(Views.withText(root, "Next").isEnabled());

        // Nine seconds pass the first item's 8 s, so the player moves on to the next item.
        idle(9_000);
        // The next item is an HLS stream of 4 + 4 + 2.5 seconds.
        awaitText("00:10");
        assertEquals("City Lights", MainActivity.sHistoryVideoList.get(0).title);
        assertTrue(Views.withText(root, "Previous").isEnabled());
        // On the last item, Next is off.
        assertFalse(Views.withText(root, "Next").isEnabled());
        // The ended item's stream does not end the next one: it plays, and pause/play resumes.
        idle(2_000);
        assertTrue(shown("Pause"));
        // Pause then play; at least 2 s afterwards shows playback went on from where it was rather
        // than from the start.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue("resumed at " + currentSeconds() + " s", currentSeconds() >= 2);

        // Previous returns to the first item, confirmed by its 00:08 and its place at the front of
        // history.
        Views.withText(root, "Previous").performClick();
        awaitText("00:08");
        assertEquals("Morning News", MainActivity.sHistoryVideoList.get(0).title);
    }

    @Test
    public void sphereVideoTurnsItsCameraWithTheDpad() throws Exception {
        play(video("v-sphere", "Sphere Canyon 360"), null, "00:20");
        // The 360 video draws through the player library's GL view.
        GlEsRendererView renderer = Views.first(root, GlEsRendererView.class);
        assertNotNull(renderer);
        // Left is consumed, so it returns true; up is sent too.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        key(KeyEvent.KEYCODE_DPAD_UP);
        // The view's private renderer object holds the camera angles, read by reflection.
        Object scene = field(renderer, "renderer");
        // The renderer turns on the GL thread, one key press after the other.
        TvHost.await("the camera to turn", () -> (double) field(scene, "latitude") != 0);
        // One left press gives longitude 0.05 and one up press latitude -0.1, the values the
        // assertions expect.
        assertEquals(0.05, (double) field(scene, "longitude"), 1e-6);
        assertEquals(-0.1, (double) field(scene, "latitude"), 1e-6);
    }

    @Test
    public void subtitlesToggleOnAndShowTheCueOrTheError() {
        AolOnVideo ocean = video("v-ocean", "Ocean Waves");
        play(ocean, playlist(ocean, video("v-city", "City Lights")), "00:12");
        // Turns subtitles on.
        Views.withText(root, "CC").performClick();
        // The cue is drawn on the state change after the file has loaded.
        TvHost.await("a cue", () -> shown("The tide comes in.") || shown("The tide goes out."), 50);
        // Which cue shows depends on the time: before 4 s the first, from 4 s the second.
        assertTrue("the cue of " + currentSeconds() + " s", shown(currentSeconds() < 4 ? "The tide comes in." : "The tide goes out."));
        TvHost.await("the second cue at 4 s", () -> currentSeconds() >= 4, 100);
        assertTrue(shown("The tide goes out."));
        // Turning CC off hides the cue; turning it on again brings it back.
        Views.withText(root, "CC").performClick();
        idle(500);
        assertFalse(shown("The tide goes out."));
        Views.withText(root, "CC").performClick();
        TvHost.await("the cue again", () -> shown("The tide goes out."));
        // The next item has no subtitles: CC is disabled and the last cue goes.
        Views.withText(root, "Next").performClick();
        awaitText("00:10");
        assertFalse(Views.withText(root, "CC").isEnabled());
        assertFalse(shown("The tide goes out."));

        // A new screen plays Morning News alone; turning CC on there shows the error text instead
        // of a cue.
        play(video("v-news", "Morning News"), null, "00:08");
        Views.withText(root, "CC").performClick();
        TvHost.await("the subtitles error", () -> shown("Subtitles unavailable"), 50);
        assertTrue(shown("Subtitles unavailable"));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses; reflection
     * failures become an AssertionError, so the test fails with the cause.
     */
    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
