/*
 * Robolectric tests of the gallery screens for downloaded videos and for all videos. They run on a
 * 360 by 3000 dp screen so that several rows are laid out at once. putVideos copies a bundled clip
 * into a folder with staggered modification times, and row and title read laid-out rows by adapter
 * position. The tests check ordering with native ad rows between videos, inline ExoPlayer playback
 * and the mute icon, passing the play position to the player, sharing, locking, deleting only
 * after confirmation, and listing the videos a test media store provider reports.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class GalleryTest {

    @Before
    public void grantStorage() {
        // Granted before each test so that the screens can read the download folder and the device
        // state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Puts count copies of a small video into the download folder, video1 the newest. */
    static File[] putVideos(File folder, int count) throws Exception {
        // mkdirs is harmless when the folder already exists, so tests can call this after creating
        // the folder themselves.
        folder.mkdirs();
        File[] videos = new File[count];
        for (int i = 0; i < count; i++) {
            videos[i] = new File(folder, "video" + (i + 1) + ".mp4");
            // The bundled clip is a real video, so the inline player has something it can play.
            try (InputStream clip = GalleryTest.class.getResourceAsStream("/clip.mp4")) {
                Files.copy(clip, videos[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Each file is one minute older than the one before, so video1 is newest; for example,
            // video3 gets 1,000,000,000,000 - 120,000 ms.
            videos[i].setLastModified(1_000_000_000_000L - i * 60_000L);
        }
        return videos;
    }

    static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "All Videos Downloader");
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.galleryVideoRecyclerView);
        // findViewByPosition returns null for rows that are not laid out, which is why the class
        // runs on a very tall screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String title(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Walks the view tree depth first and clicks every Button whose label equals text; the tests
     * use it to press dialog buttons by their label.
     */
    static void click(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void downloadedVideosAreListedPlayedSharedAndLocked() throws Exception {
        MainActivityTest.start("Downloaded Videos");
        // Without the download folder, the screen shows a toast instead of files.
        assertEquals("No files found", ShadowToast.getTextOfLatestToast());

        downloads().mkdirs();
        RecyclerView empty = MainActivityTest.start("Downloaded Videos").findViewById(R.id.galleryVideoRecyclerView);
        // An existing but empty folder still yields three adapter items, none of them a video
        // file.
        assertEquals(3, empty.getAdapter().getItemCount());

        File[] videos = putVideos(downloads(), 6);
        MainActivity activity = MainActivityTest.start("Downloaded Videos");
        // Videos are listed newest first, with native ad layouts at positions 1 and 4, so position
        // 2 holds the second video.
        assertEquals("video1.mp4", title(activity, 0));
        assertTrue(row(activity, 1) instanceof com.facebook.ads.NativeAdLayout);
        assertEquals("video2.mp4", title(activity, 2));
        assertEquals("video3.mp4", title(activity, 3));
        assertTrue(row(activity, 4) instanceof com.facebook.ads.NativeAdLayout);

        View first = row(activity, 0);
        ViewGroup container = first.findViewById(R.id.media_container);
        // The thumbnail is hidden once the first row's player is attached, which happens
        // asynchronously, so the test polls for it.
        TestServer.await(() -> first.findViewById(R.id.thumbnail).getVisibility() == View.GONE);
        // The player view is added as the media container's first child.
        assertTrue(container.getChildAt(0) instanceof com.google.android.exoplayer2.ui.PlayerView);

        ImageView volume = first.findViewById(R.id.volume_control);
        // The tap sets the shared static volume state to OFF and swaps this row's icon to the
        // muted drawable.
        volume.performClick();
        assertEquals(GalleryVideoPlayerRecyclerView.VolumeState.OFF, GalleryVideoPlayerRecyclerView.volumeState);
        assertEquals(R.drawable.ic_volume_off_grey_24dp, shadowOf(volume.getDrawable()).getCreatedFromResId());

        // Letting two seconds of playback pass makes the position handed to the full player
        // greater than zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        container.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the file's URI, the source label and the current position, all checked
        // here.
        assertEquals(Uri.fromFile(videos[0]).toString(), player.getStringExtra("video_url"));
        assertEquals("gallery videos", player.getStringExtra("source"));
        assertTrue(player.getLongExtra("position", 0) > 0);

        first.findViewById(R.id.shareID).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("video/*", share.getType());

        first.findViewById(R.id.lockVideo).performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureFolderLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("video1.mp4", lock.getStringExtra("fileName"));
        // Locking hands the file's name and absolute path to the secure folder login screen.
        assertEquals(videos[0].getAbsolutePath(), lock.getStringExtra("filepath"));
    }

    @Test
    public void deleteRemovesTheFileOnlyWhenConfirmed() throws Exception {
        File[] videos = putVideos(downloads(), 3);
        MainActivity activity = MainActivityTest.start("Downloaded Videos");
        row(activity, 0).findViewById(R.id.deleteID).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave the file in place.
        click(dialog.getWindow().getDecorView(), "Cancel");
        assertFalse(dialog.isShowing());
        assertTrue(videos[0].exists());

        row(activity, 0).findViewById(R.id.deleteID).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(videos[0].exists());
        // After the delete, the list is rebuilt from the remaining files: video2 comes first and
        // video3 sits at position 2, after the ad row.
        assertEquals("video2.mp4", title(activity, 0));
        assertEquals("video3.mp4", title(activity, 2));
        View first = row(activity, 0);
        TestServer.await(() -> first.findViewById(R.id.thumbnail).getVisibility() == View.GONE);
        // The rebuilt first row must play video2, not the deleted file.
        first.findViewById(R.id.media_container).performClick();
        assertEquals(Uri.fromFile(videos[1]).toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("video_url"));

        row(activity, 0).findViewById(R.id.deleteID).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second confirmed delete leaves video3 as the only video, at the top.
        assertEquals("video3.mp4", title(activity, 0));
    }

    @Test
    public void galleryListsTheVideosOfTheMediaStore() throws Exception {
        File[] videos = putVideos(new File(Environment.getExternalStorageDirectory(), "DCIM"), 2);
        // The provider is registered under the media authority that MediaStore URIs use, so the
        // app's queries reach it; paths is set before the screen starts.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MediaStoreProvider.paths = new String[]{videos[0].getAbsolutePath(), videos[1].getAbsolutePath()};
        MainActivity activity = MainActivityTest.start("all");
        // The expected titles keep .mp4, which the provider's TITLE column drops, so the rows show
        // the file name from the DATA path.
        assertEquals("video1.mp4", title(activity, 0));
        assertEquals("video2.mp4", title(activity, 2));
    }

    /** The device's media store, answering the videos it knows. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test can fill paths and read deleted without holding the provider
         * instance Robolectric creates; deleted is never cleared between tests.
         */
        static String[] paths;
        static java.util.List<String> deleted = new java.util.ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each query ignores its arguments and returns one row per path, with DATA set to the
            // path and TITLE set to the file name without .mp4.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.TITLE});
            for (String path : paths) {
                cursor.addRow(new Object[]{path, new File(path).getName().replace(".mp4", "")});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Records the first selection argument, which must be present, and reports one row
            // deleted.
            deleted.add(selectionArgs[0]);
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
