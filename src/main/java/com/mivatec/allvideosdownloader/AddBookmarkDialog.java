/*
 * Shows a dialog filled in with a bookmark's title and url. Saving trims the title and refuses an
 * empty one with a toast, then stores the bookmark through Bookmark.save and closes. Cancel just
 * closes.
 */
package com.mivatec.allvideosdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Saves the open page as a bookmark under the title that the user gives it.
 */
public class AddBookmarkDialog extends Dialog {

    public AddBookmarkDialog(final Activity activity, final Bookmark bookmark) {
        super(activity);
        setContentView(R.layout.dialog_add_bookmark);
        setTitle("Add bookmark");
        final EditText title = findViewById(R.id.bookmark_title);
        title.setText(bookmark.title);
        ((TextView) findViewById(R.id.bookmark_url)).setText(bookmark.url);
        findViewById(R.id.bookmark_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a title made only of spaces counts as empty, and the dialog stays
                // open.
                String text = title.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(activity, "Please enter a title", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bookmark passed in is changed in place, so whoever holds the same object
                // sees the new title too.
                bookmark.title = text;
                // Bookmark.save appends an entry every time, so saving the same page twice stores
                // it twice.
                bookmark.save(activity);
                Toast.makeText(activity, "Bookmark saved", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        findViewById(R.id.bookmark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
