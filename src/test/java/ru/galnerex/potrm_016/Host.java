package ru.galnerex.potrm_016;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the host does and drives what the engine would. */
class Host {

    /** A new process: the static state is cleared, then the manifest's launcher intent starts. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start() throws Exception {
        // Static fields outlive an activity within one test JVM, so without clearing them a
        // document or history left by an earlier test would carry over.
        MainActivity.nowDocument = null;
        MainActivity.documents = null;
        Dialogs.onStopDialogs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.galnerex.potrm_016");
        // The class comes from the manifest's launcher entry, so the tests start whatever the
        // manifest launches rather than assuming MainActivity.
        Class<MainActivity> main =
                (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(main, launch).setup();
    }

    static WebView document(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.document_content);
    }

    /** Lets the page finish loading, as the engine would, and returns the script it was sent. */
    static String finishPage(WebView webView) {
        // Robolectric never finishes a page load by itself; the script sent on page finish only
        // exists after this call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/files/");
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for the SearchTask's background work and its result on the main thread. */
    static void awaitSearch(MainActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        // Bounded at 1000 × 10 ms, about ten seconds; on timeout it returns quietly and the next
        // assertion fails instead.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
