/*
 * Presents the photo preview step as a small state machine. onPictureRead moves to IN_PROGRESS and
 * starts the upload; onTimerDone turns a still-running upload into TIMEOUT, and the upload
 * callbacks then set INFLOW_SUCCESS or INFLOW_FAILURE. Inflow results are shown only while the
 * state is IN_PROGRESS, so an upload that completes after the timer updates the state but shows
 * nothing. Most buttons close the screen through the view with a fixed outcome; the close button
 * first asks through an exit dialog.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.ArrayList;

import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.util.Logger;

public class PreviewPresenterImpl implements PreviewPresenter {

    private static final String TAG = PreviewPresenterImpl.class.getSimpleName();

    private static final Logger LOG = Logger.forTag(TAG);

    private PreviewState state = PreviewState.NOT_STARTED;

    private PreviewInteractor interactor;
    private PreviewView view;

    /**
     * Picks the result page for a failed check: true uses showRetryFlowResult, false uses
     * showFlowResult.
     */
    private boolean retryAfterUpload = false;

    /**
     * Registers itself with both the view and the interactor before returning, so upload callbacks
     * started later find a presenter.
     */
    PreviewPresenterImpl(@NonNull PreviewView view, @NonNull PreviewInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
        view.setPresenter(this);
        interactor.setPresenter(this);
    }

    @Override
    public void setRetryAfterUpload(boolean isRetry) {
        this.retryAfterUpload = isRetry;
    }

    @Override
    public void onSessionExpired(@NonNull String reason) {
        LOG.d("onSessionExpired(), returning RESULT_SESSION_ERROR");
        view.closeWithSessionExpired();
    }

    @Override
    public void start() {
        LOG.d("start(), creating new view");
        view.showNewView();
        view.showPreviewPage();
    }

    @Override
    public void onExitConfirmed() {
        LOG.d("onExitConfirmed(), closing library with USER_CANCELLED");
        view.closeWithUserCancelled();
    }

    @Override
    public void onExitCancelled() {
        LOG.d("onExitCancelled(), do nothing");
    }

    @Override
    public void onRetryClicked() {
        LOG.d("onRetryClicked(), closing with RESULT_CANCELED");
        // false marks a plain retry, as opposed to onInflowTryAgainClicked, which closes with true
        // after an inflow failure.
        view.closeWithResult(false);
    }

    @Override
    public void onCloseClicked() {
        LOG.d("onCloseClicked(), showing cancellation dialog");
        view.showExitDialog(CaptureResult.CLOSE_BUTTON, interactor.getCurrentStep().getType());
    }

    @Override
    public void onCancelUpload() {
        interactor.cancelUpload();
    }

    @Override
    public void onPictureOkClicked() {
        LOG.d("onPictureOkClicked()");
        view.closeWithOk();
    }

    @Override
    public void onNextClicked() {
        LOG.d("onNextClicked(), closing with RESULT_OK");
        view.closeWithOk();
    }

    @Override
    public void onInflowTryAgainClicked() {
        LOG.d("onInflowTryAgainClicked(), closing with RESULT_CANCELED");
        view.closeWithResult(true);
    }

    @Override
    public void onTimerDone() {
        LOG.d("onTimerDone()");
        // Only a running upload can time out; in any other state the timer has no effect.
        if (state == PreviewState.IN_PROGRESS) {
            state = PreviewState.TIMEOUT;
            view.hideProgress();
        }
    }

    @Override
    public void onPictureRead(@NonNull File exportFile, PhotoStep capturedPhotoSource) {
        LOG.d("onPictureRead()");
        state = PreviewState.IN_PROGRESS;
        view.showPreviewLoading();
        view.showUploadProgress();
        interactor.startUpload(exportFile, capturedPhotoSource);
    }

    @Override
    public void onInflowUploadComplete(boolean success,
                                       @Nullable InflowCheck inflowCheck,
                                       ArrayList<InflowResponse.InflowCheck> checks) {
        LOG.d("onInflowUploadComplete()");
        view.hideProgress();
        if (state == PreviewState.IN_PROGRESS) {
            view.hideUploadProgress();
            // A null check with success false still shows the no-result view, because there is no
            // check to present. With the interactor in this package, (true, null, null) lands here
            // and (false, check, checks) goes to the result pages.
            if (success || inflowCheck == null) {
                view.showNoResult();
            } else {
                if (retryAfterUpload) {
                    view.showRetryFlowResult(inflowCheck, checks);
                } else {
                    view.showFlowResult(inflowCheck, checks);
                }

            }
        }
        // Set after the display step so the IN_PROGRESS test above sees the state as it was before
        // this result.
        state = success ? PreviewState.INFLOW_SUCCESS : PreviewState.INFLOW_FAILURE;
    }

    @Override
    @MainThread
    public void onInflowUploadFailed(@NonNull Throwable throwable) {
        LOG.d("onInflowUploadFailed()", throwable);
        view.hideUploadProgress();
        // Runs regardless of state, so a failure after a timeout still replaces the screen with
        // the upload error.
        view.hideProgress();
        state = PreviewState.INFLOW_FAILURE;
        view.showUploadError();
    }

    /**
     * NOT_STARTED holds until the first picture is read; TIMEOUT is reached only from IN_PROGRESS.
     */
    private enum PreviewState {
        NOT_STARTED,
        IN_PROGRESS,
        TIMEOUT,
        INFLOW_SUCCESS,
        INFLOW_FAILURE
    }
}
