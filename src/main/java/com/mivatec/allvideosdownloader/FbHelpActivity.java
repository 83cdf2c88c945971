/*
 * Shows a fixed help layout whose close button finishes the activity, returning to the screen
 * below it.
 */
package com.mivatec.allvideosdownloader;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says how to download a Facebook video.
 */
public class FbHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_help);
        findViewById(R.id.close_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
