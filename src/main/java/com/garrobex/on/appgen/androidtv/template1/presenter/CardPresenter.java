/*
 * Builds focusable ShowCardView cards for Leanback rows or grids and fills them from playlist
 * items. onCreateViewHolder loads the card colors and the placeholder image from resources. It
 * then subclasses the card so that every selection change swaps the background and text colors.
 * onBindViewHolder picks one of three layouts: shows, videos whose type is "MOVIE", and any other
 * item. Each layout sets the title, a "studio | duration" line, the image size, and the thumbnail
 * fetched through the shared image cache once that cache is initialized. onUnbindViewHolder drops
 * the image references when a card is recycled.
 */
package com.garrobex.on.appgen.androidtv.template1.presenter;

import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnPlaylistItem;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand. It contains a ShowCardView.
 * 
 */
public class CardPresenter extends Presenter
{
	private static final String TAG = "CardPresenter";

	/**
	 * Grid cards narrow the standard 450 width to 380 and keep the 254 height. Show cards use a
	 * taller 380 by 440 image.
	 */
	private static final int GRID_CARD_IMAGE_WIDTH = 380;
	private static final int CARD_IMAGE_WIDTH = 450;
	private static final int CARD_IMAGE_HEIGHT = 254;
	private static final int SHOW_CARD_IMAGE_WIDTH = 380;
	private static final int SHOW_CARD_IMAGE_HEIGHT = 440;
	
	/**
	 * These colors are static and reassigned on every onCreateViewHolder, so all presenter
	 * instances share the values read by the most recent call.
	 */
	private static int sDefaultBackgroundColor;
	private static int sSelectedBackgroundColor;
	private static int sDefaultTextColor;
	private static int sSelectedTextColor;
	/**
	 * Content text is drawn at 70% opacity whether or not the card is selected.
	 */
	private static float sContentTextAlpha = 0.7f;
	
	private Drawable mDefaultCardImage;
	/**
	 * Only the one-argument constructor sets this. It switches movie and ordinary cards to the
	 * 380-wide grid image.
	 */
	private boolean isVerticalGrid = false;
	
	
	public CardPresenter () {

	}
	
	public CardPresenter(boolean isGrid) {
		isVerticalGrid = isGrid;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		sDefaultBackgroundColor = parent.getResources().getColor(R.color.color_card_default_background);
		sSelectedBackgroundColor = parent.getResources().getColor(R.color.color_card_select_background);
		sDefaultTextColor = parent.getResources().getColor(R.color.color_card_default_text);
		sSelectedTextColor = parent.getResources().getColor(R.color.color_card_select_text);
		mDefaultCardImage = parent.getResources().getDrawable(R.drawable.placeholder_thumbnail);
		
		// The anonymous subclass recolors the card on each selection change before the base class
		// handles it.
		ShowCardView cardView = new ShowCardView(parent.getContext()) {
			@Override
			public void setSelected(boolean selected) {
				updateCardBackgroundColor(this, selected);
				super.setSelected(selected);
			}
		};

		cardView.setFocusable(true);
		cardView.setFocusableInTouchMode(true);
		// Gives a new card its unselected colors right away, rather than leaving them until the
		// first setSelected call.
		updateCardBackgroundColor(cardView, false);
		return new ViewHolder(cardView);
	}

	/**
	 * The ShowCardView layout must contain info_field, title_text and content_text. If one is
	 * missing, findViewById returns null and the call on it throws.
	 */
	private static void updateCardBackgroundColor(ShowCardView view, boolean selected)
	{
		int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
		int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

		view.setBackgroundColor(color);
		view.findViewById(R.id.info_field).setBackgroundColor(color);
		((TextView) view.findViewById(R.id.title_text)).setTextColor(textColor);
		((TextView) view.findViewById(R.id.content_text)).setTextColor(textColor);
		((TextView) view.findViewById(R.id.content_text)).setAlpha(sContentTextAlpha);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item)
	{
		// The cast throws for any non-null item that is not an AolOnPlaylistItem. A null item
		// matches neither instanceof test and reaches the final branch, whose null check binds
		// nothing.
		AolOnPlaylistItem plItem = (AolOnPlaylistItem) item;
		ShowCardView cardView = (ShowCardView) viewHolder.view;
		
		if (plItem instanceof AolOnShow) {
			cardView.setIsShowCard(true);
			
			if (plItem != null)
			{
				cardView.setTitleText(plItem.title);
				cardView.setContentText(((AolOnShow) plItem).producer);
				cardView.setMainImageDimensions(SHOW_CARD_IMAGE_WIDTH, SHOW_CARD_IMAGE_HEIGHT);
				
				// If a thumbnail is named but the cache is absent or not ready, the image view is
				// not touched. It then keeps the null image left by onUnbindViewHolder.
				if (plItem.showThumbnail != null && !plItem.showThumbnail.isEmpty()) {
					if (MainActivity.cacheManager != null && 
							MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Image)) {
						MainActivity.cacheManager.getImageFromCache(plItem.showThumbnail, cardView, 
								mDefaultCardImage, SHOW_CARD_IMAGE_WIDTH, SHOW_CARD_IMAGE_HEIGHT);
					}
				} else {
					cardView.getMainImageView().setImageDrawable(mDefaultCardImage);
				}
			}
		} else if (plItem instanceof AolOnVideo && ((AolOnVideo) plItem).videoType != null 
				&& ((AolOnVideo) plItem).videoType.equals("MOVIE")) {
			// implement data bind for Movies
			cardView.setIsShowCard(false);
			cardView.setTitleText(plItem.title);
			
			// With no studio name, the content text is cleared, so a recycled view shows none.
			if (((AolOnVideo) plItem).studioName != null) {
				// Inside a movie card, for example, studio "Acme" with duration 125 shows as "Acme
				// | 2:05".
				cardView.setContentText(parseStudioAndDuration(((AolOnVideo) plItem).studioName, ((AolOnVideo) plItem).duration));
			} else {
				cardView.setContentText(null);
			}
			
			// Outside a grid, movies take the tall show-card size rather than the 450 by 254 video
			// size.
			if (isVerticalGrid) {
				cardView.setMainImageDimensions(GRID_CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);
			} else {
				cardView.setMainImageDimensions(SHOW_CARD_IMAGE_WIDTH, SHOW_CARD_IMAGE_HEIGHT);
			}
			
			// Movies load showThumbnail rather than thumbnail, and request it at 380 by 440 even
			// when the grid size was set above.
			if (plItem.showThumbnail != null && !plItem.showThumbnail.isEmpty()) {
				if (MainActivity.cacheManager != null && 
						MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Image)) {
					MainActivity.cacheManager.getImageFromCache(plItem.showThumbnail, cardView, 
							mDefaultCardImage, SHOW_CARD_IMAGE_WIDTH, SHOW_CARD_IMAGE_HEIGHT);
				}
			} else {
				cardView.getMainImageView().setImageDrawable(mDefaultCardImage);
			}
		} else {
			if (plItem != null)
			{
				cardView.setIsShowCard(false);
				cardView.setTitleText(plItem.title);
				
				// Producer takes priority over studio name. studioName is only read when isVideo()
				// reports true, before the cast to AolOnVideo.
				if (plItem.producer != null) {
					cardView.setContentText(parseStudioAndDuration(plItem.producer, plItem.duration));
				} else if (plItem.isVideo() && ((AolOnVideo) plItem).studioName != null) {
					cardView.setContentText(parseStudioAndDuration(((AolOnVideo) plItem).studioName, ((AolOnVideo) plItem).duration));
				} else {
					cardView.setContentText(null);
				}
				
				if (isVerticalGrid) {
					cardView.setMainImageDimensions(GRID_CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);
				} else {
					cardView.setMainImageDimensions(CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);
				}
				
				// Ordinary items always request thumbnail at 450 by 254, even when the grid width
				// of 380 was set above.
				if (plItem.thumbnail != null && !plItem.thumbnail.isEmpty()) {
					if (MainActivity.cacheManager != null && 
							MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.Image)) {
						MainActivity.cacheManager.getImageFromCache(plItem.thumbnail, cardView, 
								mDefaultCardImage, CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);
					}
				} else {
					cardView.getMainImageView().setImageDrawable(mDefaultCardImage);
				}
			}
		}
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder)
	{
		ShowCardView cardView = (ShowCardView) viewHolder.view;

		// Remove references to images so that the garbage collector can free up memory
		cardView.setBadgeImage(null);
		cardView.setMainImage(null);
	}

	/**
	 * Treats duration as seconds and formats it as H:MM:SS when an hour or more, else M:SS. For
	 * example, 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05", while 125 gives "2:05". A
	 * zero duration gives "0:00". A non-empty studio is placed in front followed by " | ".
	 */
	private String parseStudioAndDuration(String studio, int duration) {
		String studioString = "", timeString = "";
		
		if (duration != 0) {
			int hours = duration / 3600;
			int minutes = (duration % 3600) / 60;
			int seconds = (duration % 3600) % 60;
			
			String hr = "";
			String min = "";
			if (hours != 0) {
				hr = hours + ":";
				if (minutes < 10) {
					min = "0" + minutes + ":";
				} else {
					min = minutes + ":";
				}
			}
			else{
				min = minutes + ":";
			}
			
			String sec = "";
			if (seconds < 10){
				sec = "0" + seconds;
			}
			else{
				sec = "" + seconds;
			}
				
			timeString = hr + min + sec;
		} else {
			timeString = "0:00";
		}
		
		if (studio != null && !studio.isEmpty()) {
			// Names longer than 30 characters keep their first 27 and gain "...", so the prefix is
			// at most 30 characters before the separator.
			if (studio.length() > 30) {
				studioString = studio.substring(0, 27) + "... | ";
			} else {
				studioString = studio + " | ";
			}
		}
		
		return studioString + timeString;
	}
}
