/*
 * Opens video and show details from the main screen's cards and checks their rows, their actions
 * and what each action starts. A video's Favorite action must toggle the in-memory favorites list,
 * the action's label and the disk cache. A show's details must list seasons highest first and
 * start the latest episode. Details whose background loading ran only after they were left must
 * fill in on return, and the play key on a show card must go straight to its latest episode. The
 * static helpers here are also used by the history and settings tests.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.ShowDetailsActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoDetailsActivity;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheHelper;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Video and show details, opened from the main screen's cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class DetailsTest {

    /**
     * A fresh main activity, started before each test by MainScreenTest.startApp.
     */
    private MainActivity main;

    /**
     * TvHost's rule prepares and clears the host around each test.
     */
    @Rule
    public final TestRule host = TvHost.rule();

    @Before
    public void setUp() throws Exception {
        main = MainScreenTest.startApp();
    }

    /** Clicks the card with this title and returns the activity it opened, started. */
    static Activity openCard(Activity from, String title) {
        // Walks up from the title's text view to its ShowCardView ancestor, because the click is
        // handled by the card; the loop relies on the title sitting inside a card.
        View title1 = Views.withText(from.getWindow().getDecorView(), title);
        View card = title1;
        while (!(card instanceof ShowCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Robolectric records the started intent without starting anything, so the activity is
        // built from the intent's class name and set up here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion rather than as an
            // exception the test declares.
            throw new AssertionError(e);
        }
    }

    static ObjectAdapter detailsRows(Activity details) {
        // Video details and show details keep their fragment under different ids; the activity's
        // type picks which id to look up.
        DetailsFragment fragment = (DetailsFragment) details.getFragmentManager().findFragmentById(
                details instanceof VideoDetailsActivity ? R.id.details_fragment : R.id.details_fragment2);
        // Rows are filled in asynchronously, so this waits for at least one row before returning
        // the adapter.
        TvHost.await("the details rows", () -> fragment.getAdapter() != null && fragment.getAdapter().size() > 0);
        return fragment.getAdapter();
    }

    /**
     * Appends each action's first label with a trailing semicolon, for example "Watch;Favorite;",
     * so one string comparison checks both the labels and their order.
     */
    static String actions(DetailsOverviewRow row) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < row.getActionsAdapter().size(); i++) {
            labels.append(((Action) row.getActionsAdapter().get(i)).getLabel1()).append(';');
        }
        return labels.toString();
    }

    /** Clicks an action's button on screen. */
    static void clickAction(Activity activity, String label) {
        // Matches the label ignoring case and clicks the first matching button.
        View button = Views.all(activity.getWindow().getDecorView(), android.widget.Button.class,
                b -> label.equalsIgnoreCase(b.getText().toString())).get(0);
        button.performClick();
        // Gives the click's posted work 100 ms of main looper time before the caller checks its
        // result.
        MainScreenTest.idle(100);
    }

    @Test
    public void videoCardOpensDetailsWhoseFavoriteTogglesListsAndDisk() {
        Activity details = openCard(main, "Ocean Waves");
        assertTrue(details instanceof VideoDetailsActivity);
        ObjectAdapter rows = detailsRows(details);
        // The related playlist row can arrive after the overview row, so the test waits for both.
        TvHost.await("the playlist row", () -> rows.size() == 2);
        DetailsOverviewRow overview = (DetailsOverviewRow) rows.get(0);
        assertEquals("v-ocean", ((AolOnVideo) overview.getItem()).id);
        assertEquals("Watch;Favorite;", actions(overview));
        assertEquals("Featured", ((ListRow) rows.get(1)).getHeaderItem().getName());

        // The disk cache keys entries by the hashed video id, so presence on disk is checked with
        // that key.
        String key = CacheHelper.hashKeyForDisk("v-ocean");
        clickAction(details, "Favorite");
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("v-ocean", MainActivity.sFavoriteVideoList.get(0).id);
        assertEquals("Watch;Unfavorite;", actions(overview));
        // The disk write may land after the click returns, so the cache is polled rather than
        // checked once.
        TvHost.await("the favorite on disk",
                () -> MainActivity.cacheManager.getKeySet(CacheManager.CacheType.Favorite).contains(key));

        clickAction(details, "Unfavorite");
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.sFavoriteVideoList.isEmpty());
        TvHost.await("the favorite gone from disk",
                () -> !MainActivity.cacheManager.getKeySet(CacheManager.CacheType.Favorite).contains(key));

        // Watch must start the video activity with the playlist the video came from, here
        // Featured.
        clickAction(details, "Watch");
        Intent watch = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("Featured", ((AolOnPlaylist) watch.getParcelableExtra("playlist")).name);
    }

    @Test
    public void showCardOpensDetailsWithSeasonsHighestFirstAndWatchesTheLatestEpisode() {
        Activity details = openCard(main, "Kitchen Stories");
        assertTrue(details instanceof ShowDetailsActivity);
        ObjectAdapter rows = detailsRows(details);
        // Five rows: the overview plus two seasons, Bonus and More like this.
        TvHost.await("the show's playlists", () -> rows.size() == 5);
        StringBuilder names = new StringBuilder();
        // Row 0 is the overview, so header names are read from row 1 on.
        for (int i = 1; i < rows.size(); i++) {
            names.append(((ListRow) rows.get(i)).getHeaderItem().getName()).append(';');
        }
        assertEquals("Season 2;Season 1;Bonus;More like this;", names.toString());
        assertEquals("Watch latest episode;View all;", actions((DetailsOverviewRow) rows.get(0)));

        // The latest episode is expected to come from the highest season: v-k2e2, in Season 2.
        clickAction(details, "Watch latest episode");
        Intent watch = shadowOf(details).getNextStartedActivity();
        assertEquals("v-k2e2", ((AolOnVideo) watch.getParcelableExtra("video")).id);
        assertEquals("Season 2", ((AolOnPlaylist) watch.getParcelableExtra("playlist")).name);
    }

    @Test
    public void detailsLeftBeforeTheyLoadAreThereOnReturnAndPlayWithoutFocus() {
        // The screens' background work waits until they have been left.
        List<Runnable> background = new ArrayList<>();
        // Every AsyncTask is queued in this list instead of running, so both details screens are
        // set up, paused and stopped before any of their loading runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AolOnShow show = new AolOnShow();
        show.id = "s-kitchen";
        ActivityController<VideoDetailsActivity> video = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent().putExtra("Video", (Parcelable) PlaybackTest.video("v-ocean", "Ocean Waves"))).setup();
        ActivityController<ShowDetailsActivity> showDetails = Robolectric.buildActivity(ShowDetailsActivity.class,
                new Intent().putExtra("Show", (Parcelable) show)).setup();
        video.pause().stop();
        showDetails.pause().stop();
        // Restores the normal executor, then runs the queued work, which completes while both
        // screens are stopped.
        ShadowPausedAsyncTask.reset();
        background.forEach(Runnable::run);

        // On return each screen must show what loaded while it was away: the video details only
        // their overview row, the show details all five rows.
        video.restart().resume();
        showDetails.restart().resume();
        assertEquals(1, detailsRows(video.get()).size());
        ObjectAdapter rows = detailsRows(showDetails.get());
        TvHost.await("the show's playlists", () -> rows.size() == 5);

        // No view holds focus before a card is selected.
        assertNull(video.get().getCurrentFocus());
        video.get().onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("v-ocean", ((AolOnVideo) shadowOf(video.get()).getNextStartedActivity().getParcelableExtra("video")).id);
    }

    @Test
    public void playKeyOnAShowStartsItsLatestEpisodeAtOnce() {
        // Moves focus from the headers into the rows and selects the home page's second row, whose
        // card opens a show; the 300 ms idle lets the selection settle before the key is sent.
        MainScreenTest.move(main, View.FOCUS_RIGHT);
        RowsFragment rows = (RowsFragment) main.getFragmentsMap().get("home");
        rows.setSelectedPosition(1, false);
        MainScreenTest.idle(300);
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        // A one-element array lets the lambda keep the video intent once it has been seen, because
        // each poll consumes one started intent and other intents may come first.
        Intent[] watch = new Intent[1];
        TvHost.await("the latest episode to start", () -> {
            Intent next = shadowOf(details).getNextStartedActivity();
            watch[0] = next != null && next.getComponent().getClassName().equals(VideoActivity.class.getName()) ? next : watch[0];
            return watch[0] != null;
        });
        assertEquals("v-k2e2", ((AolOnVideo) watch[0].getParcelableExtra("video")).id);
        // The show details screen stays open after starting the episode.
        assertFalse(details.isFinishing());
    }
}
