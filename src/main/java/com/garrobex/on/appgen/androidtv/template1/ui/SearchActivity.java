/*
 * Hosts a search fragment that waits for typing to pause, then runs a background task and fills
 * one row of result cards. Text changes and submits both set the query and cancel any pending
 * delayed search. A submit searches at once, and a new search cancels the task still running. When
 * a task finishes, it replaces the whole results adapter that leanback reads through
 * getResultsAdapter.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.data.VideoProvider;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;

import java.util.List;

/**
 * The search screen: a query runs VideoProvider.buildSearch off the main thread and the matching
 * videos show as one row of cards; a click opens the video's details.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding one again would
        // stack a second search screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VideoSearchFragment())
                    .commit();
        }
    }

    public static class VideoSearchFragment extends SearchFragment implements SearchFragment.SearchResultProvider {

        private static final String TAG = "VideoSearchFragment";
        /** Typing waits this long for the next key before it searches. */
        private static final long SEARCH_DELAY_MS = 300;

        /**
         * Created with the fragment on the main thread, so delayed searches and task results run
         * there too.
         */
        private final Handler mHandler = new Handler();
        private final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        private String mQuery;
        private SearchTask mSearchTask;

        /**
         * Reads mQuery when it fires, so it searches the latest text rather than the text at the
         * time it was posted.
         */
        private final Runnable mDelayedSearch = new Runnable() {
            @Override
            public void run() {
                search(mQuery);
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment supplies its own results adapter and receives query callbacks.
            setSearchResultProvider(this);
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof AolOnVideo) {
                        Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                        // AolOnVideo is passed as a Parcelable under the key "Video".
                        intent.putExtra("Video", (Parcelable) item);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public ObjectAdapter getResultsAdapter() {
            return mRowsAdapter;
        }

        /**
         * For example, typing "c", "ca" and "cat" with less than 300 ms between keys reposts the
         * runnable each time, so only "cat" is searched, 300 ms after the last key.
         */
        @Override
        public boolean onQueryTextChange(String newQuery) {
            mQuery = newQuery;
            mHandler.removeCallbacks(mDelayedSearch);
            mHandler.postDelayed(mDelayedSearch, SEARCH_DELAY_MS);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            mQuery = query;
            // Drops a pending delayed search so the same text is not searched twice.
            mHandler.removeCallbacks(mDelayedSearch);
            search(query);
            return true;
        }

        @Override
        public void onDestroy() {
            // Stops both the delayed search and the running task, so no result arrives for a
            // destroyed fragment.
            mHandler.removeCallbacks(mDelayedSearch);
            if (mSearchTask != null) {
                mSearchTask.cancel(true);
            }
            super.onDestroy();
        }

        private void search(String query) {
            // A cancelled AsyncTask skips onPostExecute, so an older, slower query cannot
            // overwrite newer results.
            if (mSearchTask != null) {
                mSearchTask.cancel(true);
            }
            // Blank or whitespace-only text clears the results instead of running a query.
            if (TextUtils.isEmpty(query) || query.trim().isEmpty()) {
                mRowsAdapter.clear();
                return;
            }
            mSearchTask = new SearchTask();
            mSearchTask.execute(query);
        }

        private class SearchTask extends AsyncTask<String, Void, List<AolOnVideo>> {

            /**
             * Kept so the row header can name the query this result belongs to.
             */
            private String mTerm;

            @Override
            protected List<AolOnVideo> doInBackground(String... queries) {
                mTerm = queries[0];
                try {
                    return VideoProvider.buildSearch(mTerm);
                } catch (Exception e) {
                    // A failed request leaves no JSON to read.
                    Log.e(TAG, "search failed for " + mTerm, e);
                    // Null reaches onPostExecute as an empty result.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<AolOnVideo> videos) {
                // Cleared first, so a failed or empty search leaves no stale row behind.
                mRowsAdapter.clear();
                if (videos == null || videos.isEmpty()) {
                    return;
                }
                ArrayObjectAdapter cards = new ArrayObjectAdapter(new CardPresenter());
                cards.addAll(0, videos);
                // Always a single row with header id 0, titled with the search results string
                // followed by the quoted term.
                mRowsAdapter.add(new ListRow(new HeaderItem(0, getString(R.string.search_results) + " \"" + mTerm + "\""), cards));
            }
        }
    }
}
