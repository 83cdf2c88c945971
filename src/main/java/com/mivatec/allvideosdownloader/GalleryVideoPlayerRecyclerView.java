/*
 * Autoplays video in a RecyclerView that uses a LinearLayoutManager. After each layout, and
 * whenever scrolling settles, playVideo scans the wholly visible rows and plays the first one that
 * has media. One ExoPlayer and PlayerView are created lazily and moved between rows. The row's
 * thumbnail is hidden once playback is ready and shown again when the surface leaves. Tapping the
 * playing row opens VideoPlayerActivity, and the volume toggle is shared through a static field.
 * Only releasePlayer frees the player.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

/**
 * Plays the first wholly visible video row inline, in that row's media_container, with one player
 * of its own. Rows are reached through the holder that each row's onBind tags on its view; the
 * trending list's VideoPlayerRecyclerView plays its rows the same way.
 */
public class GalleryVideoPlayerRecyclerView extends RecyclerView {

    public enum VolumeState {ON, OFF}

    /**
     * Being static, the volume state is shared by every instance and outlives this view, so muting
     * carries over to later lists.
     */
    public static VolumeState volumeState = VolumeState.ON;

    /**
     * media casts each entry to Files, so the list set here must hold Files for rows to play.
     */
    ArrayList<?> mediaObjects = new ArrayList<>();
    /**
     * Sent as the "source" extra when the playing row opens the full player.
     */
    String source = "gallery videos";
    private SimpleExoPlayer player;
    private PlayerView videoSurfaceView;
    /**
     * The row that currently holds the surface; null means the surface is detached.
     */
    private View playingRow;
    private String playingUrl;
    private String playingTitle;

    public GalleryVideoPlayerRecyclerView(Context context) {
        super(context);
    }

    public GalleryVideoPlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaObjects(ArrayList<?> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    /**
     * The link and title of the video at this position, or null for a blank row.
     */
    String[] media(int position) {
        Files file = (Files) mediaObjects.get(position);
        // Returns null when the name is exactly one space; otherwise returns the uri string and
        // the file name, in that order.
        return file.getName().equals(" ") ? null : new String[]{file.getUri().toString(), file.getFilename()};
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posting runs playVideo after this layout pass, once the layout manager's visible
        // positions are current.
        post(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        playVideo();
    }

    void playVideo() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // Nothing starts while scrolling; the change to idle calls this again.
        if (manager == null || getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        int last = manager.findLastCompletelyVisibleItemPosition();
        // The first completely visible position is -1 when no row is fully visible, and the
        // position >= 0 check then ends the loop at once.
        for (int position = manager.findFirstCompletelyVisibleItemPosition(); position >= 0 && position <= last; position++) {
            View row = manager.findViewByPosition(position);
            // Rows without a ViewHolder tag, and positions past the end of mediaObjects, are
            // skipped rather than cast or indexed.
            if (row != null && row.getTag() instanceof ViewHolder && position < mediaObjects.size()) {
                String[] media = media(position);
                if (media != null) {
                    play(row, media[0], media[1]);
                    return;
                }
            }
        }
    }

    private void play(final View row, String url, String title) {
        // The same row with the same url is already playing, so the scan after every scroll does
        // not restart it.
        if (row == playingRow && url.equals(playingUrl)) {
            return;
        }
        // The player, the surface and its state listener are built once and reused for every row
        // until releasePlayer sets player to null.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            videoSurfaceView = new PlayerView(getContext());
            videoSurfaceView.setUseController(false);
            videoSurfaceView.setPlayer(player);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (playingRow != null) {
                        // The listener reads playingRow when each event arrives, so it updates
                        // whichever row holds the surface at that moment.
                        playingRow.findViewById(R.id.progressBar).setVisibility(state == Player.STATE_BUFFERING ? VISIBLE : GONE);
                        if (state == Player.STATE_READY) {
                            playingRow.findViewById(R.id.thumbnail).setVisibility(GONE);
                        }
                    }
                }
            });
        }
        // The surface must leave its old parent first, since adding a view that still has a parent
        // throws IllegalStateException.
        detachSurface();
        playingRow = row;
        playingUrl = url;
        playingTitle = title;
        FrameLayout container = row.findViewById(R.id.media_container);
        // Index 0 places the surface below the container's other children.
        container.addView(videoSurfaceView, 0);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("video_url", playingUrl);
                intent.putExtra("title", playingTitle);
                intent.putExtra("source", source);
                // Passes the inline playback position, in milliseconds, as "position".
                intent.putExtra("position", player.getCurrentPosition());
                getContext().startActivity(intent);
            }
        });
        row.findViewById(R.id.volume_control).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared state, then applies it to the player and to this row's icon.
                volumeState = volumeState == VolumeState.ON ? VolumeState.OFF : VolumeState.ON;
                setVolume((ImageView) view);
            }
        });
        // The shared volume is applied on every new row, so a video started after muting also
        // starts silent.
        setVolume((ImageView) row.findViewById(R.id.volume_control));
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private void setVolume(ImageView volumeControl) {
        boolean off = volumeState == VolumeState.OFF;
        player.setVolume(off ? 0f : 1f);
        volumeControl.setImageResource(off ? R.drawable.ic_volume_off_grey_24dp : R.drawable.ic_volume_up_grey_24dp);
    }

    /**
     * Puts the old row back as it was: removes the surface, clears its click handler and shows its
     * thumbnail again. It does nothing when no row is playing.
     */
    private void detachSurface() {
        if (playingRow != null) {
            ((ViewGroup) videoSurfaceView.getParent()).removeView(videoSurfaceView);
            playingRow.findViewById(R.id.media_container).setOnClickListener(null);
            playingRow.findViewById(R.id.thumbnail).setVisibility(VISIBLE);
            playingRow = null;
        }
    }

    public void pausePlayer() {
        if (player != null) {
            // Only pauses. The row keeps the surface, and the player is kept for reuse.
            player.setPlayWhenReady(false);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // Detaching first shows the row's thumbnail again. Setting player to null makes the
            // next play build a new player and a new surface.
            detachSurface();
            player.release();
            player = null;
        }
    }
}
