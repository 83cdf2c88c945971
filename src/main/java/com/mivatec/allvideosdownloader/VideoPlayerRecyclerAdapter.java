/*
 * Shows a paged list of media items in a RecyclerView, with native ad rows and a load-more row
 * mixed in. Only the first pageCount × visibleThreshold items of the full list are shown, copied
 * into pageMediaObjects by fetchData. getItemViewType decides each row's type from its position
 * alone, and onCreateViewHolder and onBindViewHolder both branch on that type. Native ads are
 * pulled lazily from the NativeAdsManager during binding and cached in mAdItems. Clicking load
 * more raises the static page counter, rebuilds the visible list and refreshes every row.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.allvideosdownloader.models.MediaObject;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerRecyclerAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int POST_TYPE = 0;
    public static final int AD_TYPE = 1;
    private static final int LOAD_MORE_TYPE = 2;
    /**
     * Ad rows sit at this position and at position 1. The same number divides a position to pick a
     * cached ad, and divides the cache size in getItemCount.
     */
    public static final int AD_DISPLAY_FREQUENCY =4;

    /**
     * The ad check runs first, so positions 1 and 4 are always ads, even at the end of the list.
     * With 4 items, position 4 is an ad row; with 10 items, position 10 is the load-more row.
     */
    @Override
    public int getItemViewType(int position) {

        if ((position == AD_DISPLAY_FREQUENCY || position == 1)){
            return AD_TYPE;
        }
        else if( (position == pageMediaObjects.size() && position >=visibleThreshold)){
            return LOAD_MORE_TYPE;
        }
        else return POST_TYPE;
    }

    /**
     * The prefix of mediaObjects that is currently shown. fetchData replaces the whole list
     * instead of appending to it.
     */
    private ArrayList<MediaObject> pageMediaObjects;
    private ArrayList<MediaObject> mediaObjects;
    private RequestManager requestManager;
    private Context context;

    /**
     * Being static, this counter is shared by every adapter instance and survives re-creation, so
     * a new adapter starts on the page an earlier one reached.
     */
    private static int pageCount=1;
    /**
     * Page size, and also the lowest position at which the load-more row can appear.
     */
    private int visibleThreshold =5;
    String TAG="NATIVE AD";

    NativeAdsManager nativeAdsManager;

    /**
     * Creates the ad cache and fills the first pages before any row is bound.
     */
    public VideoPlayerRecyclerAdapter(ArrayList<MediaObject> mediaObjects,RequestManager requestManager, Context context,NativeAdsManager nativeAdsManager)
    {
        this.mediaObjects=mediaObjects;
        Log.d(TAG, "media obj size "+mediaObjects.size());
        this.requestManager=requestManager;
        this.context=context;
        this.nativeAdsManager=nativeAdsManager;
        Log.e(TAG, "ad manager  "+nativeAdsManager );
        mAdItems =new ArrayList<>();
        pageMediaObjects=fetchData(pageCount);

    }

    /**
     * Ads cached by position / AD_DISPLAY_FREQUENCY, filled during binding and never cleared, so a
     * rebound row shows the same ad.
     */
    private List<NativeAd> mAdItems;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

      if ( viewType== AD_TYPE){

          Log.e(TAG,"ad type "+viewType);
          // The cast requires the root view of native_ad_layout to be a NativeAdLayout.
          NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext())
		.inflate(R.layout.native_ad_layout, parent, false);
		holder = new UnifiedFbHolder(adLayout);

	}
	else if (viewType==LOAD_MORE_TYPE){
	    Log.e(TAG,"load more type "+viewType);
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
          holder = new LoadMoreViewHolder(view);

        } else {
        Log.e(TAG,"post type "+viewType);
		View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_list_item, parent, false);

		holder=new VideoPlayerViewHolder(view);
	};

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Recomputes the type from the position, which matches the type the holder was created for
        // because both come from getItemViewType.
        int viewType = getItemViewType(position);


        switch (viewType){

            case POST_TYPE:

                VideoPlayerViewHolder videoHolder=((VideoPlayerViewHolder)holder);
            try {
                Log.d(TAG, "count at post_type "+mediaObjects.get(position).getTitle());
                // Post rows index pageMediaObjects directly by adapter position. Any exception,
                // such as an index past the page, is caught and printed so the rest of the binding
                // goes on.
                videoHolder.onBind(pageMediaObjects.get(position),requestManager,context,pageMediaObjects.size());
        }
        catch (Exception ex){ex.printStackTrace();}
                break;

            case AD_TYPE:
			    // Position 1 gives key 0 and position 4 gives key 1.
			    int nadKey = position/AD_DISPLAY_FREQUENCY;
			    NativeAd nativeAd;
                // An ad is added to the cache only if it is non-null and not invalidated, so the
                // cache indexes can shift against the keys.
                if (mAdItems.size() > nadKey) {
                    nativeAd =  mAdItems.get(nadKey);
                    Log.e(TAG, "ad "+nativeAd);
				}else {
					nativeAd = nativeAdsManager.nextNativeAd();
					if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                        mAdItems.add(nativeAd);
                        Log.e(TAG, "mAdItems "+nativeAd);
					}
				}

				UnifiedFbHolder fbHolder = (UnifiedFbHolder) holder;
			Log.e(TAG, "fb holder "+fbHolder);
                // A recycled holder may still hold an earlier AdOptionsView, and clearing it first
                // keeps the options views from stacking up.
                fbHolder.adChoicesContainer.removeAllViews();

                if (nativeAd != null) {
                    // Set the Text.
                    fbHolder.nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    fbHolder.nativeAdBody.setText(nativeAd.getAdBodyText());
                    fbHolder.nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    fbHolder.nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    fbHolder.nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    fbHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Create a AdOptionsView
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, fbHolder.nativeAdLayout);
                    fbHolder.adChoicesContainer.addView(adOptionsView, 0);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(fbHolder.nativeAdTitle);
                    clickableViews.add(fbHolder.nativeAdCallToAction);
                    // Registers the whole layout with its media and icon views, but only the title
                    // and the call-to-action react to clicks.
                    nativeAd.registerViewForInteraction(fbHolder.nativeAdLayout,fbHolder.nativeAdMedia,fbHolder.nativeAdIcon, clickableViews);
                }


                break;

            case LOAD_MORE_TYPE:
                final LoadMoreViewHolder loadMoreViewHolder=((LoadMoreViewHolder)holder);
                // A new listener is set on every bind, replacing the one left on the recycled
                // button.
                loadMoreViewHolder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            pageCount++;
                            // Hide the button once the pages cover every item, and still load that
                            // last page. For example, page 4 with 20 items gives 20 >= 20.
                            if (pageCount * visibleThreshold >=mediaObjects.size())
                            {
                                loadMoreViewHolder.loadMore.setVisibility(View.GONE);
                            }
                            new FacebookAds().loadInterstitialAd(context);
                            // Rebuilds the full prefix for the new page count, and
                            // notifyDataSetChanged then rebinds every row.
                            pageMediaObjects=fetchData(pageCount);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }






                    }
                });


                break;

            default:
                break;

        }



    }

    @Override
    public int getItemCount() {

       // With fewer than four cached ads this adds nothing. For example, 10 items and 2 ads give
       // 10 + 0 + 1 = 11 rows.
       int adCount=mAdItems.size()/AD_DISPLAY_FREQUENCY;
        // The +1 is the slot at the end: the load-more row, or an ad row at 1 or 4. A post row there
        // would have no video, so a short list gets no slot.
        return pageMediaObjects.size() + adCount + (getItemViewType(pageMediaObjects.size()) == POST_TYPE ? 0 : 1);
    }

    // pagination
    private ArrayList<MediaObject> fetchData(int pageCount) {


        ArrayList<MediaObject> mediaList = new ArrayList<>();

        // Copies the first visibleThreshold × pageCount items and stops at the end of the list.
        // For example, page 2 with 7 items gives 7.
        for (int i =0;i< visibleThreshold *pageCount;i++){

            if (i<mediaObjects.size()) {
                mediaList.add(mediaObjects.get(i));
            }
        }
        // This runs before the caller assigns the result, so the click path notifies again after
        // the assignment.
        notifyDataSetChanged();
        return mediaList;

    }

    /**
     * Holds the load-more button for the row at the end of the list.
     */
    public  class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        View parent;
        Button loadMore;
        public LoadMoreViewHolder(View parent) {
            super(parent);
            this.parent=parent;
            loadMore=parent.findViewById(R.id.load_more);
        }
    }
}
