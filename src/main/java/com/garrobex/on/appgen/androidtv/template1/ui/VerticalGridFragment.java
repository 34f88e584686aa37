/*
 * Shows the viewing history or the favorites as a four-column grid of video cards. onCreate takes
 * the title from the intent's "History" extra. It uses that title both as the screen title and to
 * choose between MainActivity's history and favorite lists. It then passes the chosen list to
 * updatePlaylist, which installs the presenter, adapter and listeners. A click on a video opens
 * its details page with the card image as the shared element.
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
import androidx.core.app.ActivityOptionsCompat;
import android.util.Log;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;

import java.util.List;

/**
 * To display list of AolOnVideo to Vertical Grid layout
 */

public class VerticalGridFragment extends androidx.leanback.app.VerticalGridFragment {
	private static final String ROW_ID = "rowId";
	private static final String TAG = "VerticalGridFragment";
	private static final int NUM_COLUMNS = 4;

	private ArrayObjectAdapter mAdapter;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		String title = getActivity().getIntent().getStringExtra("History");
		setTitle(title);
		setSearchAffordanceColor(getResources().getColor(R.color.color_search_button));

		List<AolOnVideo> videoList;
		// Only an exact match of the history_view string picks the history list; any other title
		// shows the favorites.
		if (title.equals(getString(R.string.history_view))) {
			videoList = MainActivity.sHistoryVideoList;

		} else {
			videoList = MainActivity.sFavoriteVideoList;
		}

		updatePlaylist(videoList);
	}

	
	/**
	 * Each call builds a fresh presenter and adapter, replacing whatever the grid showed. A null
	 * or empty list leaves an empty grid; otherwise videos appear in list order.
	 */
	public void updatePlaylist(List<AolOnVideo> videos) {

		VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
		gridPresenter.setNumberOfColumns(NUM_COLUMNS);
		setGridPresenter(gridPresenter);

		mAdapter = new ArrayObjectAdapter(new CardPresenter());
		if (videos != null && videos.size() != 0) {
			for (AolOnVideo video : videos) {
				mAdapter.add(video);
			}
		}

		setAdapter(mAdapter);
		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row) {
			if (item instanceof AolOnVideo) {
				Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
				intent.putExtra("Video", (Parcelable) item);
				// A grid has no playlist rows, so row id 0 is sent, and unlike the show page no
				// playlist extra goes with it.
				intent.putExtra(ROW_ID, 0);
				Bundle bundle = ActivityOptionsCompat
						.makeSceneTransitionAnimation(
								getActivity(),
								((ShowCardView) itemViewHolder.view).getMainImageView(),
								"hero").toBundle();
				getActivity().startActivity(intent, bundle);

			}
		}
	}

	/**
	 * Selection is not tracked on this screen, so this listener does nothing.
	 */
	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row) {

		}
	}

}
