/*
 * Holds the views of one trending row, looking them up once in the constructor and filling them
 * from a MediaObject in onBind. The media container, thumbnail, progress bar and volume icon are
 * package-visible fields, so list code in this package can drive playback in the row. onBind hides
 * the progress bar and draws the volume icon from the gallery list's static volume state, so a
 * reused row matches the current mute setting.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.mivatec.allvideosdownloader.models.MediaObject;

/**
 * One row of the trending list.
 */
public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {

    View parent;
    FrameLayout media_container;
    ImageView thumbnail, volumeControl;
    TextView title;
    ProgressBar progressBar;

    public VideoPlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        parent = itemView;
        media_container = itemView.findViewById(R.id.media_container);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        progressBar = itemView.findViewById(R.id.progressBar);
        volumeControl = itemView.findViewById(R.id.volume_control);
    }

    public void onBind(MediaObject mediaObject, RequestManager requestManager, Context context, int size) {
        // The row view carries its holder, so the list can reach the row to play it.
        parent.setTag(this);
        progressBar.setVisibility(View.GONE);
        title.setText(mediaObject.getTitle());
        // Glide loads the thumbnail into the reused ImageView, and loading into the same view
        // again replaces any earlier request for it.
        requestManager.load(mediaObject.getThumbnail()).into(thumbnail);
        volumeControl.setImageResource(GalleryVideoPlayerRecyclerView.volumeState == GalleryVideoPlayerRecyclerView.VolumeState.OFF
                ? R.drawable.ic_volume_off_grey_24dp : R.drawable.ic_volume_up_grey_24dp);
    }
}
