/*
 * Robolectric tests of CameraActivity, started from its own intent against the test backend, with
 * a camera picture file set up before each test. start builds the screen; capture taps Capture;
 * next polls with TestBackend.await for the next started screen and skips instruction screens
 * unless those are what is wanted. The tests cover the step-by-step flow to upload, the preview
 * result codes, the exit dialog, permission and camera errors and the fallback from a refused
 * stream, dark-room feedback, and the stream's messages to the session. The system property,
 * granted permissions and camera feature belong to the whole app, and some tests change them.
 */
package mobi.evraren.garsavex.views.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;

import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.InflowUploader;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.PhotoStep;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.testing.Screens;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.instruction.InstructionActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;
import mobi.evraren.garsavex.views.upload.UploadActivity;

import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.find;
import static mobi.evraren.garsavex.views.country.CountryActivityTest.verification;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen from its own intent, with the stand-in camera and backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Prefix of PreviewActivity's extra keys; EXTRA_FILE, EXTRA_FLOW_SESSION and
     * EXTRA_IS_INFLOW_FIRST_TRY are appended to it.
     */
    private static final String PREVIEW = "mobi.evraren.garsavex.views.preview.PreviewActivity.";

    /**
     * The JPEG set as the camera's picture. The first test compares it byte for byte with the
     * decrypted saved photo.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        // Uses grey level 200, so every pixel is 0xC8C8C8.
        picture = Screens.jpeg(200);
        File file = File.createTempFile("camera", ".jpg");
        Files.write(file.toPath(), picture);
        file.deleteOnExit();
        // deleteOnExit keeps the file for the whole JVM run, because the webrtc.camera.picture
        // property points at it by path.
        System.setProperty("webrtc.camera.picture", file.getPath());
        // Camera and audio permissions plus the camera feature let the screen start normally. The
        // error test removes them one at a time to get codes 24 and 28.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void eachStepIsExplainedCapturedSavedEncryptedAndPreviewedThenUploadOpens() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        // Gson parses "{}" into FeatureFlags with default values. The steps are taken in the order
        // given.
        Activity camera = start(args, "{}", PhotoStep.TAKE_PORTRAIT, PhotoStep.TAKE_PHOTO_OF_PASSPORT);
        assertNotNull(find(camera, "Take a photo of your face"));
        // Each step first opens its instruction screen, whose INSTRUCTION_TYPE names the step.
        assertEquals("PORTRAIT", next(camera, InstructionActivity.class).getStringExtra("INSTRUCTION_TYPE"));

        Intent preview = capture(camera);
        File photo = (File) preview.getSerializableExtra(PREVIEW + "EXTRA_FILE");
        // The photo is saved in the session's output folder.
        assertEquals(new File(args.getOutputDir()), photo.getParentFile());
        // Decrypting with the session's key must give back exactly the camera picture, which shows
        // the photo was encrypted but not otherwise changed.
        assertArrayEquals(picture, InflowUploader.readPhoto(SdkComponentFactory.getInstance().createSessionComponent(args).getAesGcmKey(), photo));
        // RESULT_OK from the preview accepts the photo and moves the screen to the next step.
        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, new Intent());

        assertNotNull(find(camera, "Take a photo of the photo page of your passport"));
        assertEquals("PASSPORT", next(camera, InstructionActivity.class).getStringExtra("INSTRUCTION_TYPE"));
        // Info opens the current step's instructions again.
        click(camera, "Info");
        assertEquals("PASSPORT", next(camera, InstructionActivity.class).getStringExtra("INSTRUCTION_TYPE"));
        shadowOf(camera).receiveResult(capture(camera), Activity.RESULT_OK, new Intent());
        // Once the last photo is accepted, the upload screen gets a FlowSession in which both
        // steps carry a photo file, and the camera screen finishes.
        FlowSession uploaded = next(camera, UploadActivity.class).getParcelableExtra("mobi.evraren.garsavex.views.upload.EXTRA_FLOW_SESSION");
        assertNotNull(uploaded.getFlowData().get(0).getPhotoFile());
        assertNotNull(uploaded.getFlowData().get(1).getPhotoFile());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void previewResultsRetakeWithRetryMarkerFlashAndEndings() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        Activity camera = start(args, "{}", PhotoStep.TAKE_PORTRAIT, PhotoStep.TAKE_PHOTO_OF_PASSPORT);
        next(camera, InstructionActivity.class);
        // The flash label toggles. A capture with flash on is stored as photoWithFlashFile,
        // leaving photoFile null.
        click(camera, "Flash: off");
        assertNotNull(find(camera, "Flash: on"));
        Intent preview = capture(camera);
        FlowSession flow = preview.getParcelableExtra(PREVIEW + "EXTRA_FLOW_SESSION");
        assertNotNull(flow.getCurrentStep().getPhotoWithFlashFile());
        assertNull(flow.getCurrentStep().getPhotoFile());
        // The first capture of a step is marked as the first inflow try.
        assertTrue(preview.getBooleanExtra(PREVIEW + "EXTRA_IS_INFLOW_FIRST_TRY", false));

        // Inflow failed: the same step again, without its instructions, and the next preview is a retry.
        shadowOf(camera).receiveResult(preview, Activity.RESULT_CANCELED, new Intent().putExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED, true));
        // The failed step's prompt shows again.
        assertNotNull(find(camera, "Take a photo of your face"));
        // No instruction screen is started for the retake.
        assertNull(shadowOf(camera).getNextStartedActivity());
        preview = capture(camera);
        // The default here is true, so reading false shows the screen really set the extra to
        // false.
        assertFalse(preview.getBooleanExtra(PREVIEW + "EXTRA_IS_INFLOW_FIRST_TRY", true));
        // Result code 2 from the preview ends the flow with 101, the same code as a confirmed
        // exit.
        shadowOf(camera).receiveResult(preview, 2, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(101, shadowOf(camera).getResultCode());

        // A new camera screen for the same session; result code 3 from its preview ends that flow
        // with 50.
        Activity expired = start(args, "{}", PhotoStep.TAKE_PORTRAIT);
        next(expired, InstructionActivity.class);
        shadowOf(expired).receiveResult(capture(expired), 3, new Intent());
        assertEquals(50, shadowOf(expired).getResultCode());
    }

    @Test
    public void backAsksToExitCancelStaysCloseConfirmedEndsWith101() throws Exception {
        Activity camera = start(TestBackend.newSession(null), "{}", PhotoStep.TAKE_PORTRAIT);
        // Back opens the exit dialog; the negative button keeps the screen open.
        camera.onBackPressed();
        answerExit(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(camera.isFinishing());
        // Close asks the same question, and the positive button ends the flow with 101.
        click(camera, "Close");
        answerExit(DialogInterface.BUTTON_POSITIVE);
        assertTrue(camera.isFinishing());
        assertEquals(101, shadowOf(camera).getResultCode());
    }

    @Test
    public void missingPermissionNoCameraAndFailedStreamGiveErrorsOrTheCameraAlone() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        // A denied camera permission gives error code 24.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(24, error(start(args, "{}", PhotoStep.TAKE_PORTRAIT)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A device without the camera feature gives error code 28.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertEquals(28, error(start(args, "{}", PhotoStep.TAKE_PORTRAIT)));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        // A session the server does not know refuses the stream's connect.
        SessionArguments unknown = new SessionArguments(args.getBaseUrl(), args.getBaseUrl() + "/sessions/unknown", "en", args.getOutputDir());
        // With video enabled, a connect the server refuses also gives 28.
        assertEquals(28, error(start(unknown, "{\"video_enabled\":true}", PhotoStep.TAKE_PORTRAIT)));
        // The portrait_document_video_failure flag turns that refusal into a fallback to the
        // camera alone instead of an error.
        Activity fallback = start(unknown, "{\"video_enabled\":true,\"portrait_document_video_failure\":true}", PhotoStep.TAKE_PORTRAIT);
        // Taps go unanswered until the camera alone replaces the refused stream; no error screen.
        final Intent[] preview = new Intent[1];
        // Each poll taps Capture and takes the next started intent. Instruction screens are
        // discarded and polling goes on until another screen starts, which must be the preview.
        TestBackend.await("a photo from the camera alone", () -> {
            click(fallback, "Capture");
            preview[0] = shadowOf(fallback).getNextStartedActivity();
            return preview[0] != null && !preview[0].getComponent().getClassName().equals(InstructionActivity.class.getName());
        });
        assertEquals(PreviewActivity.class.getName(), preview[0].getComponent().getClassName());
    }

    @Test
    public void darkRoomFeedbackShowsBelowTheThresholdWhenFlagged() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is registered with the shadow sensor manager so the screen has one to
        // listen to.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        String dark = "The room is too dark. Find more light.";

        Activity flagged = start(TestBackend.newSession(null), "{\"inflow_feedback_dark_room\":true}", PhotoStep.TAKE_PORTRAIT);
        // 3 lux shows the message and 300 lux hides it, so the threshold lies between them.
        light(sensors, light, 3);
        assertNotNull(find(flagged, dark));
        light(sensors, light, 300);
        assertNull(find(flagged, dark));
        flagged.finish();

        Activity unflagged = start(TestBackend.newSession(null), "{}", PhotoStep.TAKE_PORTRAIT);
        // Without the flag, the same low reading shows nothing.
        light(sensors, light, 3);
        assertNull(find(unflagged, dark));
    }

    @Test
    public void withVideoTheStreamConnectsStartsAndStopsAtTheSessionAndRecordingIsTracked() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        // The real verification id is used so that webRtc can check each message's sessionUuid
        // against it.
        String id = verification(args).getId();
        // The controller is kept so the test can drive the lifecycle down to destroy.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent(args, id, "{\"video_enabled\":true}", PhotoStep.TAKE_PORTRAIT)).setup();
        // The backend records the stream's messages in arrival order; it must see connect and then
        // start.
        TestBackend.await("stream started", () -> webRtc(args, id).equals(Arrays.asList("connect", "start")));
        TestBackend.await("recording_started", () -> TestBackend.state(args).getEvents().toString().contains("recording_started"));

        // Taking the screen down must add stop and close to the messages and a recording_stopped
        // event.
        screen.pause().stop().destroy();
        TestBackend.await("stream closed", () -> webRtc(args, id).equals(Arrays.asList("connect", "start", "stop", "close")));
        TestBackend.await("recording_stopped", () -> TestBackend.state(args).getEvents().toString().contains("recording_stopped"));
    }

    private static Intent intent(SessionArguments args, String id, String flags, PhotoStep... steps) {
        // The flags JSON is parsed with Gson into FeatureFlags, and the steps become the flow's
        // list in the given order.
        return CameraActivity.createIntent(RuntimeEnvironment.getApplication(), args, id, new Gson().fromJson(flags, FeatureFlags.class), Arrays.asList(steps));
    }

    private static Activity start(SessionArguments args, String flags, PhotoStep... steps) {
        // Empties the app's queue of started screens, so next does not pick up intents left by a
        // screen started earlier in the same test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Screens that earlier camera screens started.
        }
        // setup() takes the activity through create, start and resume. A fixed "flow-id" is used
        // where a test does not need the real id.
        return Robolectric.buildActivity(CameraActivity.class, intent(args, "flow-id", flags, steps)).setup().get();
    }

    /** Taps capture and waits for the preview screen that the saved photo opens. */
    private static Intent capture(Activity camera) {
        click(camera, "Capture");
        return next(camera, PreviewActivity.class);
    }

    /**
     * The screen started next, skipping an instruction screen (Robolectric hands out the latest
     * started first, and some screens start while the instructions do).
     */
    private static Intent next(Activity activity, Class<?> screen) {
        // The one-element array lets the lambda hand back the intent it took.
        final Intent[] started = new Intent[1];
        TestBackend.await(screen.getSimpleName(), () -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            // When instructions are wanted, any started intent ends the wait. Otherwise
            // instruction intents are consumed and skipped, and the class check below fails if a
            // different screen started.
            return started[0] != null && (screen == InstructionActivity.class
                    || !started[0].getComponent().getClassName().equals(InstructionActivity.class.getName()));
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static int error(Activity activity) {
        // The error code defaults to 0 if the extra is missing.
        return next(activity, ErrorActivity.class).getIntExtra("mobi.evraren.garsavex.views.error.EXTRA_ERROR_CODE", 0);
    }

    private static void answerExit(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void light(SensorManager sensors, Sensor light, float lux) {
        // Sends a one-value event carrying the lux reading, then runs the looper so the screen's
        // response is in place before the assertions.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{lux}).build());
        ShadowLooper.idleMainLooper();
    }

    /** The events of the stream's messages to the session, each with the session uuid. */
    private static List<String> webRtc(SessionArguments args, String id) {
        List<String> events = new ArrayList<>();
        for (String message : TestBackend.state(args).getWebRtcMessages()) {
            // Every message must carry the given session id; its event names are collected in
            // arrival order.
            assertEquals(id, JsonParser.parseString(message).getAsJsonObject().get("sessionUuid").getAsString());
            events.add(JsonParser.parseString(message).getAsJsonObject().get("event").getAsString());
        }
        return events;
    }
}
