/*
 * Shows the details screen, whose layout holds a VideoDetailsFragment, and passes the remote's
 * play/pause and menu keys to that fragment; the search key opens SearchActivity.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garrobex.on.appgen.androidtv.template1.R;

/*
 * Details activity that hosts the VideoDetailsFragment
 */
public class VideoDetailsActivity extends Activity {
    public static final String SHARED_ELEMENT_NAME = "hero";
    public static final String ITEM = "Video";
    public static final String NOTIFICATION_ID = "NotificationId";
    private VideoDetailsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);
        // Looked up from the inflated layout; onKeyDown calls it directly.
        mFragment = (VideoDetailsFragment) getFragmentManager().findFragmentById(R.id.details_fragment);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // These two keys are always reported as handled; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            mFragment.onPlayButtonPressed();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            mFragment.onMenuButtonPressed();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
