/*
 * Provides the launch helpers that the other tests use to open MainActivity, and checks which
 * screen it starts on. launch builds a launcher intent, adds the VideoFragment extra when a screen
 * name is given, and runs the activity through setup. start also idles the main looper, so queued
 * work has run before the caller looks at views. The tests cover the default browser home page
 * with its nine sites and the TrendingVideos extra, which also selects the trending tab.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns only after the main looper is idle, which the view lookups in callers depend on.
     */
    static MainActivity start(String screen) {
        MainActivity activity = launch(screen).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ActivityController<MainActivity> launch(String screen) {
        // A device's WebView readies the cookie sync manager when it is built; Robolectric's does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        // A null screen adds no extra, and the activity then shows the browser home page.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mivatec.allvideosdownloader", MainActivity.class.getName());
        if (screen != null) {
            intent.putExtra("VideoFragment", screen);
        }
        // Returning the controller instead of the activity lets callers pause, resume or destroy
        // it later.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launcherShowsTheBrowserHomePageWithItsSites() {
        MainActivity activity = start(null);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BrowseFragment);
        RecyclerView sites = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_page).getVisibility());
        assertEquals(9, sites.getAdapter().getItemCount());
        // A child count above zero shows that the grid was laid out, not just given nine items.
        assertTrue(sites.getChildCount() > 0);
    }

    @Test
    public void trendingExtraShowsTheTrendingVideos() {
        MainActivity activity = start("TrendingVideos");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TrendingVideosFragment);
        assertEquals(R.id.nav_trending, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }
}
