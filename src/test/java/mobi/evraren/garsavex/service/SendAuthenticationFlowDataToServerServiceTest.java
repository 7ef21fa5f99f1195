/*
 * A Robolectric test of the upload service end to end against TestBackend. It builds a passport
 * session with a portrait that has plain and flash photos, a passport photo, and a third step with
 * no photo, then listens for local upload-status broadcasts. It starts the service, runs it by
 * hand and waits for the upload tracker to reach DONE. Then it checks the broadcast progress, the
 * notification channel, and which bytes arrived under which media key.
 */
package mobi.evraren.garsavex.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.UploadTracker;
import com.garsavex.sdk.internal.UploadStatus;
import com.garsavex.sdk.internal.data.PhotoStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.AuthenticationFlowDataContainer;
import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.PhotoFlow;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.UploadState;
import mobi.evraren.garsavex.data.UploadStatusConstants;
import mobi.evraren.garsavex.testing.TestBackend;

import static mobi.evraren.garsavex.testing.Screens.jpeg;
import static mobi.evraren.garsavex.testing.Screens.photo;
import static mobi.evraren.garsavex.views.upload.UploadActivityTest.chooseDocument;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendAuthenticationFlowDataToServerServiceTest {

    @Test
    public void sendsEachFileUnderItsContextCountsThemAndSubmits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final SessionArguments args = TestBackend.newSession(null);
        chooseDocument(args, "PASSPORT");
        PhotoCapture face = new PhotoCapture(PhotoStep.TAKE_PORTRAIT);
        face.setPhotoFile(photo(args, "face.jpg", 200));
        face.setPhotoWithFlashFile(photo(args, "face-flash.jpg", 240));
        PhotoCapture passport = new PhotoCapture(PhotoStep.TAKE_PHOTO_OF_PASSPORT);
        passport.setPhotoFile(photo(args, "passport.jpg", 180));
        // The third step has no files, so three files exist in all: the portrait's two and the
        // passport's one, which matches the count of three in the states.
        List<PhotoCapture> captures = Arrays.asList(face, passport, new PhotoCapture(PhotoStep.TAKE_PORTRAIT_WITH_DOCUMENT));
        final List<String> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UploadState state = intent.getParcelableExtra(UploadStatusConstants.UPLOAD_STATUS_EXTRA);
                // Filtering by session token keeps broadcasts for other sessions out of the list.
                if (state.getSessionToken().equals(args.getSessionToken())) {
                    // Records entries such as 2/3 for two of three uploaded, with " submitted"
                    // appended once the state is submitted.
                    states.add(state.getNrOfPhotosUploaded() + "/" + state.getNrOfPhotosToUpload() + (state.isSubmitted() ? " submitted" : ""));
                }
            }
        }, new IntentFilter(UploadStatusConstants.UPLOAD_STATUS_ACTION));

        SendAuthenticationFlowDataToServerService.start(app, SendAuthenticationFlowDataToServerService.ACTION_SEND_DATA,
                new AuthenticationFlowDataContainer(args, captures), new FlowSession("flow", new PhotoFlow(captures)), null);
        final UploadTracker tracker = SdkComponentFactory.getInstance().createSessionComponent(args).getUploadTracker();
        // start only sends the service intent, yet the tracker already reports IN_PROGRESS before
        // the service runs.
        assertEquals(UploadStatus.IN_PROGRESS, tracker.getStatus());
        // Robolectric does not run started services by itself, so the captured intent is replayed
        // into a service built here.
        Robolectric.buildService(SendAuthenticationFlowDataToServerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestBackend.await("the submission", () -> tracker.getStatus() == UploadStatus.DONE);
        // The background-services channel must exist with an importance other than none.
        assertNotEquals("the upload notification is shown", NotificationManager.IMPORTANCE_NONE, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.vrff_notification_channel_id_background_services)).getImportance());

        assertEquals(Arrays.asList("1/3", "2/3", "3/3", "3/3 submitted"), states);
        Map<String, byte[]> media = TestBackend.state(args).getMedia();
        // The portrait's two files land under the separate keys face-pre and face, the passport
        // photo under document-front-pre, and the empty third step adds no key.
        assertEquals(Arrays.asList("face-pre", "face", "document-front-pre"), new ArrayList<>(media.keySet()));
        // jpeg(240) matches the flash photo built with 240 above, so face holds the flash file.
        assertArrayEquals(jpeg(240), media.get("face"));
        // jpeg(180) matches the passport photo, confirming that document-front-pre holds the
        // passport file.
        assertArrayEquals(jpeg(180), media.get("document-front-pre"));
    }
}
