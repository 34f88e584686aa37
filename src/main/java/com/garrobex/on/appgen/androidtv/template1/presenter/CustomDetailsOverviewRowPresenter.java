package com.garrobex.on.appgen.androidtv.template1.presenter;

import android.app.Activity;

import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

/**
 * The classic overview row of the video details screen.
 */
public class CustomDetailsOverviewRowPresenter extends DetailsOverviewRowPresenter {

    /**
     * @param activity the details screen; the caller sets its shared element transition
     */
    public CustomDetailsOverviewRowPresenter(Presenter detailsPresenter, Activity activity) {
        super(detailsPresenter);
    }
}
