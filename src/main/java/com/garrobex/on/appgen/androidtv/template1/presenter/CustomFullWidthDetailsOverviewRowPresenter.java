/*
 * Wraps leanback's full-width details overview row presenter without changes; the presenter passed
 * in draws the row's description part.
 */
package com.garrobex.on.appgen.androidtv.template1.presenter;

import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

/**
 * The full-width overview row of the details screens.
 */
public class CustomFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    /**
     * Leanback calls the given presenter to bind the details text of each overview row.
     */
    public CustomFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }
}
