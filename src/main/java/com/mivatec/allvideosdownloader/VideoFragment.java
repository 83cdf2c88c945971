/*
 * Shows a list of videos with ads. For a "videos" argument of "all" the list comes from
 * MediaStore, newest modified first, and otherwise from the app's download folder, newest first;
 * either way it holds one entry per video, rows added by padAdRows and three blank rows.
 * initRecyclerView passes that list to the recycler view, an ads manager and a new adapter, and a
 * swipe refresh or any resume after the first repeats it. Scroll position goes into a static
 * bundle on pause and back on resume; the recycler view's player is paused on pause and stop and
 * released on destroy.
 */
package com.mivatec.allvideosdownloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatec.allvideosdownloader.utils.VerticalSpacingItemDecorator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoFragment extends Fragment implements NativeAdsManager.Listener {
    /**
     * One ad is requested per this many list entries; initRecyclerView divides the list size by
     * it.
     */
    int AD_DISPLAY_FREQUENCY = 4 ;
    // constants
    final String TAG = "GalleryVideoRecycler";
    private final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Static, so one bundle is shared by all instances of this fragment and outlives their views;
     * onPause writes it and onResume reads it.
     */
    private static Bundle mBundleRecyclerViewState;

    // widgets
    private GalleryVideoPlayerRecyclerView galleryVideoRecyclerView;

    private File[] files;

    private SwipeRefreshLayout recyclerLayout;
    // vars
    private GalleryVideoPlayerRecyclerAdapter adapter;
    Parcelable listState;
    NativeAdsManager nativeAdsManager;
    /**
     * Set in onAttach and used as the context for the layout manager, ads manager, queries and
     * toasts.
     */
    public Activity activity;

    /**
     * Stays empty without arguments, and getString gives null when the key is absent; both pick
     * the download folder.
     */
    String videos = "" ;
    private boolean shown;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            videos = getArguments().getString("videos");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // initComponents must run first, since it looks up galleryVideoRecyclerView, which
        // initRecyclerView then configures.
        initComponents(view);
        initRecyclerView();
        return view;
    }

    /**
     * Each call makes a new layout manager, list, ads manager and adapter, replacing the old ones.
     */
    private void initRecyclerView() {
        Log.e(TAG, "init recycler");

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        galleryVideoRecyclerView.setLayoutManager(manager);
        ArrayList<Files> mediaObjects = new ArrayList<>();
        // Calling equals on the literal keeps a null videos value from throwing; that case takes
        // the folder branch.
        if ("all".equals(videos))
        {
            Log.e(TAG,"media obj all"+mediaObjects.size());
            mediaObjects = this.getAllVideos();
        }
        else
        {
            mediaObjects = this.getData();
            Log.e(TAG, "media obj"+mediaObjects);
        }
        galleryVideoRecyclerView.setMediaObjects(mediaObjects);

        // The size includes the duplicated and blank padding entries: 5 files become 5 + 2 + 3 = 10
        // entries, so 10 / 4 = 2 ads.
        int NUM_AD = mediaObjects.size( ) / AD_DISPLAY_FREQUENCY;
        Log.e(TAG, "Num ads"+NUM_AD);
        // The ad count computed above sets how many ads the manager requests; this fragment is its
        // listener, so loaded ads reach onAdsLoaded.
        nativeAdsManager = new NativeAdsManager(activity, getActivity().getString(R.string.fb_native), NUM_AD);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        adapter = new GalleryVideoPlayerRecyclerAdapter(mediaObjects, initGlide(),activity,nativeAdsManager);
        galleryVideoRecyclerView.setAdapter(adapter);
    }

    /**
     * Glide requests tied to this fragment's lifecycle, with a white background shown while
     * loading and on error.
     */
    private RequestManager initGlide(){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.white_background)
                .error(R.drawable.white_background);
        return Glide.with(this).applyDefaultRequestOptions(options);
    }

    @Override
    public void onDestroy() {
        Log.e("onstart", "onstart gallery ondestroy called");

        // The view field is null if onCreateView never ran, so the player is released only after a
        // view was built.
        if(galleryVideoRecyclerView !=null)
        {
            galleryVideoRecyclerView.releasePlayer();
        }
        super.onDestroy();
    }
    /**
     * Turns each file of the download folder under external storage into a Files entry named
     * "Saved File: n".
     */
    public ArrayList<Files> getData() {
        ArrayList<Files> filesArrayList = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "All Videos Downloader/";

        File directory = new File(path);
        // scanFile runs asynchronously and its callback only logs, so the listing below does not
        // wait for the scan.
        MediaScannerConnection.scanFile(getActivity(), new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        files = directory.listFiles();
        // listFiles returns null when the path is missing or not a directory; a toast tells the
        // user.
        if (files == null) {
            Toast.makeText(activity, "No files found", Toast.LENGTH_SHORT).show();
        }
        try {

            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Names count from 1 in sorted order, so with three files the newest is "Saved File:
            // 1" and the oldest "Saved File: 3".
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                Files obj = new Files();
                obj.setName("Saved File: " + (i + 1));
                obj.setFilename(file.getName());
                obj.setUri(Uri.fromFile(file));

                Log.e("videoUri", Uri.fromFile(file).toString());
                obj.setPath(files[i].getAbsolutePath());
                filesArrayList.add(obj);

            }
            GalleryVideoPlayerRecyclerAdapter.padAdRows(filesArrayList);
            // Three entries with single-space fields go at the very end, after the ad padding.
            for(int i=0; i< 3; i++) {
                Files obj = new Files();
                obj.setName(" ");
                obj.setFilename(" ");
                obj.setUri(Uri.parse(" "));
                obj.setPath(" ");
                filesArrayList.add(obj);
            }

        } catch (Exception e) {
            // Any exception is logged and the entries added so far are returned.
            e.printStackTrace();
        }
        return filesArrayList;
    }

    /**
     * Builds one Files entry per MediaStore video row and rescans each folder those videos live
     * in.
     */
    public ArrayList<Files> getAllVideos() {
        ArrayList<Files> allVideos = new ArrayList<>();
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column; the selection is null too, so every external
            // video is listed.
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            ArrayList<String> folderPaths = new ArrayList<String>();

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String path = cursor.getString(column_index_data);
                    // The folder is the path up to its last '/', e.g. "/a/b/c.mp4" gives "/a/b".
                    String folderPath = path.substring(0, path.lastIndexOf("/"));
                    Log.d("ExternalStorage", "inside folderPath 1" + folderPath);

                    // Each distinct folder is scanned once per call; folderPaths still gets every
                    // path's folder, duplicates included.
                    if (!folderPaths.contains(folderPath)) {

                        Log.d("ExternalStorage", "inside folderPath" + folderPath);
                        MediaScannerConnection.scanFile(getActivity(), new String[]{
                                        folderPath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }

                    folderPaths.add(folderPath);

                    // A path with no '.' has no extension.
                    String extension = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
                    // The shown name is the TITLE column, and the file name adds the path's
                    // extension, e.g. title "clip" and path ".../x.mp4" give "clip.mp4".
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                    Files video = new Files();
                    video.setName(name);
                    video.setFilename(name+extension);
                    // The URI is a file URI built from the path, not the MediaStore content URI of
                    // the row.
                    video.setUri(Uri.fromFile(new File(path)));
                    video.setPath(path);
                    allVideos.add(video);
                } while (cursor.moveToNext());

            }
            cursor.close();
            GalleryVideoPlayerRecyclerAdapter.padAdRows(allVideos);
            for(int i=0; i< 3; i++) {
                Files obj = new Files();
                obj.setName(" ");
                obj.setFilename(" ");
                obj.setUri(Uri.parse(" "));
                obj.setPath(" ");
                allVideos.add(obj);
            }
        }

        catch (Exception e) {
            // On any exception the entries collected so far are returned.
            e.printStackTrace();
        }
        return allVideos;
    }


    /**
     * Finds the recycler view and swipe layout, adds a VerticalSpacingItemDecorator with 25 as its
     * spacing and wires swipe-to-refresh.
     */
    public void initComponents(View view){
        Log.e(TAG, "init components");
        galleryVideoRecyclerView = view.findViewById(R.id.galleryVideoRecyclerView);
        VerticalSpacingItemDecorator itemDecorator = new VerticalSpacingItemDecorator( 25);
        galleryVideoRecyclerView.addItemDecoration(itemDecorator);
        recyclerLayout = view.findViewById(R.id.swiperefresh);
        recyclerLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list is rebuilt synchronously inside this callback; the spinner is
                        // then hidden after a fixed 2000 ms, not when loading ends.
                        recyclerLayout.setRefreshing(true);
                        initRecyclerView();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerLayout.setRefreshing(false);
                                Toast.makeText(activity, "Refreshed!", Toast.LENGTH_SHORT).show();
                            }
                        }, 2000);
                    }
                }
        );
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onstart", "onstart gallery onpause called");

        // Saves the scroll position into the static bundle, for onResume to apply.
        if(galleryVideoRecyclerView != null)
        {
            mBundleRecyclerViewState = new Bundle();
            if(galleryVideoRecyclerView.getLayoutManager() != null)
                mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, galleryVideoRecyclerView.getLayoutManager().onSaveInstanceState());
        }
        // The player is paused only when this app's task is still on top; when another app's
        // activity is on top it is left as is.
        if (!isApplicationSentToBackground(activity)) {
                if(galleryVideoRecyclerView !=null)
                {
                    galleryVideoRecyclerView.pausePlayer();
                }
            }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onstart", "onstart gallery onstop called");
        if (!isApplicationSentToBackground(activity)) {
            if(galleryVideoRecyclerView !=null)
            {
                galleryVideoRecyclerView.pausePlayer();
            }
        }
    }
    /**
     * True only when the top activity of the first task returned by getRunningTasks belongs to
     * another package; an empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onstart", "onstart gallery onresume called");
        // Shown again, for example back from the secure folder: the files may have changed.
        if (shown) {
            initRecyclerView();
        }
        shown = true;
        // Reapplies the last saved scroll position; after a rebuild above it goes to the new
        // layout manager.
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            galleryVideoRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("onstart", "onstart gallery onstart called");

    }

    @Override
    public void onAdsLoaded() {
        // Redraws every row once the ads manager reports its ads loaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {

    }
}
