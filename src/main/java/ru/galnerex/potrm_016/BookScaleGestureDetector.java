/*
 * Turns pinch gestures on a WebView into changes of its text zoom percentage.
 */
package ru.galnerex.potrm_016;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BookScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	private WebView webView;
	
	public BookScaleGestureDetector(WebView wv){
		webView = wv;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float sf = detector.getScaleFactor();
		WebSettings ws = webView.getSettings();
		// The new zoom is the current one times the gesture factor, truncated, so 100 × 0.9 gives
		// 90. Steps that would land at 25 or below are dropped.
		if ((int) (ws.getTextZoom() * sf) > 25) { 
			ws.setTextZoom((int) (ws.getTextZoom() * sf) );
			Log.d("gesture", ws.getTextZoom() +" " + sf);
		}
	    return true;
	}
	
}
