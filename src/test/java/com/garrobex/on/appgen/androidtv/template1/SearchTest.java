/*
 * Opens SearchActivity from the main screen's orb and search key and from the video and show
 * details screens, checking that each start targets SearchActivity. It then sends queries through
 * the leanback SearchFragment, waits on the results adapter, and opens a result card. It reuses
 * PlaybackTest.video, MainScreenTest.idle and DetailsTest.openCard.
 */
package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SearchOrbView;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.SearchActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.ShowDetailsActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen, opened by the orb and the search key, against the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchTest {

    @Rule
    public final TestRule host = TvHost.rule();

    /**
     * Robolectric hands each started intent out once, so each call sees the start just made; with
     * no start waiting, the chained calls throw.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void orbAndSearchKeyOpenSearchOnThreeScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchOrbView) main.findViewById(R.id.custom_search_orb)).performClick();
        assertEquals(SearchActivity.class.getName(), started(main));
        // onSearchRequested returns true when handled and starts search again.
        assertTrue(main.onSearchRequested());
        assertEquals(SearchActivity.class.getName(), started(main));

        AolOnVideo video = PlaybackTest.video("v-ocean", "Ocean Waves");
        // Details screens take their item under "Video" or "Show", capitalized, unlike the
        // player's "video".
        Activity videoDetails = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent().putExtra("Video", (Parcelable) video)).setup().get();
        assertTrue(videoDetails.onSearchRequested());
        assertEquals(SearchActivity.class.getName(), started(videoDetails));

        // The show needs only its id here.
        AolOnShow show = new AolOnShow();
        show.id = "s-kitchen";
        Activity showDetails = Robolectric.buildActivity(ShowDetailsActivity.class,
                new Intent().putExtra("Show", (Parcelable) show)).setup().get();
        assertTrue(showDetails.onSearchRequested());
        assertEquals(SearchActivity.class.getName(), started(showDetails));
    }

    @Test
    public void queryListsMatchingVideosAsCardsThatOpenDetails() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The fragment sits in the activity's content container; as a SearchResultProvider it
        // gives the adapter the fragment shows.
        SearchFragment fragment = (SearchFragment) search.getFragmentManager().findFragmentById(android.R.id.content);
        ObjectAdapter results = ((SearchFragment.SearchResultProvider) fragment).getResultsAdapter();

        // true submits the query, as if the user confirmed it.
        fragment.setSearchQuery("kitchen stories s1", true);
        // Matches come as one row of cards; "kitchen stories s1" matches two episodes, the first
        // episode first.
        TvHost.await("the results", () -> results.size() == 1);
        ObjectAdapter cards = ((ListRow) results.get(0)).getAdapter();
        assertEquals(2, cards.size());
        assertEquals("Kitchen Stories S1E1", ((AolOnVideo) cards.get(0)).title);

        fragment.setSearchQuery("no such title", true);
        // A query with no match empties the adapter to zero rows.
        TvHost.await("no results", () -> results.size() == 0);

        fragment.setSearchQuery("ocean", true);
        TvHost.await("the results", () -> results.size() == 1);
        // Lets the result cards lay out before openCard looks one up by its title.
        MainScreenTest.idle(300);
        Activity details = DetailsTest.openCard(search, "Ocean Waves");
        // The details screen gets the card's video under "Video".
        assertEquals("v-ocean", ((AolOnVideo) details.getIntent().getParcelableExtra("Video")).id);
    }
}
