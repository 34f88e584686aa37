package com.garrobex.on.appgen.androidtv.template1.model;

import androidx.leanback.widget.HeaderItem;

/**
 * Data bean for Custom Header Item
 */

public class CustomHeaderItem extends HeaderItem{
    @SuppressWarnings("unused")
    private static final String TAG = CustomHeaderItem.class.getSimpleName();

    /**
     * -1 marks a header with no icon. The name-only and id-name constructors both keep this value.
     */
    public final static int ICON_NONE = -1;
    private int mIconResId = ICON_NONE;


    /**
     * Construct a HeaderItem with the given id and name.
     *
     * @param id   The id of the header.
     * @param name The name of the header.
     */
    public CustomHeaderItem(long id, String name, int iconResId) {
        super(id, name);
        this.mIconResId = iconResId;
    }

    /**
     * This leaves mIconResId at ICON_NONE, the same as the two-argument constructor.
     */
    public CustomHeaderItem(String name) {
        super(name);
    }

    public CustomHeaderItem(long id, String name) {
        this(id, name, ICON_NONE);
    }


    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
    }
}
