/*
 * Drives the upload screen. start shows progress and asks the view to listen, the view's readiness
 * callback triggers the upload, and a completed upload starts the server session once through
 * SessionStarter. Session and upload outcomes end either in hiding progress with analytics events
 * or in the error screen with code 23, or 24 for a network failure while starting the session.
 */
package mobi.evraren.garsavex.views.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.util.Logger;

public class UploadPresenterImpl implements UploadPresenter {

    private static final String TAG = UploadPresenterImpl.class.getSimpleName();

    private static final Logger LOG = Logger.forTag(TAG);

    private final UploadView view;
    private final SessionStarter sessionStarter;
    private final AnalyticsTracker analytics;
    /**
     * Set on the first onUploadCompleted and never cleared, so this presenter starts at most one
     * session.
     */
    private boolean sessionStartRequested;

    public UploadPresenterImpl(@NonNull UploadView view, @NonNull SessionStarter sessionStarter, AnalyticsTracker analytics) {
        this.view = view;
        this.sessionStarter = sessionStarter;
        this.analytics = analytics;
        // Both collaborators get this presenter before start can run, since their callbacks call
        // back into it.
        view.setPresenter(this);
        sessionStarter.setPresenter(this);
    }

    @Override
    public void start() {
        LOG.d("start(), initializing view components");

        view.showUploadProgress();
        view.startUploadListening();
    }

    @Override
    public void onBroadcastReceiverStarted() {
        LOG.d("onBroadcastReceiverStarted(), starting upload");
        view.startUpload();
    }

    @Override
    public void onSessionStarted(@Nullable StartSessionResponse response) {
        // The session start ends the flow here: progress is hidden and both the session-started
        // and flow-completed events are tracked; the response itself is not read.
        view.hideUploadProgress();
        analytics.track(Analytics.sessionStarted());
        analytics.track(Analytics.flowCompleted());
    }

    @Override
    public void onUploadCompleted(@NonNull String sessionId) {
        LOG.d("onUploadCompleted(" + sessionId + ")");
        // The broadcast and each later resume report the same completed upload; the session is
        // started once.
        if (sessionStartRequested) {
            return;
        }
        sessionStartRequested = true;
        sessionStarter.startSession(sessionId);
    }

    @Override
    public void onSessionStartFailed(@NonNull Throwable throwable) {
        LOG.d("Failed to get startSession response", throwable);
        view.showError(23);
        analytics.track(Analytics.error(throwable, "onSelfIdSubmitted()"));
    }

    @Override
    public void onDoneClicked() {
        LOG.d("onDoneClicked(), closing flow");
        analytics.track(Analytics.doneClicked());
        view.finishFlow();
    }

    @Override
    public void onUploadFailed() {
        LOG.d("onInflowUploadFailed(), opening Upload failed error");
        // Same error code as a rejected session start, so the error screen does not tell the two
        // apart.
        view.showError(23);
        analytics.track(Analytics.error(new Throwable("Upload has failed"), "onUploadFailed()"));
    }

    @Override
    public void onSessionStartNetworkFailed(@NonNull Throwable throwable) {
        LOG.d("Failed to get startSession response due to network issues", throwable);
        view.showError(24);
        analytics.track(Analytics.error(throwable, "onNetworkFailure()"));
    }
}
