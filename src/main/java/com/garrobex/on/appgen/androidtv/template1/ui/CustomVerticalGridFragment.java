/*
 * Shows the history or favorites videos as a four-column grid of cards and opens them for details
 * or playback. setPlaylistType must be called before onActivityCreated, which picks the matching
 * static list from MainActivity. It then refreshes the background and calls updatePlaylist to
 * install the presenter, adapter and listeners. The selection listener records the focused video
 * for onPlayButtonPressed, and the click listener opens details from the clicked card.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.app.ActivityOptionsCompat;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;

import java.util.ArrayList;
import java.util.List;

public class CustomVerticalGridFragment extends androidx.leanback.app.VerticalGridFragment {

    private static final String TAG = "CustomVerticalGridFragment";

    private VerticalGridView mVerticalGridView;
    private ArrayObjectAdapter mAdapter;
    private Object mSelectedItem;
    /**
     * Compared against the history and favorites view strings; the default empty string matches
     * neither, so the grid starts empty.
     */
    private String playlistType = "";

    /**
     * Used for both the presenter's columns and the grid view's columns, so the two agree.
     */
    private static final int NUM_COLUMNS = 4;

    public void setPlaylistType(String playlistType) {
        this.playlistType = playlistType;
    }

    /**
     * Null until onActivityCreated has looked the grid up.
     */
    public VerticalGridView getVerticalGridView() {
        return mVerticalGridView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<AolOnVideo> videoList = new ArrayList<AolOnVideo>();
        // The chosen list is MainActivity's static list itself; its videos are added to a separate
        // adapter, so later changes to the list need another updatePlaylist call to show.
        if(playlistType.equals(getString(R.string.history_view))) {
            videoList = MainActivity.sHistoryVideoList;
        }
        else if(playlistType.equals(getString(R.string.favorites_view))) {
            videoList = MainActivity.sFavoriteVideoList;
        }
        ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackground();
        updatePlaylist(videoList);
        // The grid that the presenter put on screen, for the main screen's focus moves.
        mVerticalGridView = (VerticalGridView) getView().findViewById(R.id.browse_grid);
        // The column count is set on the view too, matching the presenter's NUM_COLUMNS.
        mVerticalGridView.setNumColumns(NUM_COLUMNS);
    }

    /**
     * Updates the current playlist for the Mosaic View with a new playlist
     */
    public void updatePlaylist(List<AolOnVideo> videoList) {
        // Each call installs a new presenter, a new adapter using CardPresenter(true) and new
        // listeners, replacing what was there before.
        VerticalGridPresenter vgPresenter = new VerticalGridPresenter();
        vgPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(vgPresenter);

        mAdapter = new ArrayObjectAdapter(new CardPresenter(true));
        // A null or empty list leaves the adapter empty, so the grid shows no cards.
        if (videoList != null && videoList.size() != 0) {
            for(AolOnVideo video : videoList) {
                mAdapter.add(video);
            }
        }
        setAdapter(mAdapter);

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    public void onPlayButtonPressed() {
        // Only videos are played, and playback gets no playlist extra here.
        if (mSelectedItem != null) {
            if (mSelectedItem instanceof AolOnVideo) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("video", (Parcelable) mSelectedItem);
                startActivity(intent);
            }

        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if(Constants.DYNAMIC_BACKGROUND_PREF) {
                if (item instanceof AolOnVideo) {
                    ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackgroundWithDelay(((AolOnVideo) item).backgroundThumbnail);
                }
            }
            // Any item is recorded, though only videos change the background or get played.
            mSelectedItem = item;
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof AolOnVideo) {
                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("Video", (Parcelable) item);
                // The row id is always 0 here, under the same "rowId" key the rows fragment uses.
                intent.putExtra("rowId", 0);
                // The card's image is the "hero" shared element, so grid cards must be
                // ShowCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ShowCardView) itemViewHolder.view).getMainImageView(),
                        "hero"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }
}
