/*
 * Builds the search and bookmark dialogs on first request and keeps them in static fields shared
 * across the app. showDialog inflates the layout, routes both buttons' clicks to the activity, and
 * creates the dialog only while its builder is null. getDialog and closeDialog then act on that
 * stored dialog. onStopDialogs clears the builders, so the next showDialog builds fresh dialogs
 * for whichever activity calls it.
 */
package ru.galnerex.potrm_016;

import android.app.AlertDialog;
import android.widget.LinearLayout;

public class Dialogs {

	public static AlertDialog.Builder searchDialogBuilder;
	public static AlertDialog.Builder bookmarkDialogBuilder;
	
	public static AlertDialog searchDialog;
	public static AlertDialog bookmarkDialog;
	
	public static final int ID_SEARCH = 1;
	public static final int ID_BOOKMARK = 2;
	
	public static void showDialog(MainActivity activity, int id){
		switch (id){
		case ID_SEARCH:
			if (searchDialogBuilder == null){

				searchDialogBuilder = new AlertDialog.Builder(activity);
    	        
				LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.search_dialog, null);
				linearLayout.findViewById(R.id.search_cancel).setOnClickListener(activity);
				linearLayout.findViewById(R.id.search_ok).setOnClickListener(activity);
				searchDialogBuilder.setView(linearLayout);
				
				searchDialog = searchDialogBuilder.create();
			}
			searchDialog.show();
			break;
		case ID_BOOKMARK:
			if (bookmarkDialogBuilder == null){
				
				bookmarkDialogBuilder = new AlertDialog.Builder(activity);
    	        
				LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.bookmark_dialog, null);
				linearLayout.findViewById(R.id.bookmark_cancel).setOnClickListener(activity);
				linearLayout.findViewById(R.id.bookmark_ok).setOnClickListener(activity);
				
				bookmarkDialogBuilder.setView(linearLayout);
				bookmarkDialog = bookmarkDialogBuilder.create();
			}
			bookmarkDialog.show();
			break;
		}
	}
	
	/**
	 * Returns null for an unknown id, or before that dialog has been built.
	 */
	public static AlertDialog getDialog(int id){
		AlertDialog dialog  = null;
		switch (id){
		case ID_SEARCH:
			dialog = searchDialog;
			break;
		case ID_BOOKMARK:
			dialog = bookmarkDialog;
			break;
		}
		return dialog;
	}
	
	/**
	 * showDialog must have run for the same id first; an unknown id does nothing.
	 */
	public static void closeDialog(int id){
		switch (id){
		case ID_SEARCH:
			searchDialog.dismiss();
			break;
		case ID_BOOKMARK:
			bookmarkDialog.dismiss();
			break;
		}
	}
	
	public static void onStopDialogs(){
		searchDialogBuilder = null;
		bookmarkDialogBuilder = null;
	}
	
}
