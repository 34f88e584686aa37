/*
 * Builds a show's details page for a TV screen from the "Show" parcelable in the activity intent.
 * onCreate starts DetailsRowBuilderTask. Its background step loads the poster into an overview
 * row, and its onPostExecute puts that row first, sets the adapter and requests the show's
 * details. The details arrive through the "fetch_show_done" local broadcast. mFetchShowListener
 * turns them into one card row per non-empty playlist and picks the latest playlist and video. The
 * row ids it assigns index mPlaylists, which the click, selection and play handlers all read.
 * onStart and onStop register the receiver and restart or cancel the task.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.CardPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.CustomFullWidthDetailsOverviewRowPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.DetailsDescriptionPresenter;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;
import com.garrobex.on.appgen.androidtv.template1.utils.PicassoBackgroundManager;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Showing the detail of a show
 */

public class ShowDetailsFragment extends DetailsFragment {

	private static final String TAG = VideoDetailsFragment.class.getSimpleName();
	private static final int DETAIL_THUMB_WIDTH = 274;
	private static final int DETAIL_THUMB_HEIGHT = 274;
	private static final int MOVIE_THUMB_WIDTH = 274;
	private static final int MOVIE_THUMB_HEIGHT = 373;
	private static final String MOVIE = "Movie";
	/**
	 * Action ids double as keys in the sparse actions adapter built in onPostExecute, and
	 * onActionClicked dispatches on them.
	 */
	private static final int ACTION_WATCH_LATEST = 1;
	private static final int ACTION_VIEW_ALL = 2;

	private FullWidthDetailsOverviewSharedElementHelper mHelper;
	/**
	 * Set by the broadcast receiver to the first entry of mPlaylists. It stays null until the show
	 * details arrive, which is how the watch action tells "still loading" apart from "no video".
	 */
	private AolOnPlaylist mLatestPlaylist;
	/**
	 * The highest-numbered episode in mLatestPlaylist, kept only if it is an AolOnVideo. It is
	 * cast to Parcelable when sent to VideoActivity.
	 */
	private Object mLatestVideo;
	/**
	 * True when the launching intent asks to play at once. The page is then kept hidden while the
	 * latest video starts.
	 */
	private boolean isFromMain;
	private AolOnShow mSelectedShow;
	/**
	 * Null until the first broadcast. The receiver and onStart use it to tell whether the details
	 * already arrived.
	 */
	private AolOnShow mShowDetails;
	private DetailsRowBuilderTask mDetailsRowBuilderTask;
	private PicassoBackgroundManager mPicassoBackgroundManager;
	private CustomFullWidthDetailsOverviewRowPresenter mFwdorPresenter;
	private ArrayObjectAdapter mRowsAdapter;
	private Object mSelectedItem;
	private AolOnPlaylist mSelectedPlaylist;
	/**
	 * Playlists in the order their rows were added, so a ListRow's id is its index here.
	 */
	private List<AolOnPlaylist> mPlaylists;

	public ShowDetailsFragment() {
		isFromMain = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// isFromMain is read from the intent in onCreate, which runs before onCreateView, so the
		// launching intent decides this.
		if (isFromMain) {
			v.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data carries no flag, so the page stays open.
		if (data == null) {
			return;
		}
		boolean isFromVideoActivity = data.getBooleanExtra(getString(R.string.activity_result_is_from_video_activity),
				false);
		// When isFromMain is set, the receiver starts the video with startActivityForResult, and
		// that video reports back here. Finishing then skips the hidden details page on the way
		// back.
		if (isFromVideoActivity) {
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mFwdorPresenter = new CustomFullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(getActivity()));
		mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
		// mSelectedShow must be non-null: the next two lines and the task read its thumbnail and
		// id.
		mSelectedShow = getActivity().getIntent().getParcelableExtra("Show");
		// The task is kept so onStop can cancel it and onStart can tell whether to run it again.
		mDetailsRowBuilderTask = (DetailsRowBuilderTask) (new DetailsRowBuilderTask()).execute(mSelectedShow);
		mPicassoBackgroundManager.updateBackgroundWithDelay(mSelectedShow.showThumbnail);

		isFromMain = getActivity().getIntent().getBooleanExtra(
				getString(R.string.activity_result_is_from_main_activity), false);

		// Customize the presenter
		mFwdorPresenter.setBackgroundColor(getActivity().getResources().getColor(
				R.color.color_card_default_background));
		mFwdorPresenter.setActionsBackgroundColor(getActivity().getResources().getColor(
				R.color.color_card_default_background));
		mHelper = new FullWidthDetailsOverviewSharedElementHelper();
		mHelper.setSharedElementEnterTransition(getActivity(), "heroShow");
		mFwdorPresenter.setListener(mHelper);
		mFwdorPresenter.setParticipatingEntranceTransition(false);
		startEntranceTransition();
		mFwdorPresenter.setOnActionClickedListener(new OnActionClickedListener() {

			@Override
			public void onActionClicked(Action action) {
				// There are three outcomes. If the details have not arrived yet (no latest
				// playlist), a loading toast shows. If the playlist has no video, "no valid video"
				// shows. Otherwise VideoActivity gets the video and its playlist.
				if (action.getId() == ACTION_WATCH_LATEST) {
					if (mLatestPlaylist != null) {
						if (mLatestVideo != null) {
							Intent intent = new Intent(getActivity(), VideoActivity.class);
							intent.putExtra("video", (Parcelable) mLatestVideo);
							intent.putExtra("playlist", mLatestPlaylist);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "no valid video", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "playlist loading, please try again", Toast.LENGTH_SHORT).show();
					}
				} else if (action.getId() == ACTION_VIEW_ALL) {
					// Position 0 is the overview row, so position 1 is the first playlist row.
					// With only the overview row there is nothing to jump to.
					if (mRowsAdapter.size() > 1) {
						setSelectedPosition(1);
					}
				}
			}
		});

		final ClassPresenterSelector ps = new ClassPresenterSelector();
		// mRowsAdapter is created here but handed to the fragment only in onPostExecute, after the
		// overview row is inserted at index 0.
		mRowsAdapter = new ArrayObjectAdapter(ps);
		mFwdorPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);
		Log.e(TAG, "mFwdorPresenter.getInitialState: " + mFwdorPresenter.getInitialState());
		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
					RowPresenter.ViewHolder rowViewHolder, Row row) {
				// Videos open their details page with the row's playlist, and shows open another
				// show page. Both pass the card image as the shared element, so
				// itemViewHolder.view must be a ShowCardView.
				if (item instanceof AolOnVideo) {
					Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
					intent.putExtra("Video", (Parcelable) item);
					intent.putExtra("rowId", row.getId());
					// Row ids index the sorted playlist rows, not the show's raw playlist array
					if (mPlaylists != null && row.getId() > -1 && row.getId() < mPlaylists.size()
							&& mPlaylists.get((int) row.getId()) != null) {
						intent.putExtra("playlist", mPlaylists.get((int) row.getId()));
					}
					Bundle bundle = ActivityOptionsCompat
							.makeSceneTransitionAnimation(
									getActivity(),
									((ShowCardView) itemViewHolder.view).getMainImageView(),
									"hero").toBundle();
					getActivity().startActivity(intent, bundle);

				} else if (item instanceof AolOnShow) {
					Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
					intent.putExtra("Show", (Parcelable) item);
					Bundle bundle = ActivityOptionsCompat
							.makeSceneTransitionAnimation(
									getActivity(),
									((ShowCardView) itemViewHolder.view).getMainImageView(),
									"heroShow").toBundle();
					getActivity().startActivity(intent, bundle);

				}
			}
		});
		// The selector picks the presenter by row class. The overview row gets the customized
		// full-width presenter, and playlist rows get a plain ListRowPresenter.
		ps.addClassPresenter(DetailsOverviewRow.class, mFwdorPresenter);
		ps.addClassPresenter(ListRow.class, new ListRowPresenter());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	private BroadcastReceiver mFetchShowListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A show that already arrived is not added again by a repeated fetch.
			if (mShowDetails != null) {
				return;
			}
			mShowDetails = intent.getParcelableExtra("show");
			// Playlists that are null or have no items are skipped below, so they get no row and
			// no id.
			if (mShowDetails.playlists != null && mShowDetails.playlists.length > 0) {
				List<AolOnPlaylist> episodeList = new ArrayList<AolOnPlaylist>();
				List<AolOnPlaylist> bonusList = new ArrayList<>();
				List<AolOnPlaylist> normalList = new ArrayList<>();
				mPlaylists = new ArrayList<AolOnPlaylist>();
				for (AolOnPlaylist playlist : mShowDetails.playlists) {
					if (playlist == null || playlist.items == null || playlist.items.length == 0) {
						continue;
					}
					if (playlist.isEpisodes()) {
						episodeList.add(playlist);
					} else if (playlist.isBonus()) {
						bonusList.add(playlist);
					} else {
						normalList.add(playlist);
					}
				}

				// One counter runs through all three loops, so ids stay continuous and match
				// mPlaylists indexes. For example, two episode playlists, one bonus and one other
				// get ids 0 and 1, then 2, then 3.
				int rowId = 0;

				// Highest season comes first. Collections.sort is stable, so equal seasons keep
				// the show's order. Seasons 1, 3, 2 become 3, 2, 1.
				Collections.sort(episodeList, new Comparator<AolOnPlaylist>() {
					@Override
					public int compare(AolOnPlaylist lhs, AolOnPlaylist rhs) {
						if (lhs.seasonNumber == rhs.seasonNumber) {
							return 0;
						} else if (lhs.seasonNumber > rhs.seasonNumber) {
							return -1;
						} else {
							return 1;
						}
					}
				});

				for (AolOnPlaylist aolOnPlaylist : episodeList) {
					mPlaylists.add(aolOnPlaylist);
					ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
					List<AolOnPlaylistItem> items = new ArrayList<AolOnPlaylistItem>(Arrays.asList(aolOnPlaylist.items));
					for (int j = 0; j < items.size(); j++) {
						listRowAdapter.add(items.get(j));
					}
					HeaderItem header = new HeaderItem(rowId, aolOnPlaylist.name);
					mRowsAdapter.add(new ListRow(header, listRowAdapter));
					rowId++;
				}

				// Bonus playlists use the same season-descending order. The remaining playlists
				// are not sorted and keep the order the show lists them in.
				Collections.sort(bonusList, new Comparator<AolOnPlaylist>() {
					@Override
					public int compare(AolOnPlaylist lhs, AolOnPlaylist rhs) {
						if (lhs.seasonNumber == rhs.seasonNumber) {
							return 0;
						} else if (lhs.seasonNumber > rhs.seasonNumber) {
							return -1;
						} else {
							return 1;
						}
					}
				});

				for (AolOnPlaylist aolOnPlaylist : bonusList) {
					mPlaylists.add(aolOnPlaylist);
					ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
					List<AolOnPlaylistItem> items = new ArrayList<AolOnPlaylistItem>(Arrays.asList(aolOnPlaylist.items));
					for (int i = 0; i < items.size(); i++) {
						listRowAdapter.add(items.get(i));
					}
					HeaderItem header = new HeaderItem(rowId, aolOnPlaylist.name);
					mRowsAdapter.add(new ListRow(header, listRowAdapter));
					rowId++;
				}

				for (AolOnPlaylist aolOnPlaylist : normalList) {
					mPlaylists.add(aolOnPlaylist);
					ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
					List<AolOnPlaylistItem> items = new ArrayList<AolOnPlaylistItem>(Arrays.asList(aolOnPlaylist.items));
					for (int i = 0; i < items.size(); i++) {
						listRowAdapter.add(items.get(i));
					}
					HeaderItem header = new HeaderItem(rowId, aolOnPlaylist.name);
					mRowsAdapter.add(new ListRow(header, listRowAdapter));
					rowId++;
				}

				if (mPlaylists.size() > 0) {
					// The first entry is the highest-season episode playlist if there is one,
					// otherwise the first bonus playlist, otherwise the first other playlist.
					mLatestPlaylist = mPlaylists.get(0);
					mSelectedPlaylist = mPlaylists.get(0);
				}

				if (mLatestPlaylist != null) {
					if (mLatestPlaylist.items != null && mLatestPlaylist.items.length > 0) {
						List<AolOnPlaylistItem> itemList = new ArrayList<AolOnPlaylistItem>(Arrays.asList(mLatestPlaylist.items));
						// Sort video list by episode number, highest first
						Collections.sort(itemList, new Comparator<AolOnPlaylistItem>() {
							@Override
							public int compare(AolOnPlaylistItem lhs, AolOnPlaylistItem rhs) {
								if (lhs instanceof AolOnVideo && rhs instanceof AolOnVideo) {
									if (((AolOnVideo) lhs).episode > ((AolOnVideo) rhs).episode) {
										return -1;
									} else {
										// With episodes 5, 7 and 6 the list becomes 7, 6, 5, so
										// the latest video is episode 7.
										return ((AolOnVideo) lhs).episode < ((AolOnVideo) rhs).episode ? 1 : 0;
									}
								} else {
									// Videos come before other items, so mixed lists sort consistently.
									return Boolean.compare(rhs instanceof AolOnVideo, lhs instanceof AolOnVideo);
								}
							}
						});

						// Left unchanged when the top item is not an AolOnVideo, which happens only
						// when the list holds no video. In that case "watch latest" reports no
						// valid video.
						if (itemList.get(0) instanceof AolOnVideo) {
							mLatestVideo = itemList.get(0);
						}
					} else {
						Toast.makeText(getActivity(), "no valid video", Toast.LENGTH_SHORT).show();
					}
				}

				// The page was launched to play straight away. On success it stays hidden behind
				// VideoActivity, and request code 1 leads back to onActivityResult.
				if (isFromMain) {
					if (mLatestPlaylist != null) {
						if (mLatestVideo != null) {
							Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
							videoIntent.putExtra("video", (Parcelable) mLatestVideo);
							videoIntent.putExtra("playlist", mLatestPlaylist);
							startActivityForResult(videoIntent, 1);
						} else {
							// Nothing plays, so the page hidden for it is shown.
							getView().setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(), "no valid video", Toast.LENGTH_SHORT).show();
						}
					} else {
						getView().setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), "playlist loading, please try again", Toast.LENGTH_SHORT).show();
					}
				}
				setOnItemViewSelectedListener(new ItemViewSelectedListener());
			}
		}
	};

	/**
	 * onPostExecute of the task started in onCreate runs on the main thread only after onCreate
	 * and onStart return. So this receiver is registered before fetchShowDetails is requested.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFetchShowListener,
				new IntentFilter("fetch_show_done"));
		// After a stop, what did not arrive is asked for again: the overview row, whose task
		// then fetches the show, or the show alone.
		if (mDetailsRowBuilderTask.isCancelled()) {
			if (mRowsAdapter.size() == 0) {
				mDetailsRowBuilderTask = (DetailsRowBuilderTask) (new DetailsRowBuilderTask()).execute(mSelectedShow);
			} else if (mShowDetails == null) {
				Utils.fetchShowDetails(getActivity(), mSelectedShow.id);
			}
		}
	}

	@Override
	public void onStop() {
		// Unregistered on stop so a broadcast arriving while stopped is not handled. onStart asks
		// again if the details are still missing.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFetchShowListener);
		// A cancelled AsyncTask skips onPostExecute. If stopped before the poster loads, onStart
		// runs the task again.
		mDetailsRowBuilderTask.cancel(true);
		super.onStop();
	}

	/**
	 * Plays the focused card's video, with the selected row's playlist, when focus is on a view
	 * whose class name contains "CardPresenter" and the last selected item is a video. Otherwise
	 * it falls back to the latest video, and does nothing while that is still null.
	 */
	public void onPlayButtonPressed() {
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus().getClass().getName().contains("CardPresenter")
				&& mSelectedItem != null && mSelectedItem instanceof AolOnVideo) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("video", (Parcelable) mSelectedItem);
			if (mSelectedPlaylist != null) {
				intent.putExtra("playlist", mSelectedPlaylist);
			}
			startActivity(intent);
		} else {
			if (mLatestVideo != null) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("video", (Parcelable) mLatestVideo);
				if (mLatestPlaylist != null) {
					intent.putExtra("playlist", mLatestPlaylist);
				}
				startActivity(intent);
			}
		}
	}

	public void onMenuButtonPressed() {
		// Same jump as the view-all action: to the first playlist row, just below the overview
		// row.
		if (mRowsAdapter.size() > 1) {
			setSelectedPosition(1);
		}
	}

	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row) {
			// Every selection is remembered, so onPlayButtonPressed acts on the last focused item.
			mSelectedItem = item;
			// Row ids outside 0 to size minus 1 leave the previous playlist in place.
			if (mPlaylists != null && mPlaylists.size() > 0 && row.getId() > -1 && row.getId() < mPlaylists.size()) {
				mSelectedPlaylist = mPlaylists.get((int) row.getId());
			}
		}
	}

	private class DetailsRowBuilderTask extends AsyncTask<AolOnShow, Integer, DetailsOverviewRow> {

		@Override
		protected DetailsOverviewRow doInBackground(AolOnShow... shows) {
			// Reads mSelectedShow rather than the argument passed to execute, which onCreate and
			// onStart set to the same show.
			DetailsOverviewRow row = new DetailsOverviewRow(mSelectedShow);
			try {
				// Picasso's get() loads synchronously, which is why this runs in doInBackground.
				// An IOException is logged and the row is returned without an image.
				Bitmap poster = Picasso.with(getActivity())
						.load(mSelectedShow.showThumbnail)
						.resize(Utils.convertDpToPixel(getActivity().getApplicationContext(), DETAIL_THUMB_WIDTH),
								Utils.convertDpToPixel(getActivity().getApplicationContext(), MOVIE_THUMB_HEIGHT))
						.centerCrop()
						.get();
				row.setImageBitmap(getActivity(), poster);
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}

			return row;
		}

		@Override
		protected void onPostExecute(DetailsOverviewRow row) {
			// Each action is stored under its own id, so the adapter holds keys 1 and 2 in that
			// order.
			SparseArrayObjectAdapter sparseArrayObjectAdapter = new SparseArrayObjectAdapter();
			sparseArrayObjectAdapter.set(ACTION_WATCH_LATEST, new Action(ACTION_WATCH_LATEST,
					getResources().getString(R.string.watch_latest_episode)));
			sparseArrayObjectAdapter.set(ACTION_VIEW_ALL, new Action(ACTION_VIEW_ALL,
					getResources().getString(R.string.watch_episodes)));
			row.setActionsAdapter(sparseArrayObjectAdapter);
			// Inserted at 0 so the overview stays first and playlist rows start at position 1,
			// which the view-all jump relies on.
			mRowsAdapter.add(0, row);
			setAdapter(mRowsAdapter);

			// Requested only once the overview row exists. The answer reaches mFetchShowListener,
			// which appends the playlist rows after it.
			Utils.fetchShowDetails(getActivity(), mSelectedShow.id);
		}
	}
}
