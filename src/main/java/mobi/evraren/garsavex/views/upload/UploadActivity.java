/*
 * Hosts the final upload screen: it shows progress, starts the background service that sends the
 * collected flow data, and listens for that service's status broadcasts. initialize builds the
 * presenter and calls start, which leads to startUploadListening creating the receiver and then to
 * startUpload launching the service when the tracker reports NOT_STARTED. onResume reads the
 * tracker again, registering the receiver while the upload runs or reporting completion or failure
 * directly, and onPause unregisters it. A completed upload leads the presenter to start the
 * session; errors open the error screen and close this one.
 */
package mobi.evraren.garsavex.views.upload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.UploadProgressView;
import com.garsavex.sdk.internal.UploadStatus;
import com.garsavex.sdk.internal.data.FeatureFlags;

import java.util.LinkedList;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.data.AuthenticationFlowDataContainer;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.UploadState;
import mobi.evraren.garsavex.data.UploadStatusConstants;
import mobi.evraren.garsavex.service.SendAuthenticationFlowDataToServerService;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.views.error.ErrorActivity;

public class UploadActivity extends BaseActivity implements UploadView {

    private static final Logger LOG = Logger.forClass(UploadActivity.class);

    /**
     * Intent extra key for the parcelable FlowSession; createIntent writes it and initialize reads
     * it back.
     */
    private static final String EXTRA_FLOW_SESSION = "mobi.evraren.garsavex.views.upload.EXTRA_FLOW_SESSION";

    private BroadcastReceiver uploadReceiver;
    /**
     * Built together with uploadReceiver in startUploadListening and used by syncUploadState to
     * register it.
     */
    private IntentFilter receiverFilter;

    private FlowSession flowSession;

    private UploadPresenter presenter;

    private UploadProgressView progressView;

    @Override
    public void initialize(boolean recreated, @Nullable Bundle savedInstanceState) {
        flowSession = getIntent().getParcelableExtra(EXTRA_FLOW_SESSION);
        // The presenter assigns itself to this activity through setPresenter, which must happen
        // before start below.
        new UploadPresenterImpl(this, 
                                new SessionStarterImpl(getSessionComponent()), 
                                getSessionComponent().getAnalytics());
        // Created after the presenter, since the listener forwards Done clicks to it.
        progressView = new UploadProgressView(this, new UploadProgressView.Listener() {
            @Override
            public void onDoneClicked() {
                presenter.onDoneClicked();
            }
        });

        setContentView(progressView);
        // Must follow the progressView setup: start calls showUploadProgress, which uses
        // progressView.
        presenter.start();
    }

    @Override
    public void startUploadListening() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(UploadStatusConstants.UPLOAD_STATUS_ACTION);

        // Broadcasts are filtered by this token, so status from another session's upload is
        // ignored.
        final String sessionId = getSessionArguments().getSessionToken();

        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getExtras() != null &&
                    intent.getExtras().containsKey(UploadStatusConstants.UPLOAD_STATUS_EXTRA)) {

                    UploadState uploadState = intent.getExtras()
                                                    .getParcelable(UploadStatusConstants.UPLOAD_STATUS_EXTRA);

                    if (uploadState != null &&
                        !TextUtils.isEmpty(uploadState.getSessionToken()) &&
                        uploadState.getSessionToken().equals(sessionId)) {

                        if (uploadState.isFailed()) {
                            presenter.onUploadFailed();
                        } else {
                            // Percentage of photos uploaded, used only for logging: 3 of 4 gives
                            // 0.75 times 100, so 75. With zero photos to upload the float division
                            // yields NaN or infinity, which the cast turns into 0 or
                            // Integer.MAX_VALUE.
                            int uploadProgress = (int) ((float) uploadState.getNrOfPhotosUploaded() /
                                    (float) uploadState.getNrOfPhotosToUpload() * 100.0f);
                            LOG.d("Upload status changed to " + uploadProgress + " [" + uploadState.toString() + "]");
                            // Only a submitted state completes the upload; intermediate progress
                            // updates produce no presenter call.
                            if (uploadState.isSubmitted()) {
                                presenter.onUploadCompleted(sessionId);
                            }
                        }

                    }

                }
            }
        };

        // The receiver is not registered here; syncUploadState registers it when the tracker
        // reports IN_PROGRESS.
        presenter.onBroadcastReceiverStarted();
    }

    @Override
    public void showUploadProgress() {
        progressView.showProgress();
    }

    /**
     * Unregisters the upload listener receiver.
     */
    private void unregisterUploadReceiver() {
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
    }

    @Override
    protected void onPause() {
        // With broadcasts stopped while paused, status changes during that time are picked up by
        // syncUploadState on the next resume.
        unregisterUploadReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncUploadState();
    }

    /**
     * Sync progress info with current upload state.
     * Uploading might be in-progress, completed, or failed.
     */
    private void syncUploadState() {
        // The tracker is read fresh on each resume, so a completion or failure missed while paused
        // still reaches the presenter; repeated DONE reports are absorbed by the presenter's
        // single-start guard.
        switch (getSessionComponent().getUploadTracker().getStatus()) {
            case NOT_STARTED:
                // Do nothing
                break;
            case IN_PROGRESS:
                // Both uploadReceiver and receiverFilter come from startUploadListening, which
                // must have run before this case is reached.
                LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, receiverFilter);
                break;
            case DONE:
                // Upload is complete
                presenter.onUploadCompleted(getSessionArguments().getSessionToken());
                break;
            case FAILED:
                // Upload has failed, show error
                presenter.onUploadFailed();
                break;
        }
    }

    public static Intent createIntent(@NonNull Context context, SessionArguments arguments, FeatureFlags featureFlags, FlowSession flowSession) {
        Intent intent = new Intent(context, UploadActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result back to whoever started the
        // launching activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(BaseActivity.EXTRA_SESSION_ARGUMENTS, arguments);
        intent.putExtra(BaseActivity.EXTRA_FEATURE_FLAGS, featureFlags);
        intent.putExtra(EXTRA_FLOW_SESSION, flowSession);
        return intent;
    }

    @Override
    public void startUpload() {
        // Starts the service once per upload; on a re-created activity or a second call the
        // tracker is already past NOT_STARTED.
        if (getSessionComponent().getUploadTracker().getStatus() != UploadStatus.NOT_STARTED) {
            return;
        }
        // The session arguments are wrapped in a new SessionArguments before being handed to the
        // container with the flow data.
        AuthenticationFlowDataContainer container = new AuthenticationFlowDataContainer(new SessionArguments(getSessionArguments()), flowSession.getFlowData());
        countPictures(container.getAuthenticationFlowPhotos());
        SendAuthenticationFlowDataToServerService.start(this, 
                SendAuthenticationFlowDataToServerService.ACTION_SEND_DATA,
                container,
                flowSession,
                getFeatureFlags() 
        );
    }

    @Override
    public void hideUploadProgress() {
        progressView.hideProgress();
    }

    @Override
    public void finishFlow() {
        finishWithResult(true, 100, flowSession);
    }

    @Override
    public void showError(int errorCode) {
        startActivity(ErrorActivity.createIntent(
                this,
                errorCode,
                getSessionArguments(),
                getFeatureFlags(),
                flowSession));
        // Closes this screen after launching the error screen, so back navigation does not return
        // to the upload.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with the same result as Done, before the default back handling runs.
        finishWithResult(true, 100, flowSession);
        super.onBackPressed();
    }

    @SuppressLint("DefaultLocale")
    private void countPictures(LinkedList<AuthenticationFlowDataContainer.AuthenticationFlowPhoto> list) {
        int count = 0;
        for (AuthenticationFlowDataContainer.AuthenticationFlowPhoto p : list) {
            if (p.getPhotoFile() != null) {
                count++;
            } else {
                getSessionComponent().getAnalytics().track(Analytics.warning("Missing photo without flash"));
            }
            if (p.getPhotoWithFlashFile() != null) {
                count++;
            } else {
                getSessionComponent().getAnalytics().track(Analytics.warning("Missing photo with flash"));
            }
        }
        LOG.d(String.format("%d pictures ready for upload", count));
    }

    @Override
    public void setPresenter(UploadPresenter presenter) {
        this.presenter = presenter;
    }
}
