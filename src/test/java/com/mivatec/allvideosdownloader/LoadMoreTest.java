/*
 * Checks paging of the Downloaded Videos list. With five videos in the downloads folder the list
 * first has six items; pressing the load-more control at position 5 hides it and grows the list to
 * eleven items, with video4.mp4 and video5.mp4 at positions 5 and 6.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LoadMoreTest {

    @Test
    public void eachPressLoadsTheNextPageUntilEveryFileShows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        GalleryTest.putVideos(GalleryTest.downloads(), 5);
        MainActivity activity = MainActivityTest.start("Downloaded Videos");
        RecyclerView list = activity.findViewById(R.id.galleryVideoRecyclerView);
        assertEquals(6, list.getAdapter().getItemCount());

        View loadMore = GalleryTest.row(activity, 5).findViewById(R.id.load_more);
        loadMore.performClick();
        // Idling the main looper lets work queued by the click run before the visibility and
        // counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("video4.mp4", GalleryTest.title(activity, 5));
        assertEquals("video5.mp4", GalleryTest.title(activity, 6));
    }
}
