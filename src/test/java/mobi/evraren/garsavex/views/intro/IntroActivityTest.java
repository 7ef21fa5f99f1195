/*
 * Exercises the intro screen that opens a verification session, started the way a host app starts
 * it. launch creates a backend session from JSON options and passes it to launchWith. launchWith
 * takes the intent queued by IntroActivity.startForResult, builds the intro from it and polls
 * until loading ends. The field args keeps that session so hasEvent can check which events the
 * backend received. steps, text and errorShown turn screens into newline-joined text for exact
 * comparison. The tests cover handover steps derived from feature flags, refused sessions, the
 * privacy policy, the exit dialog, permissions and language switching.
 */
package mobi.evraren.garsavex.views.intro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.util.LocaleInfo;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;
import standin.backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * The session of the latest launch; hasEvent calls and the exit test read it, so those tests
     * start through launch rather than launchWith.
     */
    private SessionArguments args;

    @After
    public void resetLanguage() {
        // The current language is static LanguageManager state. Without this reset, a test that
        // switches to Arabic or applies the session's German would carry that language into the
        // next test.
        LanguageManager.setCurrentLanguage(LanguageManager.defaultLanguage);
    }

    /**
     * Starts the SDK as a host does, and waits until the session has loaded.
     */
    private IntroActivity launch(String options) {
        args = TestBackend.newSession(options);
        return launchWith(args);
    }

    private static IntroActivity launchWith(SessionArguments args) {
        // A bare Activity acts as the host. startForResult with request code 1 queues the intent,
        // and the intro is built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntroActivity.startForResult(host, args, 1);
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Loading counts as done once the intro text view exists, or when the intro finishes, as
        // it does when the session is refused.
        TestBackend.await("the session to load", () -> intro.findViewById(R.id.intro_txt) != null || intro.isFinishing());
        return intro;
    }

    /**
     * Renders each row as "index. message" plus a newline, for example "1. first step" then "2.
     * second step", matching the expected strings built in the tests.
     */
    private static String steps(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.intro_message_container);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.intro_index)).getText()).append(". ")
                    .append(((TextView) row.findViewById(R.id.intro_message)).getText()).append('\n');
        }
        return text.toString();
    }

    private static String string(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
    }

    private static void clickStart(Activity intro) {
        // The start button is an included layout; the click must go to its inner button_frame.
        intro.findViewById(R.id.start_verification_from_intro).findViewById(R.id.button_frame).performClick();
    }

    private static String errorShown(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        Activity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        // The error screen is read as the text of every TextView in its window, top to bottom.
        return text(error.getWindow().getDecorView());
    }

    private static String text(View view) {
        // Button is a TextView subclass, so button labels such as retry and close are collected
        // too, and recursion stops here.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static boolean hasEvent(SessionArguments args, String name) {
        for (String event : TestBackend.state(args).getEvents()) {
            // Events are stored as JSON text, so a match needs the exact "name":"value" fragment.
            if (event.contains("\"name\":\"" + name + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hostStartLoadsTheSessionIntoTheIntro() {
        // Video enabled and required gives four steps led by the mandatory-video step, and the
        // vendor name must appear in the intro text.
        IntroActivity intro = launch("{\"vendorPublicName\":\"Acme Bank\",\"featureFlags\":{\"video_enabled\":true,\"video_required\":true}}");

        assertEquals("1. " + string(R.string.vrff_handover_step_video_mandatory) + "\n2. " + string(R.string.vrff_handover_step_video_selfie)
                + "\n3. " + string(R.string.vrff_handover_step_video_doc) + "\n4. " + string(R.string.vrff_handover_step_doc_selfie) + "\n", steps(intro));
        assertTrue(((TextView) intro.findViewById(R.id.intro_txt)).getText().toString().contains("Acme Bank"));
        // getGlobalVisibleRect returns true only when some part of the view is visible on screen.
        assertTrue("the steps are on screen", intro.findViewById(R.id.intro_message_container).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void stepsFollowTheFeatureFlags() {
        // Video enabled but not required leads with the preferred-video step. portrait_document
        // off with portrait_document_video_failure on ends with the video document selfie. With no
        // vendor name, the intro text is hidden.
        IntroActivity intro = launch("{\"featureFlags\":{\"video_enabled\":true,\"portrait_document\":false,\"portrait_document_video_failure\":true}}");

        assertEquals("1. " + string(R.string.vrff_handover_step_video_preferred) + "\n2. " + string(R.string.vrff_handover_step_video_selfie)
                + "\n3. " + string(R.string.vrff_handover_step_video_doc) + "\n4. " + string(R.string.vrff_handover_step_video_doc_selfie) + "\n", steps(intro));
        assertEquals(View.GONE, intro.findViewById(R.id.intro_txt).getVisibility());
    }

    @Test
    public void refusedOrUnreachableSessionEndsOnTheErrorScreen() throws Exception {
        SessionArguments known = TestBackend.newSession(null);
        // The token points at an unknown session path on a live backend. The intro must finish and
        // show the session error with its retry and close labels.
        IntroActivity refused = launchWith(new SessionArguments(known.getBaseUrl(), known.getBaseUrl() + "/sessions/unknown", "en", known.getOutputDir()));
        assertTrue(refused.isFinishing());
        assertEquals(string(R.string.vrff_error_session) + "\n" + string(R.string.vrff_error_retry) + "\n" + string(R.string.vrff_error_close) + "\n", errorShown(refused));

        // Started then stopped, so nothing listens at this address, and the error must begin with
        // the network message.
        StandInBackend gone = new StandInBackend().start(0);
        gone.stop();
        IntroActivity unreachable = launchWith(new SessionArguments(gone.getBaseUrl(), gone.getBaseUrl() + "/sessions/x", "en", known.getOutputDir()));
        assertTrue(errorShown(unreachable).startsWith(string(R.string.vrff_error_network)));
    }

    @Test
    public void privacyPolicyOpensAndBackClosesItBeforeAskingToExit() {
        IntroActivity intro = launch(null);
        View policy = intro.findViewById(R.id.tos_webview_container);

        intro.findViewById(R.id.intro_privacy_policy).performClick();
        assertEquals(View.VISIBLE, policy.getVisibility());
        // The event is sent in the background, so the test polls for it instead of checking at
        // once.
        TestBackend.await("tos_shown to reach the server", () -> hasEvent(args, "tos_shown"));

        // Back first closes an open policy, without raising the exit dialog.
        intro.onBackPressed();
        assertEquals(View.GONE, policy.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        intro.findViewById(R.id.intro_privacy_policy).performClick();
        intro.findViewById(R.id.tos_btn_webview_close).performClick();
        assertEquals(View.GONE, policy.getVisibility());
    }

    @Test
    public void backWhileTheSessionLoadsIsIgnored() {
        args = TestBackend.newSession(null);
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra(IntroActivity.EXTRA_SESSION_ARGUMENTS, args);
        // Only create runs here, and loading is still in progress when back arrives. The final
        // wait lets the load end before the test does.
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).create().get();

        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        TestBackend.await("the session to load", () -> intro.findViewById(R.id.intro_txt) != null);
    }

    @Test
    public void exitIsConfirmedWith101OrCancelled() {
        IntroActivity intro = launch(null);

        intro.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining dismisses the dialog, and idleMainLooper runs the queued dismissal before the
        // checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(intro.isFinishing());

        // The toolbar close raises the same dialog. Confirming finishes with 101 and hands the
        // session arguments back to the host in the result intent.
        intro.findViewById(R.id.intro_toolbar).findViewById(R.id.toolbar_btn_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(intro.isFinishing());
        assertEquals(101, shadowOf(intro).getResultCode());
        assertEquals(args.getSessionToken(), ((SessionArguments) shadowOf(intro).getResultIntent()
                .getParcelableExtra(IntroActivity.EXTRA_SESSION_ARGUMENTS)).getSessionToken());
    }

    @Test
    public void grantedPermissionsOpenCountrySelectionWithThePreselections() {
        // Preselections in the session options must pass through unchanged as CountryActivity
        // extras.
        IntroActivity intro = launch("{\"preselectedDocumentCountry\":\"EE\",\"preselectedDocumentType\":\"PASSPORT\"}");

        clickStart(intro);
        // The start click asks for permissions with request code 243. Answering both as granted
        // opens country selection, finishes the intro and reports two permission events.
        assertEquals(243, shadowOf(intro).getLastRequestedPermission().requestCode);
        intro.onRequestPermissionsResult(243, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent country = shadowOf(intro).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), country.getComponent().getClassName());
        assertEquals("EE", country.getStringExtra(CountryActivity.EXTRA_PRESELECTED_COUNTRY));
        assertEquals("PASSPORT", country.getStringExtra(CountryActivity.EXTRA_PRESELECTED_DOCUMENT));
        assertTrue(intro.isFinishing());
        TestBackend.await("the permission events", () -> hasEvent(args, "permissions_granted") && hasEvent(args, "camera_permission_granted"));
    }

    @Test
    public void deniedPermissionsGiveTheirErrors() {
        // The permission order is RECORD_AUDIO then CAMERA, and the result arrays pair with it by
        // index, so cameraDenied denies CAMERA.
        String[] both = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        int[] cameraDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        int[] microphoneDenied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};

        IntroActivity intro = launch(null);
        // The result is delivered directly without the start click; a camera denial ends on its
        // error screen.
        intro.onRequestPermissionsResult(243, both, cameraDenied);
        assertTrue(errorShown(intro).startsWith(string(R.string.vrff_error_camera_permission)));

        // A microphone denial is an error only when video is required. With video merely enabled,
        // the flow goes on to country selection.
        intro = launch("{\"featureFlags\":{\"video_enabled\":true,\"video_required\":true}}");
        intro.onRequestPermissionsResult(243, both, microphoneDenied);
        assertTrue(errorShown(intro).startsWith(string(R.string.vrff_error_microphone_permission)));

        intro = launch("{\"featureFlags\":{\"video_enabled\":true}}");
        intro.onRequestPermissionsResult(243, both, microphoneDenied);
        assertEquals(CountryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alreadyGrantedPermissionsSkipTheRequest() {
        // Both permissions are granted on the application beforehand, so the start click must not
        // request anything.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        IntroActivity intro = launch(null);

        clickStart(intro);

        assertNull(shadowOf(intro).getLastRequestedPermission());
        assertEquals(CountryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherLanguageRebuildsTheIntroAndTheSameOneChangesNothing() {
        IntroActivity intro = launch(null);
        View before = intro.findViewById(R.id.intro_message_container);

        intro.findViewById(R.id.intro_toolbar).findViewById(R.id.toolbar_btn_language).performClick();
        // The language button opens LanguageActivity for a result.
        Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(LanguageActivity.class.getName(), pick.getComponent().getClassName());
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        // Choosing a different language returns RESULT_OK, makes "ar" current and sends
        // language_selected.
        clickLanguage(picker, "العربية");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("ar", LanguageManager.getCurrentLanguage().getLanguage());
        TestBackend.await("language_selected to reach the server", () -> hasEvent(args, "language_selected"));

        // Feeding that result back rebuilds the layout. The container is a new view whose context
        // uses the ar locale and a right-to-left layout direction.
        shadowOf(intro).receiveResult(pick, Activity.RESULT_OK, null);
        View after = intro.findViewById(R.id.intro_message_container);
        assertTrue(after != before);
        assertEquals("ar", after.getContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, after.getContext().getResources().getConfiguration().getLayoutDirection());

        // Choosing the language already current returns RESULT_CANCELED and leaves it unchanged.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        clickLanguage(again, "العربية");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("ar", LanguageManager.getCurrentLanguage().getLanguage());
    }

    private static void clickLanguage(Activity picker, String name) {
        List<View> rows = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case. The
        // first match is clicked, and get(0) throws if none is found.
        picker.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) rows, name, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    @Test
    public void sessionLanguageIsApplied() {
        // The session's lang option becomes the current language once the session loads.
        launch("{\"lang\":\"de\"}");

        LocaleInfo language = LanguageManager.getCurrentLanguage();
        assertEquals("de", language.getLanguage());
    }
}
