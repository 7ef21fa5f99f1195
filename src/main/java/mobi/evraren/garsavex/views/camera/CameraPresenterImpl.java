/*
 * Drives the camera screen over the FlowSession's current step. start checks permission and
 * hardware, chooses the streaming or plain camera, and shows the step. A capture press asks the
 * view whether the camera is ready; onCameraReady then takes the photo, and onPhotoTaken stores it
 * on the step and opens the preview. Accepting the preview advances to the next step, or to upload
 * after the last one, while cancelling clears the step's files and shows it again. The capturing
 * flag guards the photo round trip, and on errors streaming falls back to the plain camera when
 * the flags allow.
 */
package mobi.evraren.garsavex.views.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CameraEnvironment;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.PhotoRequest;
import com.garsavex.sdk.internal.SdkFactory;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.util.Logger;

/**
 * The camera screen's capture flow: the session's steps in order, each photo taken, saved and
 * previewed, then the upload. Called on the main thread.
 */
class CameraPresenterImpl implements CameraPresenter {

    private static final Logger LOG = Logger.forClass(CameraPresenterImpl.class);

    private final CameraView view;
    private final CameraConfig config;
    private final FlowSession session;
    private final SdkFactory sdkFactory;
    private final CameraEnvironment environment;
    private final AnalyticsTracker analytics;
    /**
     * Holds the step types whose instructions have already opened. EnumSet.add returns false for a
     * repeat, so each type's instructions open automatically only once per presenter.
     */
    private final Set<PhotoStep> instructedSteps = EnumSet.noneOf(PhotoStep.class);
    /**
     * Decided in start and cleared by the fallback in onCameraError, after which further errors
     * show the unavailable message.
     */
    private boolean streaming;
    /**
     * True from onCameraReady until a photo is stored or a retry happens. While true, capture
     * presses do nothing.
     */
    private boolean capturing;
    private boolean flash;
    /**
     * The last reported darkness, so that onLightChanged acts only on a change.
     */
    private boolean dark;
    /**
     * Set when the preview's inflow check failed; the next preview of the step is then a retry.
     */
    private boolean inflowFailed;

    CameraPresenterImpl(CameraView view, CameraConfig config, SdkFactory sdkFactory, CameraEnvironment environment,
                        AnalyticsTracker analytics) {
        this.view = view;
        this.config = config;
        this.session = config.getSession();
        this.sdkFactory = sdkFactory;
        this.environment = environment;
        this.analytics = analytics;
    }

    /**
     * Streams when the flags enable video and the microphone may record; else the camera alone.
     */
    @Override
    public void start() {
        if (!environment.hasCameraPermission()) {
            view.showPermissionDeniedError();
            return;
        }
        if (!environment.hasCameraFeature()) {
            view.showCameraUnavailableError();
            return;
        }
        // Without the audio permission the stream is not used even when video is enabled, and the
        // camera-only fragment is shown instead.
        streaming = config.getFeatureFlags().getVideoEnabled() && environment.hasAudioPermission();
        // A fragment that is already added is kept, so a second one is not stacked; streaming is
        // still recomputed.
        if (!environment.isCameraFragmentAdded()) {
            if (streaming) {
                view.showCamera();
            } else {
                view.showAlternativeCamera();
            }
        }
        view.showStep(session.getCurrentStep());
    }

    @Override
    public void onStepShown(@NonNull PhotoCapture photoCapture) {
        view.resetView();
        view.setOverlayVisibility(true);
        if (instructedSteps.add(photoCapture.getType())) {
            view.showInstructions(photoCapture.getType());
        }
    }

    @Override
    public void onInfoClicked() {
        view.showInstructions(session.getCurrentStep().getType());
    }

    @Override
    public void onTutorialClosed() {
        view.setOverlayVisibility(false);
    }

    @Override
    public void onFlashClicked() {
        flash = !flash;
    }

    @Override
    public void onCaptureClicked() {
        if (!capturing) {
            // The view answers through onCameraReady or onCameraNotReady, so the press itself
            // starts no capture.
            view.checkCameraReady();
        }
    }

    @Override
    public void onCameraReady() {
        // Set before takePhoto so that presses made during the round trip are ignored.
        capturing = true;
        view.disableCaptureButton();
        view.showProgress();
        // For example, with a session uuid u1, a step named face and flash on, the name is
        // u1-face-flash; with flash off it is u1-face.
        String fileName = session.getUuid() + "-" + session.getCurrentStep().getType().getName() + (flash ? "-flash" : "");
        view.takePhoto(sdkFactory.createPhotoRequest(flash), fileName);
    }

    @Override
    public void onCameraNotReady() {
        LOG.d("Camera not ready, capture ignored");
    }

    @Override
    public void onPhotoRequestReady(@NonNull PhotoRequest photoRequest) {
        // The preview pauses once the request is built. onRetryClicked and showCurrentStep resume
        // it.
        view.pauseCamera();
    }

    /**
     * A photo that arrives after the user gave up waiting for it (retry) is dropped.
     */
    @Override
    public void onPhotoTaken(PhotoRequest photoRequest, @Nullable File photoFile) {
        if (!capturing) {
            return;
        }
        // A null file means the camera gave nothing back. It takes the retry path, which also
        // clears capturing.
        if (photoFile == null) {
            onPhotoResponse(photoRequest);
            return;
        }
        capturing = false;
        // The request's flash option decides which of the step's two file slots receives the
        // photo.
        if (photoRequest.getCaptureOptions().isFlash()) {
            session.getCurrentStep().setPhotoWithFlashFile(photoFile);
        } else {
            session.getCurrentStep().setPhotoFile(photoFile);
        }
        view.hideProgress();
        // inflowFailed tells the preview that this attempt follows a failed check.
        view.openPreview(photoFile, inflowFailed);
    }

    /**
     * The camera gave no photo: the step can be taken again.
     */
    @Override
    public void onPhotoResponse(@NonNull PhotoRequest photoRequest) {
        onRetryClicked();
    }

    @Override
    public void onRetryClicked() {
        capturing = false;
        view.resumeCamera();
        view.resetView();
    }

    @Override
    public void onPreviewAccepted() {
        // Cleared on acceptance so the next step's first preview is not treated as a retry.
        inflowFailed = false;
        // After the last step the upload opens, and the session stays on that step.
        if (!session.hasNextStep()) {
            view.openUpload();
            return;
        }
        session.moveToNextStep();
        showCurrentStep();
    }

    @Override
    public void onInflowFailed() {
        inflowFailed = true;
    }

    @Override
    public void onPreviewCancelled() {
        // Both slots are cleared, so a retake drops the flash and the plain photo alike.
        session.getCurrentStep().clearPhotoFile();
        session.getCurrentStep().clearPhotoWithFlashFile();
        showCurrentStep();
    }

    private void showCurrentStep() {
        view.resumeCamera();
        view.showStep(session.getCurrentStep());
    }

    @Override
    public void onPreviewError(@NonNull String message) {
        analytics.track(Analytics.error(new IllegalStateException("preview failed"), message));
        view.finishWithGenericError();
    }

    @Override
    public void onLightChanged(double lux, int accuracy) {
        // The equality is true when nothing changed. With dark false and lux 35, false == false
        // returns. With lux 12, false == true goes on and dark becomes true. When the flag is off
        // it always returns.
        if (!config.getFeatureFlags().getInflowFeedbackDarkRoom() || dark == lux < CameraConfig.DARK_ROOM_LUX) {
            return;
        }
        dark = !dark;
        // The whole current set is sent each time, with an empty list once the room is lit again.
        view.showFeedback(dark ? Collections.singletonList(CameraFeedback.DARK_ROOM) : Collections.<CameraFeedback>emptyList());
    }

    @Override
    public void onCameraOpened() {
        LOG.d("Camera opened");
    }

    @Override
    public void onCameraClosed() {
        LOG.d("Camera closed");
    }

    /**
     * Where the flags allow photos without the stream, the camera alone replaces it.
     */
    @Override
    public void onCameraError() {
        // The fallback can happen only once, because streaming becomes false and the next error
        // shows the unavailable message.
        if (streaming && config.getFeatureFlags().getPortraitDocumentVideoFailure()) {
            streaming = false;
            view.showAlternativeCamera();
            view.showStep(session.getCurrentStep());
        } else {
            view.showCameraUnavailableError();
        }
    }

    @Override
    public void onStartFailed(List<String> errors) {
        analytics.track(Analytics.warning("Stream not started: " + errors));
    }

    @Override
    public void onStreamEnded() {
        // An ended stream takes the same path as a camera error, including the fallback.
        onCameraError();
    }

    @Override
    public void onBackPressed() {
        view.handleCaptureResult(session.getCurrentStep().getType(), CaptureResult.BACK_BUTTON);
    }

    @Override
    public void onCloseClicked() {
        view.handleCaptureResult(session.getCurrentStep().getType(), CaptureResult.CLOSE_BUTTON);
    }

    @Override
    public void onFlowConfirmed() {
        view.finishWithError(101);
    }

    @Override
    public void onFlowCancelled() {
        LOG.d("Exit cancelled");
    }
}
