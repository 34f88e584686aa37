package com.garrobex.on.appgen.androidtv.template1;

/**
 * App-wide settings.
 */
public final class Constants {

    /**
     * Whether the browse screens change their background to the selected card's image. The
     * settings screen stores it; MainActivity reads the stored value back at start.
     */
    public static boolean DYNAMIC_BACKGROUND_PREF = true;

    /**
     * System property that points the app at another feed API, such as a local stand-in.
     */
    public static final String FEED_BASE_URL_PROPERTY = "com.garrobex.feed.baseUrl";

    /** Base address of the feed API. */
    public static final String FEED_BASE_URL =
            System.getProperty(FEED_BASE_URL_PROPERTY, "https://feedapi.b2c.on.garrobex.com");

    private Constants() {
    }
}
