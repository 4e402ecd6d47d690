/*
 * Checks the settings screen, applying stored settings to the main screen, pinch zoom and the menu
 * items that start other screens or exit. Settings are read from the default SharedPreferences, so
 * the second test writes them directly and then cycles the activity through stop and resume. The
 * pinch test feeds hand-built MotionEvents straight to the WebView's touch listener, because
 * Robolectric has no real gesture input. Intents for other screens are captured with
 * getNextStartedActivity rather than started.
 */
package ru.galnerex.potrm_016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsZoomStoreTest {

    @Test
    public void settingsScreenShowsAndUpdatesSizeSummaries() throws Exception {
        MainActivity activity = Host.start().get();
        // The settings item starts AppPreferenceActivity by intent, and the test builds that
        // activity itself from the captured intent.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppPreferenceActivity.class.getName(), intent.getComponent().getClassName());

        AppPreferenceActivity settings =
                Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        ListPreference textSize = (ListPreference) settings.findPreference("text_size");
        // With nothing stored, each summary shows the current default value of its list.
        assertEquals("16", textSize.getSummary());
        assertEquals("18", settings.findPreference("navigation_size").getSummary());

        // Setting a value must refresh its summary at once, with no restart of the screen.
        textSize.setValue("24");
        ((ListPreference) settings.findPreference("navigation_size")).setValue("12");

        assertEquals("24", textSize.getSummary());
        assertEquals("12", settings.findPreference("navigation_size").getSummary());
    }

    @Test
    public void storedSettingsApplyWhenMainScreenResumes() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        // commit writes synchronously, so the values are in place before the lifecycle cycle below
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("text_size", "20").putString("navigation_size", "14")
                .putInt("text_color", 0xFF0000FF).putInt("background_color", 0xFFFFFFE0)
                .commit();
        // A full stop and resume cycle lets the activity pick up the new values on the way back.
        controller.pause().stop().restart().start().resume();
        MainActivity activity = controller.get();

        assertEquals(0xFFFFFFE0, ((ColorDrawable) activity.findViewById(R.id.main_background)
                .getBackground()).getColor());
        WebView webView = Host.document(activity);
        assertEquals(0xFFFFFFE0, shadowOf(webView).getBackgroundColor());
        // Text color and size reach the page through the script sent after loading. 0xFF0000FF
        // shows up as "#0000ff" with its alpha dropped, and text_size "20" as "20pt".
        String script = Host.finishPage(webView);
        assertTrue(script, script.contains("\"color\", \"#0000ff\""));
        assertTrue(script, script.contains("\"font-size\", \"20pt\""));
        // The navigation text size goes to each drawer item's own action view, so item 0's text
        // view is checked.
        View item = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .getItem(0).getActionView();
        assertEquals(14f, ((TextView) item.findViewById(R.id.menu_text)).getTextSize(), 0.01f);
    }

    /** Two fingers: down at the first span, then moves to the second and third. */
    private static void pinch(View.OnTouchListener listener, WebView webView, float... spans) {
        // Every event shares this down time and is spaced 20 ms apart, so they read as one
        // gesture.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        // Both pointers sit on the same row, y 300, so only the x distance changes the span.
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].y = 300;
        }
        // The pointer-down and pointer-up actions carry pointer index 1 in their index bits,
        // meaning the second finger goes down and is lifted.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int step = 0; step < actions.length; step++) {
            // Step 0 and step 1 use the first span, steps 2 and 3 use the second and third, and
            // step 4 reuses the third. For spans 200, 400 and 600, the fingers start at x 300 and
            // 500 and end at 100 and 700.
            float span = spans[Math.max(0, Math.min(step - 1, 2))];
            coords[0].x = 400 - span / 2;
            coords[1].x = 400 + span / 2;
            // The first down event carries only pointer 0, and every later event carries both.
            int pointers = step == 0 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, actions[step],
                    pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            listener.onTouch(webView, event);
            event.recycle();
        }
    }

    @Test
    public void pinchScalesTextZoomButNotTo25OrBelow() throws Exception {
        MainActivity activity = Host.start().get();
        WebView webView = Host.document(activity);
        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();

        // Spreading from 200 to 600 is expected to raise the text zoom from its start value to
        // 150.
        pinch(listener, webView, 200, 400, 600);
        assertEquals(150, webView.getSettings().getTextZoom());

        // Starting near the floor, a shrinking pinch is expected to leave the zoom at 30 rather
        // than take it to 25 or below.
        webView.getSettings().setTextZoom(30);
        pinch(listener, webView, 600, 400, 200);
        assertEquals(30, webView.getSettings().getTextZoom());
    }

    @Test
    public void storeLinksOpenTheirAddressesAndExitFinishes() throws Exception {
        MainActivity activity = Host.start().get();

        // Each store item sends a view intent with a web address, checked here without opening it.
        shadowOf(activity).clickMenuItem(R.id.otziv);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ru.galnerex.potrm_016",
                review.getDataString());

        shadowOf(activity).clickMenuItem(R.id.play_market);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                market.getDataString());

        // The exit item finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.exit);
        assertTrue(activity.isFinishing());
    }
}
