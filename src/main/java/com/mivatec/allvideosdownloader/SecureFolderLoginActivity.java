/*
 * Guards a private folder with a PIN kept in preferences. The first non-empty PIN entered is
 * saved, and later entries must match it exactly. After entry, the PIN field and button are
 * hidden. The file named by the "filepath" extra, if there is one, is moved into the app's
 * internal "secure" folder and removed from the media index. The folder's files are then listed,
 * and tapping one opens VideoPlayerActivity with its file uri.
 */
package com.mivatec.allvideosdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatec.allvideosdownloader.utils.iUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The secure folder behind a PIN: the first PIN entered becomes the folder's. Once in, the file
 * given in "filepath" is moved into the folder, and the locked videos are listed to play.
 */
public class SecureFolderLoginActivity extends AppCompatActivity {

    private EditText pin;
    private Button pinButton;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_folder);
        pin = findViewById(R.id.pin);
        pinButton = findViewById(R.id.pin_button);
        list = findViewById(R.id.list);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed untrimmed, so spaces count as part of the PIN.
                login(pin.getText().toString());
            }
        });
    }

    private void login(String entered) {
        if (entered.isEmpty()) {
            Toast.makeText(this, "Please enter a PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("secure_folder", MODE_PRIVATE);
        // null means that no PIN has been set yet.
        String saved = prefs.getString("pin", null);
        if (saved == null) {
            // The first PIN is stored exactly as typed, and the user gets in straight away.
            prefs.edit().putString("pin", entered).apply();
        } else if (!saved.equals(entered)) {
            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        pin.setVisibility(View.GONE);
        pinButton.setVisibility(View.GONE);
        String filepath = getIntent().getStringExtra("filepath");
        if (filepath != null) {
            // The move runs on every successful entry while the extra is present, before the list
            // is built, so the moved file appears in it.
            lock(new File(filepath));
        }
        showLockedVideos();
    }

    private File secureFolder() {
        // Files under getFilesDir are private to the app, so moved videos leave shared storage;
        // mkdirs makes the folder on first use.
        File folder = new File(getFilesDir(), "secure");
        folder.mkdirs();
        return folder;
    }

    private void lock(File file) {
        File locked = new File(secureFolder(), file.getName());
        // renameTo returns false when it cannot move the file, for instance across filesystems.
        // The bytes are then copied, and the source is deleted only after the copy succeeds.
        if (!file.renameTo(locked)) {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(locked)) {
                iUtils.copy(in, out);
            } catch (IOException e) {
                Toast.makeText(this, "Could not lock " + file.getName(), Toast.LENGTH_SHORT).show();
                // On a copy failure the source stays where it was, and the media index is left
                // untouched.
                return;
            }
            file.delete();
        }
        // Removes the media store row whose DATA column holds the old path, so media listings drop
        // the moved file.
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Toast.makeText(this, file.getName() + " is locked", Toast.LENGTH_SHORT).show();
    }

    private void showLockedVideos() {
        // The folder is read fresh on each entry, in the order listFiles returns, which is not
        // sorted.
        final File[] files = secureFolder().listFiles();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SecureFolderLoginActivity.this, VideoPlayerActivity.class);
                // A file uri is passed because the moved copy has no media store entry.
                intent.putExtra("video_url", Uri.fromFile(files[position]).toString());
                intent.putExtra("title", files[position].getName());
                intent.putExtra("source", "secure videos");
                startActivity(intent);
            }
        });
    }
}
