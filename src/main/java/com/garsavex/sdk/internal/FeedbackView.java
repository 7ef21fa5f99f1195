/*
 * Drives the photo preview: a controller calls showPicture with the encrypted file, showProgress
 * while the checks run, then showFailure or showResult, which both log an analytics event and go
 * through showPanel. showPanel stores a mode that the single click listener shared by all three
 * buttons reads, so the same back and forward buttons report different listener calls depending on
 * the last panel shown. Every panel hides the spinner, and showProgress hides the panel. The key
 * is used only to read the photo back through InflowUploader.readPhoto.
 */
package com.garsavex.sdk.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.util.AesGcmKey;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.views.preview.InflowCheck;

/**
 * The preview screen, built in code: the captured photo, a progress indicator while its in-flow
 * checks run, and a panel with what they gave: a failed check (try again or continue), all checks
 * passed (retake or continue), or no answer at all (retake or continue). Each panel shown is
 * tracked with the time since the camera click.
 */
public class FeedbackView extends FrameLayout {

    private static final Logger LOG = Logger.forClass(FeedbackView.class);

    /**
     * Picks what the back and forward buttons do; mode starts as MODE_FAILURE, value 0, until a
     * panel is shown.
     */
    private static final int MODE_FAILURE = 0;
    private static final int MODE_FAILED_CHECK = 1;
    private static final int MODE_PASSED = 2;

    public interface FeedbackListener {
        /** Retake the photo. */
        void onRetry();

        /** Take the photo again after a failed check. */
        void onTryAgain();

        /** Close, which asks to exit. */
        void onClose();

        /** Go on after the checks gave no answer. */
        void onNext();

        /** The picture is OK: go on with it. */
        void onContinue();
    }

    private final FeedbackListener listener;
    private final AesGcmKey key;
    private final AnalyticsTracker analytics;

    private final ImageView photo;
    private final ProgressBar progress;
    private final LinearLayout panel;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final TextView question;
    private final Button close;
    private final Button back;
    private final Button forward;
    private int mode;

    /**
     * One listener for all three buttons, told apart by identity. After showResult with a failed
     * check, mode is MODE_FAILED_CHECK, so back calls onTryAgain and forward onContinue; after
     * showFailure, back calls onRetry and forward onNext; after a pass, back calls onRetry and
     * forward onContinue. Close calls onClose in every mode.
     */
    private final OnClickListener clicks = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == close) {
                listener.onClose();
            } else if (v == back) {
                if (mode == MODE_FAILED_CHECK) {
                    listener.onTryAgain();
                } else {
                    listener.onRetry();
                }
            } else if (mode == MODE_FAILURE) {
                listener.onNext();
            } else {
                listener.onContinue();
            }
        }
    };

    /**
     * @param key the session's key, which encrypted the photo file
     */
    public FeedbackView(@NonNull Context context, @NonNull FeedbackListener listener, @NonNull AesGcmKey key, @NonNull AnalyticsTracker analytics) {
        super(context);
        this.listener = listener;
        this.key = key;
        this.analytics = analytics;
        setBackgroundColor(Color.BLACK);

        photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Views added later draw above earlier ones in a FrameLayout, so the close button and the
        // panel stay on top of the photo.
        close = button(R.string.vrff_feedback_close);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels; at a density of 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        panel.setVisibility(GONE);
        icon = new ImageView(context);
        panel.addView(icon);
        // text() adds each view to the panel as it is made, so the call order here is the
        // on-screen order: icon, title, description, question, then the buttons.
        title = text(20, Typeface.BOLD);
        description = text(16, Typeface.NORMAL);
        question = text(16, Typeface.BOLD);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Back's label is replaced by showPanel for each panel; forward keeps its continue label
        // in every mode.
        back = button(R.string.vrff_feedback_retake);
        forward = button(R.string.vrff_feedback_continue);
        buttons.addView(back);
        buttons.addView(forward);
        panel.addView(buttons);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Hides any earlier panel so only the spinner shows over the photo while the checks run.
     */
    public void showProgress() {
        panel.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    /**
     * Shows the photo file, decrypted with the session's key; a file that can't be read leaves
     * the photo empty.
     */
    public void showPicture(PhotoStep step, @NonNull File file) {
        try {
            // A file whose bytes are not an image gives a null bitmap from decodeByteArray, which
            // also leaves the photo empty.
            byte[] bytes = InflowUploader.readPhoto(key, file);
            photo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IOException e) {
            LOG.e("Could not read the photo of " + step, e);
        }
    }

    /**
     * The checks gave no answer in time, or the upload failed.
     */
    public void showFailure(PhotoStep step, long elapsedMs) {
        analytics.track(Analytics.createEvent(step, Analytics.AnalyticsEventType.FEEDBACK_SHOWN, elapsedMs, "failure"));
        showPanel(MODE_FAILURE, null, getContext().getString(R.string.vrff_feedback_failure_title),
                R.string.vrff_feedback_failure_description, step.getPreviewRes(), R.string.vrff_feedback_retake);
    }

    /**
     * Shows the failed check, with retry wording when the photo was already taken again after a
     * failed check; a null check means that every check passed.
     */
    public void showResult(PhotoStep step, @Nullable InflowCheck check, boolean isRetry, long elapsedMs, @Nullable ArrayList<InflowResponse.InflowCheck> checks) {
        // Joins the names of the checks whose result is false, comma-separated with no leading
        // comma: checks A passed, B failed and C failed give "B,C". A null or all-passed list
        // gives an empty string.
        StringBuilder failed = new StringBuilder();
        if (checks != null) {
            for (InflowResponse.InflowCheck c : checks) {
                if (!c.isResult()) {
                    failed.append(failed.length() == 0 ? "" : ",").append(c.getName());
                }
            }
        }
        // The label depends on check being null, not on the list: a null check logs "passed" even
        // when the list holds failures.
        analytics.track(Analytics.createEvent(step, Analytics.AnalyticsEventType.FEEDBACK_SHOWN, elapsedMs, check == null ? "passed" : failed.toString()));
        // The passed panel has no icon and no description, and uses the step's preview text as its
        // question.
        if (check == null) {
            showPanel(MODE_PASSED, null, getContext().getString(R.string.vrff_feedback_passed_title),
                    0, step.getPreviewRes(), R.string.vrff_feedback_retake);
            return;
        }
        // On a retry the check's title is passed as the argument of the retry title's format; on a
        // first failure it shows on its own.
        String checkTitle = getContext().getString(check.getTitleRes());
        showPanel(MODE_FAILED_CHECK, check.getIconRes(),
                isRetry ? getContext().getString(R.string.vrff_feedback_retry_title, checkTitle) : checkTitle,
                check.getDescriptionRes(), check.getQuestionRes(), R.string.vrff_feedback_try_again);
    }

    /**
     * Hides the icon for a null iconRes and the description for a 0 descriptionRes; the question
     * is set every time, so questionRes must name a real string. It also hides the spinner, so
     * callers need not call hideProgress first.
     */
    private void showPanel(int mode, @Nullable Integer iconRes, String titleText, @StringRes int descriptionRes,
                           @StringRes int questionRes, @StringRes int backRes) {
        this.mode = mode;
        icon.setVisibility(iconRes == null ? GONE : VISIBLE);
        if (iconRes != null) {
            icon.setImageResource(iconRes);
        }
        title.setText(titleText);
        description.setVisibility(descriptionRes == 0 ? GONE : VISIBLE);
        if (descriptionRes != 0) {
            description.setText(descriptionRes);
        }
        question.setText(questionRes);
        back.setText(backRes);
        progress.setVisibility(GONE);
        panel.setVisibility(VISIBLE);
    }

    /**
     * Adds the new view to panel, so panel must already exist when this is called.
     */
    private TextView text(int sizeSp, int style) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        view.setTypeface(null, style);
        view.setTextColor(Color.BLACK);
        panel.addView(view);
        return view;
    }

    /**
     * Each button gets the shared clicks listener; field initializers run before the constructor
     * body, so clicks is set by then.
     */
    private Button button(@StringRes int textRes) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(clicks);
        return button;
    }
}
