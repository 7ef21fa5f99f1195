/*
 * Commands a camera presenter sends back to its screen: fragment control, step display, photo
 * capture, preview and upload navigation, feedback hints, and error exits.
 */
package mobi.evraren.garsavex.views.camera;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.PhotoRequest;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.Collection;

import mobi.evraren.garsavex.data.PhotoCapture;

public interface CameraView {
    void showInstructions(PhotoStep photoStep);
    void handleCaptureResult(PhotoStep photoStep, CaptureResult captureResult);

    void showError(int errorCode);

    void disableCaptureButton();

    void showQueueFullError();

    void enableCaptureButton();

    void showProgress();

    void hideProgress();

    void pauseCamera();

    void openUpload();

    /**
     * In CameraActivity this finishes with a failed result carrying the given code and the
     * session.
     */
    void finishWithError(int resultCode);

    /**
     * In CameraActivity this does nothing when no camera fragment is present.
     */
    void showStep(@NonNull PhotoCapture photoCapture);

    /**
     * fileName is passed to the camera fragment together with the request.
     */
    void takePhoto(PhotoRequest photoRequest, String fileName);

    void resumeCamera();

    void resetView();

    /**
     * In CameraActivity an empty collection hides the hint, and otherwise only its first element
     * is shown.
     */
    void showFeedback(Collection<CameraFeedback> feedbackTypes);

    void showCameraUnavailableError();

    void showPermissionDeniedError();

    /**
     * Returns nothing; CameraActivity answers through onCameraReady or onCameraNotReady, and gives
     * no answer when no fragment exists.
     */
    void checkCameraReady();

    void showCamera();

    /**
     * CameraActivity swaps in the alternative fragment under the same tag as the default one.
     */
    void showAlternativeCamera();

    void showUnsupportedDeviceError();

    void showNetworkError();

    void finishWithGenericError();

    void setOverlayVisibility(boolean visible);

    /**
     * CameraActivity hands this flag unchanged to the preview screen as its retry marker.
     */
    void openPreview(@NonNull File photoFile, boolean isRetry);
}
