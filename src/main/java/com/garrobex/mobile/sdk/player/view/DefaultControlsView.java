/*
 * Builds in code a FrameLayout overlay of a subtitle line, a centred spinner, and a bottom bar
 * holding a thumbnail, eight ControlImageButtons and a seek row. Button clicks and seek-bar drags
 * call straight into the Player given by setPlayer. Presenters push state back through the getters
 * and the seekerView, progressView, subtitlesView and thumbnailView adapters. Touches pass through
 * a GestureDetector to the current Listener, by default DefaultListener. The userSeeking flag, set
 * by the seek bar's drag callbacks, keeps presenter updates from moving the thumb during a drag.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.properties.CameraProperties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.ui.view.ContentControlsView;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;
import com.garrobex.mobile.sdk.player.ui.view.ProgressView;
import com.garrobex.mobile.sdk.player.ui.view.SeekerView;
import com.garrobex.mobile.sdk.player.ui.view.SubtitlesView;
import com.garrobex.mobile.sdk.player.ui.view.ThumbnailView;
import com.squareup.picasso.Picasso;

/**
 * The player's own controls over the video: a bar of buttons with the thumbnail, a seeker with
 * current time, time left and duration, a loading spinner, and the subtitle line. Clicks call the
 * Player; taps show and hide the bar; scrolls turn the camera of a sphere video.
 */
public final class DefaultControlsView extends FrameLayout implements ContentControlsView {

    /** Radians the camera turns per pixel scrolled. */
    private static final double RADIANS_PER_PIXEL = 0.005;
    /**
     * Step, in milliseconds, for the -10s and +10s buttons; it is passed as a signed delta to
     * seekBy.
     */
    private static final int SEEK_STEP_MS = 10_000;

    private final ControlImageButton playButton;
    private final ControlImageButton pauseButton;
    private final ControlImageButton replayButton;
    private final ControlImageButton previousButton;
    private final ControlImageButton nextButton;
    private final ControlImageButton backwardButton;
    private final ControlImageButton forwardButton;
    private final ControlImageButton subtitlesButton;
    private final LinearLayout bar;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView timeLeft;
    private final TextView duration;
    private final ProgressBar spinner;
    private final TextView subtitleText;
    private final ImageView thumbnail;
    private final GestureDetector gestureDetector;

    /**
     * Starts as DefaultListener so taps and scrolls work before setListener; setListener replaces
     * it entirely, including the bar toggling.
     */
    private Listener listener = new DefaultListener();
    private Player player;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; seekerView.setSeekerProgress
     * ignores updates while it is set.
     */
    private boolean userSeeking;

    public DefaultControlsView(Context context) {
        super(context);

        // Children are added in drawing order, so the spinner and then the bar are drawn over the
        // subtitle line.
        subtitleText = new TextView(context);
        subtitleText.setTextColor(Color.WHITE);
        subtitleText.setShadowLayer(4, 0, 0, Color.BLACK);
        subtitleText.setTextSize(22);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setVisibility(GONE);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        // The margin lifts the subtitle line off the bottom edge, where the bar is anchored.
        subtitleParams.bottomMargin = dp(140);
        addView(subtitleText, subtitleParams);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xB0000000);
        bar.setPadding(dp(24), dp(12), dp(24), dp(12));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(buttons);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is the first item of the button row, at 96 by 54 dp, a 16:9 box that
        // CENTER_CROP fills.
        buttons.addView(thumbnail, new LinearLayout.LayoutParams(dp(96), dp(54)));
        // The order of these calls is the on-screen left-to-right order; only subtitlesButton is
        // created as a toggle.
        previousButton = addButton(buttons, "Previous", false);
        backwardButton = addButton(buttons, "-10s", false);
        playButton = addButton(buttons, "Play", false);
        pauseButton = addButton(buttons, "Pause", false);
        replayButton = addButton(buttons, "Replay", false);
        forwardButton = addButton(buttons, "+10s", false);
        nextButton = addButton(buttons, "Next", false);
        subtitlesButton = addButton(buttons, "CC", true);

        LinearLayout seeker = new LinearLayout(context);
        seeker.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(seeker);
        // The seek row reads current time, seek bar, time left, duration; weight 1 with width 0
        // gives the bar all the width the labels leave.
        currentTime = addTime(seeker);
        seekBar = new SeekBar(context);
        seeker.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeLeft = addTime(seeker);
        duration = addTime(seeker);

        playButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                // Each click listener calls player without a null check, so setPlayer must have
                // run before the first click.
                player.play();
            }
        });
        pauseButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                player.pause();
            }
        });
        replayButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                player.replay();
            }
        });
        nextButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                player.next();
            }
        });
        previousButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                player.previous();
            }
        });
        backwardButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                seekBy(-SEEK_STEP_MS);
            }
        });
        forwardButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                seekBy(SEEK_STEP_MS);
            }
        });
        // Flips the state read from the player's subtitle properties, not the button's own
        // activated state.
        subtitlesButton.setListener(new ControlButton.Listener() {
            @Override
            public void onClick() {
                player.setSubtitlesActive(!player.getProperties().video.subtitles.areActive());
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, because the presenter's setProgress calls fire this
                // callback too, with fromUser false. A zero max is skipped. The position is sent
                // as a fraction: progress 250 of max 1000 seeks to 0.25.
                if (fromUser && bar.getMax() > 0) {
                    player.seekTo((double) progress / bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Blocks presenter progress updates for the whole drag; startSeek and stopSeek
                // bracket the seekTo calls that onProgressChanged makes in between.
                userSeeking = true;
                player.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                player.stopSeek();
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                listener.onUserInteraction();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                listener.onScroll(distanceX, distanceY);
                return true;
            }
        });
    }

    /** The Player that the controls command. */
    void setPlayer(Player player) {
        this.player = player;
    }

    public void setActiveColor(int color) {
        // Recolours all eight buttons and tints the seek bar's progress drawable; SRC_IN replaces
        // the drawable's own colours with the given one.
        for (ControlImageButton button : new ControlImageButton[]{playButton, pauseButton, replayButton,
                previousButton, nextButton, backwardButton, forwardButton, subtitlesButton}) {
            button.setActiveColor(color);
        }
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public ControlButton getPlayNextButton() {
        return nextButton;
    }

    @Override
    public ControlButton getPlayPreviousButton() {
        return previousButton;
    }

    @Override
    public ControlButton getTenSecondsBackwardButton() {
        return backwardButton;
    }

    @Override
    public ControlButton getTenSecondsForwardButton() {
        return forwardButton;
    }

    /**
     * Package-private getters for the play, pause, replay and subtitles controls, which
     * PlayerFragment.Binder hands to their presenters.
     */
    ControlButton getPlayButton() {
        return playButton;
    }

    ControlButton getPauseButton() {
        return pauseButton;
    }

    ControlButton getReplayButton() {
        return replayButton;
    }

    ControlImageButton getSubtitlesButton() {
        return subtitlesButton;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Only the bar changes, along with the thumbnail and seek row inside it; the subtitle line
        // and spinner keep their own visibility.
        bar.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        bar.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; the FrameLayout's default handling runs
        // only when the detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void seekBy(long deltaMs) {
        // Clamps the target to the range 0 to duration before converting it to a fraction.
        // Example: current 5000, duration 60000 and delta -10000 give target 0 and fraction 0.0.
        // At 55000 with delta +10000, the target is 60000 and the fraction is 1.0.
        TimeProperties time = player.getProperties().video.getTime();
        // Without a known positive duration there is no fraction to compute, so the click does
        // nothing.
        if (time == null || time.getDuration() <= 0) {
            return;
        }
        long target = Math.max(0, Math.min(time.getDuration(), time.getCurrent() + deltaMs));
        // Sends the same startSeek, seekTo, stopSeek sequence that a seek-bar drag produces, with
        // a single step.
        player.startSeek();
        player.seekTo((double) target / time.getDuration());
        player.stopSeek();
    }

    /**
     * Each button gets an 8dp left margin, which also separates the first button from the
     * thumbnail.
     */
    private ControlImageButton addButton(LinearLayout row, String word, boolean toggle) {
        ControlImageButton button = new ControlImageButton(getContext(), word, toggle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(8);
        row.addView(button, params);
        return button;
    }

    private TextView addTime(LinearLayout row) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(dp(8), 0, dp(8), 0);
        row.addView(text);
        return text;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adapter that SeekerPresenter drives; each method maps onto one of the seek row's views.
     */
    final SeekerView seekerView = new SeekerView() {
        @Override
        public void show() {
            seekBar.setVisibility(VISIBLE);
        }

        @Override
        public void hide() {
            // INVISIBLE rather than GONE keeps the bar's weighted space, so the time labels stay
            // where they are.
            seekBar.setVisibility(INVISIBLE);
        }

        @Override
        public void showDuration(String text) {
            duration.setText(text);
        }

        @Override
        public void showCurrentTime(String text) {
            currentTime.setText(text);
        }

        @Override
        public void showTimeLeft(String text) {
            // The minus sign is added here: "01:20" is shown as "-01:20".
            timeLeft.setText("-" + text);
        }

        @Override
        public void setBufferedPercentage(int percentage) {
            // Scales the percentage onto the current max with integer arithmetic: max 1000 and 37
            // percent give secondary progress 370.
            seekBar.setSecondaryProgress(seekBar.getMax() * percentage / 100);
        }

        @Override
        public void setSeekerProgress(double progress, int max) {
            // A drag in progress owns the thumb.
            if (!userSeeking) {
                // Max is set before progress so the new value is not clamped to an older, smaller
                // max. Example: progress 0.4 with max 1000 puts the thumb at 400.
                seekBar.setMax(max);
                seekBar.setProgress((int) Math.round(progress * max));
            }
        }
    };

    final ProgressView progressView = new ProgressView() {
        @Override
        public void show() {
            spinner.setVisibility(VISIBLE);
        }

        @Override
        public void hide() {
            spinner.setVisibility(GONE);
        }
    };

    final SubtitlesView subtitlesView = new SubtitlesView() {
        @Override
        public void showSubtitles(CharSequence text) {
            // Each show method sets the colour again, because the error and loading states
            // recolour the same TextView.
            subtitleText.setTextColor(Color.WHITE);
            subtitleText.setText(text);
            subtitleText.setVisibility(VISIBLE);
        }

        @Override
        public void hideSubtitles() {
            subtitleText.setVisibility(GONE);
        }

        @Override
        public void showErrorSubtitles(String error) {
            subtitleText.setTextColor(0xFFFF8A80);
            subtitleText.setText(error);
            subtitleText.setVisibility(VISIBLE);
        }

        @Override
        public void showSubtitlesProgress() {
            subtitleText.setTextColor(Color.LTGRAY);
            subtitleText.setText("Loading subtitles…");
            subtitleText.setVisibility(VISIBLE);
        }
    };

    final ThumbnailView thumbnailView = new ThumbnailView() {
        @Override
        public void show() {
            thumbnail.setVisibility(VISIBLE);
        }

        @Override
        public void hide() {
            thumbnail.setVisibility(GONE);
        }

        @Override
        public void load(String url) {
            // Picasso loads into the ImageView asynchronously; cancelLoad cancels by that same
            // ImageView target.
            Picasso.with(getContext()).load(url).into(thumbnail);
        }

        @Override
        public void cancelLoad() {
            Picasso.with(getContext()).cancelRequest(thumbnail);
        }
    };

    /** Taps show and hide the bar; scrolls turn the camera of a sphere video. */
    private final class DefaultListener implements Listener {

        @Override
        public void onTap() {
            // The bar's current visibility decides the toggle, so it stays in step with show and
            // hide called from elsewhere.
            if (bar.getVisibility() == VISIBLE) {
                hide();
            } else {
                show();
            }
        }

        @Override
        public void onUserInteraction() {
            // Runs on every touch down, before the detector has decided whether the touch is a tap
            // or a scroll.
            show();
        }

        @Override
        public void onScroll(float distanceX, float distanceY) {
            // Only sphere video has a camera to turn; with no player set, the scroll is ignored.
            if (player != null && player.getProperties().video.getGeometry() == Geometry.SPHERE) {
                CameraProperties camera = player.getProperties().camera;
                // Scroll distances are pixels since the previous event, so at 0.005 rad per pixel
                // a 100-pixel scroll turns 0.5 rad. Latitude is clamped to ±π/2 so the camera
                // cannot pass a pole; longitude is not wrapped.
                double latitude = camera.getLatitude() + distanceY * RADIANS_PER_PIXEL;
                player.setCameraDirection(camera.getLongitude() + distanceX * RADIANS_PER_PIXEL,
                        Math.max(-Math.PI / 2, Math.min(Math.PI / 2, latitude)));
            }
        }
    }
}
