/*
 * Drives search, bookmarks and the back key through MainActivity under Robolectric, reading the
 * flipper's displayed child to tell which screen is up. The assertions show that child 0 is the
 * search results, 1 is the document and 2 is the bookmark list. Each test begins with Host.start,
 * which clears the static current document and back stack, so no test sees another's history. A
 * search goes through its dialog and then Host.awaitSearch. Links are followed by calling the
 * WebView client's shouldOverrideUrlLoading directly, and the activity then records the new
 * current document.
 */
package ru.galnerex.potrm_016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchBookmarksBackTest {

    /**
     * Opens the search dialog from the options menu, fills in the text and confirms it, as a user
     * would.
     */
    private static void search(MainActivity activity, String text) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = Dialogs.getDialog(Dialogs.ID_SEARCH);
        ((EditText) dialog.findViewById(R.id.search_text)).setText(text);
        dialog.findViewById(R.id.search_ok).performClick();
        // Without this wait the result rows would not exist yet. awaitSearch polls the progress
        // bar for up to 1000 rounds of 10 ms, idling the main looper each round, so the task's
        // result can post back.
        Host.awaitSearch(activity);
    }

    /**
     * Reads the text of one child view inside a result or bookmark row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the screen index shown by the flipper, which the tests use as the current-screen
     * check.
     */
    private static int displayed(MainActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
    }

    @Test
    public void searchListsEveryHitAndOpensItMarked() throws Exception {
        MainActivity activity = Host.start().get();
        // The search word appears in the order page and in sections 20 to 22, which gives the nine
        // rows counted below.
        search(activity, "заземлений");

        LinearLayout results = (LinearLayout) activity.findViewById(R.id.layout_results);
        // Index 0 means the results list replaced the document.
        assertEquals(0, displayed(activity));
        // Three links on the order page, then the title and heading of sections 20 to 22.
        assertEquals(9, results.getChildCount());
        assertEquals("Приказ", text(results.getChildAt(0), R.id.result_header));
        assertEquals("(21) XXI.  ОТ при установке заземлений в РУ",
                text(results.getChildAt(5), R.id.result_header));
        assertTrue(text(results.getChildAt(5), R.id.result_text).contains("заземлений"));
        // The last row carries its 1-based position, so the ninth row shows "[9]".
        assertEquals("[9]", text(results.getChildAt(8), R.id.num_result));

        // Row 5 is the heading of section 21, so opening it should load n21.html.
        results.getChildAt(5).performClick();

        assertEquals(1, displayed(activity));
        assertEquals("n21.html", MainActivity.nowDocument.fileName);
        // The loaded HTML wraps the hit in a red span with id anchor_finded, which marks where the
        // match is.
        assertTrue(shadowOf(Host.document(activity)).getLastLoadDataWithBaseURL().data
                .contains("<span id=\"anchor_finded\" style=\"color: red;\">заземлений</span>"));
        // Adds a second document on top, so that the two back presses below must first return to
        // n21 and then leave the documents.
        followLink(activity, "n10.html");

        // The first back returns from n10 to n21, and the second leaves the document for the
        // results list.
        activity.onBackPressed();
        activity.onBackPressed();
        // Waits again before the row count is checked, in case returning to the results runs the
        // search once more.
        Host.awaitSearch(activity);
        assertEquals(0, displayed(activity));
        assertEquals(9, results.getChildCount());
    }

    @Test
    public void searchWithoutHitsShowsNotFoundAndCancelSearchesNothing() throws Exception {
        MainActivity activity = Host.start().get();
        // The query matches nothing, so the list holds a single not-found message in place of
        // rows.
        search(activity, "нетгденет");

        LinearLayout results = (LinearLayout) activity.findViewById(R.id.layout_results);
        assertEquals(1, results.getChildCount());
        assertEquals(activity.getString(R.string.not_found),
                ((TextView) results.getChildAt(0)).getText().toString());

        // Back from the results, then wait, so that no search work is still running when the
        // dialog is opened again.
        activity.onBackPressed();
        Host.awaitSearch(activity);
        // Cancelling must close the dialog without starting a search and leave the order page
        // shown.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Dialogs.getDialog(Dialogs.ID_SEARCH).findViewById(R.id.search_cancel).performClick();

        assertFalse(Dialogs.getDialog(Dialogs.ID_SEARCH).isShowing());
        assertEquals(1, displayed(activity));
        assertEquals("n0.html", MainActivity.nowDocument.fileName);
    }

    /** Follows a link with no fragment in the shown document and checks it became current. */
    private static void followLink(MainActivity activity, String fileName) {
        // Reports a link click to the client, as the engine would, with the asset base URL and a
        // bare file name.
        WebView webView = Host.document(activity);
        shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "file:///android_asset/files/" + fileName);
        // Only the file name is compared, so this helper works for any document.
        assertEquals(fileName, MainActivity.nowDocument.fileName);
    }

    @Test
    public void bookmarkIsSavedListedOpenedAndDeleted() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(12, 0);
        // The bookmark should keep this scroll offset, which is checked against 300 when the
        // bookmark is reopened.
        Host.document(activity).setScrollY(300);
        // Item 12 of the drawer opened n12.html, so the bookmark names that document.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        AlertDialog dialog = Dialogs.getDialog(Dialogs.ID_BOOKMARK);
        ((EditText) dialog.findViewById(R.id.bookmark_name)).setText("Перевод");
        dialog.findViewById(R.id.bookmark_ok).performClick();
        // Confirming closes the dialog.
        assertFalse(dialog.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_bookmark_read);
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.layout_bookmarks);
        // Reading bookmarks switches the flipper to the list at index 2.
        assertEquals(2, displayed(activity));
        assertEquals(1, list.getChildCount());
        assertEquals("Перевод", text(list.getChildAt(0), R.id.bookmark_header));
        // While the list is shown, the bookmark action must not open the save dialog again.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertFalse(dialog.isShowing());

        // Opening the bookmark loads n12.html. The offset is applied only once the page has
        // finished, which is why finishPage is called before the scroll is checked.
        list.getChildAt(0).performClick();
        WebView webView = Host.document(activity);
        Host.finishPage(webView);
        assertEquals(1, displayed(activity));
        assertEquals("n12.html", MainActivity.nowDocument.fileName);
        assertEquals(300, webView.getScrollY());
        followLink(activity, "n10.html");

        // Back from n10 returns to n12, and a second back returns to the bookmark list that opened
        // it.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(2, displayed(activity));
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the row deletes the entry, which removes the row and empties the stored
        // bookmarks.
        assertEquals(0, list.getChildCount());
        assertEquals(0, activity.bookmarkManager.getBookmarks().length);

        // Rotation recreates the activity while the bookmark list is shown.
        assertEquals(2, displayed(controller.recreate().get()));
    }

    @Test
    public void backStepsThroughDocumentsThenLeaves() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Drawer items 3 and 4 open n3.html and n4.html, pushing n0 and then n3 onto the back
        // stack.
        menu.performIdentifierAction(3, 0);
        menu.performIdentifierAction(4, 0);

        // Each back pops one document and reloads it, which is checked here through n3's heading.
        activity.onBackPressed();
        assertEquals("n3.html", MainActivity.nowDocument.fileName);
        assertTrue(shadowOf(Host.document(activity)).getLastLoadDataWithBaseURL().data
                .contains("<h1 id=\"n3\">"));
        activity.onBackPressed();
        assertEquals("n0.html", MainActivity.nowDocument.fileName);
        // With n0 shown and the stack empty, the activity is still running.
        assertFalse(activity.isFinishing());

        // A further back has nothing left to show, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followedLinkBecomesCurrentDocument() throws Exception {
        MainActivity activity = Host.start().get();
        WebView webView = Host.document(activity);
        // This offset should be saved with n0 when it is pushed to the back stack.
        webView.setScrollY(50);

        // The URL carries a fragment, but the recorded file name is n9.html without it.
        shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "file:///android_asset/files/n9.html#n9");

        assertEquals("n9.html", MainActivity.nowDocument.fileName);
        assertEquals("n0.html", MainActivity.documents.peek().fileName);
        // indexOf on the stacked entry holds the scroll offset taken before the link was followed.
        assertEquals(50, MainActivity.documents.peek().indexOf);
        // A link without a fragment also becomes current.
        followLink(activity, "n10.html");
    }
}
