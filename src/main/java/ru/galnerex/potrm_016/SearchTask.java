/*
 * Runs a text search over the bundled HTML files in the background, then fills the results panel
 * with one clickable row per hit. The constructor clears the panel on the caller's thread.
 * doInBackground calls Utils.searchDocument and marks the current document as a results view
 * holding the query. onPostExecute builds the rows and then notifies the listener. Clicking a row
 * opens that file with the hit highlighted.
 */
package ru.galnerex.potrm_016;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class SearchTask extends AsyncTask<String, String, Vector<SearchResult>> {

	private OnResultSearchTaskListener listener;
	private MainActivity activity;

	public SearchTask(OnResultSearchTaskListener listener, MainActivity activity) {
		super();
		this.listener = listener;
		this.activity = activity;
		((LinearLayout)this.activity.findViewById(R.id.layout_results)).removeAllViews();
	}

	@Override
	protected Vector<SearchResult> doInBackground(String... params) {
		Vector<SearchResult> results = Utils.searchDocument(activity, params[0]);
		// These fields are written from the background thread.
		activity.nowDocument.type = Document.TYPE_RESULTS;
		activity.nowDocument.searchText = params[0];
		return results;
	}

	@Override
	protected void onPostExecute(final Vector<SearchResult> results) {
		super.onPostExecute(results);
        
		((LinearLayout)activity.findViewById(R.id.layout_results)).removeAllViews();
        
        // One listener serves every row. Each row's view id is its index in results, so v.getId()
        // picks the hit. Start 0 makes the opened page jump to the highlighted match.
        View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
    	        Utils.openFindedDocument(activity, results.get(id).fileName, results.get(id).matchPosTextStart, results.get(id).matchPosTextEnd, true, 0);
			}
		};       
        
		for (int i = 0; i < results.size(); i ++){        	
        	View view = LayoutInflater.from(activity).inflate(R.layout.search_result, null);
        	view.setId(i);
        	view.setOnClickListener(onClickListener);
        	((TextView)view.findViewById(R.id.result_header)).setTextColor(activity.settings.textColor);
        	((TextView)view.findViewById(R.id.result_text)).setTextColor(activity.settings.textColor);
        	
        	((TextView)view.findViewById(R.id.result_header)).setText(results.get(i).header);
        	((TextView)view.findViewById(R.id.result_text)).setText(results.get(i).textWithMatch);
        	((TextView)view.findViewById(R.id.num_result)).setText("[" + String.valueOf(i + 1) +"]");
        	
        	((LinearLayout)activity.findViewById(R.id.layout_results)).addView(view);
        	
        	activity.findViewById(R.id.scroll_results).setScrollY(0);
        	
		}  
		if (results.size() == 0){
			View view = LayoutInflater.from(activity).inflate(R.layout.search_result_not_found, null);
			((LinearLayout)activity.findViewById(R.id.layout_results)).addView(view);
		}
		listener.onResultSearch();
	}

	public interface OnResultSearchTaskListener{
		public void onResultSearch();
	}

}
