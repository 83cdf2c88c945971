/*
 * Drives the browser home grid of MainActivity with Robolectric. pick opens the activity with no
 * screen extra, clicks the grid row whose label matches and returns the intent that click started.
 * One test builds WhatsappActivity from that intent twice: first with no status folder, to see the
 * empty message, then after writing media files, to check that clicking a row copies its bytes
 * into the downloads folder, which the Downloaded Videos screen then lists first. The other test
 * checks that the Facebook tile opens a help screen whose close button finishes it.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    /** Picks a site of the browser's home grid and returns what it opened. */
    static Intent pick(String site) {
        MainActivity activity = MainActivityTest.start(null);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Only rows already laid out are children, so a site further down would not be found. The
        // loop also keeps going after a match, so two rows with the same label would both be
        // clicked and the first started intent returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.web_name);
            if (name.getText().toString().equals(site)) {
                grid.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void whatsappStatusesAreSavedIntoTheDownloads() throws Exception {
        Intent intent = pick("Whatsapp");
        // The status folder does not exist yet, so the list has nothing to show and the empty
        // view's text is checked.
        WhatsappActivity empty = Robolectric.buildActivity(WhatsappActivity.class, intent).setup().get();
        assertEquals("No statuses found", ((TextView) empty.findViewById(R.id.empty)).getText().toString());

        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        Files.write(new File(statuses, "a.mp4").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(statuses, "b.jpg").toPath(), new byte[]{4, 5});
        // A .nomedia file sits beside the two media files, and the count of 2 below shows it is
        // not listed.
        Files.write(new File(statuses, ".nomedia").toPath(), new byte[0]);
        WhatsappActivity activity = Robolectric.buildActivity(WhatsappActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Adapter order is not assumed: a is 0 when a.mp4 comes first and 1 otherwise, and that
        // position is clicked.
        int a = list.getAdapter().getItem(0).equals("a.mp4") ? 0 : 1;
        list.performItemClick(null, a, a);
        assertEquals("Saved to All Videos Downloader", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(GalleryTest.downloads(), "a.mp4").toPath()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity downloads = MainActivityTest.start("Downloaded Videos");
        GalleryVideoPlayerRecyclerView rows = downloads.findViewById(R.id.galleryVideoRecyclerView);
        // The fully qualified name picks the app's Files class, because java.nio.file.Files is
        // imported above.
        assertEquals("a.mp4", ((com.mivatec.allvideosdownloader.Files) rows.mediaObjects.get(0)).getFilename());
    }

    @Test
    public void facebookOpensItsHelpWhichCloses() {
        Intent intent = pick("Facebook");
        assertEquals(FbHelpActivity.class.getName(), intent.getComponent().getClassName());
        FbHelpActivity help = Robolectric.buildActivity(FbHelpActivity.class, intent).setup().get();
        help.findViewById(R.id.close_help).performClick();
        assertTrue(help.isFinishing());
    }
}
