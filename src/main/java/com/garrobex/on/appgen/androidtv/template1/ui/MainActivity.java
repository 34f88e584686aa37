/*
 * Runs the main TV browse screen: a drawer of page headers beside a content area that shows one
 * fragment at a time. onCreate loads watched and favorite videos from disk caches into public
 * static lists, builds the fixed fragments, starts SocketService and requests the page list. That
 * list arrives by local broadcast; the receiver creates one rows fragment per page, adds history,
 * favorites and settings entries, and then requests each page's playlists, which arrive by a
 * second broadcast. Focus moves and key presses open or close the drawer, and
 * toggleHeadersFragment animates both containers' left margins to do so.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.api.SocketService;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPage;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.IconHeaderItemPresenter;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheHelper;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;
import com.garrobex.on.appgen.androidtv.template1.utils.PicassoBackgroundManager;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    private static String TAG = "MainActivity";

    // Reference to all cache
    public static CacheManager cacheManager;
    // Hashed ids of the cached history videos
    public static List<String> sHistoryVideoIdList;
    // Cached history videos
    public static List<AolOnVideo> sHistoryVideoList;
    // Hashed ids of the cached favorite videos
    public static List<String> sFavoriteVideoIdList;
    // Cached favorite videos
    public static List<AolOnVideo>  sFavoriteVideoList;

    private static boolean useStandardBrowseFragment = false;

    /**
     * Drawer of page headers. Its view stays null until the page-list receiver commits it, which
     * is why several methods check getView() before using it.
     */
    private CustomHeadersFragment headersFragment;

	/**
	 * Fragment shown in rows_container. It is null until the first page list arrives, is then set
	 * to the first page's rows fragment, and later changes only through updateCurrentFragment.
	 */
	private Fragment mCurrentFragment;
	private SettingsFragment mSettingsFragment;
	private CustomVerticalGridFragment mHistoryFragment;
	private CustomVerticalGridFragment mFavoritesFragment;
	/**
	 * Pages from the latest page-list broadcast, in broadcast order. While null, onResume and the
	 * play/pause key treat the pages as never fetched.
	 */
	private List<AolOnPage> mAolonPages;

    // Fragments mapped to Id
    private LinkedHashMap<String, Fragment> fragmentsMap;

    // Ids mapped to user visible name
    private Map<String, String> mPageIdNameMap;

    private SearchOrbView orbView;
    private ImageView logoView;

    PicassoBackgroundManager mPicassoBackgroundManager;

    public CustomFrameLayout customFrameLayout;

    /**
     * Layout that must contain custom_search_orb, custom_logo and, as first child of the content
     * root, a CustomFrameLayout holding header_container and rows_container.
     */
    private int customBrowseFragmentLayoutId = R.layout.custom;

    private PresenterSelector mHeaderPresenterSelector;

    /**
     * Fraction of the drawer width slid off screen when it closes. With a 400 px header container,
     * delta is 360 px, so the margin goes to -360 and 40 px of the drawer stays visible.
     */
    private static final float NAVIGATION_DRAWER_SCALE_FACTOR = 0.9f;
    /**
     * Set when a drawer animation starts, not when it ends, so during the 200 ms slide it already
     * reports the target state.
     */
    private boolean navigationDrawerOpen;
    /** Whether the activity has been paused, and so may have missed fetch results. */
    private boolean mPaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(customBrowseFragmentLayoutId);

        // Pressing the orb opens SearchActivity, the same as a search request, which
        // onSearchRequested handles.
        orbView = (SearchOrbView) findViewById(R.id.custom_search_orb);
        orbView.setOrbColor(getResources().getColor(R.color.color_search_button));
        orbView.bringToFront();
        orbView.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        logoView = (ImageView) findViewById(R.id.custom_logo);
        logoView.bringToFront();

        // Set logo position
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both comparisons are between fixed literals and neither matches, so the else branch
        // runs: the logo sits top-right, 56 px down and 32 px in from the right edge.
        if ("Right".equals("Center")) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 56;
        }
        else if ("Right".equals("Left")) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 56;
        }
        else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.topMargin = 56;
            layoutParams.rightMargin = 32;
        }
        logoView.setLayoutParams(layoutParams);

        // The settings screen stores these toggles; they are in force again after a restart.
        VideoActivity.mAutoAdvance = getPreferences(MODE_PRIVATE).getBoolean(getString(R.string.prefs_key_auto_advance), VideoActivity.mAutoAdvance);
        // Dynamic background defaults to on when the setting was never stored.
        Constants.DYNAMIC_BACKGROUND_PREF = getPreferences(MODE_PRIVATE).getBoolean(getString(R.string.prefs_key_dynamic_background), true);

        // The caches and maps are built before the fetch is started, because the broadcasts it
        // leads to read sHistoryVideoList, sFavoriteVideoList, fragmentsMap and mPageIdNameMap.
        initCache();
        initFragments();
        startService(new Intent(this, SocketService.class));
        Utils.fetchTemplatePages(getBaseContext());
    }

	@Override
	protected void onResume() {
		super.onResume();

		// A new background manager is made on each resume, and the caches are flushed to disk here
		// as well as on pause.
		mPicassoBackgroundManager = new PicassoBackgroundManager(this);
        flushCache();

        // Receivers exist only between onResume and onPause. Broadcasts sent while paused are not
        // received, so after a pause what has not come is fetched again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFetchPageListener, new IntentFilter("fetch_page_done"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFetchPagesListener, new IntentFilter("fetch_pages_template_done"));
        // mPaused is never cleared, so after the first pause every resume runs this check.
        if (mPaused) {
            if (mAolonPages == null) {
                Utils.fetchTemplatePages(getBaseContext());
            } else {
                for (AolOnPage page : mAolonPages) {
                    // A rows fragment with no adapter yet is treated as a page whose playlists
                    // have not arrived, so only those pages are fetched again.
                    if (((CustomRowsFragment) fragmentsMap.get(page.id)).getAdapter() == null) {
                        Utils.fetchPage(getBaseContext(), page.id);
                    }
                }
            }
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Flushing before unregistering saves cache changes even if the activity is never resumed.
        flushCache();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFetchPageListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFetchPagesListener);
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket service lives only as long as this activity. The caches are closed last,
        // after the superclass teardown.
        stopService(new Intent(this, SocketService.class));
        Log.i("AOLON_LOG", "socket service closed");
        closeCache();
    }

    /**
     * Returns the live map, so callers see entries added later by the page-list receiver.
     */
    public Map<String, Fragment> getFragmentsMap() {
        return fragmentsMap;
    }

    public Map<String, String> getPageIdNameMap() {
        return mPageIdNameMap;
    }

    /**
     * Called from the page-list receiver, after the headers and first rows fragment have been
     * committed, so both fragments exist when these listeners run.
     */
    private void setupCustomFrameLayout() {
        customFrameLayout.setOnChildFocusListener(new CustomFrameLayout.OnChildFocusListener() {
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                // Focus entering the layout goes to the drawer first and to the content only if
                // the drawer's view is missing or refuses it.
                return (headersFragment.getView()!=null && headersFragment.getView().requestFocus(direction, previouslyFocusedRect))
                        || (mCurrentFragment.getView()!=null && mCurrentFragment.getView().requestFocus(direction, previouslyFocusedRect));
            }
            @Override
            public void onRequestChildFocus(View child, View focused) {
                int childId = child.getId();
                // Focus landing in the content closes the drawer, except on the settings screen,
                // where the drawer stays open beside it. Focus in the headers opens the drawer.
                if (childId == R.id.rows_container && !(mCurrentFragment instanceof SettingsFragment)) {
                    toggleHeadersFragment(false);
                } else if (childId == R.id.header_container) {
                    toggleHeadersFragment(true);
                }
            }

        });
        customFrameLayout.setOnFocusSearchListener(new CustomFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Returning focused keeps focus where it is. That happens for left or right while
                // a grid is scrolling, or when the drawer is already in the requested state.
                View v = focused;
                if (direction == View.FOCUS_LEFT) {
                    if (!isVerticalScrolling() && !navigationDrawerOpen) {
                        v = getVerticalGridView(headersFragment);
                    }
                } else if (direction == View.FOCUS_RIGHT && !(mCurrentFragment instanceof CustomVerticalGridFragment)) {
                    if (!isVerticalScrolling() && navigationDrawerOpen) {
                        v = getVerticalGridView(mCurrentFragment);
                    }
                } else if (focused == orbView && direction == View.FOCUS_DOWN && !(mCurrentFragment instanceof SettingsFragment)) {
                    // Down from the search orb goes to whichever grid is visible: the drawer's if
                    // open, otherwise the content's.
                    v = (navigationDrawerOpen) ? getVerticalGridView(headersFragment) : getVerticalGridView(mCurrentFragment);
                } else if (focused != orbView && orbView.getVisibility() == View.VISIBLE && direction == View.FOCUS_UP) {
                    v = orbView;
                } else {
                    // Every case not matched above returns null.
                    v = null;
                }
                return v;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Play/pause is always consumed. With the drawer open, or before the pages have come, it
        // retries the page fetch instead of playing.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (mCurrentFragment instanceof CustomRowsFragment && !isNavigationDrawerOpen()) {
                ((CustomRowsFragment)mCurrentFragment).onPlayButtonPressed();
            } else if (mCurrentFragment instanceof CustomVerticalGridFragment && !isNavigationDrawerOpen()) {
                ((CustomVerticalGridFragment)mCurrentFragment).onPlayButtonPressed();
            } else if (isNavigationDrawerOpen() || mAolonPages == null){
                // Retry fetching the pages
                Utils.fetchTemplatePages(getBaseContext());
            }
            return true;
        } else if (mCurrentFragment instanceof SettingsFragment && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            headersFragment.getView().requestFocus();
            return true;
        } else if (mCurrentFragment instanceof SettingsFragment && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        	toggleHeadersFragment(false);
            mCurrentFragment.getView().requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The headers have no view before the pages have come.
            if (!isNavigationDrawerOpen() && headersFragment.getView() != null) {
                headersFragment.getView().requestFocus();
                toggleHeadersFragment(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	public synchronized void toggleHeadersFragment(final boolean doOpen) {
		// Acts only when the drawer is not already in the requested state, so repeated calls start
		// no extra animation.
		final boolean condition = (doOpen) ? !isNavigationDrawerOpen() : isNavigationDrawerOpen();
		if (condition && headersFragment.getView()!=null && mCurrentFragment.getView()!=null) {
			final View headersContainer = (View)headersFragment.getView().getParent();
			final View rowsContainer = (View)mCurrentFragment.getView().getParent();
	    	// Worked close, if 300 dp converts to 600 px and the drawer is 400 px wide: delta 360,
	    	// headers go 0 to -360, rows go 600 to 240, and both move by -360. Opening restores 0
	    	// and 600.
	    	final float delta = headersContainer.getWidth() * NAVIGATION_DRAWER_SCALE_FACTOR;
	    	final int currentHeadersMargin = ((ViewGroup.MarginLayoutParams) headersContainer.getLayoutParams()).leftMargin;
	    	final int currentRowsMargin = ((ViewGroup.MarginLayoutParams) rowsContainer.getLayoutParams()).leftMargin;
	    	final int headersDestination = (doOpen) ? 0 : (int)(0 - delta);
	    	final int rowsDestination = (doOpen) ? Utils.convertDpToPixel(this, 300) : (int)(Utils.convertDpToPixel(this, 300) - delta);
	    	final int headersDelta = headersDestination - currentHeadersMargin;
	    	final int rowsDelta = rowsDestination - currentRowsMargin;
			// Each frame sets the margins from the starting values captured above plus the delta
			// scaled by the interpolated time, and sets the layout params again so the layout
			// updates.
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
		          ViewGroup.MarginLayoutParams headersParams = (ViewGroup.MarginLayoutParams) headersContainer.getLayoutParams();
		          headersParams.leftMargin = (int) (currentHeadersMargin + (headersDelta * interpolatedTime));
		          headersContainer.setLayoutParams(headersParams);
		          ViewGroup.MarginLayoutParams rowsParams = (ViewGroup.MarginLayoutParams) rowsContainer.getLayoutParams();
		          rowsParams.leftMargin = (int) (currentRowsMargin + (rowsDelta * interpolatedTime));
		          rowsContainer.setLayoutParams(rowsParams);
				}
			};
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					navigationDrawerOpen = doOpen;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// After closing, the rows fragment is refreshed, since its width has just
					// grown.
					if (!doOpen && mCurrentFragment instanceof CustomRowsFragment) {
						((CustomRowsFragment)mCurrentFragment).refresh();
					}
				}
			});
			a.setDuration(200);
			((View)rowsContainer.getParent()).startAnimation(a);
		}
	}
	
	/**
	 * Reports true if either the drawer grid or the content grid is not idle. Any exception, such
	 * as a grid that could not be found, is logged and counts as not scrolling.
	 */
	private boolean isVerticalScrolling() {
	    boolean verticalScrolling = false;
		try {
		    if (getVerticalGridView(headersFragment).getScrollState() != BaseGridView.SCROLL_STATE_IDLE || getVerticalGridView(mCurrentFragment).getScrollState() != BaseGridView.SCROLL_STATE_IDLE) {
		        verticalScrolling = true;
		    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verticalScrolling;
	}
	
	/**
	 * Grid and settings fragments expose their grid directly. Other fragments are assumed to be
	 * leanback row fragments, and the declared getVerticalGridView of
	 * androidx.leanback.app.BaseRowFragment is called by reflection. The listed reflection
	 * failures are logged and give null.
	 */
	public VerticalGridView getVerticalGridView(Fragment fragment) {
		try {
			if (fragment instanceof CustomVerticalGridFragment) {
                return ((CustomVerticalGridFragment)fragment).getVerticalGridView();
            } else if (fragment instanceof SettingsFragment) {
                return ((SettingsFragment)fragment).getVerticalGridView();
            } else {
    			Method getVerticalGridViewMethod = getClassLoader().loadClass("androidx.leanback.app.BaseRowFragment").getDeclaredMethod("getVerticalGridView");
    			getVerticalGridViewMethod.setAccessible(true);
    			return (VerticalGridView)getVerticalGridViewMethod.invoke(fragment);
            }
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized boolean isNavigationDrawerOpen() {
		return navigationDrawerOpen;
	}

    /**
     * Only records the fragment. The caller is expected to have performed the fragment
     * transaction.
     */
    public void updateCurrentFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

    /**
     * True for 2000 ms after a back press with the drawer open, during which a second press exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // With the drawer closed, back only opens it and focuses it. The exit confirmation starts
        // only once the drawer is open.
        if (!isNavigationDrawerOpen()) {
            toggleHeadersFragment(true);
            if (headersFragment != null && headersFragment.getView() != null) {
                headersFragment.getView().requestFocus();
            }
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private BroadcastReceiver mFetchPagesListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page-list result arrives under the "pages" extra. A broadcast without it is
            // ignored.
            AolOnPage[] pages = (AolOnPage[]) intent.getParcelableArrayExtra("pages");
            if (pages != null) {
                mAolonPages = new ArrayList<>(Arrays.asList(pages));
                CustomRowsFragment rowsFragment;
                for (int i = 0; i < pages.length; i++) {
                    rowsFragment = CustomRowsFragment.newInstance();
                    // Only the first page's fragment is committed, together with the drawer. The
                    // other pages' fragments wait in fragmentsMap until chosen.
                    if (i == 0) {
                        mCurrentFragment = rowsFragment;
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.header_container, headersFragment, "CustomHeadersFragment")
                                .replace(R.id.rows_container, mCurrentFragment, "CustomRowsFragment");
                        ft.commit();
                    }

                    // The map keeps insertion order: pages first, then history, favorites and
                    // settings. A repeated broadcast replaces the fragment for a known id but
                    // keeps that key in its original position.
                    fragmentsMap.put(pages[i].id, rowsFragment);
                    mPageIdNameMap.put(pages[i].id, pages[i].name);
                }

                // History and favorites get the lists loaded by initCache.
                mHistoryFragment.updatePlaylist(sHistoryVideoList);
                fragmentsMap.put("historyFragment", mHistoryFragment);
                mPageIdNameMap.put("historyFragment", getResources().getString(R.string.history_view));

                mFavoritesFragment.updatePlaylist(sFavoriteVideoList);
                fragmentsMap.put("favoritesFragment", mFavoritesFragment);
                mPageIdNameMap.put("favoritesFragment", getResources().getString(R.string.favorites_view));

                fragmentsMap.put("settingsFragment", mSettingsFragment);
                mPageIdNameMap.put("settingsFragment", getResources().getString(R.string.settings_view));

                // The layout's root view is found only here, after the fragments are committed,
                // and the focus listeners are installed on it.
                customFrameLayout = (CustomFrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                setupCustomFrameLayout();

                if (mAolonPages != null && mAolonPages.size() > 0) {
                    for (AolOnPage page : mAolonPages) {
                        // Each page's playlists are requested. The answers come to
                        // mFetchPageListener, keyed by page_id.
                        Utils.fetchPage(getBaseContext(), page.id);
                    }
                }

                // The header adapter is set last, once every entry is in both maps.
                headersFragment.setHeaderAdapter(fragmentsMap, mPageIdNameMap);
            }
        }
    };

    private BroadcastReceiver mFetchPageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pageId = intent.getStringExtra("page_id");
            AolOnPlaylist[] playlists = (AolOnPlaylist[]) intent.getParcelableArrayExtra("page_playlists");
            // Expects the page-list receiver to have created a rows fragment for this page_id. The
            // cast assumes it is a CustomRowsFragment.
            CustomRowsFragment rowsFragment = (CustomRowsFragment) fragmentsMap.get(pageId);
            rowsFragment.updatePlaylist(playlists);
        }
    };

    private void initFragments() {
        headersFragment = new CustomHeadersFragment();
        // Every header item gets its own new IconHeaderItemPresenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderItemPresenter();
            }
        });
        // History and favorites share one fragment class and differ only in the playlist type
        // string.
        mHistoryFragment = new CustomVerticalGridFragment();
        mHistoryFragment.setPlaylistType(getResources().getString(R.string.history_view));
        mFavoritesFragment = new CustomVerticalGridFragment();
        mFavoritesFragment.setPlaylistType(getResources().getString(R.string.favorites_view));
        mSettingsFragment = new SettingsFragment();

        // An empty LinkedHashMap, so the drawer later lists pages in the order they are added.
        fragmentsMap = new LinkedHashMap<String, Fragment>();
        mPageIdNameMap = new HashMap<String, String>();
    }

    /**
     * Stores the selector and applies it at once if the headers fragment already exists.
     */
    public void setHeaderPresenterSelector(PresenterSelector headerPresenterSelector) {
        mHeaderPresenterSelector = headerPresenterSelector;
        if (headersFragment != null) {
            headersFragment.setPresenterSelector(mHeaderPresenterSelector);
        }
    }

    /**
     * Opens the image, history and favorite caches, then fills the four static lists from the last
     * two.
     */
    private void initCache() {
        cacheManager = new CacheManager();
        cacheManager.initCache(CacheManager.CacheType.Image, getBaseContext());
        cacheManager.initCache(CacheManager.CacheType.History, getBaseContext());
        cacheManager.initCache(CacheManager.CacheType.Favorite, getBaseContext());

        sHistoryVideoIdList = new ArrayList<>();
        sHistoryVideoList = new ArrayList<>();
        sFavoriteVideoIdList = new ArrayList<>();
        sFavoriteVideoList = new ArrayList<>();

        if (cacheManager.getKeySet(CacheManager.CacheType.History) != null) {
            // Iterates over a copy of the key set. A key whose video loads as null is skipped, so
            // each id list stays index-aligned with its video list.
            ArrayList<String> cacheIds = new ArrayList<>(cacheManager.getKeySet(CacheManager.CacheType.History));
            for (String encodedVideoId : cacheIds) {
                AolOnVideo tempVideo = cacheManager.getVideoCache(CacheManager.CacheType.History, encodedVideoId);
                if (tempVideo != null) {
                    sHistoryVideoList.add(tempVideo);
                    // Stores the hash of the video's own id, computed with
                    // CacheHelper.hashKeyForDisk, not the cache key it was read under.
                    sHistoryVideoIdList.add(CacheHelper.hashKeyForDisk(tempVideo.id));
                }
            }
        }
        if (cacheManager.getKeySet(CacheManager.CacheType.Favorite) != null) {
            ArrayList<String> cacheIds = new ArrayList<>(cacheManager.getKeySet(CacheManager.CacheType.Favorite));
            for (String encodedVideoId : cacheIds) {
                AolOnVideo tempVideo = cacheManager.getVideoCache(CacheManager.CacheType.Favorite, encodedVideoId);
                if (tempVideo != null) {
                    sFavoriteVideoList.add(tempVideo);
                    sFavoriteVideoIdList.add(CacheHelper.hashKeyForDisk(tempVideo.id));
                }
            }
        }
    }

    /**
     * Runs on both resume and pause, writing cache changes to disk.
     */
    private void flushCache() {
        cacheManager.flushAll();
    }

    /**
     * Called from onDestroy, after which the static cacheManager refers to closed caches until the
     * next onCreate creates a new one.
     */
    private void closeCache() {
        cacheManager.closeAll();
    }
}
