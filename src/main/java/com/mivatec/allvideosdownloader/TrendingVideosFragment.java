/*
 * Shows a vertical feed of videos read live from the "Trending_Videos" node of the Firebase
 * Realtime Database, mixed with Facebook native ads. Child events keep two parallel lists, keys
 * and media objects, in step. After each event, showRows copies the list, pads it with ad rows and
 * installs a fresh adapter that shares one NativeAdsManager; when ads arrive, the latest adapter
 * is refreshed. Scroll position is saved on pause and restored on resume, and the player is paused
 * on pause and stop while this app stays in front. On destroy, the player is released and the
 * database listener is detached.
 */
package com.mivatec.allvideosdownloader;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivatec.allvideosdownloader.models.MediaObject;
import com.mivatec.allvideosdownloader.utils.VerticalSpacingItemDecorator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class TrendingVideosFragment extends Fragment implements NativeAdsManager.Listener {
    // widgets
    VideoPlayerRecyclerView videoRecyclerView;
    /**
     * Kept in fields so onDestroy can remove the same listener from the same reference.
     */
    DatabaseReference mDatabase;
    ChildEventListener mChildEventListener;
    VideoPlayerRecyclerAdapter adapter;

    // vars

    NativeAdsManager nativeAdsManager;
    Parcelable listState;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trending_videos, container, false);
        videoRecyclerView = view.findViewById(R.id.recycler_view);

        AudienceNetworkAds.initialize(getActivity());
        // Asks for up to 5 native ads for the placement id held in the fb_native string resource;
        // every adapter built later receives this manager.
        nativeAdsManager=new NativeAdsManager(getActivity(),getActivity().getString(R.string.fb_native),5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);

        initVideosRecyclerView();
    return view;
    }
    private void initVideosRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        videoRecyclerView.setLayoutManager(linearLayoutManager);
        VerticalSpacingItemDecorator itemDecorator = new VerticalSpacingItemDecorator(25);
        videoRecyclerView.addItemDecoration(itemDecorator);
        // The feed as read, with each entry's key beside it. It is final so the anonymous listener
        // can capture it; the recycler view and the adapters get a padded copy.
        final ArrayList<MediaObject> mediaObjects = new ArrayList<>();
        // Entry i is the database key of mediaObjects entry i; onChildChanged and onChildRemoved
        // find positions through it, so both lists must change together.
        final ArrayList<String> keys = new ArrayList<>();
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Trending_Videos");
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                MediaObject mediaObj = dataSnapshot.getValue(MediaObject.class);
                // Children are appended in arrival order, so after keys a and b arrive, the lists
                // hold a at index 0 and b at index 1.
                keys.add(dataSnapshot.getKey());
                mediaObjects.add(mediaObj);
                showRows(mediaObjects);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                MediaObject mediaObj = dataSnapshot.getValue(MediaObject.class);
                // Replaces the item at its key's position, so the feed order does not change.
                mediaObjects.set(keys.indexOf(dataSnapshot.getKey()), mediaObj);
                Log.e("mediaobj", "media change" + mediaObjects.size());
                showRows(mediaObjects);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // With keys [a, b, c], removing b gives index 1, and entry 1 is dropped from both
                // lists so they stay aligned.
                int index = keys.indexOf(dataSnapshot.getKey());
                keys.remove(index);
                mediaObjects.remove(index);
                Log.e("mediaobj", "media removed" + mediaObjects.size());
                showRows(mediaObjects);
            }

            // Moves are ignored, so the feed keeps arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // Errors are ignored, and the feed keeps whatever was last shown.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Firebase first reports onChildAdded for each existing child and then reports live
        // changes, so the initial load rebuilds the adapter once per child.
        mDatabase.addChildEventListener(mChildEventListener);
    }

    private void showRows(ArrayList<MediaObject> mediaObjects) {
        // Events can arrive after the fragment has left its activity; Glide and the adapter both
        // need the activity.
        if(getActivity()==null){
            return;
        }
        // Padding a copy leaves the listener's list untouched, so its indices still match the
        // keys.
        ArrayList<MediaObject> rows = new ArrayList<>(mediaObjects);
        GalleryVideoPlayerRecyclerAdapter.padAdRows(rows);
        // The player view gets the same padded list as the adapter, so their positions line up.
        videoRecyclerView.setMediaObjects(rows);
        // A new adapter is built for each change, so it always wraps the whole list. The field
        // holds the latest one for onAdsLoaded.
        adapter = new VideoPlayerRecyclerAdapter(rows, initGlide(), getActivity(),nativeAdsManager);
        videoRecyclerView.setAdapter(adapter);
    }

    private RequestManager initGlide() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.white_background)
                .error(R.drawable.white_background);
        return Glide.with(getActivity()).applyDefaultRequestOptions(options);
    }
    @Override
    public void onDestroy() {
        Log.e("onstart", "onstart trending ondestroy called");
        // Both the view and the listener are set up during onCreateView, so a non-null view means
        // there is a listener to remove.
        if (videoRecyclerView != null) {
            videoRecyclerView.releasePlayer();
            mDatabase.removeEventListener(mChildEventListener);
        }
        super.onDestroy();
    }

    @Override
    public void onAdError(AdError adError) {

    }

    @Override
    public void onAdsLoaded() {
        // Stays null until the first child event; ads that load earlier are picked up by the first
        // adapter, which gets the same manager.
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    private static final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Static, so one saved scroll state is shared by every instance of this fragment and outlives
     * a recreated fragment.
     */
    private static Bundle mBundleRecyclerViewState;
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onstart", "onstart trending onpause called");
        if (videoRecyclerView != null) {
            // A fresh bundle is made on each pause; without a layout manager it stays empty, and
            // onResume then restores null.
            mBundleRecyclerViewState = new Bundle();
            if (videoRecyclerView.getLayoutManager() != null)
                mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, videoRecyclerView.getLayoutManager().onSaveInstanceState());
        }

        if (!isApplicationSentToBackground(getActivity())){
            if (videoRecyclerView != null) {
                videoRecyclerView.pausePlayer();
            }
        }

    }
    @Override
    public void onResume() {
        Log.e("onstart", "onstart trending onresume called");
        super.onResume();
        // Null before the first pause, so the first resume skips restoring.
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            videoRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e("onstart", "onstart trending onstop called");
            // Pauses only while this app's activity is still on top, the same check used in
            // onPause.
            if (!isApplicationSentToBackground(getActivity())){
            if (videoRecyclerView != null) {
                videoRecyclerView.pausePlayer();
            }
        }

    }
    @Override
    public void onStart() {
        Log.e("onstart", "onstart trending called");
        super.onStart();
    }

    /**
     * Compares the package of the top activity of the most recent task with this app's package;
     * another package on top gives true, and an empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

}
