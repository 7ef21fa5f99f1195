/*
 * Robolectric tests that drive UploadActivity against the test backend and check what reaches the
 * server. Each test first builds a session and a FlowSession whose photo files are written to
 * disk, one per step. It then opens the activity and runs by hand the upload service that the
 * activity started. Finally it waits on, and asserts, the backend's session state or the error
 * code that the activity sends to the next screen it opens. The failure cases set the upload
 * tracker to DONE beforehand, so only the session-start part of the work is exercised.
 */
package mobi.evraren.garsavex.views.upload;

import android.app.Application;
import android.content.Intent;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.UploadStatus;
import com.garsavex.sdk.internal.data.PhotoStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.PhotoFlow;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.payload.DocumentRequestPayload;
import mobi.evraren.garsavex.service.SendAuthenticationFlowDataToServerService;
import mobi.evraren.garsavex.testing.TestBackend;
import standin.backend.StandInBackend;

import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.photo;
import static mobi.evraren.garsavex.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * Extra key read from the intent of the activity that UploadActivity starts on failure.
     * errorCode falls back to 0 when the extra is absent, so a missing code can never pass as 23
     * or 24.
     */
    private static final String ERROR_CODE = "mobi.evraren.garsavex.views.error.EXTRA_ERROR_CODE";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uploadsThePhotosSubmitsStartsTheSessionAndEndsWith100() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        chooseDocument(args, "ID_CARD");
        FlowSession flow = flow(args, PhotoStep.TAKE_PORTRAIT, PhotoStep.TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE, PhotoStep.TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE);
        // setup() takes the activity through create, start and resume, but Robolectric does not
        // run the service the activity starts, so runStartedService must be called right after.
        ActivityController<UploadActivity> screen = Robolectric.buildActivity(UploadActivity.class, UploadActivity.createIntent(app, args, null, flow)).setup();
        final UploadActivity activity = screen.get();
        runStartedService();
        TestBackend.await("the done button", () -> find(activity, "Done") != null);
        TestBackend.await("session_started to reach the server", () -> sessionStartedEvents(args) == 1);
        // Leaving the app and coming back starts the session no second time.
        screen.pause().resume();
        // Idles the main looper 100 times with 10 ms sleeps, about a second in all, so a repeated
        // start has time to post its work and reach the server before the count is checked again.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, sessionStartedEvents(args));

        StandInBackend.Session state = TestBackend.state(args);
        // Compares only the set of context keys, so order is ignored, but an extra or a missing
        // upload fails. Each photo is expected under its "-pre" context.
        assertEquals(new HashSet<>(Arrays.asList("face-pre", "document-front-pre", "document-back-pre")), state.getMedia().keySet());
        assertTrue(state.isSubmitted() && state.isStarted());
        click(activity, "Done");
        assertEquals(100, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra(BaseActivity.EXTRA_FLOW_SESSION));
    }

    @Test
    public void failuresOpenTheErrorScreen() throws Exception {
        // The backend refuses the upload of a session it does not know.
        SessionArguments base = TestBackend.newSession(null);
        // A session URL with the id "unknown", which the backend never created, so every call on
        // it is refused.
        SessionArguments unknown = new SessionArguments(base.getBaseUrl(), base.getBaseUrl() + "/sessions/unknown", "en", base.getOutputDir());
        UploadActivity refused = open(unknown, flow(unknown, PhotoStep.TAKE_PORTRAIT));
        runStartedService();
        assertEquals(23, errorCode(refused));

        // The upload is done already; the session start is refused (nothing was submitted).
        SessionArguments notSubmitted = TestBackend.newSession(null);
        // Marks the upload as already done, so the activity goes straight to starting the session.
        // No document or media was sent, so the session was never submitted and its start is
        // refused.
        SdkComponentFactory.getInstance().createSessionComponent(notSubmitted).getUploadTracker().setStatus(UploadStatus.DONE);
        assertEquals(23, errorCode(open(notSubmitted, flow(notSubmitted))));

        // The upload is done already; the server cannot be reached.
        int port;
        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
        // there, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        String address = base.getBaseUrl().replaceFirst(":\\d+$", ":" + port);
        SessionArguments unreachable = new SessionArguments(address, address + "/sessions/x", "en", base.getOutputDir());
        SdkComponentFactory.getInstance().createSessionComponent(unreachable).getUploadTracker().setStatus(UploadStatus.DONE);
        // An unreachable server gives 24, while a refusal by a reachable server gives 23.
        assertEquals(24, errorCode(open(unreachable, flow(unreachable))));
    }

    private static int sessionStartedEvents(SessionArguments args) {
        int count = 0;
        for (String event : TestBackend.state(args).getEvents()) {
            // The quotes around the name match only the exact JSON string, so an event such as
            // "session_started_again" is not counted.
            count += event.contains("\"session_started\"") ? 1 : 0;
        }
        return count;
    }

    /** Registers a document, as the document screen does, so that the backend accepts a submit. */
    public static void chooseDocument(SessionArguments args, String type) throws Exception {
        assertTrue(SdkComponentFactory.getInstance().createSessionComponent(args).getApiClient()
                .request(args.getSessionToken(), new DocumentRequestPayload(type, "DE")).execute().isSuccessful());
    }

    /** A flow with one captured photo per step, written as the camera writes it. */
    private static FlowSession flow(SessionArguments args, PhotoStep... steps) throws Exception {
        List<PhotoCapture> captures = new ArrayList<>();
        for (PhotoStep step : steps) {
            PhotoCapture capture = new PhotoCapture(step);
            capture.setPhotoFile(photo(args, step.getName() + ".jpg", 200));
            captures.add(capture);
        }
        // Captures keep the order of the steps given. With no steps, the flow holds no photos.
        return new FlowSession("flow", new PhotoFlow(captures));
    }

    private UploadActivity open(SessionArguments args, FlowSession flow) {
        return Robolectric.buildActivity(UploadActivity.class, UploadActivity.createIntent(app, args, null, flow)).setup().get();
    }

    /** Runs the service that the screen started, as Android would. */
    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so each call consumes one started
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service.
        Robolectric.buildService(SendAuthenticationFlowDataToServerService.class, service).create().startCommand(0, 1);
    }

    private static int errorCode(final UploadActivity activity) {
        // peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
        // below still finds it.
        TestBackend.await("the error screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getIntExtra(ERROR_CODE, 0);
    }
}
