// Replacement for the FancyDialog library's alert dialog (not served here): a title, a body and
// two buttons in the given colours; a click calls its handler with the button and the dialog.
package com.geniusforapp.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class FancyAlertDialog extends Dialog {

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    FancyAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String body;
        private String negativeText;
        private String positiveText;
        private int negativeColor;
        private int positiveColor;
        private OnNegativeClicked onNegativeClicked;
        private OnPositiveClicked onPositiveClicked;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTextTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setNegativeColor(int colorRes) {
            this.negativeColor = colorRes;
            return this;
        }

        public Builder setPositiveColor(int colorRes) {
            this.positiveColor = colorRes;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked onNegativeClicked) {
            this.onNegativeClicked = onNegativeClicked;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked onPositiveClicked) {
            this.onPositiveClicked = onPositiveClicked;
            return this;
        }

        public FancyAlertDialog build() {
            final FancyAlertDialog dialog = new FancyAlertDialog(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            content.addView(titleView);
            TextView bodyView = new TextView(context);
            bodyView.setText(body);
            content.addView(bodyView);
            Button negative = button(negativeText, negativeColor);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onNegativeClicked != null) {
                        onNegativeClicked.OnClick(view, dialog);
                    }
                }
            });
            content.addView(negative);
            Button positive = button(positiveText, positiveColor);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPositiveClicked != null) {
                        onPositiveClicked.OnClick(view, dialog);
                    }
                }
            });
            content.addView(positive);
            dialog.setContentView(content);
            return dialog;
        }

        private Button button(String text, int colorRes) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            if (colorRes != 0) {
                button.setBackgroundColor(ContextCompat.getColor(context, colorRes));
            }
            return button;
        }
    }
}
