/*
 * Plays one video full screen with ExoPlayer, starting at the position given in the intent extras.
 * A player listener records whether playback is running and reposts a media notification with the
 * matching play or pause icon; a receiver registered for "TRACKS_TRACKS" broadcasts reads
 * "actionname" and, for ACTION_PLAY, toggles playback through the Playable methods. The fullscreen
 * icon acts as back, and both back and onDestroy release the player.
 */
package com.mivatec.allvideosdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerActivity extends AppCompatActivity implements Playable {

    ImageView fullscreenButton;
    PlayerView playerView;
    SimpleExoPlayer player;
    BroadcastReceiver broadcastReceiver;
    /**
     * Value of the "actionname" extra that toggles play and pause.
     */
    private final static String ACTION_PLAY = "actionplay";

    private static final int THEME_LIGHT = 1;
    private static final int THEME_DARK = 0;
    /**
     * Read by the receiver to choose between OnTrackPause and OnTrackPlay.
     */
    boolean isPlaying = false;
    /**
     * Title and source from the extras, reused by every notification; the bitmap stays null.
     */
    String finalSource = "";
    String finalTitle = "";
    Bitmap finalMyBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode: status and navigation bars hidden, content laid out behind them,
        // bars shown briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_video_player);

        // Defaults for an intent without extras: empty URL, title and source, start at 0 ms;
        // getLong also gives 0 when "position" is absent.
        String videoUrl = "",title="",source="";
        Long timePlayed = 0L;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString("video_url");
            title = extras.getString("title");
            source = extras.getString("source");
            timePlayed = extras.getLong("position");
        }
        Log.e("Video Player",timePlayed+"");
        playerView = findViewById(R.id.player);
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_icon);
        // Shows the shrink image and acts as the back button, which also releases the player.
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen_skrink);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
            // Seeks after prepare and play, so playback jumps to timePlayed milliseconds, e.g. 0
            // plays from the start.
            player.seekTo(timePlayed);
        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finalSource = source;
        finalTitle = title;
        finalMyBitmap = null;
        // Only READY states change isPlaying and the notification; buffering, idle and ended leave
        // both as they were.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // media actually playing
                    isPlaying = true;
                    CreateNotification.createNotification(VideoPlayerActivity.this, finalMyBitmap, finalTitle,
                            R.drawable.exo_controls_pause, finalSource);
                } else if (playbackState == Player.STATE_READY) {
                    // ready but paused
                    isPlaying = false;
                    CreateNotification.createNotification(VideoPlayerActivity.this, finalMyBitmap, finalTitle,
                            R.drawable.exo_controls_play, finalSource);
                }
            }
        });
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only ACTION_PLAY is handled; other action names do nothing.
                String action = intent.getExtras().getString("actionname");
                switch (action) {
                    case ACTION_PLAY:
                        if (isPlaying) {
                            OnTrackPause();
                        } else {
                            OnTrackPlay();
                        }
                        break;
                }
            }
        };
        // Listens for "TRACKS_TRACKS" broadcasts until onDestroy unregisters the receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
        startService(new Intent(this, OnClearFromRecentService.class));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Release follows super.onBackPressed; the field is not cleared, so onDestroy releases it
        // again.
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the player is released, so no toggle reaches a
        // released player.
        unregisterReceiver(broadcastReceiver);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void OnTrackPause() {
        // Only a READY player is paused; the notification switches to the play icon first.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            CreateNotification.createNotification(this,finalMyBitmap,finalTitle,
                    R.drawable.exo_controls_play,finalSource);
            isPlaying=true;

            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void OnTrackPlay() {
        // Only a READY player is resumed; the notification switches to the pause icon first.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            CreateNotification.createNotification(this,finalMyBitmap,finalTitle,
                    R.drawable.exo_controls_pause,finalSource);
            isPlaying=false;
            player.setPlayWhenReady(true);
        }
    }
}
