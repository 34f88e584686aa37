package com.garrobex.on.appgen.androidtv.template1.data;

import android.content.Context;
import android.util.Log;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPage;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylist;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProvider {

	private static final String TAG = "VideoProvider";

	private static String TAG_MEDIA = "videos";
	private static String TAG_GOOGLE_VIDEOS = "googlevideos";
	private static String TAG_CATEGORY = "category";
	private static String TAG_STUDIO = "studio";
	private static String TAG_SOURCES = "sources";
	private static String TAG_DESCRIPTION = "description";
	private static String TAG_CARD_THUMB = "card";
	private static String TAG_BACKGROUND = "background";
	private static String TAG_TITLE = "title";

	private static String SEARCH_PREFIX = Constants.FEED_BASE_URL + "/v1.0/app/videos/aolon/search?term=";

	private static String SEARCH_POSTFIX = "&limit=50&sortOrder=relevance&searchType=VIDEOS&imageFormat=jpg&imageDimensions=";

	private static Context sContext;

	private static List<AolOnVideo> searchResults;

	/**
	 * Stores the context once; later calls keep the first one.
	 * @param context
	 */
	public static void setContext(Context context) {
		if (sContext == null ) {
			sContext = context;
		}
	}

	public static List<AolOnVideo> getSearchResults() {
		return searchResults;
	}

	/**
	 * Fetches up to 50 videos matching the query, sorted by relevance, and keeps them as the
	 * shared search results.
	 */
	public static List<AolOnVideo> buildSearch(String query) throws JSONException{
		if (searchResults == null) {
			searchResults = new ArrayList<AolOnVideo>();
		}
		
		// The trimmed query is encoded with spaces as %20 rather than "+" and wrapped in literal
		// quotes, so " cat videos " becomes term="cat%20videos"; the two thumbnail sizes are
		// joined by an encoded comma.
		String url = SEARCH_PREFIX + "\"" + URLEncoder.encode(query.trim()).replace("+", "%20")+ "\"" + SEARCH_POSTFIX + Utils.getThumbnailSize() + "%2C" + Utils.getShowThumbnailSize();
		
		JSONObject jsonObj = new VideoProvider().parseUrl(url)
				.getJSONObject("response")
				.getJSONObject("data");

	
		JSONArray jArray = jsonObj.getJSONArray("videos");

		if (jArray != null ) {
			List<AolOnVideo> videoList = new ArrayList<AolOnVideo>();
			for (int i = 0; i < jArray.length(); i++){
				JSONObject videoJson = jArray.getJSONObject(i);
				videoList.add(new AolOnVideo(videoJson));
			}
			// The shared list is replaced only after every video parses, so a JSON error in the
			// loop leaves the previous results in place.
			searchResults = videoList;
		}

		return searchResults;
	}
	
	
	/**
	 * Returns the page (which contains Playlists, which contain Videos)
	 * Checks cache before parsing a new url link
	 * @param ctx
	 * @param mediaListUrl
	 * @param urlKey
	 * @return
	 * @throws JSONException
	 */
	public static AolOnPage buildMedia(Context ctx, String mediaListUrl, String urlKey)
			throws JSONException {

		AolOnPage cachedPage = null;
		AolOnDataStorage storage = AolOnDataStorage.getAolOnDataStorage();
		// A page already stored under this key is returned without any network request.
		if (storage.getPage(urlKey) != null) {
			cachedPage = storage.getPage(urlKey);
		}
		else {
			JSONObject jsonObj = new VideoProvider().parseUrl(mediaListUrl);
			Log.i(TAG, mediaListUrl);

			JSONObject jsonPage = jsonObj.getJSONObject("response").getJSONObject("data");

			//create new page
			AolOnPage newPage = new AolOnPage(jsonPage);
			Log.d(TAG, "Page #: " + newPage.name);

			//log each playlist
			AolOnPlaylist[] playlists = newPage.playlists;
			if (playlists != null) {
				for (int k = 0; k < playlists.length; k++) {
					AolOnPlaylist playlist = playlists[k];
					// Every playlist needs a non-null items array, or this logging throws.
					Log.d(TAG, "playlist: " + k + " Name:" + playlist.name + " video length: " + playlist.items.length);
				}
			}

			//cache the page under its own id
			AolOnDataStorage.getAolOnDataStorage().addPage(newPage.id, newPage);

			cachedPage = newPage;
		}

		return cachedPage;
	}

	/**
	 * Parse the json using a given url.
	 *
	 * @param url the url of the json
	 * @return A single json object of type JSONObject
	 */
	protected JSONObject parseUrl(String url) throws JSONException {
		BufferedInputStream in = null;
		try {
			Log.d(TAG, "Parse URL: " + url);
			URLConnection urlConnection = new URL(url).openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream());

			// The body is decoded as UTF-8, as the feed sends it, and its lines are joined without
			// separators, which JSON parsing tolerates.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream(),
							"UTF-8"), 8);

			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String json = sb.toString();
			return new JSONObject(json);
		} catch (Exception e) {
			Log.d(TAG, "Failed to parse the json for media list", e);
			// A failed request or a malformed body reaches the callers as their JSONException.
			throw new JSONException("no feed from " + url + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d(TAG, "JSON feed closed", e);
				}
			}
		}
	}
}
