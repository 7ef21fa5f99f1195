/*
 * Hosts the photo-capture flow. It owns a FlowSession of photo steps, shows a CameraOverlayView
 * and a tagged camera fragment, and acts as the view for a CameraPresenter. Overlay clicks, camera
 * fragment callbacks, light readings and preview results go to the presenter, which calls back
 * through CameraView to swap fragments, show steps, take photos, or open the preview, upload and
 * error screens. The session survives recreation through saved instance state; otherwise it is
 * rebuilt from step names in the launch intent. The preview is started for a result, while upload
 * and the queue-full and unsupported-device errors start another activity and finish this one.
 */
package mobi.evraren.garsavex.views.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.BaseCameraFragment;
import com.garsavex.sdk.internal.CameraEnvironment;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.PhotoRequest;
import com.garsavex.sdk.internal.SdkFactory;
import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.PhotoFlow;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.Callbacks;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.instruction.InstructionActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;
import mobi.evraren.garsavex.views.upload.UploadActivity;

public class CameraActivity extends BaseActivity implements CameraView, BaseCameraFragment.Listener {

    /**
     * replaceCameraFragment installs both the default and the alternative fragment under this one
     * tag, so findCameraFragment always finds whichever variant is current.
     */
    public static final String CAMERA_FRAGMENT_TAG = "mobi.evraren.garsavex.activity." + CameraActivity.class.getSimpleName() + ".CAMERA_FRAGMENT_TAG";

    private static final String STATE_SESSION = "mobi.evraren.garsavex.views.camera.STATE_SESSION";

    /**
     * Steps travel as enum names. initialize rebuilds them with PhotoStep.valueOf, which throws
     * IllegalArgumentException for a name that is not a PhotoStep constant.
     */
    private static final String EXTRA_FLOW_STEPS = "mobi.evraren.garsavex.views.camera.EXTRA_FLOW_STEPS";

    /**
     * onActivityResult acts only on results carrying this code, which openPreview sets.
     */
    private static final int PREVIEW_REQUEST_CODE = 1;

    private SensorManager sensorManager;
    /**
     * Stays null on devices without a light sensor; onPause and onResume then skip registering the
     * listener.
     */
    private Sensor lightSensor;

    private CameraOverlayView overlayView;

    /**
     * Remains 0 until the first capture click. openPreview passes whatever value it holds to the
     * preview screen.
     */
    private long captureStartTime;

    private CameraPresenter presenter;
    private FlowSession session;

    /**
     * The presenter checks permissions, the camera feature and fragment presence through this
     * object rather than through the Activity.
     */
    private CameraEnvironment cameraEnvironment = new CameraEnvironment() {

        @Override
        public boolean isCameraFragmentAdded() {
            return getFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG) != null;
        }

        @Override
        public boolean hasAudioPermission() {
            return ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean hasCameraPermission() {
            return ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean hasCameraFeature() {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
    };

    @Nullable
    private BaseCameraFragment findCameraFragment() {
        // Returns null until a fragment has been committed under the tag, and the callers below
        // then do nothing.
        return (BaseCameraFragment) getFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG);
    }

    private CameraOverlayView.Listener overlayViewListener = new CameraOverlayView.Listener() {

        // Overlay buttons only forward to the presenter. The overlay's back button runs the same
        // presenter path as the system back key.
        @Override
        public void onInfoClicked() {
            presenter.onInfoClicked();
        }

        @Override
        public void onCloseClicked() {
            presenter.onCloseClicked();
        }

        @Override
        public void onBackClicked() {
            presenter.onBackPressed();
        }

        @Override
        public void onFlashClicked() {
            presenter.onFlashClicked();
        }

        @Override
        public void onRetryClicked() {
            presenter.onRetryClicked();
        }

        @Override
        public void onCaptureClicked() {
            // The timestamp is recorded before the presenter reacts, so a preview opened from this
            // capture gets this click's time.
            captureStartTime = System.currentTimeMillis();
            presenter.onCaptureClicked();
        }

        @Override
        public void onTutorialClosed() {
            presenter.onTutorialClosed();
        }
    };

    @Override
    public void showProgress() {
        overlayView.showProgress();
    }

    @Override
    public void showCamera() {
        replaceCameraFragment(CameraFragmentFactory.createDefault(getSessionArguments(), getSessionToken()));
    }

    @Override
    public void hideProgress() {
        overlayView.hideProgress();
    }

    @Override
    public void showQueueFullError() {
        // Calls ErrorActivity directly with a null session and finishes, unlike showError, which
        // goes through openErrorScreen with the session.
        startActivity(ErrorActivity.createIntent(this, 27, getSessionArguments(), getFeatureFlags(), null));
        finish();
    }

    @Override
    public void pauseCamera() {
        BaseCameraFragment fragment = findCameraFragment();
        if (fragment == null) {
            return;
        }
        fragment.pauseCamera();
    }

    @Override
    public void resumeCamera() {
        BaseCameraFragment fragment = findCameraFragment();
        if (fragment == null) {
            return;
        }
        fragment.resumeCamera();
    }

    @Override
    public void onCameraOpened() {
        presenter.onCameraOpened();
    }

    @Override
    public void openUpload() {
        startActivity(UploadActivity.createIntent(this, getSessionArguments(), getFeatureFlags(), session));
        finish();
    }

    @Override
    public void enableCaptureButton() {
        overlayView.enableCaptureButton();
    }

    @Override
    public void onRecordingStarted() {
        getSessionComponent().getAnalytics().track(Analytics.recordingStarted());
    }

    @Override
    public void onCameraClosed() {
        presenter.onCameraClosed();
    }

    @Override
    public void onPhotoRequestReady(@NonNull final PhotoRequest photoRequest) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the presenter handles this on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.onPhotoRequestReady(photoRequest);
            }
        });
    }

    @Override
    public void disableCaptureButton() {
        overlayView.disableCaptureButton();
    }

    @Override
    public void finishWithGenericError() {
        finishWithResult(false, 50, session);
    }

    @Override
    public void onCameraError() {
        presenter.onCameraError();
    }

    @Override
    public void showCameraUnavailableError() {
        openErrorScreen(28, session);
    }

    @Override
    public void showAlternativeCamera() {
        replaceCameraFragment(CameraFragmentFactory.createAlternative(getSessionArguments(), getSessionToken()));
    }

    @Override
    public void showPermissionDeniedError() {
        openErrorScreen(24, session);
    }

    @Override
    public void showNetworkError() {
        openErrorScreen(22, session);
    }

    @Override
    public void resetView() {
        overlayView.resetView();
    }

    @Override
    public void checkCameraReady() {
        BaseCameraFragment fragment = findCameraFragment();
        if (fragment == null) {
            return;
        }
        if (fragment.isCameraReady()) {
            presenter.onCameraReady();
        } else {
            presenter.onCameraNotReady();
        }
    }

    @Override
    public void onRecordingStopped() {
        getSessionComponent().getAnalytics().track(Analytics.recordingStopped());
    }

    @Override
    public void showUnsupportedDeviceError() {
        startActivity(ErrorActivity.createIntent(this, 26, getSessionArguments(), getFeatureFlags(), null));
        finish();
    }

    @Override
    public void onStreamEnded() {
        presenter.onStreamEnded();
    }

    @Override
    public void onWebRtcStartFailed() {
        // WebRTC start failure is reported to the presenter as a one-element error list.
        presenter.onStartFailed(Collections.singletonList("failed to start WebRTC"));
    }

    @Override
    protected void onActivityResult(int clientRequestCode, int responseCode, @Nullable Intent resultIntent) {
        // Results with any other request code are ignored.
        if (clientRequestCode == PREVIEW_REQUEST_CODE) {
            handleActivityResult(responseCode, resultIntent);
        }
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The sensor is unregistered while paused so no readings reach the presenter in the
        // background. onResume registers it again.
        super.onPause();

        if (lightSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (lightSensor != null) {
            // The sampling period is given in microseconds, so 10000 requests about one reading
            // per 10 ms. The Handler is created on the UI thread in onResume, so events are
            // delivered there.
            sensorManager.registerListener(sensorListener, lightSensor, 10000, new Handler());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the session lets initialize restore the same flow progress after the activity is
        // recreated.
        outState.putParcelable(STATE_SESSION, session);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For a light sensor, values[0] is the ambient light level in lux.
            presenter.onLightChanged(event.values[0], event.accuracy);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void setOverlayVisibility(boolean visible) {
        overlayView.setOverlayVisibility(visible);
    }

    public static Intent createIntent(
            @NonNull Context context,
            SessionArguments sessionArguments,
            String sessionToken,
            FeatureFlags featureFlags,
            List<PhotoStep> steps) {

        Intent intent = new Intent(context, CameraActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the launching activity's result target to this
        // activity, so the result set here goes back to whoever started the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        intent.putExtra(EXTRA_SESSION_ARGUMENTS, sessionArguments);
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);

        // The steps are flattened to their enum names for the intent. An empty list produces a
        // flow with no photo captures.
        ArrayList<String> flowSteps = new ArrayList<>(steps.size());
        for (PhotoStep step : steps) {
            flowSteps.add(step.name());
        }

        intent.putStringArrayListExtra(EXTRA_FLOW_STEPS, flowSteps);
        return intent;
    }

    @Override
    public void finishWithError(int resultCode) {
        finishWithResult(false, resultCode, session);
    }

    @Override
    protected void initialize(boolean recreated, @Nullable Bundle state) {
        // Saved state takes precedence; the intent's step list is used only on first creation.
        if (state != null) {
            session = state.getParcelable(STATE_SESSION);
        } else {
            List<String> savedSteps = getIntent().getStringArrayListExtra(EXTRA_FLOW_STEPS);

            List<PhotoCapture> photoCaptures = new ArrayList<>(savedSteps.size());
            for (String name : savedSteps) {
                photoCaptures.add(new PhotoCapture(PhotoStep.valueOf(name)));
            }
            // Every new flow gets a fresh random UUID as its session id.
            session = new FlowSession(UUID.randomUUID().toString(), new PhotoFlow(photoCaptures));
        }

        // The view must exist before presenter.start, since presenter callbacks call into
        // overlayView.
        setupOverlayView();

        // The presenter is built only after the session and the overlay exist, because its
        // constructor and start depend on both.
        presenter = new CameraPresenterImpl(this, new CameraConfig(getFeatureFlags(), session), SdkFactory.getInstance(),
                cameraEnvironment, getSessionComponent().getAnalytics());
        presenter.start();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no light sensor, and lightSensor then
        // stays null.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public void setupOverlayView() {
        overlayView = new CameraOverlayView(this, overlayViewListener);
        setContentView(overlayView);
    }

    private void handleActivityResult(int responseCode, @Nullable Intent resultIntent) {
        // Result codes 2 (exit confirmed on the preview) and 3 (session expired) carry their own
        // meanings. Any other code is ignored.
        if (responseCode == RESULT_OK) {
            presenter.onPreviewAccepted();
        } else if (responseCode == RESULT_CANCELED) {
            // On cancel, an in-flow failure is reported first, and then onPreviewCancelled runs in
            // either case.
            if (hasInflowFailed(resultIntent)) {
                presenter.onInflowFailed();
            }

            presenter.onPreviewCancelled();
        } else if (responseCode == 3) {
            presenter.onPreviewError("CameraActivity.handlePreviewResult()");
        } else if (responseCode == 2) {
            presenter.onFlowConfirmed();
        }
    }

    private boolean hasInflowFailed(@Nullable Intent response) {
        // Reports true only for a non-null response whose extra is present and true; an absent
        // extra counts as false.
        return response != null && response.hasExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED) &&
                response.getBooleanExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED, false);
    }

    private void replaceCameraFragment(final BaseCameraFragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // executePendingTransactions commits the replacement at once, so
                // findCameraFragment sees the new fragment as soon as this runnable returns.
                getFragmentManager().beginTransaction()
                        .replace(R.id.webrtc_camera_container, fragment, CAMERA_FRAGMENT_TAG).commit();
                getFragmentManager().executePendingTransactions();
            }
        });
    }

    @Override
    public void showStep(@NonNull final PhotoCapture photoCapture) {
        // With no fragment the step is not applied, and presenter.onStepShown is not called
        // either.
        final BaseCameraFragment fragment = findCameraFragment();
        if (fragment == null) {
            return;
        }
        fragment.setPhotoKind(photoCapture.getType().getKind());
        overlayView.setTutorialText(photoCapture);
        presenter.onStepShown(photoCapture);
    }

    @Override
    public void showInstructions(PhotoStep photoStep) {
        InstructionActivity.InstructionType type;
        // A step with no instruction type returns without starting any screen.
        switch (photoStep) {
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                type = InstructionActivity.InstructionType.DOC_BACK;
                break;
            case TAKE_PORTRAIT:
                type = InstructionActivity.InstructionType.PORTRAIT;
                break;
            case TAKE_PHOTO_OF_PASSPORT:
                type = InstructionActivity.InstructionType.PASSPORT;
                break;
            case TAKE_PORTRAIT_WITH_DOCUMENT:
                type = InstructionActivity.InstructionType.PORTRAIT_AND_DOC;
                break;
            case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
                type = InstructionActivity.InstructionType.DOC_FRONT;
                break;
            default:
                return;
        }
        startActivity(InstructionActivity.createIntent(this, type));
    }

    @Override
    public void takePhoto(@NonNull final PhotoRequest request, String fileName) {
        final BaseCameraFragment fragment = findCameraFragment();
        if (fragment == null) {
            return;
        }
        // Capture is marked started before the fragment is asked for the photo. Both
        // onPhotoResponse and onPhotoTaken mark it finished.
        Callbacks.notifyCaptureStarted();
        fragment.takePhoto(request, fileName);
    }

    @Override
    public void onPhotoResponse(PhotoRequest request) {
        // Runs on whatever thread the fragment calls from. onPhotoTaken, by contrast, posts its
        // work to the UI thread.
        presenter.onPhotoResponse(request);
        Callbacks.notifyCaptureFinished();
    }

    @Override
    public void onPhotoTaken(final PhotoRequest request, final File photoFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.onPhotoTaken(request, photoFile);
                Callbacks.notifyCaptureFinished();
            }
        });
    }

    @Override
    public void openPreview(@NonNull File photoFile, boolean isRetry) {
        Intent intent = PreviewActivity.createIntent(this, photoFile, isRetry, captureStartTime, getSessionArguments(), getFeatureFlags(), session);
        // PREVIEW_REQUEST_CODE routes the preview's result to handleActivityResult.
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    @Override
    public void showError(int errorCode) {
        openErrorScreen(errorCode, session);
    }

    @Override
    public void handleCaptureResult(PhotoStep step, CaptureResult result) {
        CountryFlowStep callbackStep;
        // An unmapped step throws IllegalStateException here, whereas showInstructions simply
        // returns for one.
        switch (step) {
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                callbackStep = CountryFlowStep.DOCUMENT_BACK;
                break;
            case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
                callbackStep = CountryFlowStep.DOCUMENT_FRONT;
                break;
            case TAKE_PHOTO_OF_PASSPORT:
                callbackStep = CountryFlowStep.PASSPORT;
                break;
            case TAKE_PORTRAIT:
                callbackStep = CountryFlowStep.PORTRAIT;
                break;
            case TAKE_PORTRAIT_WITH_DOCUMENT:
                callbackStep = CountryFlowStep.DOCUMENT_AND_FACE;
                break;
            default:
                throw new IllegalStateException("Unknown camera flow step " + step);
        }
        // Confirming runs presenter.onFlowConfirmed, the same call the preview's result code 2
        // triggers; cancelling runs onFlowCancelled.
        showExitConfirmation(new FlowCallback() {
            @Override
            public void onConfirmed() {
                presenter.onFlowConfirmed();
            }

            @Override
            public void onCancelled() {
                presenter.onFlowCancelled();
            }
        }, callbackStep, result, session);
    }

    @Override
    public void showFeedback(Collection<CameraFeedback> feedbackTypes) {
        // An empty collection hides the hint. Otherwise only the first element in the collection's
        // iteration order is shown.
        if (feedbackTypes.isEmpty()) {
            overlayView.hideFeedback();
        } else {
            CameraFeedback feedback = feedbackTypes.iterator().next(); // Show only the first hint
            overlayView.showFeedback(feedback);
        }
    }
}
