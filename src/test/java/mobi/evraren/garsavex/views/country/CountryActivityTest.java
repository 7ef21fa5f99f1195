/*
 * Robolectric tests of CountryActivity, started from its own intent against the test backend. They
 * cover sorting and preselection in the current language, reloading after a language change,
 * error, offline and empty states with retry, and the exit dialog. start waits until the list has
 * rows or the retry text shows. rows reads the list through its adapter rather than through
 * laid-out children. LanguageManager's current language is global, so each test that sets it puts
 * it back to null in a finally block. verification is public and CameraActivityTest also uses it.
 */
package mobi.evraren.garsavex.views.country;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.data.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;
import standin.backend.StandInBackend;

import static mobi.evraren.garsavex.testing.Screens.answerExitDialog;
import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.find;
import static mobi.evraren.garsavex.testing.Screens.views;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Country selection against the stand-in backend, from the screen's own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

    @Test
    public void listsCountriesSortedInCurrentLanguageMarksPreselectedAndConfirmOpensItsDocument() throws Exception {
        // German is set before the session loads, so the names come and sort in German. For
        // example, "Vereinigte Staaten" comes before "Vereinigtes Königreich".
        LanguageManager.setCurrentLanguage(LanguageManager.findLanguage("de", null));
        try {
            // The session options preselect CH and PASSPORT, and verification reads them back for
            // the intent.
            SessionArguments args = TestBackend.newSession("{\"preselectedDocumentCountry\":\"CH\",\"preselectedDocumentType\":\"PASSPORT\"}");
            StartSessionResponse.Verification v = verification(args);
            Activity activity = start(args, v.getFeatureFlags(), v.getId(), v.getPreselectedDocumentCountry(), v.getPreselectedDocumentType());

            assertEquals(Arrays.asList("Deutschland", "Estland", "Frankreich", "Schweiz", "Vereinigte Staaten", "Vereinigtes Königreich"), names(activity));
            // Only the preselected country's row is selected.
            assertTrue(row(activity, "Schweiz").isSelected());
            assertFalse(row(activity, "Estland").isSelected());

            // Confirm opens DocumentActivity with CH limited to the preselected PASSPORT, passes
            // the verification id as the session token, and finishes this screen.
            click(activity, activity.getString(R.string.vrff_country_confirm));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
            Country country = next.getParcelableExtra("mobi.evraren.garsavex.views.document.EXTRA_COUNTRY");
            assertEquals("CH", country.getCode());
            assertArrayEquals(new String[] {"PASSPORT"}, country.getDocs());
            assertEquals(v.getId(), next.getStringExtra(BaseActivity.EXTRA_SESSION_TOKEN));
            assertTrue(activity.isFinishing());
        } finally {
            LanguageManager.setCurrentLanguage(null);
        }
    }

    @Test
    public void languageChangeReloadsInTheNewLanguageAndAPickedCountryOpensAllItsDocuments() {
        // No preselection and default flags, so no row starts out selected.
        Activity activity = start(TestBackend.newSession(null), new FeatureFlags(), "id", null, null);
        assertFalse(row(activity, "France").isSelected());

        // Language opens LanguageActivity for a result.
        click(activity, "Language");
        ShadowActivity.IntentForResult language = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), language.intent.getComponent().getClassName());
        // Setting French before the result is delivered plays the part of the user's choice. The
        // reload is asynchronous, hence the wait for a French name.
        LanguageManager.setCurrentLanguage(LanguageManager.findLanguage("fr", null));
        try {
            shadowOf(activity).receiveResult(language.intent, Activity.RESULT_OK, null);
            TestBackend.await("French names", () -> names(activity).contains("Allemagne"));
        } finally {
            LanguageManager.setCurrentLanguage(null);
        }

        // Tapping a row selects it.
        row(activity, "Allemagne").performClick();
        assertTrue(row(activity, "Allemagne").isSelected());
        click(activity, activity.getString(R.string.vrff_country_confirm));
        Intent next = shadowOf(activity).getNextStartedActivity();
        Country country = next.getParcelableExtra("mobi.evraren.garsavex.views.document.EXTRA_COUNTRY");
        assertEquals("DE", country.getCode());
        // With no preselected document type, the country carries all four of its documents. The
        // extra's default is true, so false shows it was set.
        assertEquals(4, country.getDocs().length);
        assertFalse(next.getBooleanExtra("mobi.evraren.garsavex.views.document.EXTRA_IS_ROOT", true));
    }

    @Test
    public void refusedUnreachableAndEmptyListsShowTheirStateAndRetryReloads() throws Exception {
        SessionArguments session = TestBackend.newSession(null);
        // A base URL with an extra path makes the server refuse the request, which shows the error
        // text.
        Activity refused = start(new SessionArguments(session.getBaseUrl() + "/nowhere", session.getSessionToken(), "en", session.getOutputDir()), null, "id", null, null);
        assertTrue(find(refused, refused.getString(R.string.vrff_country_error)).isShown());

        // A backend that is started and then stopped leaves a URL whose port no longer answers,
        // which shows the no-connection text.
        StandInBackend down = new StandInBackend().start(0);
        String url = down.getBaseUrl();
        SessionArguments args = new SessionArguments(url, down.createSession(null), "en", session.getOutputDir());
        down.stop();
        Activity activity = start(args, null, "id", null, null);
        assertTrue(find(activity, activity.getString(R.string.vrff_country_no_connection)).isShown());

        Path empty = Files.createTempFile("countries", ".json");
        Files.write(empty, "[]".getBytes());
        // The port is the text after the last ':' in the base URL; for example ":54321" gives
        // 54321. The new backend on that port serves an empty country list, so retrying from the
        // offline screen reaches it and shows the empty state.
        StandInBackend up = new StandInBackend(empty).start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        try {
            click(activity, activity.getString(R.string.vrff_country_retry));
            TestBackend.await("empty state", () -> find(activity, activity.getString(R.string.vrff_country_empty)) != null);
        } finally {
            up.stop();
        }
    }

    @Test
    public void backAndCloseAskToExitAndConfirmingEndsTheFlowWith101() {
        Activity activity = start(TestBackend.newSession(null), new FeatureFlags(), "id", null, null);

        activity.onBackPressed();
        // false presses the negative button, so the screen stays open.
        answerExitDialog(false);
        assertFalse(activity.isFinishing());

        click(activity, "Close");
        // true presses the positive button, which ends the flow with 101.
        answerExitDialog(true);
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    /** The session as the intro receives it from the server. */
    public static StartSessionResponse.Verification verification(SessionArguments args) throws Exception {
        // Builds the session component for these arguments and calls the session API
        // synchronously.
        return SdkComponentFactory.getInstance().createSessionComponent(args).getApiClient()
                .getSession(args.getSessionToken()).execute().getBody().getVerification();
    }

    private static Activity start(SessionArguments args, FeatureFlags flags, String id, String country, String document) {
        Intent intent = CountryActivity.createIntent(RuntimeEnvironment.getApplication(), args, flags, id, country, document);
        Activity activity = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        // Waiting for either rows or the retry text lets the error-state tests return as well.
        TestBackend.await("countries", () -> !rows(activity).isEmpty() || find(activity, activity.getString(R.string.vrff_country_retry)) != null);
        return activity;
    }

    /** The list's rows as the list draws them. */
    private static List<TextView> rows(Activity activity) {
        List<TextView> rows = new ArrayList<>();
        for (View view : views(activity)) {
            if (view instanceof RecyclerView && view.isShown()) {
                RecyclerView list = (RecyclerView) view;
                // Creates and binds a fresh view-type-0 holder for each adapter position, so every
                // row counts whether or not it is laid out. Each item view is cast to TextView.
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
                    list.getAdapter().bindViewHolder(holder, i);
                    rows.add((TextView) holder.itemView);
                }
            }
        }
        return rows;
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (TextView row : rows(activity)) {
            names.add(row.getText().toString());
        }
        return names;
    }

    private static TextView row(Activity activity, String name) {
        for (TextView row : rows(activity)) {
            // Matches a row by its exact text and throws an AssertionError when no row has that
            // text.
            if (name.contentEquals(row.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
