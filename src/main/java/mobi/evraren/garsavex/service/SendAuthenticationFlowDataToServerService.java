/*
 * Runs each ACTION_SEND_DATA start in the foreground and hands the upload to a single-thread
 * executor. Starts therefore queue up and never upload in parallel. When send returns, the main
 * thread drops the notification and stops the service for that start id. send walks the
 * container's photos, uploads each pending file and then submits. Any failing request or runtime
 * error abandons the remaining steps and reports FAILED. After each step, report records the
 * status in the session's UploadTracker and broadcasts an UploadState built from the container's
 * counters.
 */
package mobi.evraren.garsavex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.garsavex.sdk.internal.ApiResponse;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.InflowUploader;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.SessionComponent;
import com.garsavex.sdk.internal.UploadStatus;
import com.garsavex.sdk.internal.data.FeatureFlags;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.data.AuthenticationFlowDataContainer;
import mobi.evraren.garsavex.data.UploadState;
import mobi.evraren.garsavex.data.UploadStatusConstants;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.util.NotificationHelper;

/**
 * Sends every photo file of a finished flow to the server on a background thread, decrypted with
 * the session's key, then submits the session. Each uploaded file, the submission and a failure
 * are broadcast locally as the session's UploadState and kept in its UploadTracker, so that an
 * upload screen that missed a broadcast finds the outcome. Runs in the foreground, with the upload
 * notification, while it works.
 */
public class SendAuthenticationFlowDataToServerService extends Service {

    /**
     * Any other action, or a null intent, is stopped in onStartCommand without uploading.
     */
    public static final String ACTION_SEND_DATA = "mobi.evraren.garsavex.service.ACTION_SEND_DATA";

    private static final String EXTRA_CONTAINER = "mobi.evraren.garsavex.service.EXTRA_CONTAINER";
    private static final String EXTRA_FLOW_SESSION = "mobi.evraren.garsavex.service.EXTRA_FLOW_SESSION";
    private static final String EXTRA_FEATURE_FLAGS = "mobi.evraren.garsavex.service.EXTRA_FEATURE_FLAGS";
    private static final int NOTIFICATION_ID = 1;

    private static final Logger LOG = Logger.forClass(SendAuthenticationFlowDataToServerService.class);

    /**
     * One thread only: a second start waits until the first send has finished, so two sends never
     * interleave.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * stopForeground and stopSelf are posted here, so they run on the main thread rather than on
     * the executor's thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Marks the session's upload as in progress at once, so that the upload screen listens from
     * its next onResume, and starts the service.
     */
    public static void start(Context context, String action, AuthenticationFlowDataContainer container,
                             FlowSession flowSession, @Nullable FeatureFlags featureFlags) {
        SdkComponentFactory.getInstance().createSessionComponent(container.getSessionArguments())
                .getUploadTracker().setStatus(UploadStatus.IN_PROGRESS);
        Intent intent = new Intent(context, SendAuthenticationFlowDataToServerService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_CONTAINER, container);
        intent.putExtra(EXTRA_FLOW_SESSION, flowSession);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, final int startId) {
        // stopSelf(startId) takes effect only when this is the most recent start id.
        if (intent == null || !ACTION_SEND_DATA.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final AuthenticationFlowDataContainer container = intent.getParcelableExtra(EXTRA_CONTAINER);
        FlowSession flowSession = intent.getParcelableExtra(EXTRA_FLOW_SESSION);
        FeatureFlags featureFlags = intent.getParcelableExtra(EXTRA_FEATURE_FLAGS);
        // The service goes foreground before the work is queued, so the notification is already up
        // while the task waits behind an earlier one.
        startForeground(NOTIFICATION_ID, NotificationHelper.buildUploadNotification(this, container.getSessionArguments(), featureFlags, flowSession));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(container);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                        // A newer start id keeps the service alive, so an upload still queued
                        // behind this one goes on running.
                        stopSelf(startId);
                    }
                });
            }
        });
        // With START_NOT_STICKY, the system does not redeliver the intent if the process is killed
        // mid-upload.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but lets the task already queued or running finish.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Uploads each file not uploaded yet (the plain file under the photo's context, the flash file
     * under its flash context), counting it in the container, and then submits.
     */
    private void send(AuthenticationFlowDataContainer container) {
        SessionComponent session = SdkComponentFactory.getInstance().createSessionComponent(container.getSessionArguments());
        String token = container.getSessionArguments().getSessionToken();
        try {
            for (AuthenticationFlowDataContainer.AuthenticationFlowPhoto photo : container.getAuthenticationFlowPhotos()) {
                // The uploaded flags are set only after a request succeeds, so a container that
                // went part way skips the files already sent.
                if (photo.getPhotoFile() != null && !photo.isPhotoFileUploaded()) {
                    upload(session, token, photo.getPhotoContext(), photo.getPhotoFile());
                    photo.setPhotoFileUploaded(true);
                    // The count rises once per file, so a photo with both a plain and a flash file
                    // adds 2.
                    container.incrementUploadedCount();
                    report(session, container, UploadStatus.IN_PROGRESS);
                }
                if (photo.getPhotoWithFlashFile() != null && !photo.isPhotoWithFlashFileUploaded()) {
                    upload(session, token, photo.getPhotoWithFlashContext(), photo.getPhotoWithFlashFile());
                    photo.setPhotoWithFlashFileUploaded(true);
                    container.incrementUploadedCount();
                    report(session, container, UploadStatus.IN_PROGRESS);
                }
            }
            // Submission is reached only after every pending file uploaded. For example, with
            // three photos that each have two files, six uploads run first. If the fourth upload
            // throws, the count stays at 3, nothing is submitted and FAILED is reported.
            check(session.getApiClient().submit(token).execute(), "submit");
            container.markSubmitted();
            report(session, container, UploadStatus.DONE);
        } catch (IOException | RuntimeException e) {
            LOG.e("Upload of " + token + " failed", e);
            report(session, container, UploadStatus.FAILED);
        }
    }

    /**
     * Reads the whole file into memory with the session's key and posts the bytes under the given
     * context. The context string also labels any HTTP error.
     */
    private static void upload(SessionComponent session, String token, String context, File file) throws IOException {
        byte[] image = InflowUploader.readPhoto(session.getAesGcmKey(), file);
        check(session.getApiClient().uploadMedia(token, context, image).execute(), context);
    }

    /**
     * Turns an unsuccessful response into an IOException naming the code and the step, for example
     * "HTTP 500 for submit", so every failure ends in the same catch.
     */
    private static void check(ApiResponse<?> response, String what) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.getCode() + " for " + what);
        }
    }

    private void report(SessionComponent session, AuthenticationFlowDataContainer container, UploadStatus status) {
        // The tracker is set before the broadcast, so a screen that checks the tracker after
        // receiving the broadcast sees at least this status.
        session.getUploadTracker().setStatus(status);
        // The last argument is true only for FAILED, which marks the broadcast state as an error.
        UploadState state = new UploadState(container.getSessionArguments().getSessionToken(), container.getUploadedCount(),
                container.getTotalFileCount(), container.isSubmitForApprovalRequestDone(), status == UploadStatus.FAILED);
        Intent intent = new Intent(UploadStatusConstants.UPLOAD_STATUS_ACTION);
        intent.putExtra(UploadStatusConstants.UPLOAD_STATUS_EXTRA, state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
