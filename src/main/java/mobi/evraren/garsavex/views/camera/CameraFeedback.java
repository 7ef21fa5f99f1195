package mobi.evraren.garsavex.views.camera;

import android.support.annotation.StringRes;

import mobi.evraren.garsavex.R;

/**
 * A hint that the camera screen shows over the picture.
 */
public enum CameraFeedback {
    DARK_ROOM(R.string.vrff_camera_feedback_dark_room);

    @StringRes
    private final int textRes;

    CameraFeedback(@StringRes int textRes) {
        this.textRes = textRes;
    }

    @StringRes
    int getTextRes() {
        return textRes;
    }
}
