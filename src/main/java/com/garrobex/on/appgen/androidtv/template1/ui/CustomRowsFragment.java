/*
 * Shows playlists as horizontal rows of cards on the main screen and opens videos or shows from
 * them. updatePlaylist turns each non-empty playlist into a row whose id is its position among the
 * kept playlists. It keeps those playlists in the same order, so a row id found later indexes
 * mPlaylists. The selection listener records the focused item, its view holder and its row id,
 * which onPlayButtonPressed reads; the click listener works from the clicked item directly. Both
 * start detail or playback activities with the item as a Parcelable extra. They need the host to
 * be MainActivity and the card views to be ShowCardView.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CustomRowsFragment extends RowsFragment {

    /**
     * Extra key for the clicked row's id, sent to the video details screen.
     */
    private static final String ROW_ID = "rowId";

    private ArrayObjectAdapter mRowsAdapter;
    private String pageId;
    /**
     * Row id of the last selected item, set by ItemViewSelectedListener and used by
     * onPlayButtonPressed to pick the playlist.
     */
    private int mRowId;
    /**
     * Playlists that got a row, in row order; it is null until updatePlaylist runs, or if
     * updatePlaylist was given null.
     */
    private AolOnPlaylist[] mPlaylists;
    /**
     * Last focused card; it stays set after focus leaves, until another item is selected.
     */
    private Object mSelectedItem;
    /**
     * View holder of the last focused card, whose image view starts the show transition in
     * onPlayButtonPressed.
     */
    private Presenter.ViewHolder mSelectedViewHolder;
    /**
     * Width in dp, used both to extend the view past its right margin and as the right padding in
     * refresh.
     */
    private static final int HEADERS_FRAGMENT_SCALE_SIZE = 300;

    static CustomRowsFragment newInstance() {
        return new CustomRowsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The dp value becomes pixels for this screen; at density 2.0, 300dp gives 600 px, so a
        // right margin of 0 becomes -600 and the rows reach 600 px further right.
        int scalePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADERS_FRAGMENT_SCALE_SIZE, getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if(mp != null) {
            mp.rightMargin = mp.rightMargin - scalePixel;
            view.setLayoutParams(mp);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomPadding();

        // The background manager may not exist yet, so it is refreshed only when set.
        if(((MainActivity)getActivity()).mPicassoBackgroundManager != null) {
            ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackground();
        }

        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());

    }

    /**
     *  Updates the current playlist for the Mosaic View with a new playlist
     */
    public void updatePlaylist(AolOnPlaylist[] playlists) {
        mPlaylists = playlists;
        int rowId = 0;
        // A fresh adapter is built on each call, so rows from a previous call are dropped.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenter cardPresenter = new CardPresenter();

        if (playlists != null) {
            // Only playlists that get a row are kept, so a row id indexes mPlaylists
            List<AolOnPlaylist> shownPlaylists = new ArrayList<AolOnPlaylist>();
            for (AolOnPlaylist pl : playlists) {
                // Null or empty playlists get no row; for playlists A with 3 items, B with none
                // and C with 2, rows 0 and 1 hold A and C, and mPlaylists becomes [A, C].
                if (pl != null && pl.items != null && pl.items.length != 0) {
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                    List<AolOnPlaylistItem> items = new ArrayList<AolOnPlaylistItem>(Arrays.asList(pl.items));
                    for (int j = 0; j < items.size(); j++) {
                        listRowAdapter.add(items.get(j));
                    }
                    HeaderItem header = new HeaderItem(rowId, pl.name);
                    rowId++;
                    mRowsAdapter.add(new ListRow(header, listRowAdapter));
                    shownPlaylists.add(pl);
                }
            }
            mPlaylists = shownPlaylists.toArray(new AolOnPlaylist[0]);
        }
        // With null input the adapter is empty and mPlaylists stays null.
        setAdapter(mRowsAdapter);
        updateRecommendations();
    }

    /**
     * Sets the padding of the rows view directly:
     * -24dp left, 128dp top and 48dp right.
     */
    private void setCustomPadding() {
        getView().setPadding(
                Utils.convertDpToPixel(getActivity(), -24),
                Utils.convertDpToPixel(getActivity(), 128),
                Utils.convertDpToPixel(getActivity(), 48),
                0
        );
    }

    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    public void refresh() {
        // Same as setCustomPadding, but the right padding is HEADERS_FRAGMENT_SCALE_SIZE (300dp)
        // instead of 48dp.
        getView().setPadding(
                Utils.convertDpToPixel(getActivity(), -24),
                Utils.convertDpToPixel(getActivity(), 128),
                Utils.convertDpToPixel(getActivity(), HEADERS_FRAGMENT_SCALE_SIZE),
                0
        );
    }

    /**
     * Recommendations are not implemented.
     */
    private void updateRecommendations() {

    }

    /**
     * Opens the selected item: a video starts playing, a show opens its details.
     */
    public void onPlayButtonPressed() {
        // Acts on the item recorded by the selection listener rather than on a click, so nothing
        // happens until a card has had focus.
        if (mSelectedItem != null) {
            if (mSelectedItem instanceof AolOnVideo) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("video", (Parcelable) mSelectedItem);
                if(mPlaylists != null) {
                    // mRowId is a row id from updatePlaylist and so an index into the kept
                    // playlists.
                    intent.putExtra("playlist", (Parcelable) mPlaylists[mRowId]);
                }
                startActivity(intent);
            } else if (mSelectedItem instanceof AolOnShow) {
                Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
                intent.putExtra("Show", (Parcelable) mSelectedItem);
                // Marks the show screen as opened from the main screen; the click path does not
                // send this flag.
                intent.putExtra(getString(R.string.activity_result_is_from_main_activity), true);

                // The shared-element transition starts from the focused card's image, named
                // "heroShow", so the stored view holder's view must be a ShowCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ShowCardView) mSelectedViewHolder.view).getMainImageView(),
                        "heroShow"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Backgrounds change on focus only when the dynamic-background constant is on; videos
            // use their background thumbnail, and shows use their show thumbnail.
            if(Constants.DYNAMIC_BACKGROUND_PREF) {
                if (item instanceof AolOnVideo) {
                    ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackgroundWithDelay(((AolOnVideo) item).backgroundThumbnail);
                } else if (item instanceof AolOnShow) {
                    ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackgroundWithDelay(((AolOnShow) item).showThumbnail);
                }
            }
            mSelectedItem = item;
            mSelectedViewHolder = itemViewHolder;
            // Row ids are the small ints assigned in updatePlaylist, so the cast from long keeps
            // the value.
            mRowId = (int) row.getId();
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof AolOnVideo) {
                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("Video", (Parcelable) item);
                // The row id is sent as a long, the type that getId returns.
                intent.putExtra(ROW_ID, row.getId());
                if(mPlaylists != null) {
                    // The clicked row's id picks its playlist from mPlaylists, as in
                    // onPlayButtonPressed.
                    intent.putExtra("playlist", (Parcelable) mPlaylists[(int) row.getId()]);
                }
                // The card's image is the shared element "hero" for the transition into the
                // details screen.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ShowCardView) itemViewHolder.view).getMainImageView(),
                        "hero"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof AolOnShow) {
                // Shows open their details with the "heroShow" transition but, unlike the play
                // path, without the from-main-activity flag.
                Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
                intent.putExtra("Show", (Parcelable) item);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ShowCardView) itemViewHolder.view).getMainImageView(),
                        "heroShow"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }
}
