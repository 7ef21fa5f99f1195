/*
 * Drives the document screen under Robolectric. Each test creates a session on the test backend,
 * builds the screen from DocumentActivity.createIntent, taps a document title and inspects the
 * activity that follows. start builds the screen, next taps a title and returns the next intent,
 * and cameraSteps or error check that intent's target and read one extra from it.
 * TestBackend.state then shows what the pick recorded. The cases cover the camera steps under the
 * portrait_document flag, the error codes for a refused or failed pick, and back and close
 * navigation.
 */
package mobi.evraren.garsavex.views.document;

import android.app.Activity;
import android.content.Intent;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.data.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.DocumentType;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import standin.backend.StandInBackend;

import static mobi.evraren.garsavex.testing.Screens.answerExitDialog;
import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.find;
import static mobi.evraren.garsavex.views.country.CountryActivityTest.verification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Document selection against the stand-in backend, from the screen's own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /**
     * Four document codes, matching the four titles the first test expects to find on screen.
     */
    private static final Country GERMANY = new Country("DE", "Germany", new String[] {"ID_CARD", "PASSPORT", "DRIVERS_LICENSE", "RESIDENCE_PERMIT"});

    @Test
    public void pickIsRegisteredSessionStartedAndCameraOpensWithTheDocumentsSteps() throws Exception {
        // The option turns portrait_document on, and verification(args) reads it back so that
        // start can pass the flags into the screen.
        SessionArguments args = TestBackend.newSession("{\"featureFlags\":{\"portrait_document\":true}}");
        Activity activity = start(args, verification(args), GERMANY, false);
        for (String title : Arrays.asList("ID card", "Passport", "Driver's license", "Residence permit")) {
            assertNotNull(title, find(activity, title));
        }
        assertNotNull(find(activity, "Please have your passport ready."));

        // With the flag on, an ID card leads to four camera steps ending with a portrait holding
        // the document. The camera intent must also carry the verification id as its session
        // token.
        assertEquals(Arrays.asList("TAKE_PORTRAIT", "TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE", "TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE", "TAKE_PORTRAIT_WITH_DOCUMENT"),
                cameraSteps(activity, "ID card", verification(args).getId()));
        // The pick reaches the backend, which records type ID_CARD, country DE and status started
        // for this session.
        assertEquals("ID_CARD", TestBackend.state(args).getDocumentType());
        assertEquals("DE", TestBackend.state(args).getDocumentCountry());
        assertEquals("started", TestBackend.state(args).getStatus());
    }

    @Test
    public void passportTakesPortraitAndPassportOnlyWithoutPortraitDocumentFlag() throws Exception {
        SessionArguments args = TestBackend.newSession("{\"featureFlags\":{\"portrait_document\":false}}");
        Activity activity = start(args, verification(args), GERMANY, false);
        // With the flag off, a passport gives just two steps: a portrait, then the passport photo.
        assertEquals(Arrays.asList("TAKE_PORTRAIT", "TAKE_PHOTO_OF_PASSPORT"), cameraSteps(activity, "Passport", verification(args).getId()));
        // Two DocumentType objects with the same code collapse to one HashSet entry, so equality
        // and hash follow the code.
        assertEquals("equal types are one set entry", 1, new HashSet<>(Arrays.asList(new DocumentType("PASSPORT"), new DocumentType("PASSPORT"))).size());
    }

    @Test
    public void missingTokenRefusedPickAndNetworkFailureOpenErrors21_22_24() throws Exception {
        SessionArguments ok = TestBackend.newSession(null);
        // Same backend and output directory but an empty token; the passport pick must end on the
        // error screen with code 21.
        SessionArguments noToken = new SessionArguments(ok.getBaseUrl(), "", "en", ok.getOutputDir());
        assertEquals(21, error(start(noToken, null, GERMANY, false), "Passport"));

        // A country built here offering only ID_CARD under the US code; its pick must end with
        // code 22.
        Country usWithIdCard = new Country("US", "United States", new String[] {"ID_CARD"});
        assertEquals(22, error(start(ok, null, usWithIdCard, false), "ID card"));

        // Port 0 takes any free port. The backend issues a real token and is then stopped, so the
        // pick finds nothing answering and must give code 24.
        StandInBackend down = new StandInBackend().start(0);
        SessionArguments unreachable = new SessionArguments(down.getBaseUrl(), down.createSession(null), "en", ok.getOutputDir());
        down.stop();
        assertEquals(24, error(start(unreachable, null, GERMANY, false), "Passport"));
    }

    @Test
    public void backReturnsToCountriesUnlessFirstScreenWhereCloseAsksToExitWith101() {
        SessionArguments args = TestBackend.newSession(null);
        // When this is not the first screen, Back reopens the country list with RELAUNCH_EXTRA set
        // and finishes this screen.
        Activity notRoot = start(args, null, GERMANY, false);
        click(notRoot, "Back");
        Intent countries = shadowOf(notRoot).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), countries.getComponent().getClassName());
        assertTrue(countries.getBooleanExtra(CountryActivity.RELAUNCH_EXTRA, false));
        assertTrue(notRoot.isFinishing());

        // As the first screen, back asks to exit. Declining keeps the screen open, and Close
        // followed by confirming finishes it with result 101.
        Activity root = start(args, null, GERMANY, true);
        root.onBackPressed();
        answerExitDialog(false);
        assertFalse(root.isFinishing());
        click(root, "Close");
        answerExitDialog(true);
        assertEquals(101, shadowOf(root).getResultCode());
        assertTrue(root.isFinishing());
    }

    private static Activity start(SessionArguments args, StartSessionResponse.Verification v, Country country, boolean isRoot) {
        // Without a verification, the screen gets empty FeatureFlags and the fixed id "id". setup
        // runs create, start and resume, so views can be found afterwards.
        FeatureFlags flags = v == null ? new FeatureFlags() : v.getFeatureFlags();
        Intent intent = DocumentActivity.createIntent(RuntimeEnvironment.getApplication(), args, v == null ? "id" : v.getId(), flags, country, isRoot);
        return Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
    }

    private static List<String> cameraSteps(Activity activity, String document, String sessionId) {
        Intent camera = next(activity, document);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(sessionId, camera.getStringExtra(BaseActivity.EXTRA_SESSION_TOKEN));
        // The ordered step names handed to the camera screen.
        return camera.getStringArrayListExtra("mobi.evraren.garsavex.views.camera.EXTRA_FLOW_STEPS");
    }

    private static int error(Activity activity, String document) {
        Intent error = next(activity, document);
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // Defaults to 0 when the extra is absent, a value no test expects.
        return error.getIntExtra("mobi.evraren.garsavex.views.error.EXTRA_ERROR_CODE", 0);
    }

    /** Taps the document and waits for the screen that it leads to. */
    private static Intent next(Activity activity, String document) {
        click(activity, document);
        // The next screen may start only after the backend answers, so this polls with peek, which
        // leaves the intent queued for getNextStartedActivity below.
        TestBackend.await("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The document screen must finish when it moves on.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
