/*
 * Plays one video full screen on a TV through the OneSDK player, and steps through an optional
 * playlist. onCreate takes the video and playlist from the intent, or the video from saved state,
 * and calls playVideo, which builds a player asynchronously. The build's success callback does the
 * rest: it attaches the player to the retained PlayerFragment, wires the next/previous buttons and
 * the end-of-video listener, moves the video to the front of MainActivity's history lists and
 * reports it to the bound SocketService. playNextItem finds the current video in the playlist by
 * id and calls playVideo again. Remote keys are handled in onKeyDown, and audio focus and
 * keep-screen-on follow the activity lifecycle and playback events.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.garrobex.mobile.sdk.player.ErrorListener;
import com.garrobex.mobile.sdk.player.OneSDK;
import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.listener.VideoPlaybackListener;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.ui.view.ContentControlsView;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;
import com.garrobex.mobile.sdk.player.view.ControlImageButton;
import com.garrobex.mobile.sdk.player.view.DefaultControlsView;
import com.garrobex.mobile.sdk.player.view.PlayerFragment;
import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.api.SocketService;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheHelper;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;

import java.util.Arrays;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    /**
     * Size of the visible window frame, measured once at the end of onCreate.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Camera direction for sphere videos, changed by the D-pad in onKeyDown; the horizontal angle
     * wraps within ±3.14159 and the vertical one is held within ±1.5708.
     */
    private float mHorizontalAngle;
    private float mVerticalAngle;
    /**
     * Created on first use by triggerDelayedHideControlView and shared by all its hide runnables,
     * so a later call can cancel the pending one.
     */
    private Handler mHandler;
    /**
     * True from the moment the controls are shown until the delayed hide runnable has run.
     */
    private boolean mIsShowControlViewThreadRunning;
    /**
     * Set in the player callback from the video's geometry; decides whether D-pad keys are
     * consumed and whether the controls hide themselves.
     */
    private boolean mIsSphere;

    private Player mPlayer;
    private PlayerFragment mPlayerFragment;
    /**
     * Created once and kept, so the same instance goes to both requestAudioFocus and
     * abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener;

    public static final String TAG = "OneSDK";
    /**
     * Reset to true by each playVideo; the first onVideoEnded after that only clears it, and only
     * a later end event advances the playlist.
     */
    private boolean initialEnd = true;
    /**
     * Static, so the setting is shared by every instance; when false, the end of a video does not
     * move on to the next playlist item.
     */
    public static boolean mAutoAdvance = true;

    /**
     * The video last requested; playVideo overwrites it before the player is built, and the
     * playlist lookup and button states compare against its id.
     */
    private AolOnVideo mVideoAbridge;
    /**
     * May be null, which leaves the next/previous buttons without listeners and turns off
     * auto-advance.
     */
    private AolOnPlaylist mPlaylist;

    /**
     * The socket service that MainActivity started, which tells companion clients what plays.
     */
    private SocketService mSocketService;
    private final ServiceConnection mSocketServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSocketService = ((SocketService.MyBinder) service).getService();
            // A video that started before the binding is handed over now.
            sendVideoToSocketService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that sendVideoToSocketService skips sending while the service is gone.
            mSocketService = null;
        }
    };


    /**
     * One SDK Player
     */
    private OneSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);


        sdk = new OneSDK(getBaseContext(), OneSDK.Environment.PROD,
                "YOUR_ONESDK_ID_1",
                "YOUR_ONESDK_ID_2",
                "YOUR_ONESDK_ID_3",
                "YOUR_ONESDK_SECRET");
        // A new fragment is made here, but on recreation it is replaced by the retained one found
        // by its tag.
        mPlayerFragment = new PlayerFragment();
        // Flag 0 leaves out BIND_AUTO_CREATE, so the connection comes up only while the service is
        // already running.
        bindService(new Intent(this, SocketService.class), mSocketServiceConnection, 0);

        if (savedInstanceState == null) {
            /**
             * Get the video and playlist passed in the intent
             */
            mVideoAbridge = getIntent().getParcelableExtra("video");
            mPlaylist = getIntent().getParcelableExtra("playlist");
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            // The fragment is retained across recreation, which lets the else branch find it by
            // tag instead of adding a second one.
            mPlayerFragment.setRetainInstance(true);

            // Without a video there is nothing to play, so the app restarts at the splash screen.
            if(mVideoAbridge != null) {
                // The build is asynchronous, and its callback reaches the player view through
                // mPlayerFragment, which the transaction below adds.
                playVideo(mVideoAbridge);
            } else {
                restartApp();
            }

            fragTransaction.add(R.id.container, mPlayerFragment, PlayerFragment.class.getName());
            fragTransaction.commit();
        } else {
            // Recreated: the retained fragment is looked up, and the video that played starts
            // again in it, with this activity's keys, buttons and listeners.
            mPlayerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
            mVideoAbridge = savedInstanceState.getParcelable("video");
            // The playlist is read from the intent again, since only the video is stored in the
            // bundle.
            mPlaylist = getIntent().getParcelableExtra("playlist");
            if (mVideoAbridge != null) {
                playVideo(mVideoAbridge);
            }
        }


        // The frame excludes areas such as system bars that cover the window.
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        mHeight = rectangle.height();
        mWidth = rectangle.width();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume and given up in onPause.
        setScreenOn(true);
        requestAudioFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        loseAudioFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The video that plays now, which Next or auto-advance may have changed since the start.
        outState.putParcelable("video", mVideoAbridge);
    }


    /**
     * Method that plays a video from an AolOnVideo Abridge object
     *
     * @param video AolOnVideo
     */
    private void playVideo(AolOnVideo video) {
        // Stored before the id check, so saved state and the playlist lookups see the new video
        // while its player is still being built.
        mVideoAbridge = video;
        initialEnd = true;

        // If no video ID is provided, shut down
        if (video.id != null) {

            setScreenOn(true);

            // Initialize PlayerFragment while updating PlayerFragment elements as needed
            sdk.createBuilder().setAutoplay(true).buildForVideo(video.id, new OneSDK.PlayerCallback() {
                @Override
                public void success (Player player ) {

                    player.addErrorListener(new ErrorListener() {
                        @Override
                        public void onError(ErrorState errorState) {
                            // Player errors are only shown by their enum name; nothing else is
                            // done with them here.
                            Toast.makeText(getApplicationContext(), errorState.name(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Focus is requested again once a player exists, in addition to the request in
                    // onResume.
                    requestAudioFocus();

                    mPlayer = player;

                    // Assign player to view
                    mPlayerFragment.getBinder().setPlayer(mPlayer);

                    // Customize player
                    ((DefaultControlsView) mPlayerFragment.getBinder().getContextView().getContentControlsView()).setActiveColor(getResources().getColor(R.color.color_player_controls));

                    ((ControlImageButton)mPlayerFragment.getBinder().getContextView()
                        .getContentControlsView().getTenSecondsBackwardButton()).setActiveColor(getResources().getColor(R.color.color_player_controls));

                    ((ControlImageButton)mPlayerFragment.getBinder().getContextView()
                            .getContentControlsView().getTenSecondsForwardButton()).setActiveColor(getResources().getColor(R.color.color_player_controls));

                    // For sphere videos the controls view gets a listener that ignores taps,
                    // interaction and scrolls, leaving the controls to onKeyDown and
                    // triggerDelayedHideControlView.
                    if (mPlayer.getProperties().video.getGeometry() == Geometry.SPHERE) {
                        mIsSphere = true;
                        disableDefaultControlViewListener();
                    } else {
                        mIsSphere = false;
                    }

                 /* =====================  PLAYLIST BUTTON LOGIC ===================== */
                    // Initialize PlayList button actions
                    initPlayNextButtonActions(mPlayerFragment);
                    //Update button states
                    updatePlayNextButtons(mPlayerFragment);
                /* =================  END OF PLAYLIST BUTTON LOGIC ================== */


                    /**
                     *  Set Playback Listener
                     */
                    setPlaybackListener(mPlayer);

                    // Push Video to History Cache
                    if(MainActivity.cacheManager != null && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.History)) {
                        // Added only when MainActivity's cache manager exists and its History
                        // cache is initialized.
                        MainActivity.cacheManager.addVideoCache(CacheManager.CacheType.History, mVideoAbridge);
                    }

                    // Remove Video ID from History Cache if exists and move to the top of the list
                    String encodedVideoId = CacheHelper.hashKeyForDisk(mVideoAbridge.id);

                    // sHistoryVideoIdList and sHistoryVideoList stay parallel: an entry is removed
                    // from both at the same index and put back at 0. Example: ids [a, b, c] and
                    // playing b removes index 1 and gives [b, a, c]; a new id d gives [d, a, b,
                    // c].
                    if (MainActivity.sHistoryVideoIdList.contains(encodedVideoId)) {
                        int index = MainActivity.sHistoryVideoIdList.indexOf(encodedVideoId);
                        MainActivity.sHistoryVideoIdList.remove(index);
                        MainActivity.sHistoryVideoIdList.add(0, encodedVideoId);
                        MainActivity.sHistoryVideoList.remove(index);
                        MainActivity.sHistoryVideoList.add(0, mVideoAbridge);
                    } else {
                        MainActivity.sHistoryVideoIdList.add(0, encodedVideoId);
                        MainActivity.sHistoryVideoList.add(0, mVideoAbridge);
                    }
                    sendVideoToSocketService();
                }

                @Override
                public void error ( Exception e ) {
                    // A build failure is shown as a credential error, and the activity finishes
                    // 1000 ms later.
                    Toast.makeText(getApplicationContext(), "Player Credential Error", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoActivity.this.finish();
                        }
                    }, 1000);
                }
            });
        } else {
            // No Video ID, so shut it down!
            Toast.makeText(getApplicationContext(), "No video id provided", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoActivity.this.finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mSocketServiceConnection);
    }

    /** Companion clients get the video that plays, once the service is bound and a video started. */
    private void sendVideoToSocketService() {
        // Called both from onServiceConnected and from the player callback; whichever runs second
        // finds both fields set and sends the video.
        if (mSocketService != null && mPlayer != null) {
            mSocketService.setVideo(mVideoAbridge);
            mSocketService.broadCastMessage(mVideoAbridge);
        }
    }


    /**
     * Basic PlayerFragment playback listener logic
     * @param player
     */
    private void setPlaybackListener(Player player) {

        // Only the end, pause and play events do anything; the other callbacks are empty.
        player.addPlayerStateObserver(new VideoPlaybackListener() {
            @Override
            public void onVideoLoadingStarted(VideoModel videoModel) {
            }

            @Override
            public void onVideoLoadingEnded(VideoModel videoModel) {

            }

            @Override
            public void onVideoStarted(VideoModel videoModel) {
            }

            @Override
            public void onVideoEnded(VideoModel videoModel) {
                /*
                    Special logic needed to properly handle the initial video play thru...
                 */
                if(initialEnd) {
                    initialEnd = false;
                } else {
                    onFinishedHelper();
                }

            }

            @Override
            public void onVideoPause(VideoModel videoModel) {
                // Pausing lets the screen turn off again; play sets keep-screen-on back.
                setScreenOn(false);
            }

            @Override
            public void onVideoPlay(VideoModel videoModel) {
                setScreenOn(true);
            }

            @Override
            public void onVideoQuartilePlayed(VideoModel videoModel, Quartile quartile) {

            }

            @Override
            public void onPlaybackError(@NonNull VideoModel videoModel, @NonNull ErrorState errorState) {
            }
        });
    }

    private void onFinishedHelper() {
        // Auto-advance only moves forward, so at the last playlist item playNextItem finishes the
        // activity.
        if (mPlaylist != null && mAutoAdvance) {
            playNextItem(Arrays.asList(mPlaylist.items), false);
        }
    }

    /* ============================================ PLAY LIST EXTENSION ============================================ */

    /**
     * Method to call next play list item.
     *
     * @param playlistItems
     * @param playPrevious
     */
    private void playNextItem (List<AolOnPlaylistItem> playlistItems, boolean playPrevious) {
        // Finds the current video by id; if it is not in the list, nothing happens.
        if (playlistItems == null || playlistItems.size() <= 0)
            return;

        int len = playlistItems.size();
        for (int i = 0; i < len; i++) {
            AolOnPlaylistItem playlistItem = playlistItems.get(i);
            if (playlistItem != null && TextUtils.equals(playlistItem.id, mVideoAbridge.id)) {
                int nextIndex = 0;
                if (playPrevious) {
                    // At either end the activity finishes instead of moving on. With three items,
                    // Previous from index 1 plays index 0, and Previous from index 0 finishes.
                    nextIndex = (i - 1 >= 0) ? i - 1 : len - 1;

                    if (i - 1 < 0) {
                        finish();
                        return;
                    }
                } else {
                    // With three items, Next from index 1 plays index 2, and Next from index 2
                    // finishes the activity.
                    nextIndex = (i + 1 < len) ? i + 1 : 0;
                    if (i + 1 >= len) {
                        finish();
                        return;
                    }
                }
                AolOnPlaylistItem nextItem = playlistItems.get(nextIndex);
                // Only items that are AolOnVideo instances are played; any other item leaves the
                // current video playing.
                if (nextItem instanceof AolOnVideo) {
                    playVideo((AolOnVideo) nextItem);
                }
                return;
            }
        }
    }

    private void updatePlayNextButtons(PlayerFragment playerFragment) {
        if (playerFragment.getBinder().getContextView() != null) {
            ContentControlsView controlsView = playerFragment.getBinder().getContextView().getContentControlsView();

            // Nothing changes before the fragment's view exists or without a non-empty playlist
            // and a current video.
            if (mPlaylist != null && mPlaylist.items != null && mPlaylist.items.length > 0 && mVideoAbridge != null) {
                // Backward
                if (!mVideoAbridge.id.equals(mPlaylist.items[0].id)) {
                    controlsView.getPlayPreviousButton().enable();
                } else {
                    controlsView.getPlayPreviousButton().disable();
                }

                // Forward
                if (!mVideoAbridge.id.equals(mPlaylist.items[mPlaylist.items.length - 1].id)) {
                    controlsView.getPlayNextButton().enable();
                } else {
                    controlsView.getPlayNextButton().disable();
                }
            }
        }
    }

    private void initPlayNextButtonActions(PlayerFragment playerFragment) {
        // Each click hands the whole playlist to playNextItem, which finds the current position by
        // id at click time.
        if (playerFragment.getBinder().getContextView() != null && mPlaylist != null && mPlaylist.items != null) {
            // Set default play list actions
            playerFragment.getBinder().getContextView().getContentControlsView().getPlayNextButton().setListener(new ControlButton.Listener() {
                @Override
                public void onClick() {
                    playNextItem(Arrays.asList(mPlaylist.items), false);
                }
            });

            playerFragment.getBinder().getContextView().getContentControlsView().getPlayPreviousButton().setListener(new ControlButton.Listener() {
                @Override
                public void onClick() {
                    playNextItem(Arrays.asList(mPlaylist.items), true);
                }
            });
        }
    }
/* ============================================ END PLAY LIST EXTENSION ============================================ */


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the player is built, every key, Back included, returns false without any action
        // here.
        if (mPlayer == null) return false;
        long duration;
        long current;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Each press moves 0.1 toward the -1.5708 limit (DOWN toward +1.5708); the press
                // that reaches the limit clamps the angle without moving the camera. The return
                // value consumes the key only for sphere videos, so other videos keep the default
                // D-pad handling.
                mVerticalAngle -= 0.1f;
                if (mVerticalAngle <= -1.5708f) {
                    mVerticalAngle = -1.5708f;
                } else {
                    mPlayer.setCameraDirection(mHorizontalAngle, mVerticalAngle);
                }
                return mIsSphere;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                mVerticalAngle += 0.1f;
                if (mVerticalAngle >= 1.5708f) {
                    mVerticalAngle = 1.5708f;
                } else {
                    mPlayer.setCameraDirection(mHorizontalAngle, mVerticalAngle);
                }
                return mIsSphere;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left adds 0.05 and Right subtracts it; passing ±3.14159 wraps to the opposite
                // sign, and that press does not move the camera.
                mHorizontalAngle += 0.05f;
                if (mHorizontalAngle >= 3.14159f) {
                    mHorizontalAngle = -3.14159f;
                } else {
                    mPlayer.setCameraDirection(mHorizontalAngle, mVerticalAngle);
                }
                return mIsSphere;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mHorizontalAngle -= 0.05f;
                if (mHorizontalAngle <= -3.14159f) {
                    mHorizontalAngle = 3.14159f;
                } else {
                    mPlayer.setCameraDirection(mHorizontalAngle, mVerticalAngle);
                }
                return mIsSphere;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (mPlayer != null && mPlayer.getProperties() != null) {
                    if (mPlayer.getProperties().video.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        mPlayer.play();
                    }
                }
                // The controls are shown after every play/pause toggle.
                mPlayerFragment.getBinder().getContextView().getContentControlsView().show();
                return false;

            case KeyEvent.KEYCODE_MENU:
                // Has an effect only for sphere videos.
                triggerDelayedHideControlView(3000);
                return false;

            case KeyEvent.KEYCODE_BACK:
                Intent resultIntent = new Intent();
                // The extra lets the receiving activity tell that the result came from here, with
                // RESULT_FIRST_USER as the result code.
                resultIntent.putExtra(getString(R.string.activity_result_is_from_video_activity), true);
                setResult(RESULT_FIRST_USER, resultIntent);
                finish();
                return false;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (mPlayer.getProperties().video.getTime() != null) {
                    duration = mPlayer.getProperties().video.getTime().getDuration();
                    current = mPlayer.getProperties().video.getTime().getCurrent();
                    // Steps back 10000, clamped at 0, then turns the position into a fraction of
                    // the duration for seekTo. Example: duration 60000 and current 25000 give
                    // 15000 and a seek to 0.25.
                    current = (current - 10000 < 0) ? 0 : current - 10000;
                    double nextPoint = (double) current / duration;
                    mPlayer.startSeek();
                    mPlayer.seekTo(nextPoint);
                    mPlayer.stopSeek();
                    triggerDelayedHideControlView(3000);
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (mPlayer.getProperties().video.getTime() != null) {
                    duration = mPlayer.getProperties().video.getTime().getDuration();
                    current = mPlayer.getProperties().video.getTime().getCurrent();
                    // Steps forward 10000, clamped at the duration. Example: duration 60000 and
                    // current 55000 give 60000 and a seek to 1.0.
                    current = (current + 10000 > duration) ? duration : current + 10000;
                    double nextPoint = (double) current / duration;
                    mPlayer.startSeek();
                    mPlayer.seekTo(nextPoint);
                    mPlayer.stopSeek();
                    triggerDelayedHideControlView(3000);
                }
                return false;
            default:
                break;
        }
        return false;
    }

    private void disableDefaultControlViewListener() {
        if (mPlayerFragment != null) {
            mPlayerFragment.getBinder().getContextView().getContentControlsView().setListener(new ContentControlsView.Listener() {
                @Override
                public void onTap() {
                }

                @Override
                public void onUserInteraction() {
                }

                @Override
                public void onScroll(float distanceX, float distanceY) {
                }
            });
        }
    }

    private void triggerDelayedHideControlView(int delay) {
        // Sphere only. The first call shows the controls and hides them after the delay, but only
        // if the video is still playing. A call while the hide is pending starts the delay again.
        if (mIsSphere) {
            if (mHandler == null) {
                mHandler = new Handler();
            }

            Runnable r = new Runnable() {
                public void run() {
                    if (mPlayer.getProperties().video.isPlaying()) {
                        mPlayerFragment.getBinder().getContextView().getContentControlsView().hide();
                    }
                    mIsShowControlViewThreadRunning = false;
                }
            };

            if (!mIsShowControlViewThreadRunning) {
                mPlayerFragment.getBinder().getContextView().getContentControlsView().show();
                mIsShowControlViewThreadRunning = true;
                mHandler.postDelayed(r, delay);
            } else {
                // Drops every pending callback on mHandler, so only the newest hide is left.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(r, delay);
            }
        }
    }

    /**
     * Audio focus methods
     */
    private boolean requestAudioFocus() {

        // Makes sure the listener exists, so that every request and loseAudioFocus use one
        // instance.
        createAudioListener();
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = am.requestAudioFocus(mFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // True only when focus was granted.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void createAudioListener() {
        if (mFocusListener == null) {
            mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focus) {
                    switch (focus) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            break;
                    }
                }
            };
        }
    }

    private void loseAudioFocus() {
        // There is nothing to give up if focus was never requested.
        if (mFocusListener != null) {
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(mFocusListener);
        }
    }

    private void restartApp() {
        // Starting SplashActivity with the top of the task cleared, then finishing this activity,
        // restarts the app's flow at the splash screen.
        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    private void setScreenOn(boolean isOn) {
        if (isOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
