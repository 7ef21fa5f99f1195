/*
 * Drives the SDK screen by screen under Robolectric, clicking buttons by their text and printing
 * each screen's visible texts. It checks the host's final status line and the server-side session.
 * Robolectric neither launches started activities nor runs started services. So the test builds
 * each next screen from the intent its predecessor started, builds the upload service itself, and
 * feeds results back through receiveResult. The started list is shared across next calls and holds
 * intents that were started but not yet claimed.
 */
package example.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.service.SendAuthenticationFlowDataToServerService;
import mobi.evraren.garsavex.testing.Screens;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.instruction.InstructionActivity;
import mobi.evraren.garsavex.views.intro.IntroActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;
import mobi.evraren.garsavex.views.upload.UploadActivity;
import standin.backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example host runs a whole verification in Robolectric against the stand-in backend and
 * camera, as a user would, and each screen's texts are printed: `mvn test -Dtest=ExampleHostTest`.
 * Robolectric does not pass results along FLAG_ACTIVITY_FORWARD_RESULT chains, so the last
 * screen's result is handed to the host as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    /**
     * Intents drained from any activity's started queue but not yet claimed by a next call; they
     * stay here so a later call asking for that class can still find them.
     */
    private final List<Intent> started = new ArrayList<>();

    @Test
    public void hostRunsAWholeVerification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions and declaring the camera feature up front lets the camera
        // screen open without any permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        File picture = File.createTempFile("camera", ".jpg");
        // The file is written before the property below is set, so whatever reads the property
        // finds a complete picture.
        Files.write(picture.toPath(), Screens.jpeg(200));
        System.setProperty("webrtc.camera.picture", picture.getPath());

        // The session options preselect the document type PASSPORT and country EE, and the final
        // assertion checks that PASSPORT reached the server session.
        Intent start = new Intent().putExtra(HostActivity.EXTRA_SERVER_URL, TestBackend.server().getBaseUrl())
                .putExtra(HostActivity.EXTRA_SESSION_OPTIONS, "{\"vendorPublicName\":\"Example Bank\",\"preselectedDocumentCountry\":\"EE\","
                        + "\"preselectedDocumentType\":\"PASSPORT\",\"featureFlags\":{\"portrait_document\":false}}");
        Activity host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
        final ShadowActivity shadowHost = shadowOf(host);
        // A one-element array lets the lambda below store the captured request while the variable
        // itself stays effectively final.
        final ShadowActivity.IntentForResult[] sdk = new ShadowActivity.IntentForResult[1];
        // The host creates its session on a background thread, so this polls until the host has
        // called startActivityForResult.
        TestBackend.await("the host to start the SDK", () -> (sdk[0] = shadowHost.getNextStartedActivityForResult()) != null);

        Activity intro = show(IntroActivity.class, sdk[0].intent, "Start");
        Screens.click(intro, "Start");
        Activity country = show(CountryActivity.class, next(intro, CountryActivity.class), "Continue");
        Screens.click(country, "Continue");
        Activity document = show(DocumentActivity.class, next(country, DocumentActivity.class), "Passport");
        Screens.click(document, "Passport");
        Activity camera = show(CameraActivity.class, next(document, CameraActivity.class), "Capture");
        // Each of the two rounds goes instruction, OK, Capture, then preview and Continue.
        for (int step = 0; step < 2; step++) {
            Activity instruction = show(InstructionActivity.class, next(camera, InstructionActivity.class), "OK");
            Screens.click(instruction, "OK");
            Screens.click(camera, "Capture");
            Intent photo = next(camera, PreviewActivity.class);
            Activity preview = show(PreviewActivity.class, photo, "Continue");
            Screens.click(preview, "Continue");
            // The preview's result is handed to the camera screen by hand, because Robolectric
            // does not deliver it.
            shadowOf(camera).receiveResult(photo, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        }
        // A null text makes show skip the wait, because the upload screen only shows Done after
        // the service below has run.
        Activity upload = show(UploadActivity.class, next(camera, UploadActivity.class), null);
        // The service is built from the intent that was queued on the application, then given
        // flags 0 and start id 1, because Robolectric does not run started services on its own.
        Robolectric.buildService(SendAuthenticationFlowDataToServerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestBackend.await("the upload", () -> Screens.find(upload, "Done") != null);
        print(upload);
        Screens.click(upload, "Done");

        // The upload's result code and data are delivered to the host as the answer to the SDK
        // request it made.
        shadowHost.receiveResult(sdk[0].intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The host's content view is its single status TextView, so it is child 0 of
        // android.R.id.content.
        String shown = ((TextView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        System.out.println("== " + host.getClass().getSimpleName() + "\n  " + shown);
        assertEquals("Verification ended with result 100", shown);
        // The session is found on the server through the token in the SessionArguments extra that
        // the host put in the SDK intent.
        StandInBackend.Session session = TestBackend.server().getSession(((mobi.evraren.garsavex.data.SessionArguments) sdk[0].intent
                .getParcelableExtra(IntroActivity.EXTRA_SESSION_ARGUMENTS)).getSessionToken());
        assertEquals("PASSPORT", session.getDocumentType());
        assertTrue(session.isSubmitted() && session.isStarted());
    }

    /** Opens the screen from the intent that started it and waits until it shows the text. */
    private static Activity show(Class<? extends Activity> screen, Intent intent, final String text) {
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // When text is null the screen is only built, with no waiting and no printing.
        if (text != null) {
            TestBackend.await(screen.getSimpleName(), () -> Screens.find(activity, text) != null);
            print(activity);
        }
        return activity;
    }

    /** The screen that the activity started next, of this class; others it started are kept. */
    private Intent next(final Activity activity, final Class<?> screen) {
        final Intent[] found = new Intent[1];
        TestBackend.await(screen.getSimpleName(), () -> {
            // Drains this activity's whole started queue into the shared list, so intents started
            // before the wanted one are kept rather than lost.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(intent);
            }
            // Matching is by class name only, whatever activity started the intent, and the last
            // match in the list wins.
            for (Intent intent : started) {
                if (intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            // When nothing matched, found[0] is null and remove(null) returns false, so await
            // keeps polling; a match is removed so it is claimed only once.
            return started.remove(found[0]);
        });
        return found[0];
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first.
     */
    private static void print(View view) {
        // An INVISIBLE or GONE view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so button labels are printed along with the other texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
