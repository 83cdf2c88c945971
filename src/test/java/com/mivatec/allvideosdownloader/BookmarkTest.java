/*
 * Robolectric tests of bookmarking in MainActivity. The helpers act as a user would: open types an
 * address into the search box and presses the search icon, and save presses the bookmark button,
 * then fills in and confirms the newest dialog. The first test saves two pages and checks that a
 * blank title is refused with a toast while the dialog stays open. It then follows the intent the
 * bookmarks button starts into a second MainActivity, whose list shows the titles in the order
 * they were saved and loads the tapped page in its WebView.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    static void open(MainActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.search)).setText(url);
        activity.findViewById(R.id.searchImageView).performClick();
    }

    /**
     * ShadowDialog.getLatestDialog is the dialog the bookmark button just opened, so save must be
     * called after the page is open.
     */
    static void save(MainActivity activity, String title) {
        activity.findViewById(R.id.bookmarkButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bookmark_title)).setText(title);
        dialog.findViewById(R.id.bookmark_save).performClick();
    }

    @Test
    public void pagesAreBookmarkedListedAndOpened() {
        MainActivity browser = MainActivityTest.start(null);
        open(browser, "http://127.0.0.1:8080/first");
        save(browser, "First page");
        open(browser, "http://127.0.0.1:8080/second");
        // A title of one space must be refused like an empty one, and the assertions that follow
        // depend on that refusal.
        save(browser, " ");
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        save(browser, "Second page");

        browser.findViewById(R.id.openBookmark).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals("Bookmarks", intent.getStringExtra("VideoFragment"));
        MainActivity bookmarks = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = bookmarks.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First page", list.getAdapter().getItem(0));
        assertEquals("Second page", list.getAdapter().getItem(1));

        // Position 1 is the second bookmark. Idling the main looper runs posted work before the
        // WebView's last loaded URL is read.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = bookmarks.findViewById(R.id.webview1);
        assertEquals("http://127.0.0.1:8080/second", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withNoBookmarksTheListSaysSo() {
        // With nothing saved, the Bookmarks screen writes its message into the empty label.
        MainActivity bookmarks = MainActivityTest.start("Bookmarks");
        assertEquals("No bookmarks saved", ((TextView) bookmarks.findViewById(R.id.empty)).getText().toString());
    }
}
