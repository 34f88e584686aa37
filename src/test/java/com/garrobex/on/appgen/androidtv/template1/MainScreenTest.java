/*
 * Drives the TV app's launch and browse screen under Robolectric. startApp builds the splash
 * screen, replays the activity it starts into MainActivity, then waits for five page fragments and
 * the home page's two rows before running 500 ms more of main-looper time. The tests check header
 * names and card texts, focus moves between the header drawer and the rows, the back and menu
 * keys, the play key's intent extras, and the background drawable with the dynamic-background
 * setting on or off. Other test classes reuse the static helpers startApp, idle and move, and
 * lastStarted holds the controller of the most recent launch.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.HeadersFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.SplashActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start and the browse screen, against the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainScreenTest {

    /** The controller of the last MainActivity that startApp started. */
    static ActivityController<MainActivity> lastStarted;

    /**
     * Set by each test that calls startApp and read by the instance move helper; tests that build
     * the activity themselves keep it in a local instead.
     */
    private MainActivity main;

    @Rule
    public final TestRule host = TvHost.rule();

    /** Launches the app as the TV does, and waits for the first page's rows. */
    static MainActivity startApp() {
        // setup runs create, start and resume; the splash must already be finishing after that,
        // which shows it handed over instead of staying on screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // The intent the splash started is replayed into a new MainActivity, so the main screen
        // gets what a real launch gives it; the controller is kept so callers can pause, resume or
        // recreate that same instance.
        lastStarted = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = lastStarted.get();
        // Pages come asynchronously; five matches the HOME NEWS HISTORY FAVORITES SETTINGS headers
        // the first test asserts.
        TvHost.await("the pages", () -> main.getFragmentsMap().size() == 5);
        RowsFragment rows = (RowsFragment) main.getFragmentsMap().get("home");
        // The home page's adapter stays null until its rows arrive; the two rows are Featured and
        // Series.
        TvHost.await("the rows", () -> rows.getAdapter() != null && rows.getAdapter().size() == 2);
        // Runs what the rows posted over half a second, so tests read views and move focus on a
        // settled screen.
        idle(500);
        return main;
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due in it; delayed UI
     * work in these tests happens only through this.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A D-pad move as the view root makes it: a focus search from the focused view. */
    static void move(android.app.Activity activity, int direction) {
        // Like the view root, this searches from the focused view; findFocus would be null with
        // nothing focused, and focusSearch returns null at an edge, which the assert turns into a
        // clear failure.
        View next = activity.getWindow().getDecorView().findFocus().focusSearch(direction);
        assertNotNull(next);
        // Passing the direction lets the target choose its entry child for that direction; the 300
        // ms idle runs what the focus change posted, such as the drawer opening or closing.
        next.requestFocus(direction);
        idle(300);
    }

    private void move(int direction) {
        move(main, direction);
    }

    @Test
    public void startShowsPageHeadersAndTheFirstPagesRows() {
        main = startApp();
        // Each header row's name is read in adapter order and appended with a trailing space,
        // hence the space at the end of the expected string.
        HeadersFragment headers = (HeadersFragment) main.getFragmentManager().findFragmentByTag("CustomHeadersFragment");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < headers.getAdapter().size(); i++) {
            names.append(((ListRow) headers.getAdapter().get(i)).getHeaderItem().getName()).append(' ');
        }
        assertEquals("HOME NEWS HISTORY FAVORITES SETTINGS ", names.toString());
        // Checks the header is also drawn as text in the view, not only present in the adapter.
        assertNotNull(Views.withText(headers.getView(), "HOME"));

        ObjectAdapter rows = ((RowsFragment) main.getFragmentsMap().get("home")).getAdapter();
        assertEquals("Featured", ((ListRow) rows.get(0)).getHeaderItem().getName());
        assertEquals("Series", ((ListRow) rows.get(1)).getHeaderItem().getName());
        // The Featured row holds three cards.
        assertEquals(3, ((ListRow) rows.get(0)).getAdapter().size());
        View screen = main.getWindow().getDecorView();
        assertNotNull(Views.withText(screen, "Ocean Waves"));
        // A card's second line joins studio and length with " | "; 0:12 is the same 12-second
        // video PlaybackTest plays to its end.
        assertNotNull(Views.withText(screen, "Blue Studio | 0:12"));
        assertNotNull(Views.withText(screen, "Kitchen Stories"));
    }

    @Test
    public void keysBeforeThePagesComeOpenNothingAndPlayFetchesThemAgain() {
        // Built directly, without the splash, so lastStarted is not touched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fetch gets no answer.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // With no pages yet, menu has no drawer to open and play has no card; neither call may
        // throw.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The first fetch's service start was drained above, so the pages can only arrive if the
        // play key started the fetch again.
        TvHost.await("the pages", () -> main.getFragmentsMap().size() == 5);
    }

    @Test
    public void pagesAndRowsThatCameWhileAnotherScreenWasInFrontAreFetchedAgain() {
        // Records every broadcast of the two result actions, so the test knows a result was sent
        // even while the paused screen did not apply it.
        List<String> sent = new ArrayList<>();
        IntentFilter results = new IntentFilter("fetch_pages_template_done");
        results.addAction("fetch_page_done");
        // Registered before the activity is built so no result broadcast is missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, results);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Search is open while the pages come, and again while the rows come.
        controller.pause();
        TvHost.await("the pages, unseen", () -> sent.contains("fetch_pages_template_done"));
        controller.resume();
        // The pages broadcast came while paused, so five pages after resume means resume fetched
        // them again.
        TvHost.await("the pages", () -> main.getFragmentsMap().size() == 5);
        controller.pause();
        // Waits until two fetch_page_done broadcasts have been seen, so the rows' result has gone
        // out while the screen is paused.
        TvHost.await("the rows, unseen", () -> sent.stream().filter("fetch_page_done"::equals).count() == 2);
        controller.resume();
        RowsFragment rows = (RowsFragment) main.getFragmentsMap().get("home");
        // Two rows after resume show the rows were fetched again.
        TvHost.await("the rows", () -> rows.getAdapter() != null && rows.getAdapter().size() == 2);
    }

    @Test
    public void dpadAndMenuMoveBetweenDrawerAndRows() {
        main = startApp();
        // At start focus sits on the headers, which counts as the drawer being open.
        assertTrue("headers have focus, drawer open", main.isNavigationDrawerOpen());
        // Right moves focus into the rows and closes the drawer; left brings it back.
        move(View.FOCUS_RIGHT);
        assertFalse(main.isNavigationDrawerOpen());
        move(View.FOCUS_LEFT);
        assertTrue(main.isNavigationDrawerOpen());
        move(View.FOCUS_RIGHT);
        assertFalse(main.isNavigationDrawerOpen());
        // Menu moves no focus through the move helper, so the idle that follows is needed for the
        // drawer to open.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(300);
        assertTrue(main.isNavigationDrawerOpen());
    }

    @Test
    public void backOpensTheDrawerThenExitsOnTheSecondPress() {
        main = startApp();
        move(View.FOCUS_RIGHT);
        // With focus in the rows, the first back press only opens the drawer.
        main.onBackPressed();
        idle(300);
        assertTrue(main.isNavigationDrawerOpen());
        assertFalse(main.isFinishing());
        // Back with the drawer open arms the exit and shows the toast, but does not finish yet.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Two seconds later the first press no longer counts.
        idle(2_100);
        // After 2.1 s the earlier press has lapsed, so this press only arms the exit again, and
        // the next one, right after it, finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void playKeyPlaysTheSelectedCardWithItsPlaylist() {
        main = startApp();
        move(View.FOCUS_RIGHT);
        // After the move right, the first Featured card is selected; play starts VideoActivity
        // straight from it.
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // The card's video and its row as a playlist travel under the extras "video" and
        // "playlist".
        assertEquals("v-ocean", ((AolOnVideo) started.getParcelableExtra("video")).id);
        assertEquals("Featured", ((AolOnPlaylist) started.getParcelableExtra("playlist")).name);
    }

    @Test
    public void selectedCardBecomesTheBackgroundWithDynamicBackgroundOn() throws Exception {
        main = startApp();
        // The image loads after a delay, on Picasso's threads.
        for (int i = 0; i < 100 && !isImage(BackgroundManager.getInstance(main).getDrawable()); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(isImage(BackgroundManager.getInstance(main).getDrawable()));
    }

    @Test
    public void backgroundStaysDefaultWhenTheStoredSettingIsOff() throws Exception {
        // commit writes synchronously, so the stored value is in place before startApp creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.MainActivity", 0).edit()
                .putBoolean("dynamic_background", false).commit();
        main = startApp();
        // A fixed 30 rounds of the same wait, so a default background is not just the result of
        // waiting too little.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            idle(100);
        }
        // The constant holds the stored setting once the app has started.
        assertFalse(Constants.DYNAMIC_BACKGROUND_PREF);
        assertFalse(isImage(BackgroundManager.getInstance(main).getDrawable()));
    }

    /** BackgroundManager wraps a loaded bitmap in its own drawable; the default is a resource drawable. */
    private static boolean isImage(Drawable drawable) {
        // A null drawable counts as no image.
        return drawable != null && drawable.getClass().getEnclosingClass() == BackgroundManager.class;
    }
}
