/*
 * Builds the camera screen's view tree in code and routes every button press through one shared
 * click handler to a single Listener. The presenter drives what is visible through the public
 * show, hide, enable and reset methods. The view itself keeps only the flash toggle. Children are
 * added in stacking order, so the camera container sits at the bottom, the control column above
 * it, and the centred progress bar on top.
 */
package mobi.evraren.garsavex.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.PhotoCapture;

/**
 * The camera screen's view, built in code: the camera fragment's container under back and close,
 * the step's tutorial, a feedback line, and info, flash, capture and retry (shown while capture
 * is off), with a progress indicator in the middle.
 */
public class CameraOverlayView extends FrameLayout {

    /**
     * Receives every button press. The click handler calls it without a null check, so a null
     * listener fails on the first click.
     */
    public interface Listener {
        void onInfoClicked();

        void onCloseClicked();

        void onBackClicked();

        void onFlashClicked();

        void onRetryClicked();

        void onCaptureClicked();

        void onTutorialClosed();
    }

    private final Listener listener;
    private final LinearLayout tutorial;
    private final TextView tutorialTitle;
    private final TextView tutorialText;
    private final TextView feedback;
    private final ProgressBar progress;
    private final Button backButton;
    private final Button closeButton;
    private final Button tutorialCloseButton;
    private final Button infoButton;
    private final Button flashButton;
    private final Button captureButton;
    private final Button retryButton;
    /**
     * Starts false to match the flash button's initial off label. It is flipped only in the click
     * handler, and resetView leaves it alone.
     */
    private boolean flashOn;

    /**
     * One handler shared by all buttons, which tells them apart by identity against the stored
     * fields.
     */
    private final OnClickListener clicks = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == captureButton) {
                listener.onCaptureClicked();
            } else if (v == retryButton) {
                listener.onRetryClicked();
            } else if (v == flashButton) {
                // The label flips before the listener runs, so it already shows the new state. The
                // presenter toggles its own flash flag on the same click, and both start off.
                flashOn = !flashOn;
                flashButton.setText(flashOn ? R.string.vrff_camera_flash_on : R.string.vrff_camera_flash_off);
                listener.onFlashClicked();
            } else if (v == infoButton) {
                listener.onInfoClicked();
            } else if (v == tutorialCloseButton) {
                listener.onTutorialClosed();
            } else if (v == backButton) {
                listener.onBackClicked();
            } else if (v == closeButton) {
                listener.onCloseClicked();
            }
        }
    };

    public CameraOverlayView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.BLACK);

        FrameLayout container = new FrameLayout(context);
        // Gives the container a resource id, which a fragment transaction needs to place the
        // camera fragment inside it.
        container.setId(R.id.webrtc_camera_container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the container because FrameLayout draws later children on top, which keeps
        // the controls over the camera picture.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = row(column);
        backButton = button(top, R.string.vrff_camera_back);
        // A zero-size spacer with weight 1 takes all free width, pushing close to the far end of
        // the row.
        top.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        closeButton = button(top, R.string.vrff_camera_close);

        // White on a dark panel, so the text reads over any picture.
        tutorial = new LinearLayout(context);
        tutorial.setOrientation(LinearLayout.VERTICAL);
        // The 0xCC alpha makes the panel about 80% opaque black.
        tutorial.setBackgroundColor(0xCC000000);
        // setPadding takes pixels, not density-independent units, so the padding looks smaller on
        // dense screens.
        tutorial.setPadding(24, 24, 24, 24);
        column.addView(tutorial);
        tutorialTitle = text(tutorial, Color.WHITE);
        tutorialTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tutorialText = text(tutorial, Color.WHITE);
        tutorialCloseButton = button(tutorial, R.string.vrff_camera_tutorial_close);

        // A weighted spacer fills the height between the tutorial and the feedback line, which
        // keeps feedback and the bottom row pinned to the bottom.
        column.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));

        feedback = text(column, Color.WHITE);
        // A fully opaque red sets feedback apart from the tutorial's translucent black panel.
        feedback.setBackgroundColor(0xFFB71C1C);
        feedback.setPadding(24, 16, 24, 16);
        // GONE takes no space until showFeedback, so the bottom row sits right under the spacer.
        feedback.setVisibility(GONE);

        LinearLayout bottom = row(column);
        infoButton = button(bottom, R.string.vrff_camera_info);
        flashButton = button(bottom, R.string.vrff_camera_flash_off);
        captureButton = button(bottom, R.string.vrff_camera_capture);
        retryButton = button(bottom, R.string.vrff_camera_retry);
        // Retry is shown only while capture is disabled. disableCaptureButton and
        // enableCaptureButton switch the two together.
        retryButton.setVisibility(GONE);

        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        // Added last, so the spinner draws above both the camera and the controls, centred in the
        // frame.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private LinearLayout row(ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        parent.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Each button is appended to its parent as it is created, so the order of calls in the
     * constructor sets the button order in each row.
     */
    private Button button(ViewGroup parent, @StringRes int textRes) {
        Button button = new AppCompatButton(getContext());
        button.setText(textRes);
        button.setOnClickListener(clicks);
        parent.addView(button);
        return button;
    }

    private TextView text(ViewGroup parent, int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        parent.addView(text);
        return text;
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void enableCaptureButton() {
        captureButton.setEnabled(true);
        retryButton.setVisibility(GONE);
    }

    /**
     * Capture stays visible but disabled while retry appears, so the user can give up on a pending
     * photo.
     */
    public void disableCaptureButton() {
        captureButton.setEnabled(false);
        retryButton.setVisibility(VISIBLE);
    }

    /**
     * Returns the controls to the ready state: no spinner, capture enabled and retry hidden.
     * Feedback, the tutorial and the flash label are left as they are.
     */
    public void resetView() {
        hideProgress();
        enableCaptureButton();
    }

    /**
     * Shows or hides the step's tutorial.
     */
    public void setOverlayVisibility(boolean visible) {
        tutorial.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Both the title and the hint come as string resources from the capture's step type.
     */
    public void setTutorialText(PhotoCapture photoCapture) {
        tutorialTitle.setText(photoCapture.getType().getTitleRes());
        tutorialText.setText(photoCapture.getType().getHintRes());
    }

    /**
     * The new text replaces any earlier one, so only one feedback line shows at a time.
     */
    public void showFeedback(CameraFeedback cameraFeedback) {
        feedback.setText(cameraFeedback.getTextRes());
        feedback.setVisibility(VISIBLE);
    }

    public void hideFeedback() {
        feedback.setVisibility(GONE);
    }
}
