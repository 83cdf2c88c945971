/*
 * Shows the files in the hidden .Statuses folder of a messaging app's media directory on external
 * storage, and copies a tapped file into the app's download folder. onCreate reads the folder
 * once, skipping names that start with a dot, and fills a simple list with the file names. When
 * the folder is missing, unreadable or empty, the empty label says so and no list is set up. The
 * click listener captures the File array from onCreate, so each list position maps straight to its
 * file.
 */
package com.mivatec.allvideosdownloader;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatec.allvideosdownloader.utils.iUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists the statuses that WhatsApp keeps on the device; picking one saves it into the app's folder.
 */
public class WhatsappActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // listFiles returns null when the folder does not exist or cannot be read, and the check
        // below treats that like an empty folder.
        final File[] statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().startsWith(".");
            }
        });
        TextView empty = findViewById(R.id.empty);
        if (statuses == null || statuses.length == 0) {
            empty.setText("No statuses found");
            return;
        }
        empty.setText("Tap a status to save it");
        String[] names = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            names[i] = statuses[i].getName();
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File folder = new File(Environment.getExternalStorageDirectory(), "All Videos Downloader");
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output throws and the failure toast is shown.
                folder.mkdirs();
                File status = statuses[position];
                // The copy keeps the status's file name, so saving the same status twice
                // overwrites the first copy; try-with-resources closes both streams even when
                // copying fails.
                try (InputStream in = new FileInputStream(status);
                     OutputStream out = new FileOutputStream(new File(folder, status.getName()))) {
                    iUtils.copy(in, out);
                    Toast.makeText(WhatsappActivity.this, "Saved to All Videos Downloader", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(WhatsappActivity.this, "Could not save the status", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
