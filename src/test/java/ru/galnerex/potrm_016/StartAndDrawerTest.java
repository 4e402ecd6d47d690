/*
 * Checks what the app shows on its first start and on a later one, and how the navigation drawer
 * opens sections and toggles appendices. Host.start clears the static document state each time, so
 * anything that survives between starts was kept outside those fields.
 */
package ru.galnerex.potrm_016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {

    @Test
    public void firstStartShowsOrderPage() throws Exception {
        // A first start shows the document screen, flipper index 1, with the order page n0.html.
        MainActivity activity = Host.start().get();

        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals("n0.html", MainActivity.nowDocument.fileName);
        String page = shadowOf(Host.document(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<title>Приказ</title>"));
    }

    @Test
    public void laterStartReopensLastDocumentAtItsOffset() throws Exception {
        ActivityController<MainActivity> first = Host.start();
        Menu menu = ((NavigationView) first.get().findViewById(R.id.navigation_view)).getMenu();
        // Opens n7.html and scrolls it, so that a later start has something to restore.
        menu.performIdentifierAction(7, 0);
        Host.document(first.get()).setScrollY(240);
        first.pause().stop().destroy();

        // A second start after destroy brings back n7.html at offset 240, with an empty back
        // stack.
        MainActivity again = Host.start().get();

        assertEquals("n7.html", MainActivity.nowDocument.fileName);
        assertEquals(240, MainActivity.nowDocument.indexOf);
        assertTrue(MainActivity.documents.isEmpty());
        WebView webView = Host.document(again);
        // The offset is applied only after the page has finished, which is why finishPage comes
        // before the scroll check.
        Host.finishPage(webView);
        assertEquals(240, webView.getScrollY());
    }

    @Test
    public void drawerOpensSectionsAndTogglesAppendices() throws Exception {
        MainActivity activity = Host.start().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer holds 57 items. Items 49 to 56 are appendices and start hidden.
        assertEquals(57, menu.size());
        assertFalse(menu.findItem(49).isVisible());

        drawer.openDrawer(GravityCompat.START);
        // Choosing a section loads it, pushes n0 onto the back stack and closes the drawer.
        menu.performIdentifierAction(5, 0);

        assertEquals("n5.html", MainActivity.nowDocument.fileName);
        assertTrue(shadowOf(Host.document(activity)).getLastLoadDataWithBaseURL().data
                .contains("<h1 id=\"n5\">"));
        assertEquals("n0.html", MainActivity.documents.peek().fileName);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Item 48 shows the appendix items without changing the document, and choosing it a second
        // time hides them again.
        menu.performIdentifierAction(48, 0);
        for (int i = 49; i < 57; i++) assertTrue(menu.findItem(i).isVisible());
        assertEquals("n5.html", MainActivity.nowDocument.fileName);

        menu.performIdentifierAction(48, 0);
        for (int i = 49; i < 57; i++) assertFalse(menu.findItem(i).isVisible());
    }
}
