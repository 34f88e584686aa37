/*
 * Opens History, Favorites and Settings through the main screen's drawer headers and checks them
 * against the disk caches behind them. Played and favored videos must fill the grids newest first,
 * and the grids must keep that across restarts. A closed cache must open again for writing. A grid
 * card must play on the play key and open details on a click. Clearing history must empty the
 * list, the grid and the disk, settings toggles must persist, and privacy and terms must open web
 * pages. Each restart destroys the last started main activity and starts a new one, so later
 * checks read what the new activity loaded.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.app.HeadersFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.GuidedAction;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.CustomVerticalGridFragment;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.SettingsFragment;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoDetailsActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.WebActivity;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheHelper;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The History and Favorites grids, the disk caches behind them, and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HistorySettingsTest {

    /**
     * Positions of these screens' headers in the drawer.
     */
    private static final int HISTORY = 2;
    private static final int FAVORITES = 3;
    private static final int SETTINGS = 4;

    @Rule
    public final TestRule host = TvHost.rule();

    /** Selects a header of the drawer, which puts its screen beside it. */
    private static Fragment openHeader(MainActivity main, int position) {
        // Selecting a header position is enough to load its screen; 500 ms of idle lets the screen
        // be placed in the rows container before it is read.
        HeadersFragment headers = (HeadersFragment) main.getFragmentManager().findFragmentByTag("CustomHeadersFragment");
        main.getVerticalGridView(headers).setSelectedPosition(position);
        MainScreenTest.idle(500);
        return main.getFragmentManager().findFragmentById(R.id.rows_container);
    }

    /** The titles of a grid's cards, in the order it shows them. */
    private static List<String> titles(Fragment screen) {
        // The cast to a grid limits this to History and Favorites, whose cards are all videos.
        ObjectAdapter cards = ((VerticalGridFragment) screen).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            titles.add(((AolOnVideo) cards.get(i)).title);
        }
        return titles;
    }

    /**
     * Waits for the details rows so the Favorite action exists before it is clicked.
     */
    private static void favorite(Activity details) {
        DetailsTest.detailsRows(details);
        DetailsTest.clickAction(details, "Favorite");
    }

    /**
     * Starting the video activity with a video adds it to history; waiting for the hashed id in
     * the History cache ensures later steps see it.
     */
    private static void play(String id, String title) {
        AolOnVideo video = PlaybackTest.video(id, title);
        Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("video", (Parcelable) video)).setup();
        TvHost.await("history on disk", () -> MainActivity.cacheManager.getKeySet(CacheManager.CacheType.History)
                .contains(CacheHelper.hashKeyForDisk(id)));
    }

    /**
     * Takes the activity fully down before starting a new main activity, as a process restart
     * would.
     */
    private static MainActivity restart(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return MainScreenTest.startApp();
    }

    @Test
    public void historyAndFavoritesListPlayedAndFavoredVideosAcrossARestart() {
        MainActivity main = MainScreenTest.startApp();
        play("v-ocean", "Ocean Waves");
        play("v-news", "Morning News");
        play("v-city", "City Lights");
        // Last played comes first: City Lights was played after Morning News, and Morning News
        // after Ocean Waves.
        List<String> history = List.of("City Lights", "Morning News", "Ocean Waves");
        Fragment grid = openHeader(main, HISTORY);
        assertTrue(grid instanceof CustomVerticalGridFragment);
        assertEquals(history, titles(grid));

        openHeader(main, 0);
        favorite(DetailsTest.openCard(main, "City Lights"));
        // The second favorite is added from details built directly rather than from a card; it
        // comes after City Lights, so it leads the Favorites grid.
        favorite(Robolectric.buildActivity(VideoDetailsActivity.class, new Intent().putExtra("Video",
                (Parcelable) PlaybackTest.video("v-ocean", "Ocean Waves"))).setup().get());
        // Both favorites must be on disk before the restart, because the writes may finish after
        // the clicks return.
        TvHost.await("the favorites on disk", () -> MainActivity.cacheManager.getKeySet(CacheManager.CacheType.Favorite).size() == 2);

        // Newest first, after every restart.
        for (int restart = 0; restart < 2; restart++) {
            main = restart(MainScreenTest.lastStarted);
            assertEquals(history, titles(openHeader(main, HISTORY)));
            assertEquals(List.of("Ocean Waves", "City Lights"), titles(openHeader(main, FAVORITES)));
        }
    }

    @Test
    public void aClosedCacheOpensAgainAndKeepsWriting() {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager caches = new CacheManager();
        caches.initCache(CacheManager.CacheType.History, context);
        // Flushing after closing must not fail and must leave the cache uninitialized; initCache
        // must then open it again.
        caches.closeAll();
        caches.flushAll();
        assertFalse(caches.isCacheInitialized(CacheManager.CacheType.History));
        caches.initCache(CacheManager.CacheType.History, context);
        // The write after reopening must reach disk under the hashed id.
        caches.addVideoCache(CacheManager.CacheType.History, PlaybackTest.video("v-ocean", "Ocean Waves"));
        TvHost.await("the entry on disk", () -> caches.getKeySet(CacheManager.CacheType.History)
                .contains(CacheHelper.hashKeyForDisk("v-ocean")));
    }

    @Test
    public void gridCardClickOpensDetailsAndPlayKeyPlaysIt() {
        MainActivity main = MainScreenTest.startApp();
        play("v-ocean", "Ocean Waves");
        openHeader(main, HISTORY);
        MainScreenTest.move(main, View.FOCUS_RIGHT);
        // With focus moved into the grid, the play key must start the one played video at once,
        // without opening details.
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Intent played = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("v-ocean", ((AolOnVideo) played.getParcelableExtra("video")).id);

        // A click on the same card opens its details instead of playing it.
        Activity details = DetailsTest.openCard(main, "Ocean Waves");
        assertTrue(details instanceof VideoDetailsActivity);
    }

    @Test
    public void clearHistoryEmptiesTheGridAndTheDisk() {
        MainActivity main = MainScreenTest.startApp();
        play("v-ocean", "Ocean Waves");
        SettingsFragment settings = (SettingsFragment) openHeader(main, SETTINGS);
        // Clearing history asks for confirmation; the positive button confirms, and the 100 ms
        // idle lets the clearing post.
        settings.onGuidedActionClicked(settings.findActionById(R.id.settings_clear_history_id));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle(100);
        assertTrue(MainActivity.sHistoryVideoList.isEmpty());
        assertTrue(titles(openHeader(main, HISTORY)).isEmpty());

        // History stays empty after a restart, so the disk entries were removed as well.
        main = restart(MainScreenTest.lastStarted);
        assertTrue(MainActivity.sHistoryVideoList.isEmpty());
    }

    @Test
    public void settingsTogglesAreInForceAfterARestart() {
        MainActivity main = MainScreenTest.startApp();
        SettingsFragment settings = (SettingsFragment) openHeader(main, SETTINGS);
        // Both toggles start checked; each is unchecked and then passed to the click handler, as a
        // user's toggle would be.
        for (long id : new long[]{R.id.settings_autoadvance_id, R.id.settings_dynamic_background_id}) {
            GuidedAction action = settings.findActionById(id);
            assertTrue(action.isChecked());
            action.setChecked(false);
            settings.onGuidedActionClicked(action);
        }
        // A new process starts with the defaults in the code.
        VideoActivity.mAutoAdvance = true;
        Constants.DYNAMIC_BACKGROUND_PREF = true;

        MainActivity again = restart(MainScreenTest.lastStarted);
        assertFalse(VideoActivity.mAutoAdvance);
        assertFalse(Constants.DYNAMIC_BACKGROUND_PREF);
        // The restarted settings screen must also show both toggles unchecked.
        SettingsFragment shown = (SettingsFragment) openHeader(again, SETTINGS);
        assertFalse(shown.findActionById(R.id.settings_autoadvance_id).isChecked());
        assertFalse(shown.findActionById(R.id.settings_dynamic_background_id).isChecked());
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        MainActivity main = MainScreenTest.startApp();
        SettingsFragment settings = (SettingsFragment) openHeader(main, SETTINGS);
        // Pairs each action, by index, with the page its web view must load.
        String[][] pages = {{"settings_privacy", "https://www.garrobex.com/privacy-policy"},
                {"settings_terms", "https://www.garrobex.com/terms-of-service"}};
        long[] ids = {R.id.settings_privacy_id, R.id.settings_terms_id};
        for (int i = 0; i < ids.length; i++) {
            settings.onGuidedActionClicked(settings.findActionById(ids[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            // Checks the URL the WebView last loaded, so the page load must start during activity
            // setup.
            WebView view = Views.first(web.getWindow().getDecorView(), WebView.class);
            assertEquals(pages[i][1], shadowOf(view).getLastLoadedUrl());
        }
    }
}
