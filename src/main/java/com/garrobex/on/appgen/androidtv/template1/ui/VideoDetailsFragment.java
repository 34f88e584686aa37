/*
 * Shows a leanback details screen for one video that arrives in the launching intent. The screen
 * has Watch and Favorite buttons and, when a playlist arrives too, a row of its items below.
 * onCreate sets up the window background and loads the video's background image into it.
 * buildDetails creates the presenters and click handlers, and DetailsRowBuilderTask fetches the
 * poster off the main thread. In onPostExecute that task fills mAdapter and hands it to the
 * fragment, while onStop and onStart cancel and restart it until a row exists. Favorite clicks
 * edit the static id list, the video list and the cache owned by MainActivity, keeping the two
 * lists in step.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.CustomDetailsOverviewRowPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.CustomFullWidthDetailsOverviewRowPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.DetailsDescriptionPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheHelper;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VideoDetailsFragment extends DetailsFragment, a Wrapper fragment for leanback details screens.
 * It shows a detailed view of video and its meta plus related videos.
 */
public class VideoDetailsFragment extends DetailsFragment {
    private static final String TAG = "DetailsFragment";

    /**
     * ACTION_WATCH and ACTION_FAVORITE are both the Action ids and the keys in the
     * SparseArrayObjectAdapter of buttons. The favorite handlers can therefore replace the button
     * in place with set(ACTION_FAVORITE, ...), and the buttons order by key, Watch before
     * Favorite.
     */
    private static final int ACTION_WATCH = 1;
    private static final int ACTION_FAVORITE = 2;
    /**
     * Sentinel id telling removeNotification there is nothing to cancel.
     */
    private static final int NO_NOTIFICATION = -1;
    /**
     * Poster size in dp for videos whose videoType is "MOVIE": portrait, 274 wide by 373 high.
     */
    private static final int MOVIE_THUMB_WIDTH = 274;
    private static final int MOVIE_THUMB_HEIGHT = 373;
    /**
     * Poster size in dp for every other video: landscape, 450 by 254. Both pairs are converted to
     * pixels before the Picasso request.
     */
    private static final int DETAIL_THUMB_WIDTH = 450;
    private static final int DETAIL_THUMB_HEIGHT = 254;

    /**
     * Rows shown by the fragment: the details row is added first at position 0, and the playlist
     * row, if any, at position 1. It is created in buildDetails but only passed to setAdapter once
     * the builder task finishes.
     */
    private ArrayObjectAdapter mAdapter;
    /**
     * Null when no video was passed, which onStart and onStop check before touching it.
     */
    private DetailsRowBuilderTask mDetailsRowBuilderTask;
    private AolOnVideo mSelectedVideo;
    private Drawable mDefaultBackground;
    /**
     * Screen size read in prepareBackgroundManager; updateBackground uses its width and height as
     * the Glide target size.
     */
    private DisplayMetrics mMetrics;
    private CustomDetailsOverviewRowPresenter mDorPresenter;
    private CustomFullWidthDetailsOverviewRowPresenter mFwdorPresenter;
    private BackgroundManager mBackgroundManager;
    private FullWidthDetailsOverviewSharedElementHelper mHelper;
    private AolOnPlaylist mPlaylist;
    /**
     * Last item reported by ItemViewSelectedListener; onPlayButtonPressed plays it when it is a
     * video and a card view holds focus.
     */
    private Object mSelectedItem;
    private ClassPresenterSelector mPresenterSelector;
    /**
     * Button adapter of the details row, set in onPostExecute. The favorite handlers swap the
     * label stored at key ACTION_FAVORITE here. The buttons only appear after this field is set,
     * so it is non-null whenever they are clicked.
     */
    private SparseArrayObjectAdapter mDetailsOverviewRowAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        // prepareBackgroundManager must run before updateBackground, which reads the mMetrics and
        // mDefaultBackground it sets.
        prepareBackgroundManager();
        // The details extra key is "Video" with a capital V, while the intents this class sends to
        // VideoActivity use lowercase "video"; senders must match each key exactly.
        mSelectedVideo = getActivity().getIntent().getParcelableExtra("Video");
        mPlaylist = getActivity().getIntent().getParcelableExtra("playlist");

        if (mSelectedVideo != null || checkGlobalSearchIntent()) {
            updateBackground(mSelectedVideo.backgroundThumbnail);

            // onPostExecute is posted to the main thread and cannot run before onCreate returns,
            // so buildDetails below has created mAdapter before the task adds rows to it.
            mDetailsRowBuilderTask =
                    (DetailsRowBuilderTask) new DetailsRowBuilderTask().execute(mSelectedVideo);
            buildDetails();
        } else {
            // Without a video there is nothing to show, so the main screen is opened; this
            // fragment's activity is not finished here.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        // Selection tracking is installed in both branches and feeds mSelectedItem.
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Wires up presenters, listeners and mAdapter without adding any row. The details presenter
     * draws DetailsOverviewRow items and a ListRowPresenter draws the playlist row.
     */
    private void buildDetails() {
        ClassPresenterSelector selector = new ClassPresenterSelector();
        if ("Full".equals("Full")) {
            mFwdorPresenter = new CustomFullWidthDetailsOverviewRowPresenter(
                    new DetailsDescriptionPresenter(getActivity()));

            mFwdorPresenter.setBackgroundColor(
                    getActivity().getResources().getColor(R.color.color_card_default_background));
            mFwdorPresenter.setActionsBackgroundColor(
                    getActivity().getResources().getColor(R.color.color_card_default_background));

            // The details row opens in the half state of FullWidthDetailsOverviewRowPresenter.
            mFwdorPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);
            // The helper ties the presenter to the shared element named "hero", the same name the
            // video card click below passes to makeSceneTransitionAnimation. The card image can
            // then animate into the details image of the next screen.
            mHelper = new FullWidthDetailsOverviewSharedElementHelper();
            mHelper.setSharedElementEnterTransition(getActivity(), "hero");
            mFwdorPresenter.setListener(mHelper);
            mFwdorPresenter.setParticipatingEntranceTransition(false);

            mFwdorPresenter.setOnActionClickedListener(new OnActionClickedListener() {
                @Override
                public void onActionClicked(Action action) {
                    // Watch opens VideoActivity for mSelectedVideo, forwarding the playlist only
                    // when one was passed in.
                    if (action.getId() == ACTION_WATCH) {
                        Intent intent = new Intent(VideoDetailsFragment.this.getActivity(), VideoActivity.class);
                        intent.putExtra("video", (Parcelable) mSelectedVideo);
                        if (mPlaylist != null) {
                            intent.putExtra("playlist", mPlaylist);
                        }
                        VideoDetailsFragment.this.startActivity(intent);
                    } else if (action.getId() == ACTION_FAVORITE) {
                        // Favorites are keyed by the disk-cache hash of the video id. Here the id
                        // list and the video list in MainActivity are kept parallel: both insert
                        // at index 0 and both remove at the same index, so position i names the
                        // same video in each.
                        String key = CacheHelper.hashKeyForDisk(mSelectedVideo.id);
                        if (!MainActivity.sFavoriteVideoIdList.contains(key)) {
                            MainActivity.sFavoriteVideoIdList.add(0, key);
                            MainActivity.sFavoriteVideoList.add(0, mSelectedVideo);

                            // The persistent Favorite cache is only updated when MainActivity has
                            // a cache manager and its Favorite cache is initialized; otherwise
                            // only the in-memory lists change.
                            if (MainActivity.cacheManager != null
                                    && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Favorite)) {
                                MainActivity.cacheManager.addVideoCache(CacheManager.CacheType.Favorite, mSelectedVideo);
                            }

                            // Replacing the entry at key ACTION_FAVORITE relabels the button with
                            // the unfavorite text, so the next click takes the removal branch.
                            mDetailsOverviewRowAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.unfavorite_video)));
                            Toast.makeText(VideoDetailsFragment.this.getActivity(),
                                    getResources().getString(R.string.favorite_added),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (MainActivity.cacheManager != null
                                    && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Favorite)) {
                                MainActivity.cacheManager.removeVideoCache(CacheManager.CacheType.Favorite, mSelectedVideo);
                            }

                            // This branch is only taken when contains found the key, so indexOf
                            // returns a valid position and both lists lose the matching entries.
                            int index = MainActivity.sFavoriteVideoIdList.indexOf(key);
                            MainActivity.sFavoriteVideoIdList.remove(index);
                            MainActivity.sFavoriteVideoList.remove(index);
                            // Label flips back to the favorite text, so the next click adds the
                            // video again.
                            mDetailsOverviewRowAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.favorite_video)));
                            Toast.makeText(VideoDetailsFragment.this.getActivity(),
                                    getResources().getString(R.string.favorite_removed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            selector.addClassPresenter(DetailsOverviewRow.class, mFwdorPresenter);
        } else {
            mDorPresenter =
                    new CustomDetailsOverviewRowPresenter(
                            new DetailsDescriptionPresenter(getActivity()), getActivity());

            mDorPresenter.setBackgroundColor(
                    getActivity().getResources().getColor(R.color.color_card_default_background));
            mDorPresenter.setSharedElementEnterTransition(getActivity(), "hero");

            // Same Watch and Favorite handling as the full-width presenter above, attached to
            // CustomDetailsOverviewRowPresenter.
            mDorPresenter.setOnActionClickedListener(new OnActionClickedListener() {
                @Override
                public void onActionClicked(Action action) {
                    if (action.getId() == ACTION_WATCH) {
                        Intent intent = new Intent(VideoDetailsFragment.this.getActivity(), VideoActivity.class);
                        intent.putExtra("video", (Parcelable) mSelectedVideo);
                        if (mPlaylist != null) {
                            intent.putExtra("playlist", mPlaylist);
                        }
                        VideoDetailsFragment.this.startActivity(intent);
                    } else if (action.getId() == ACTION_FAVORITE) {
                        String key = CacheHelper.hashKeyForDisk(mSelectedVideo.id);
                        if (!MainActivity.sFavoriteVideoIdList.contains(key)) {
                            MainActivity.sFavoriteVideoIdList.add(0, key);
                            MainActivity.sFavoriteVideoList.add(0, mSelectedVideo);

                            if (MainActivity.cacheManager != null
                                    && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Favorite)) {
                                MainActivity.cacheManager.addVideoCache(CacheManager.CacheType.Favorite, mSelectedVideo);
                            }

                            mDetailsOverviewRowAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.unfavorite_video)));
                            Toast.makeText(VideoDetailsFragment.this.getActivity(),
                                    getResources().getString(R.string.favorite_added),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (MainActivity.cacheManager != null
                                    && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Favorite)) {
                                MainActivity.cacheManager.removeVideoCache(CacheManager.CacheType.Favorite, mSelectedVideo);
                            }

                            int index = MainActivity.sFavoriteVideoIdList.indexOf(key);
                            MainActivity.sFavoriteVideoIdList.remove(index);
                            MainActivity.sFavoriteVideoList.remove(index);
                            mDetailsOverviewRowAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.favorite_video)));
                            Toast.makeText(VideoDetailsFragment.this.getActivity(),
                                    getResources().getString(R.string.favorite_removed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            selector.addClassPresenter(DetailsOverviewRow.class, mDorPresenter);
        }

        startEntranceTransition();
        // Playlist rows are ListRow items and use the stock ListRowPresenter.
        selector.addClassPresenter(ListRow.class, new ListRowPresenter());
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {
                // A video card opens another details screen for that video, passing the row id and
                // the current playlist so the next screen can show the same playlist row.
                if (item instanceof AolOnVideo) {
                    Intent intent = new Intent(VideoDetailsFragment.this.getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("Video", (Parcelable) item);
                    intent.putExtra("rowId", row.getId());
                    if (mPlaylist != null) {
                        intent.putExtra("playlist", mPlaylist);
                    }
                    // The cast requires each clicked card view to be a ShowCardView; its main
                    // image is the shared element named "hero".
                    Bundle bundle =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    VideoDetailsFragment.this.getActivity(),
                                    ((ShowCardView) itemViewHolder.view).getMainImageView(),
                                    "hero").toBundle();
                    VideoDetailsFragment.this.getActivity().startActivity(intent, bundle);
                } else if (item instanceof AolOnShow) {
                    // A show card opens ShowDetailsActivity with its own transition name,
                    // "heroShow".
                    Intent intent = new Intent(VideoDetailsFragment.this.getActivity(), ShowDetailsActivity.class);
                    intent.putExtra("Show", (Parcelable) item);
                    Bundle bundle =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    VideoDetailsFragment.this.getActivity(),
                                    ((ShowCardView) itemViewHolder.view).getMainImageView(),
                                    "heroShow").toBundle();
                    VideoDetailsFragment.this.getActivity().startActivity(intent, bundle);
                }
            }
        });

        // mAdapter stays empty until onPostExecute adds rows to it.
        mAdapter = new ArrayObjectAdapter(selector);
    }

    /**
     * Cancels the given notification through the system NotificationManager unless the id equals
     * NO_NOTIFICATION.
     */
    private void removeNotification(int notificationId) {
        if (notificationId != NO_NOTIFICATION) {
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(

                            Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A task that onStop cancelled before the details row was added runs again.
        if (mDetailsRowBuilderTask != null && mDetailsRowBuilderTask.isCancelled() && mAdapter.size() == 0) {
            mDetailsRowBuilderTask =
                    (DetailsRowBuilderTask) new DetailsRowBuilderTask().execute(mSelectedVideo);
        }
    }

    @Override
    public void onStop() {
        // The task is only started when a video was passed in
        if (mDetailsRowBuilderTask != null) {
            // cancel(true) interrupts the background poster load. A cancelled AsyncTask does not
            // call onPostExecute, so if the screen stops before loading finishes, onStart runs
            // the task again.
            mDetailsRowBuilderTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false on every path. When the intent action equals the global_search string,
     * ignoring case, it logs the data URI and parses its last path segment as an int, discarding
     * the result. A non-numeric segment throws NumberFormatException.
     */
    private boolean checkGlobalSearchIntent() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String globalSearch = getString(R.string.global_search);
        if (globalSearch.equalsIgnoreCase(action)) {
            Uri intentData = intent.getData();
            Log.d(TAG, "action: " + action + " intentData:" + intentData);
            Integer.parseInt(intentData.getLastPathSegment());
        }
        return false;
    }

    /**
     * Attaches BackgroundManager to the activity window and caches the default background drawable
     * and the display metrics that updateBackground needs.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground =
                getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Glide loads the image as a bitmap, center-cropped to the full screen size from mMetrics.
     * Each bitmap that reaches onResourceReady becomes the window background through
     * BackgroundManager.
     */
    protected void updateBackground(String uri) {

        Glide.with(this)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<Bitmap>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mBackgroundManager.setBitmap(resource);
                    }
                });

    }

    /**
     * When focus is on a view whose class name contains "CardPresenter" and the last selected item
     * is an AolOnVideo, that card's video plays. Otherwise the video of this details screen plays.
     */
    public void onPlayButtonPressed() {
        if (getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getClass().getName().contains("CardPresenter") && mSelectedItem != null && mSelectedItem instanceof AolOnVideo) {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("video", (Parcelable) mSelectedItem);
            if (mPlaylist != null) {
                intent.putExtra("playlist", mPlaylist);
            }
            startActivity(intent);
            return;
        }
        // Fallback for every other focus or selection: plays the details video, forwarding the
        // playlist when present.
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("video", (Parcelable) mSelectedVideo);
        if (mPlaylist != null) {
            intent.putExtra("playlist", mPlaylist);
        }
        startActivity(intent);

    }

    public void onMenuButtonPressed() {
        // Position 1 exists only when a playlist row was added, which needs mPlaylist to be
        // non-null and the builder task to have finished. Without a video there is no adapter.
        if (mAdapter != null && mAdapter.size() > 1) {
            setSelectedPosition(1);
        }
    }

    /**
     * Records each selection reported by the fragment so onPlayButtonPressed can act on the card
     * that was last highlighted.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            mSelectedItem = item;
        }
    }

    /**
     * Builds the DetailsOverviewRow off the main thread, because Picasso's get() loads
     * synchronously, then fills the fragment's rows on the main thread. onStop cancels it, and
     * onStart restarts it while no row has been added.
     */
    private class DetailsRowBuilderTask extends AsyncTask<AolOnVideo, Integer, DetailsOverviewRow> {
        @Override
        protected DetailsOverviewRow doInBackground(AolOnVideo... videos) {
            // The row wraps mSelectedVideo, the same video given to execute; the varargs argument
            // is not read.
            final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedVideo);
            boolean isMovie = false;
            // A null videoType counts as not a movie. Example: "MOVIE" picks 274 by 373 dp, and
            // any other value picks 450 by 254.
            if (mSelectedVideo.videoType != null && mSelectedVideo.videoType.equals("MOVIE")) {
                isMovie = true;
            }
            int width;
            int height;

            if (isMovie) {
                width = MOVIE_THUMB_WIDTH;
                height = MOVIE_THUMB_HEIGHT;
            } else {
                width = DETAIL_THUMB_WIDTH;
                height = DETAIL_THUMB_HEIGHT;
            }

            // Utils.convertDpToPixel turns the chosen dp sizes into the pixel sizes passed to
            // resize.
            int convertedWidth = Utils.convertDpToPixel(getActivity().getApplicationContext(), width);
            int convertedHeight = Utils.convertDpToPixel(getActivity().getApplicationContext(), height);

            try {
                // get() blocks this worker thread until the image is downloaded, resized to the
                // converted size and center-cropped.
                Bitmap poster = Picasso.with(getActivity())
                        .load(mSelectedVideo.backgroundThumbnail)
                        .resize(convertedWidth, convertedHeight)
                        .centerCrop()
                        .error(R.drawable.default_background)
                        .get();
                row.setImageBitmap(getActivity(), poster);

            } catch (IOException e) {
                // A failed load is only logged; the row is returned without an image and still
                // receives its buttons in onPostExecute.
                Log.w(TAG, e.toString());
            }
            return row;
        }

        @Override
        protected void onPostExecute(DetailsOverviewRow detailRow) {
            // Add action buttons to the details view
            detailRow.addAction(new Action(ACTION_WATCH, getResources().getString(R.string.watch_video)));
            // Buttons live in a SparseArrayObjectAdapter keyed by action id, which
            // setActionsAdapter installs on the row.
            SparseArrayObjectAdapter actionAdapter = new SparseArrayObjectAdapter();
            actionAdapter.set(ACTION_WATCH, new Action(ACTION_WATCH, getResources().getString(R.string.watch_video)));

            // The Favorite label reflects MainActivity's current id list: favorite text when the
            // hashed key is absent, unfavorite text when it is present.
            String key = CacheHelper.hashKeyForDisk(mSelectedVideo.id);
            if (!MainActivity.sFavoriteVideoIdList.contains(key)) {
                actionAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.favorite_video)));
            } else {
                actionAdapter.set(ACTION_FAVORITE, new Action(ACTION_FAVORITE, getResources().getString(R.string.unfavorite_video)));
            }
            detailRow.setActionsAdapter(actionAdapter);

            // Kept so the favorite click handlers can relabel the button later.
            mDetailsOverviewRowAdapter = actionAdapter;

            // The details row goes in first, at position 0.
            mAdapter.add(detailRow);

            // The playlist row is only added when a playlist came with the intent. A playlist
            // whose items is null still yields a row with a header and no cards.
            if (mPlaylist != null) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());

                List<AolOnPlaylistItem> videos = new ArrayList<AolOnPlaylistItem>();
                if (mPlaylist.items != null) {
                    videos = new ArrayList<AolOnPlaylistItem>(Arrays.asList(mPlaylist.items));
                }
                for (int j = 0; j < videos.size(); j++) {
                    listRowAdapter.add(videos.get(j));
                }
                // Header id 0, titled with the playlist name.
                HeaderItem header = new HeaderItem(0, mPlaylist.name);
                mAdapter.add(new ListRow(header, listRowAdapter));
            }

            // Only now does the fragment get its adapter, so no rows are shown until the poster
            // load finishes or fails.
            setAdapter(mAdapter);
        }
    }
}
