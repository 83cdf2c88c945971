/*
 * Plays the "video_url" extra in a full-screen player. onCreate builds an ExoPlayer, attaches it
 * to the layout's PlayerView and starts playback at once; onDestroy releases it.
 */
package com.mivatec.allvideosdownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Streams "video_url" without saving it.
 */
public class FBVideoPlayerActivity extends AppCompatActivity {

    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        PlayerView playerView = findViewById(R.id.player);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // MediaItem.fromUri parses the string, so either a file uri or a network url can be
        // played.
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("video_url")));
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        // Releasing before super frees the player's decoders and connections when the screen goes
        // away.
        player.release();
        super.onDestroy();
    }
}
