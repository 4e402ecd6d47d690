/*
 * Loads the HTML files bundled under assets/files, searches them for text, and shows them in a
 * WebView placed in the activity's text panel. Each open method first records the page in the
 * activity's current Document, then loads the HTML and applies colour, font size and pinch zoom.
 * It also installs a WebViewClient that styles the page and restores the scroll or jumps to a
 * highlighted match when loading finishes, and records the target when a link is followed.
 * searchDocument and each open method set the shared static assetManager before openAssetFile
 * reads through it.
 */
package ru.galnerex.potrm_016;

import android.content.res.AssetManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Characters of context kept on each side of a match in a result snippet.
	 */
	private static final int COUNT_SYMBOLS_RESULT_SEARCH = 30;

	/**
	 * Must be set before openAssetFile runs; every caller here assigns it first.
	 */
	private static AssetManager assetManager = null;
	
	/**
	 * Reads an asset into one string. readLine drops line breaks and the lines are joined with
	 * nothing between them, so the result is one long line. A read error returns whatever was read
	 * so far, possibly an empty string.
	 */
	public static String openAssetFile(String fileName){
		StringBuilder fileString = new StringBuilder();
        try {
           	InputStreamReader stream = new InputStreamReader(assetManager.open(fileName));      	
        	BufferedReader in = new BufferedReader(stream);
			String line = "";
			while ( (line = in.readLine()) != null ){
				fileString.append(line);
			}
            in.close();
            
        } catch (Exception e) {
        }
		return fileString.toString();
	}

	

	/**
	 * Group 1 is the text inside the title element. Because openAssetFile removes line breaks, the
	 * dot never has to cross one.
	 */
	public static final String REGEX_TITLE = ".*?<title>(.*?)</title>.*?";

	/**
	 * Scans each asset in files whose name contains ".html" past its first character. Hits are
	 * found in a lowercase copy that keeps the tags, and those positions go into each SearchResult
	 * so the opener can highlight the raw HTML. A second, tag-free lowercase copy supplies the
	 * snippet. Both copies are searched in step, pairing the k-th hit in one with the k-th in the
	 * other. Any exception ends the scan and returns the results gathered so far.
	 */
	public static Vector<SearchResult> searchDocument(MainActivity activity, String searchText) {
		Pattern patternHeader = Pattern.compile(REGEX_TITLE);
        Vector<SearchResult> searchResults = new Vector<SearchResult>();
        assetManager = activity.getResources().getAssets();
        try {
            String[] files = assetManager.list("files");
            for (int i = 0; i < files.length; i++) {
                if (files[i].indexOf(".html") > 0) {
                	String fileString = openAssetFile("files/" + files[i]);
                    String textFileLowCase = fileString.toLowerCase(); //строчная копия файла с тегами для поиска позиции
                    String textFileLowCaseHtml = Html.fromHtml(textFileLowCase).toString();//строчная копия файла без тегов для вывода                                  
                    Matcher matcher = patternHeader.matcher(fileString);//выцарапываем заголовок из title
                    // A file with no title makes group(1) throw, which ends the whole scan through
                    // the outer catch.
                    matcher.find();
                    String header = matcher.group(1);
                    int start = 0;
                    int indexof = textFileLowCase.indexOf(searchText,start);
                    int startHtml = 0;
                    int indexofHtml = textFileLowCaseHtml.indexOf(searchText,startHtml);
                    // Each pass restarts both searches one character past the last hit, so
                    // overlapping matches are counted too.
                    while (indexof > 0){
                    		// The snippet takes up to 30 characters on each side, clipped to the
                    		// text. For example, a 3-character hit at tag-free position 10 in a
                    		// 500-character text takes characters 0 to 43. Newlines then become
                    		// spaces, and "..." is added at both ends.
                    		searchResults.add(new SearchResult());
                    		//не выходим за границу текста
                    		String matches = "..." + textFileLowCaseHtml.substring(
                    				(indexofHtml - COUNT_SYMBOLS_RESULT_SEARCH) < 0 ? 0 : indexofHtml - COUNT_SYMBOLS_RESULT_SEARCH , 
                    				Math.min(indexofHtml + searchText.length() + COUNT_SYMBOLS_RESULT_SEARCH, textFileLowCaseHtml.length()))
                    				.replaceAll("\\n", " ")                            		
                    				+ "...";
                    		searchResults.get(searchResults.size() - 1).addMatch(indexof, indexof + searchText.length(), matches, header, files[i]);
                    		start = indexof + 1;
                    		indexof = textFileLowCase.indexOf(searchText,start);
                    		startHtml = indexofHtml + 1;
                    		indexofHtml = textFileLowCaseHtml.indexOf(searchText,startHtml);                    	
                    }
                }

            }
        } catch (Exception e) {
        }
		return searchResults;
	}

	/**
	 * Opens a file from a search hit, with the hit wrapped in a red span whose id is
	 * anchor_finded. The match offsets come from searchDocument's tagged copy of the same file
	 * text.
	 */
	public static void openFindedDocument(final MainActivity activity, final String fileName, final int matchPosTextStart,
                                          final int matchPosTextEnd, boolean saveAction, final int start) {
		activity.saveActionInStack(saveAction);
		activity.nowDocument.fileName = fileName;
		activity.nowDocument.matchPosTextStart = matchPosTextStart;
		activity.nowDocument.matchPosTextEnd = matchPosTextEnd;
		activity.nowDocument.indexOf = start;
		activity.nowDocument.type = Document.TYPE_FINDED;

		activity.setDisplay(MainActivity.DISPLAY_DOCUMENT);
		
        View view = LayoutInflater.from(activity).inflate(R.layout.document, null);
       
        assetManager = activity.getResources().getAssets();
        
        String htmlText = openAssetFile("files/" + fileName);
        htmlText = htmlText.substring(0, matchPosTextStart)
        		+ "<span id=\"anchor_finded\" style=\"color: red;\">" 
        		+ htmlText.substring(matchPosTextStart, matchPosTextEnd)
        		+ "</span>"
        		+ htmlText.substring(matchPosTextEnd);
        final WebView webView = ((WebView)view.findViewById(R.id.document_content));
        
        // The base URL is the file's own asset path, so relative links in the page resolve from
        // its folder.
        webView.loadDataWithBaseURL(
        		"file:///android_asset/files/" + fileName , 
        		htmlText,"text/html", "charset=UTF-8", null);
        
        setSettingsWebView(webView, activity);
        
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.d("url", url);
                // Styling runs only on a real page load. URLs carrying "#anchor", about:blank and
                // data: URLs are skipped, which also stops the anchor reload below from running
                // this block again.
                if (url.indexOf("#anchor") < 0 && !url.equals("about:blank") && url.indexOf("data:text/html;") < 0){
                	// Masking with 0xFFFFFF drops alpha and %06x pads to six hex digits, so
                	// 0xFF336699 becomes "#336699". The font size is given in points.
                	view.loadUrl("javascript:{" +
        					"document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\");" +
        					" document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\");" +
        					" }");
            		// Only a fresh open (start 0) jumps to the highlighted span, by reloading with
            		// its fragment.
            		if (start == 0) view.loadUrl(url + "#anchor_finded");
                }
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Cross-document links are detected by a "files/n" prefix. The six characters
        		// skipped are "files/", and a "#" fragment is left off the name.
        		int start = url.indexOf("files/n");
        		// The scroll is recorded, and saveActionInStack runs, while nowDocument still
        		// names the page being left; only then is it switched to the link target. Without
        		// "files/n" past position 0 in the URL, the current file name is kept.
        		activity.nowDocument.indexOf = view.getScrollY();
        		activity.saveActionInStack(true);
        		activity.nowDocument.type = Document.TYPE_OPENED;
        		activity.nowDocument.fileName = fileName;
        		if (start > 0){
        			// For example, ".../files/n5.html#p2" splits to ".../files/n5.html" and yields
        			// "n5.html".
        			String fileName = url.split("#")[0].substring(start + 6);
        			activity.nowDocument.fileName = fileName;
        		}
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        });
                       
        ((LinearLayout)activity.findViewById(R.id.layout_text)).removeAllViews();
        ((LinearLayout)activity.findViewById(R.id.layout_text)).addView(view);

	}

	public static void setSettingsWebView(WebView webView, MainActivity activity) {
		// JavaScript is needed for the javascript: style updates run after each load.
		webView.getSettings().setJavaScriptEnabled(true);
        final ScaleGestureDetector  scaleGestureDetector = new ScaleGestureDetector(activity, new BookScaleGestureDetector(webView));
        webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes the event on, so the WebView still scrolls and follows
				// links while pinches change its text zoom.
				scaleGestureDetector.onTouchEvent(event);
				return false;
			}
		});
        webView.setBackgroundColor(activity.settings.backgroundColor);
	}

	/**
	 * Opens a bookmarked file and scrolls to its saved position; a non-zero start replaces the
	 * bookmark's own offset. The link handler matches openFindedDocument's, except that it keeps
	 * the bookmark's file name when the link is not a "files/n" target.
	 */
	public static void openBookmark(final MainActivity activity, final Document bookmark, boolean saveAction,  final int start) {
		activity.saveActionInStack(saveAction);
		activity.nowDocument.fileName = bookmark.fileName;
		activity.nowDocument.indexOf = start == 0 ? bookmark.indexOf : start;
		activity.nowDocument.type = Document.TYPE_BOOKMARK;
		activity.setDisplay(MainActivity.DISPLAY_DOCUMENT);
		
        View view = LayoutInflater.from(activity).inflate(R.layout.document, null);
        assetManager = activity.getResources().getAssets();
        
        String htmlText = openAssetFile("files/" + activity.nowDocument.fileName);
               
        final WebView webView = ((WebView)view.findViewById(R.id.document_content));
        
        webView.loadDataWithBaseURL(
        		"file:///android_asset/files/", 
        		htmlText,"text/html", "charset=UTF-8", null);
        
        setSettingsWebView(webView, activity);
        
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("url", url);
                view.loadUrl("javascript:{" +
                                "document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\");" +
                                " document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\")}");
                // The scroll is applied once the page has loaded, so there is content to scroll
                // over.
                view.setScrollY(activity.nowDocument.indexOf);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int start = url.indexOf("files/n");
                activity.nowDocument.indexOf = view.getScrollY();
                activity.saveActionInStack(true);
                activity.nowDocument.type = Document.TYPE_OPENED;
                activity.nowDocument.fileName = bookmark.fileName;
                if (start > 0){
                    String fileName = url.split("#")[0].substring(start + 6);
                    activity.nowDocument.fileName = fileName;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ((LinearLayout)activity.findViewById(R.id.layout_text)).removeAllViews();
        ((LinearLayout)activity.findViewById(R.id.layout_text)).addView(view);

	}
	
	/**
	 * Opens a file at scroll offset start, records it as an opened document, and returns its
	 * WebView. Unlike openFindedDocument, the finish handler styles and scrolls on every page
	 * load, including pages reached through links.
	 */
	@SuppressWarnings("deprecation")
	public static WebView openDocument(final MainActivity activity, final String fileName, boolean saveAction,  int start) {
		activity.saveActionInStack(saveAction);
		activity.nowDocument.fileName = fileName;
		activity.nowDocument.type = Document.TYPE_OPENED;
		activity.nowDocument.indexOf = start;
		activity.setDisplay(MainActivity.DISPLAY_DOCUMENT);
		
        View view = LayoutInflater.from(activity).inflate(R.layout.document, null);
        assetManager = activity.getResources().getAssets();
        
        String htmlText = openAssetFile("files/" + fileName);
               
        final WebView webView = ((WebView)view.findViewById(R.id.document_content));
        
        webView.loadDataWithBaseURL(
        		"file:///android_asset/files/", 
        		htmlText,"text/html", "charset=UTF-8", null);
        
        setSettingsWebView(webView, activity);
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		int start = url.indexOf("files/n");
        		activity.nowDocument.indexOf = view.getScrollY();
        		activity.saveActionInStack(true);
        		activity.nowDocument.type = Document.TYPE_OPENED;
        		activity.nowDocument.fileName = fileName;
        		if (start > 0){
        			String fileName = url.split("#")[0].substring(start + 6);
        			activity.nowDocument.fileName = fileName;
        		}
        		
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.d("color", String.format("%06x", activity.settings.textColor & 0xFFFFFF));
                view.loadUrl("javascript:{" +
        				"document.body.style.setProperty(\"color\", \"#" + String.format("%06x", activity.settings.textColor & 0xFFFFFF) + "\");" +
        				" document.body.style.setProperty(\"font-size\", \"" + activity.settings.textSize + "pt\")}");
                	view.setScrollY(activity.nowDocument.indexOf);
        	}
        });
        
        ((LinearLayout)activity.findViewById(R.id.layout_text)).removeAllViews();
        
        ((LinearLayout)activity.findViewById(R.id.layout_text)).addView(view);
        return webView;
	}
	
}
