/*
 * Shows a captured photo, sends it for in-flow checking and reports the outcome to the caller as
 * an activity result. initialize builds an interactor from the session's uploader, AES-GCM key and
 * the FlowSession extra, then starts the presenter, which drives this screen through the
 * PreviewView methods. FeedbackView draws the picture, progress and results and forwards button
 * presses to the presenter. A 4-second timer started by showPreviewLoading fails the attempt
 * unless hideUploadProgress cancels it first. The time elapsed since the camera click goes into
 * analytics and results, and the activity finishes with RESULT_OK, RESULT_CANCELED, or the custom
 * codes 2 and 3.
 */
package mobi.evraren.garsavex.views.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.FeedbackView;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.ArrayList;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.Event;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.util.FinishingCountDownTimer;

public class PreviewActivity extends BaseActivity implements PreviewView {

    /**
     * Extra keys carry the full class name as a prefix to keep them apart from other extras; the
     * one public key is set on the result Intent by closeWithResult.
     */
    private static final String EXTRA_FILE = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_FILE";
    private static final String EXTRA_IS_INFLOW_FIRST_TRY = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_IS_INFLOW_FIRST_TRY";
    private static final String EXTRA_CAMERA_CLICKED_MILLIS = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_CAMERA_CLICKED_MILLIS";
    public static final String RESULT_EXTRA_INFLOW_FAILED = "mobi.evraren.garsavex.views.preview.PreviewActivity.RESULT_EXTRA_INFLOW_FAILED";
    private static final String EXTRA_FLOW_SESSION = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_FLOW_SESSION";


    private FeedbackView feedbackView;

    private FlowSession flowSession;

    private PreviewPresenter previewPresenter;

    /**
     * Set from the intent in showPreviewPage and stays 0 when that extra is missing; each elapsed
     * time is System.currentTimeMillis minus this value.
     */
    private long cameraClickedMillis;

    /**
     * After 4000 ms it logs INFLOW_TIMEOUT with the elapsed time, cancels the upload, tells the
     * presenter the timer is done, and shows the failure screen, in that order. It reads the
     * current step from flowSession.
     */
    private final FinishingCountDownTimer inflowTimer = new FinishingCountDownTimer(4000L) {
        @Override
        public void onFinished() {
            Event event = Analytics.createEvent(flowSession.getCurrentStep().getType(), Analytics.AnalyticsEventType.INFLOW_TIMEOUT, System.currentTimeMillis() - cameraClickedMillis, null);
            getSessionComponent().getAnalytics().track(event);
            previewPresenter.onCancelUpload();
            previewPresenter.onTimerDone();
            feedbackView.showFailure(flowSession.getCurrentStep().getType(), System.currentTimeMillis() - cameraClickedMillis);
        }
    };

    public static Intent createIntent(@NonNull Context ctx, @NonNull File cameraResultFile, boolean isRetry, long cameraClickedMillis, SessionArguments args, FeatureFlags flags, FlowSession flowSession) {
        Intent intent = new Intent(ctx, PreviewActivity.class);
        intent.putExtra(EXTRA_FILE, cameraResultFile);
        // The extra stores the inverse of isRetry: a first try is true and a retry is false.
        if (isRetry) {
            intent.putExtra(EXTRA_IS_INFLOW_FIRST_TRY, false);
        } else {
            intent.putExtra(EXTRA_IS_INFLOW_FIRST_TRY, true);
        }
        intent.putExtra(EXTRA_CAMERA_CLICKED_MILLIS, cameraClickedMillis);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, args);
        intent.putExtra(EXTRA_FEATURE_FLAGS, flags);
        intent.putExtra(EXTRA_FLOW_SESSION, flowSession);
        return intent;
    }

    @Override
    protected void initialize(boolean recreated, @Nullable Bundle savedInstanceState) {
        // This is null if the extra is missing; showPreviewPage checks for that and reports an
        // expired session before reading any step.
        flowSession = getIntent().getParcelableExtra(EXTRA_FLOW_SESSION);
        PreviewInteractorImpl interactor = new PreviewInteractorImpl(getSessionComponent().getInflowUploader(), getSessionComponent().getAesGcmKey(), flowSession);
        previewPresenter = new PreviewPresenterImpl(this, interactor);
        previewPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its onFinished from calling the presenter and views after
        // destruction, and any upload in progress is cancelled as well.
        inflowTimer.cancel();
        previewPresenter.onCancelUpload();
    }

    private File readFileExtra() {
        if (getIntent().hasExtra(EXTRA_FILE)) {
            return (File) getIntent().getSerializableExtra(EXTRA_FILE);
        }
        return null;
    }

    @Override
    public void showUploadProgress() {
        feedbackView.showProgress();
    }

    @Override
    public void hideUploadProgress() {
        // Only cancels the timeout timer, so a result that arrives in time prevents the timeout
        // failure; feedbackView is not touched here.
        inflowTimer.cancel();
    }

    @Override
    public void showNoResult() {
        // Passes no check, the non-retry flag and no check list, together with the elapsed time.
        feedbackView.showResult(flowSession.getCurrentStep().getType(), null, false, System.currentTimeMillis() - cameraClickedMillis, null);
    }

    @Override
    public void showUploadError() {
        // A network failure is logged with the elapsed time and then shown on the same failure
        // screen the timeout uses.
        Event event = Analytics.createEvent(flowSession.getCurrentStep().getType(), Analytics.AnalyticsEventType.INFLOW_NETWORK_FAILURE, System.currentTimeMillis() - cameraClickedMillis, null);
        getSessionComponent().getAnalytics().track(event);

        feedbackView.showFailure(flowSession.getCurrentStep().getType(), System.currentTimeMillis() - cameraClickedMillis);
    }

    @Override
    public void showRetryFlowResult(@NonNull InflowCheck inflowCheck, ArrayList<InflowResponse.InflowCheck> inflowChecks) {
        // The retry and first-try results differ only in the boolean passed to showResult: true
        // here and false in showFlowResult.
        feedbackView.showResult(flowSession.getCurrentStep().getType(), inflowCheck, true, System.currentTimeMillis() - cameraClickedMillis, inflowChecks);
    }

    @Override
    public void showFlowResult(@NonNull InflowCheck inflowCheck, ArrayList<InflowResponse.InflowCheck> inflowChecks) {
        feedbackView.showResult(flowSession.getCurrentStep().getType(), inflowCheck, false, System.currentTimeMillis() - cameraClickedMillis, inflowChecks);
    }

    @Override
    public void showPreviewLoading() {
        // Starting the timer is the only effect; the visible progress comes from
        // showUploadProgress.
        inflowTimer.start();
    }

    @Override
    public void showPreviewPage() {
        // The camera time and retry flag are read before any early return, so they are set even
        // when the session turns out to be expired.
        File file = readFileExtra();
        if (getIntent().hasExtra(EXTRA_CAMERA_CLICKED_MILLIS)) {
            cameraClickedMillis = getIntent().getLongExtra(EXTRA_CAMERA_CLICKED_MILLIS, 0L);
        }
        if (getIntent().hasExtra(EXTRA_IS_INFLOW_FIRST_TRY)) {
            // The first-try flag is inverted back into isRetry; when it is absent, false is used.
            previewPresenter.setRetryAfterUpload(!getIntent().getBooleanExtra(EXTRA_IS_INFLOW_FIRST_TRY, true));
        } else {
            previewPresenter.setRetryAfterUpload(false);
        }
        // A missing session and a missing file both end in onSessionExpired with the same tag; the
        // session is tested first because the file branch reads the current step from it.
        if (flowSession == null) {
            previewPresenter.onSessionExpired("PreviewActivity.initView()");
            return;
        }
        if (file != null) {
            // The presenter receives the file and step type first, then FeedbackView draws the
            // same file.
            previewPresenter.onPictureRead(file, flowSession.getCurrentStep().getType());
            feedbackView.showPicture(flowSession.getCurrentStep().getType(), file);
        } else {
            previewPresenter.onSessionExpired("PreviewActivity.initView()");
        }
    }

    @Override
    public void closeWithUserCancelled() {
        // Codes 2 and 3 differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
        // a user cancel apart from an expired session.
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void closeWithSessionExpired() {
        setResult(3, new Intent());
        finish();
    }

    @Override
    public void closeWithOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void closeWithResult(boolean inflowFailed) {
        // The failure flag is added only when true, so otherwise the extra is absent rather than
        // false; the result code is RESULT_CANCELED either way.
        Intent data = new Intent();
        if (inflowFailed) {
            data.putExtra(RESULT_EXTRA_INFLOW_FAILED, true);
        }
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void showExitDialog(CaptureResult captureResult, PhotoStep photoStep) {
        CountryFlowStep countryFlowStep;
        // Maps the photo step to its preview step for the confirmation. Although default comes
        // first in the source, Java still checks every case label, so only an unlisted step
        // throws.
        switch (photoStep) {
            default:
                throw new IllegalStateException("Unknown preview step " + photoStep);
            case TAKE_PHOTO_OF_PASSPORT:
                countryFlowStep = CountryFlowStep.PREVIEW_PASSPORT;
                break;
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                countryFlowStep = CountryFlowStep.PREVIEW_DOCUMENT_BACK;
                break;
            case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
                countryFlowStep = CountryFlowStep.PREVIEW_DOCUMENT_FRONT;
                break;
            case TAKE_PORTRAIT:
                countryFlowStep = CountryFlowStep.PREVIEW_PORTRAIT;
                break;
            case TAKE_PORTRAIT_WITH_DOCUMENT:
                countryFlowStep = CountryFlowStep.PREVIEW_DOCUMENT_AND_FACE;
                break;
        }

        // Both dialog outcomes go straight to the presenter.
        showExitConfirmation(new FlowCallback() {
            @Override
            public void onConfirmed() {
                previewPresenter.onExitConfirmed();
            }

            @Override
            public void onCancelled() {
                previewPresenter.onExitCancelled();
            }
        }, countryFlowStep, captureResult, flowSession);
    }

    @Override
    public void setPresenter(PreviewPresenter previewPresenter) {
        this.previewPresenter = previewPresenter;
    }

    @Override
    public void showNewView() {
        // feedbackView is created only here, so this must run before any method that uses it.
        // Try-again and continue each log a feedback event with duration 0 before calling the
        // presenter, while retry, close and next only forward the call.
        feedbackView = new FeedbackView(this, new FeedbackView.FeedbackListener() {
            @Override
            public void onRetry() {
                previewPresenter.onRetryClicked();
            }

            @Override
            public void onTryAgain() {
                Event event = Analytics.createEvent(flowSession.getCurrentStep().getType(), Analytics.AnalyticsEventType.FEEDBACK_TRY_AGAIN, 0, null);

                getSessionComponent().getAnalytics().track(event);
                previewPresenter.onInflowTryAgainClicked();
            }

            @Override
            public void onClose() {
                previewPresenter.onCloseClicked();
            }

            @Override
            public void onNext() {
                previewPresenter.onNextClicked();
            }

            @Override
            public void onContinue() {
                Event event = Analytics.createEvent(flowSession.getCurrentStep().getType(), Analytics.AnalyticsEventType.FEEDBACK_CONTINUE, 0, null);

                getSessionComponent().getAnalytics().track(event);
                previewPresenter.onPictureOkClicked();
            }

        }, getSessionComponent().getAesGcmKey(), getSessionComponent().getAnalytics());
        setContentView(feedbackView);
    }

    @Override
    public void hideProgress() {
        // Clears the progress on FeedbackView; unlike hideUploadProgress, it leaves the timeout
        // timer running.
        feedbackView.hideProgress();

    }
}
