package com.garrobex.on.appgen.androidtv.template1.net;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * This bridge provides a communication channel between the embedded web video player and the native app.
 * It catches javascript events from the web player and invokes the appropriate actions in the native app.
 *
 */
public class JSToNativeBridge
{
	private JSToNativeListener mListener;
	private Context mContext;

	/**
	 *
	 * @param listener reference to the calling activity to perform actions based on this listener
	 */
	public JSToNativeBridge (JSToNativeListener listener, Context context)
	{
		mListener = listener;
		mContext = context;
	}

	// implement the script commands from the web video player that map to native actions
	@JavascriptInterface
	public void src (String sURL)
	{
		 // Every URL sent from the web player starts playing at once; the bridge has no way to
		 // load a video without autoplay.
		 Boolean bAutoPlay = true;

		 mListener.loadVideo(sURL, bAutoPlay);
	}

	@JavascriptInterface
	public void resizeAndPosition (String sWidth, String sHeight, String x, String y)
	{
		// Each argument must be an integer string; otherwise parseInt throws
		// NumberFormatException, which is not caught here.
		int nWidth = Integer.parseInt(sWidth);
		int nHeight = Integer.parseInt(sHeight);
		int nX = Integer.parseInt(x);
		int nY = Integer.parseInt(y);

		// A zero or negative size is ignored, while x and y may be any value, including negative.
		if (nWidth > 0 && nHeight > 0)
		{
			mListener.resizeAndPosition(nWidth, nHeight, nX, nY);
		}
	}

	@JavascriptInterface
	public void togglePlayPause ()
	{
		mListener.playPauseVideo();
	}	

	@JavascriptInterface
	public void play ()
	{
		mListener.play();
	}	
	
	@JavascriptInterface
	public void closeApp ()
	{
		mListener.closeApp();
	}	

	@JavascriptInterface
	public void pause ()
	{
		mListener.pause();
	}

	@JavascriptInterface
	public void stop ()
	{
		mListener.stop();
	}
	
	@JavascriptInterface
	public void volume (String sVolume)
	{
		try
		{
			float nVolume = Float.parseFloat(sVolume);
			// keep the volume value in the valid range of 0.0 to 1.0
			nVolume = (nVolume <= 0) ? 0.0f : nVolume;
			nVolume = (nVolume >= 1) ? 1.0f : nVolume;
			mListener.setVolume(nVolume);
		}
		catch (Exception e)
		{
			// invalid parameter
		}
	}	
	
	
	@JavascriptInterface
	public void seek (String sMSeconds)
	{
		try
		{
			int nMSeconds = Integer.parseInt(sMSeconds);
			// Negative positions become -1 and are dropped, while "0" seeks to the start and
			// "1500" to 1500 ms.
			nMSeconds = (nMSeconds < 0) ? -1 : nMSeconds;
			if (nMSeconds >= 0)
				mListener.seekTo(nMSeconds);
		}
		catch (Exception e)
		{
			// invalid parameter
		}
	}	

	@JavascriptInterface
	public void skipBackKey()
	{
		mListener.skipBackKey();
	}
	
	@JavascriptInterface
	public void replaceUrl(String url)
	{
		mListener.replaceUrl(url);
	}
	
	/**
	 * Classes implementing this interface must define handlers for all the events from the web video player.
	 */
	public interface JSToNativeListener
	{
		void resizeAndPosition (int width, int height, int x, int y);
		void stop ();
		void setVolume (float fVolume);
		void seekTo (int nMSeconds);
		void playPauseVideo ();
		void play();
		void pause ();
		void init();
		void loadVideo (String sFilePath, boolean autoPlay);
		void fastForwardVideo (int nMiliSeconds);
		void rewindVideo(int nMiliSeconds);
		void closeApp();
		void skipBackKey();
		void replaceUrl(String url);
	}
}
