/*
 * Shows a paged list of gallery files in a RecyclerView, with native ad rows at positions 1 and 4
 * and a load-more row after the loaded items. The constructor and the load-more button fill
 * pageMediaObjects with the first five-times-pageCount entries of the full list. onBindViewHolder
 * binds row n straight to entry n, so the full list is expected to carry copies at the ad
 * positions, as padAdRows builds them. Ad rows take native ads from the ads manager and cache them
 * in mAdItems. Each file row offers delete, which removes the file, rebuilds and re-pads the
 * shared full list and reloads the page, plus share and a lock action that opens a secure-folder
 * login screen.
 */
package com.mivatec.allvideosdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.geniusforapp.fancydialog.FancyAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryVideoPlayerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RequestManager requestManager;
    /**
     * Full list handed in by the caller. The same object is cleared and refilled in place when a
     * file is deleted, so the caller's reference sees the change.
     */
    private ArrayList<Files> mediaObjects;
    /**
     * Prefix of mediaObjects now shown, rebuilt by fetchData. Adapter positions index into it
     * directly, with no offset for ad rows.
     */
    private ArrayList<Files> pageMediaObjects;
    Activity myActivityReference;
    NativeAdsManager nativeAdsManager;


    /**
     * Static, so the page reached is shared by every adapter instance, and a new adapter starts on
     * that page rather than on page one.
     */
    private static int pageCount = 1;
    /**
     * Page size. Each page adds five entries, and the load-more row appears only once at least
     * this many are shown.
     */
    private int visibleThreshold = 5;
    private static final int LOAD_MORE_TYPE = 2;

    String TAG = "NATIVE AD Gallery";

    public static final int AD_DISPLAY_FREQUENCY = 4;
    /**
     * Ads already shown, indexed by position / AD_DISPLAY_FREQUENCY, so rebinding an ad row reuses
     * its ad instead of asking the manager for another.
     */
    private List<NativeAd> mAdItems;

    public static final int POST_TYPE = 0;
    public static final int AD_TYPE = 1;

    @Override
    public int getItemViewType(int position) {
        // Ads are shown only at positions 1 and 4
        if (position == 1 || position == AD_DISPLAY_FREQUENCY) {
            return AD_TYPE;
        } else if (position == pageMediaObjects.size() && position >= visibleThreshold){
            return LOAD_MORE_TYPE;
        } else {
            return POST_TYPE;
        }
    }

    /**
     * The first page is loaded at once from the static pageCount. Entries added to the list later
     * show only after a load-more click or a delete rebuilds the page.
     */
    public GalleryVideoPlayerRecyclerAdapter(ArrayList<Files> mediaObjects, RequestManager requestManager, Activity myActivityReference, NativeAdsManager nativeAdsManager) {
        this.mediaObjects = mediaObjects;
        this.requestManager = requestManager;
        this.myActivityReference = myActivityReference;
        this.nativeAdsManager = nativeAdsManager;
        Log.e(TAG,"ad manager  " + nativeAdsManager);
        this.mAdItems = new ArrayList<>();
        pageMediaObjects = fetchData(pageCount);
    }


    /**
     * Inserts a copy of the entry at index 1 (and below at AD_DISPLAY_FREQUENCY), shifting later
     * entries, so the ad rows cover copies. [a,b,c,d,e] becomes [a,b,b,c,d,e], then [a,b,b,c,d,d,e].
     */
    public static <T> void padAdRows(List<T> list) {
        // A list of one entry or none is left as it is. The second copy needs more than four
        // entries after the first insert, so [a,b,c] becomes only [a,b,b,c].
        if (list.size() > 1) {
            list.add(1, list.get(1));
        }
        if (list.size() > AD_DISPLAY_FREQUENCY) {
            list.add(AD_DISPLAY_FREQUENCY, list.get(AD_DISPLAY_FREQUENCY));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates one of three row layouts by view type. Any type other than ad or load-more gets
        // the file row.
        if(viewType == AD_TYPE) {
            Log.e(TAG,"ad type "+String.valueOf(viewType));
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            NativeAdLayout mNativeAdLayout = (NativeAdLayout) inflater.inflate(R.layout.native_ad_layout, parent, false);
            return new UnifiedFbHolder(mNativeAdLayout);
        } else if (viewType == LOAD_MORE_TYPE) {
            Log.e(TAG,"load more type "+String.valueOf(viewType));
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }else {
            Log.e(TAG,"post type "+String.valueOf(viewType));

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_videos_row, parent, false);
            return new GalleryVideoPlayerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position ) {

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case AD_TYPE:
                NativeAd nativeAd;
                // Row 1 maps to cache index 0 and row 4 to index 1, since 1/4 = 0 and 4/4 = 1.
                int dataPositionId = position / AD_DISPLAY_FREQUENCY;
                if (mAdItems.size() > dataPositionId) { // Its possible that the positionId <position>
                    // has already loaded on screen, in which case reuse the added
                    nativeAd = mAdItems.get(dataPositionId);
                    Log.e(TAG,"ad "+nativeAd);
                } else { // Request a new ad
                    // Only a non-null ad that is not invalidated is cached. An invalidated ad is
                    // still rendered below, and a null one leaves the row's text views as they
                    // were.
                    nativeAd = nativeAdsManager.nextNativeAd();
                    if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                        // The positionId is unique - so add to the list
                        mAdItems.add(nativeAd);
                        Log.e(TAG,"mAdItems "+nativeAd);
                    }
                }

                UnifiedFbHolder adHolder = (UnifiedFbHolder) holder;
                Log.e(TAG, "fb holder " + adHolder);

                // Cleared on each bind so a recycled ad row does not keep an earlier ad's options
                // view beside the new one.
                adHolder.adChoicesContainer.removeAllViews();

                if (nativeAd != null) {
                    adHolder.nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    adHolder.nativeAdBody.setText(nativeAd.getAdBodyText());
                    adHolder.nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    adHolder.nativeAdCallToAction.setVisibility(
                            nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    adHolder.nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    adHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    AdOptionsView adOptionsView = new AdOptionsView(myActivityReference,nativeAd, adHolder.nativeAdLayout);
                    adHolder.adChoicesContainer.addView(adOptionsView, 0);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.nativeAdTitle);
                    clickableViews.add(adHolder.nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adHolder.nativeAdLayout, adHolder.nativeAdMedia, adHolder.nativeAdIcon, clickableViews);

                }

                break;

            case POST_TYPE:
                try {
                    // Row n binds entry n of the page list. The ad rows at 1 and 4 cover the
                    // padded copies, so each file shows once. Any exception here, such as an index
                    // past a list, is only logged.
                    Log.d(TAG,"count at post_type "+mediaObjects.get(position).getName());
                    ((GalleryVideoPlayerViewHolder)holder).onBind(pageMediaObjects.get(position), position, requestManager, myActivityReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case LOAD_MORE_TYPE:
                LoadMoreViewHolder mViewHolder = (LoadMoreViewHolder) holder;
                // Set again on each bind, replacing the listener a recycled holder had.
                mViewHolder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      try {
                          pageCount ++;

                          // The item count the new page reaches. Once that covers every file,
                          // the button hides; the page still loads.
                          int newSize = visibleThreshold * pageCount;

                          // With 12 files, the first click moves to page 2 (10 entries) and keeps
                          // the button. The next click reaches 15, which covers 12, so the button
                          // hides and fetchData shows all 12.
                          if (newSize >= mediaObjects.size()){
                              mViewHolder.loadMore.setVisibility(View.GONE);
                          }

                          // An interstitial load starts on every click, before the new page is
                          // built.
                          new FacebookAds().loadInterstitialAd(myActivityReference);
                          pageMediaObjects = fetchData(pageCount);

                          // Full refresh, because both the page length and the trailing row's type
                          // can change.
                          notifyDataSetChanged();

                      } catch (Exception e){
                          e.printStackTrace();
                      }
                    }
                });
                break;
        }


    }

    @Override
    public int getItemCount() {
        // One trailing slot after the loaded items, plus one for every four cached ads. With 5
        // items and 2 cached ads this gives 5 + 0 + 1 = 6. The slot is the load-more row or an ad
        // row; a short list where it would be a post row, with no file, gets none.
        return pageMediaObjects.size() + (mAdItems.size()/AD_DISPLAY_FREQUENCY) + (getItemViewType(pageMediaObjects.size()) == POST_TYPE ? 0 : 1);
    }

    /**
     * Holds one file row's views. onBind fills them and wires the delete, lock and share buttons
     * to the given entry.
     */
    public class GalleryVideoPlayerViewHolder extends RecyclerView.ViewHolder
    {
        View parent;
        FrameLayout media_container;
        ImageView thumbnail,volumeControl,lock,shareID,deleteID;
        TextView title;
        ProgressBar progressBar;
        /**
         * Set on each bind from the adapter, not in the constructor.
         */
        RequestManager requestManager;
        Activity myActivityReference;


        public GalleryVideoPlayerViewHolder(@NonNull View itemView)
        {
            super(itemView);
            parent = itemView;
            media_container = itemView.findViewById(R.id.media_container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            progressBar = itemView.findViewById(R.id.progressBar);
            volumeControl = itemView.findViewById(R.id.volume_control);
            lock = itemView.findViewById(R.id.lockVideo);
            shareID = itemView.findViewById(R.id.shareID);
            deleteID= itemView.findViewById(R.id.deleteID);
        }

        public void onBind(Files mediaObject, int position, RequestManager requestManager, Activity myActivityReference)
        {
            this.requestManager = requestManager;
            this.myActivityReference = myActivityReference;
            // Tagging the row view with its holder lets code that only has the view reach the
            // holder through getTag.
            parent.setTag(this);
            progressBar.setVisibility(View.GONE);
            title.setText(mediaObject.getFilename());

            // An exception thrown while starting the thumbnail load is only logged.
            try {
                Glide.with(myActivityReference)
                        .load(mediaObject.getUri())
                        .into(thumbnail);
            } catch (Exception e){
                e.printStackTrace();
            }


            // Entries named with a single space get no lock, share, delete or volume buttons. The
            // delete handler keeps entries with a single-space path at the end of the list.
            if (mediaObject.getName().equals(" ")){
                lock.setVisibility(View.GONE);
                shareID.setVisibility(View.GONE);
                deleteID.setVisibility(View.GONE);
                volumeControl.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
                shareID.setVisibility(View.VISIBLE);
                deleteID.setVisibility(View.VISIBLE);
                volumeControl.setVisibility(View.VISIBLE);
            }

            // The icon follows the static volume state on GalleryVideoPlayerRecyclerView, so every
            // row shows the same state.
            if(GalleryVideoPlayerRecyclerView.volumeState == GalleryVideoPlayerRecyclerView.VolumeState.OFF)
            {
                volumeControl.setImageResource(R.drawable.ic_volume_off_grey_24dp);
            }
            else
            {
                volumeControl.setImageResource(R.drawable.ic_volume_up_grey_24dp);
            }
            // The share target comes from the URI path at bind time, while delete and lock use
            // getPath().
            File file = new File(mediaObject.getUri().getPath());

            // Each click builds a new confirmation dialog, and only its positive button touches
            // the file.
            deleteID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String path=mediaObject.getPath();
                    final File fdelete = new File(path);

                    FancyAlertDialog.Builder alert = new FancyAlertDialog.Builder(myActivityReference)
                            .setTextTitle("DELETE?")
                            .setBody("Are you sure you want to delete this file?")
                            .setNegativeColor(R.color.colorNegative)
                            .setNegativeButtonText("Cancel")
                            .setOnNegativeClicked(new FancyAlertDialog.OnNegativeClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {

                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButtonText("Delete")
                            .setPositiveColor(R.color.colorPositive)
                            .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                   try {

                                       // Only an existing file that is deleted is removed from the
                                       // list. If it is already gone or stays, the dialog just closes.
                                       if (fdelete.exists() && fdelete.delete()) {

                                           // The list becomes what VideoFragment would now read:
                                           // the remaining files, padded, then the blank entries.
                                           ArrayList<Files> remaining = new ArrayList<>();
                                           ArrayList<Files> blanks = new ArrayList<>();
                                           for (Files file : mediaObjects) {
                                               if (" ".equals(file.getPath())) {
                                                   blanks.add(file);
                                               } else if (!file.getPath().equals(path) && !remaining.contains(file)) {
                                                   remaining.add(file);
                                               }
                                           }
                                           padAdRows(remaining);
                                           // Cleared and refilled rather than replaced, so the
                                           // caller holding this same list sees the new contents.
                                           mediaObjects.clear();
                                           mediaObjects.addAll(remaining);
                                           mediaObjects.addAll(blanks);


                                           // The per-item notifications are followed by a full
                                           // refresh. The page list is then rebuilt from the new
                                           // full list at the same page count.
                                           notifyItemRemoved(position);
                                           notifyItemRangeChanged(position, pageMediaObjects.size());
                                           notifyItemRangeChanged(position,mediaObjects.size());

                                           notifyDataSetChanged();
                                           pageMediaObjects = fetchData(pageCount);

                                           Toast.makeText(myActivityReference, "File was Deleted", Toast.LENGTH_SHORT).show();
                                           // The media scanner runs after the deletion, so the media
                                           // store drops the entry.
                                           MediaScannerConnection.scanFile(myActivityReference, new String[]{path, path}, new String[]{"image/jpg", "video/mp4"}, new MediaScannerConnection.MediaScannerConnectionClient() {
                                               @Override
                                               public void onMediaScannerConnected() {
                                               }

                                               @Override
                                               public void onScanCompleted(String path, Uri uri) {
                                                   Log.d("Video path: ", path);
                                               }
                                           });
                                       }

                                       dialog.dismiss();

                                   } catch (Exception e){
                                       e.printStackTrace();
                                   }
                                }
                            });


                    alert.build().show();

                }
            });

            lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An interstitial load starts before the login screen opens. The file's name
                    // and path travel as extras named fileName and filepath.
                    new FacebookAds().loadInterstitialAd(view.getContext());

                    Log.e(TAG,"lock called" +mediaObject.getPath());
                    Intent gallery = new Intent(view.getContext(), SecureFolderLoginActivity.class);
                    gallery.putExtra("fileName", mediaObject.getFilename());
                    gallery.putExtra("filepath", mediaObject.getPath());
                    view.getContext().startActivity(gallery);
                }
            });

            shareID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The authority is the package name plus .provider. It must match a
                    // FileProvider covering this file's location, or getUriForFile throws.
                    Uri imageUri =
                            FileProvider.getUriForFile(
                                    myActivityReference,
                                    myActivityReference.getApplicationContext()
                                            .getPackageName() + ".provider", file);

                    // The share type is chosen from the URI text: a .jpg ending shares as an
                    // image, and .mp4 anywhere or a .ts ending shares as a video. Any other file
                    // makes the button do nothing.
                    if(mediaObject.getUri().toString().endsWith(".jpg")){

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");

                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        // The read grant lets the app picked in the chooser open the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.setDataAndType(imageUri, "image/*");
                        try {
                            myActivityReference.startActivity(
                                    Intent.createChooser(shareIntent, "Share Image using"));

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(myActivityReference, "No application found to open this file.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(mediaObject.getUri().toString().contains(".mp4") || mediaObject.getUri().toString().endsWith(".ts")){
                        Log.e("Uri",mediaObject.getUri().toString());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.setDataAndType(imageUri, "video/*");
                        try {
                            myActivityReference.startActivity(
                                    Intent.createChooser(shareIntent, "Share Video using"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(myActivityReference, "No application found to open this file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Holds only the load-more button. Its click handler is attached in onBindViewHolder.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder
    {
        View parent;
        Button loadMore;

        public LoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView;
            loadMore = itemView.findViewById(R.id.load_more);
        }
    }

    /**
     * Copies the first visibleThreshold * mPageCount entries, stopping at the list end. Page 1
     * gives the first 5, and page 2 with 7 files gives all 7. The copy holds the same Files
     * objects, so later clears of mediaObjects do not change it until fetchData runs again.
     */
    private ArrayList<Files> fetchData(int mPageCount){

        ArrayList<Files> mPageMediaObjects = new ArrayList<>();
        for (int i = 0; i < visibleThreshold * mPageCount; i++){
            if (i < mediaObjects.size())
            mPageMediaObjects.add(mediaObjects.get(i));
        }
        // This runs before the caller stores the returned list, so the click handlers refresh
        // again after assigning it.
        notifyDataSetChanged();
        return mPageMediaObjects;
    }

}
