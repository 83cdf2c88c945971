/*
 * Covers moving downloaded videos into the PIN-protected folder. lockFirstRow presses the lock
 * button on the first Downloads row and opens the SecureFolderLoginActivity that the click asked
 * for. enterPin types a PIN and presses the button. The test registers
 * GalleryTest.MediaStoreProvider under the media authority, locks video1.mp4 with PIN 1234 after
 * an empty PIN is refused, resumes Downloads and locks video2.mp4 after a wrong PIN is refused,
 * then plays a locked file from the folder list.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SecureFolderTest {

    /** Presses the first row's lock button in Downloads and opens the secure folder it asks for. */
    static SecureFolderLoginActivity lockFirstRow(MainActivity downloads) {
        GalleryTest.row(downloads, 0).findViewById(R.id.lockVideo).performClick();
        // The lock button does not lock the file itself; it starts the folder activity with an
        // intent naming the file, as the fileName extra checked below shows.
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        return Robolectric.buildActivity(SecureFolderLoginActivity.class, intent).setup().get();
    }

    static void enterPin(SecureFolderLoginActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin)).setText(pin);
        activity.findViewById(R.id.pin_button).performClick();
    }

    @Test
    public void videosAreLockedBehindThePinAndPlayedFromTheFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        File[] videos = GalleryTest.putVideos(GalleryTest.downloads(), 2);
        // Registered as media, so deletions the app sends there reach this provider, whose deleted
        // list is read below.
        Robolectric.buildContentProvider(GalleryTest.MediaStoreProvider.class).create("media");

        // launch keeps the controller so Downloads can be paused and resumed later; because start
        // is not used, the looper is idled here by hand.
        ActivityController<MainActivity> downloads = MainActivityTest.launch("Downloaded Videos");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SecureFolderLoginActivity folder = lockFirstRow(downloads.get());
        enterPin(folder, "");
        assertEquals("Please enter a PIN", ShadowToast.getTextOfLatestToast());
        // 1234 is accepted on first use; later 4321 is refused and 1234 is accepted again.
        enterPin(folder, "1234");
        assertEquals("video1.mp4 is locked", ShadowToast.getTextOfLatestToast());
        assertFalse(videos[0].exists());
        assertEquals(videos[0].getAbsolutePath(), GalleryTest.MediaStoreProvider.deleted.get(0));
        ListView locked = folder.findViewById(R.id.list);
        assertEquals(1, locked.getAdapter().getCount());

        // After pause and resume the first row is video2.mp4, and the list still has exactly one
        // item decoration, so resuming does not add another.
        downloads.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rows = downloads.get().findViewById(R.id.galleryVideoRecyclerView);
        assertEquals(1, rows.getItemDecorationCount());
        folder = lockFirstRow(downloads.get());
        assertEquals("video2.mp4", folder.getIntent().getStringExtra("fileName"));
        enterPin(folder, "4321");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(videos[1].exists());
        locked = folder.findViewById(R.id.list);
        // After a wrong PIN the list has no adapter at all; it is filled only once the right PIN
        // is entered, and then it holds both files.
        assertNull(locked.getAdapter());
        enterPin(folder, "1234");
        assertFalse(videos[1].exists());
        assertEquals(2, locked.getAdapter().getCount());

        // Adapter order is not assumed: first is the position of video1.mp4.
        int first = locked.getAdapter().getItem(0).equals("video1.mp4") ? 0 : 1;
        locked.performItemClick(null, first, first);
        Intent player = shadowOf(folder).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("video1.mp4", player.getStringExtra("title"));
        assertEquals("secure videos", player.getStringExtra("source"));
        // video_url is a file URI whose path must exist, so the player is given the copy held in
        // the folder.
        assertTrue(new File(android.net.Uri.parse(player.getStringExtra("video_url")).getPath()).exists());
    }
}
