/*
 * Holds the views of one native ad row, which is a NativeAdLayout inflated elsewhere, looking up
 * its children once so binding code can fill the icon, media, texts and call-to-action button.
 */
package com.mivatec.allvideosdownloader;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

public class UnifiedFbHolder extends RecyclerView.ViewHolder {

    NativeAdLayout nativeAdLayout;

    LinearLayout adChoicesContainer;
    MediaView nativeAdIcon;
    MediaView nativeAdMedia;
    TextView nativeAdTitle;
    TextView nativeAdBody;
    TextView nativeAdSocialContext;
    TextView sponsoredLabel;
    Button nativeAdCallToAction;

    /**
     * The layout must contain each listed id; findViewById returns null for a missing one, and
     * that field then stays null.
     */
    public UnifiedFbHolder(NativeAdLayout nativeAdLayout) {
        super(nativeAdLayout);
        this.nativeAdLayout=nativeAdLayout;

        nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
        sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);

    }
}
