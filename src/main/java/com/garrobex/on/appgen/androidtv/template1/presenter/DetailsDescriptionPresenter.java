/*
 * Fills the title, subtitle and body of a Leanback details description for a video or a show.
 * Every text view is painted in the default card text color, read through the context passed to
 * the constructor. Videos get a "studio | duration" subtitle and shows get a "producer | year"
 * one. Items of any other type leave the views unchanged.
 */
package com.garrobex.on.appgen.androidtv.template1.presenter;

import android.content.Context;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnShow;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter
{
	private Context context;
	
	public DetailsDescriptionPresenter(Context context) {
        super();

        this.context = context;
    }
	
	@Override
	protected void onBindDescription(ViewHolder viewHolder, Object item)
	{
		if (item instanceof AolOnVideo) {
			AolOnVideo video = (AolOnVideo) item;

			viewHolder.getTitle().setText(video.title);
			viewHolder.getTitle().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
			
			viewHolder.getSubtitle().setText(parseStudioAndDuration(video.studioName, video.duration));
			viewHolder.getSubtitle().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
			
			viewHolder.getBody().setText(video.description);
			viewHolder.getBody().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
			
		} else if (item instanceof AolOnShow) {
			AolOnShow show = (AolOnShow) item;
			
			viewHolder.getTitle().setText(show.title);
			viewHolder.getTitle().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
			
			String subtitle = "";
			// A missing or empty producer drops the separator too, so the subtitle is just the
			// year.
			if (show.producer != null && !show.producer.isEmpty()) {
				subtitle = show.producer + " | ";
			}
			subtitle += show.year;
			viewHolder.getSubtitle().setText(subtitle);
			viewHolder.getSubtitle().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
			
			viewHolder.getBody().setText(show.description);
			viewHolder.getBody().setTextColor(context.getResources().getColor(R.color.color_card_default_text));
		}
	}

	/**
	 * Formats the same way as the card presenter but never shortens the studio name. For example,
	 * "Studio" with 59 seconds gives minutes 0 and seconds 59, so "Studio | 0:59". A null or empty
	 * studio leaves only the time.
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
			studioString = studio + " | ";
		}
		
		return studioString + timeString;
	}
}
