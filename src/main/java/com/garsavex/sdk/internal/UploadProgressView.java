/*
 * Lays out a spinner, a status text and a done button vertically and centred on white.
 * showProgress and hideProgress toggle between two states by swapping which of the spinner and
 * button is visible and changing the text. The constructor ends in the progress state, so the
 * button cannot be tapped until hideProgress has run. Taps are forwarded to the Listener passed
 * in.
 */
package com.garsavex.sdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.evraren.garsavex.R;

/**
 * The upload screen, built in code: a progress indicator while the photos are sent, then a done
 * button once the progress is hidden.
 */
public class UploadProgressView extends LinearLayout {

    public interface Listener {
        void onDoneClicked();
    }

    private final ProgressBar progress;
    private final TextView text;
    private final Button done;

    public UploadProgressView(@NonNull Context context, @NonNull final Listener listener) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        progress = new ProgressBar(context);
        addView(progress);
        text = new TextView(context);
        text.setTextColor(Color.BLACK);
        // The single-argument setTextSize takes scaled pixels, so the text follows the user's font
        // size setting.
        text.setTextSize(18);
        addView(text);
        done = new Button(context);
        done.setText(R.string.vrff_upload_done);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoneClicked();
            }
        });
        addView(done);
        // Called last, after all three children exist, because it touches each of them.
        showProgress();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
        text.setText(R.string.vrff_upload_progress_title);
        // GONE rather than INVISIBLE, so the hidden button takes no space and the text stays
        // centred.
        done.setVisibility(GONE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        text.setText(R.string.vrff_upload_finished);
        done.setVisibility(VISIBLE);
    }
}
