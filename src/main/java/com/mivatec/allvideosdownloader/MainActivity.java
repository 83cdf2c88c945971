/*
 * Hosts every screen as a fragment swapped into fragment_container. Screens are named by strings:
 * screenOf maps a bottom bar item to a name, and showScreen builds the fragment for a name,
 * falling back to BrowseFragment for null or unknown names. On first creation the "VideoFragment"
 * extra picks the starting screen and its bar item is checked. After a recreation, the fragment
 * the platform restores stays in place.
 */
package com.mivatec.allvideosdownloader;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hosts the app's screens. The "VideoFragment" extra picks the first one; without it the browser
 * opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(screenOf(item.getItemId()));
                return true;
            }
        });
        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra("VideoFragment");
            showScreen(screen);
            // Marks the screen's item without selecting it, which would build the screen again.
            Menu menu = bottomNav.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // TextUtils.equals treats two nulls as equal, so with no extra, an item whose
                // screenOf is null gets checked. For "Bookmarks" no item matches, so none is
                // checked.
                if (TextUtils.equals(screenOf(menu.getItem(i).getItemId()), screen)) {
                    menu.getItem(i).setChecked(true);
                }
            }
        }
    }

    /**
     * The screen of a bottom bar item; null is the browser.
     */
    static String screenOf(int itemId) {
        if (itemId == R.id.nav_trending) {
            return "TrendingVideos";
        } else if (itemId == R.id.nav_gallery) {
            // Gallery and downloads both open VideoFragment and are told apart by this string,
            // which showScreen puts in its "videos" argument.
            return "all";
        } else if (itemId == R.id.nav_downloads) {
            return "Downloaded Videos";
        }
        return null;
    }

    void showScreen(String screen) {
        Fragment fragment;
        if ("TrendingVideos".equals(screen)) {
            fragment = new TrendingVideosFragment();
        } else if ("all".equals(screen) || "Downloaded Videos".equals(screen)) {
            fragment = new VideoFragment();
            Bundle args = new Bundle();
            args.putString("videos", screen);
            fragment.setArguments(args);
        } else if ("Bookmarks".equals(screen)) {
            fragment = new BookmarksFragment();
        } else {
            fragment = new BrowseFragment();
        }
        showFragment(fragment);
    }

    void showFragment(Fragment fragment) {
        // replace removes the current fragment, and nothing is added to the back stack, so Back
        // does not return to the previous screen.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
