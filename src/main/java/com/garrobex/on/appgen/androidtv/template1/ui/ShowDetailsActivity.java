/*
 * Shows a show's details by inflating the details layout, which contains ShowDetailsFragment, and
 * forwards remote keys to that fragment. Play/pause and menu keys call the fragment's handlers and
 * are reported as handled. All other keys go to the default handling, and a search request opens
 * SearchActivity.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garrobex.on.appgen.androidtv.template1.R;

/**
 * Details activity class that loads the details layout.
 */
public class ShowDetailsActivity extends Activity {

    public static final String SHARED_ELEMENT_NAME = "heroShow";
    public static final String ITEM = "Show";
    public static final String NOTIFICATION_ID = "NotificationId";

    private ShowDetailsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        // The fragment comes from the layout, so it exists only after setContentView.
        mFragment = (ShowDetailsFragment) getFragmentManager()
                .findFragmentById(R.id.details_fragment2);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        // Returning true reports the search request as handled, so the system does not show its
        // own search.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Play/pause and menu skip super and leave handled true, so no other handler sees them.
        if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
            // user pressed play button
            mFragment.onPlayButtonPressed();
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU){
            // user pressed menu button
            mFragment.onMenuButtonPressed();
        }
        else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
