/*
 * Declares the events that CameraActivity forwards to its presenter: overlay clicks, camera
 * fragment and WebRTC callbacks, photo results, preview outcomes and light-sensor readings. start,
 * which CameraActivity calls right after construction, comes from MvpView, since this interface
 * declares no start.
 */
package mobi.evraren.garsavex.views.camera;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.MvpView;
import com.garsavex.sdk.internal.PhotoRequest;

import java.io.File;
import java.util.List;

import mobi.evraren.garsavex.data.PhotoCapture;

public interface CameraPresenter extends MvpView {

    /**
     * lux is values[0] and accuracy is the accuracy of a light SensorEvent, delivered while the
     * activity is resumed.
     */
    void onLightChanged(double lux, int accuracy);

    void onPreviewError(@NonNull final String message);

    void onStepShown(@NonNull final PhotoCapture photoCapture);

    void onPhotoResponse(@NonNull final PhotoRequest photoRequest);

    void onPhotoRequestReady(@NonNull final PhotoRequest photoRequest);

    void onPhotoTaken(PhotoRequest photoRequest, File photoFile);

    void onStartFailed(List<String> errors);

    void onPreviewAccepted();

    void onInflowFailed();

    void onPreviewCancelled();

    void onCloseClicked();

    void onFlowCancelled();

    void onStreamEnded();

    void onInfoClicked();

    void onCameraReady();

    void onCameraNotReady();

    void onCameraClosed();

    void onCaptureClicked();

    void onTutorialClosed();

    void onRetryClicked();

    void onCameraError();

    void onCameraOpened();

    void onFlowConfirmed();

    void onFlashClicked();

    void onBackPressed();
}
