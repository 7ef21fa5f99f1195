/*
 * Country selection screen: this activity is the screen side of a presenter pair. initialize
 * builds a CountryPresenterImpl around a CountryModel for the session's base URL and starts it.
 * The presenter then drives this activity through the screen methods, while user actions on the
 * CountryListView are forwarded back to the presenter. Confirming a country opens DocumentActivity
 * and finishes, an error opens ErrorActivity, and a language change round-trips through
 * LanguageActivity with request code 8. The show and hide methods dereference countryView, so
 * setupView must have run before them.
 */
package mobi.evraren.garsavex.views.country;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.CountryListView;
import com.garsavex.sdk.internal.data.FeatureFlags;

import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class CountryActivity extends BaseActivity implements CountryScreen {

    /**
     * Set to true only by createRelaunchIntent; this class never reads it.
     */
    public static final String RELAUNCH_EXTRA = CountryActivity.class.getSimpleName() + ".IS_RELAUNCH";
    private CountryPresenter presenter;
    /**
     * Replaced each time setupView runs, including the rebuild in showCountries after a language
     * change.
     */
    private CountryListView countryView;
    
    @Override
    public void showLoading() {
        countryView.showLoading();
    }

    @Override
    public void hideLoading() {
        countryView.hideLoading();
    }

    @Override
    public void showContent() {
        countryView.showContent();
    }

    @Override
    public void openLanguage() {
        // Request code 8 must match the check in onActivityResult.
        startActivityForResult(LanguageActivity.createIntent(CountryActivity.this, getSessionArguments(), getFeatureFlags()), 8);
    }

    @Override
    public void showEmptyState() {
        countryView.showEmptyState();
    }

    @Override
    public void showNoConnection() {
        countryView.showNoConnection();
    }

    @Override
    public void showCountryError() {
        countryView.showCountryError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted language choice notifies the presenter; any other result leaves the
        // screen unchanged.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            presenter.onLanguageResult();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back never finishes the activity on its own; the
        // presenter decides what happens.
        presenter.onBackPressed();
    }

    public static final String EXTRA_PRESELECTED_COUNTRY = "mobi.evraren.garsavex.views.country.EXTRA_PRESELECTED_COUNTRY";
    public static final String EXTRA_PRESELECTED_DOCUMENT = "mobi.evraren.garsavex.views.country.EXTRA_PRESELECTED_DOCUMENT";

    public static Intent createIntent(@NonNull Context context, SessionArguments sessionArguments, FeatureFlags featureFlags, String sessionUuid, @Nullable String preselectedCountry, @Nullable String preselectedDocument) {
        Intent intent = new Intent(context, CountryActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result to whoever awaits a result
        // from the launching activity. setFlags replaces any flags already set.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, sessionArguments);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);
        // The session UUID is stored under the EXTRA_SESSION_TOKEN key.
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionUuid);
        // Null preselections are skipped, so getStringExtra in initialize returns null for them.
        if (preselectedCountry != null) {
            intent.putExtra(EXTRA_PRESELECTED_COUNTRY, preselectedCountry);
        }
        if (preselectedDocument != null) {
            intent.putExtra(EXTRA_PRESELECTED_DOCUMENT, preselectedDocument);
        }
        return intent;
    }

    /**
     * Carries the same extras as createIntent without any preselection, plus RELAUNCH_EXTRA set to
     * true.
     */
    public static Intent createRelaunchIntent(@NonNull Context context, SessionArguments sessionArguments, FeatureFlags featureFlags, String sessionUuid) {
        Intent intent = new Intent(context, CountryActivity.class);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, sessionArguments);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionUuid);
        intent.putExtra(RELAUNCH_EXTRA, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void initialize(boolean restored, @Nullable Bundle savedInstanceState) {
        String preselectedCountry = getIntent().getStringExtra(EXTRA_PRESELECTED_COUNTRY);
        String preselectedDocument = getIntent().getStringExtra(EXTRA_PRESELECTED_DOCUMENT);
        // The model gets the base URL and session component. The presenter also receives the
        // analytics, the session token and both preselections, either of which may be null.
        presenter = new CountryPresenterImpl(this, new CountryModel(getSessionArguments().getBaseUrl(), getSessionComponent()), getSessionComponent().getAnalytics(), getSessionToken(), preselectedCountry, preselectedDocument);
        presenter.start();
    }

    @Override
    public void showCountries(@NonNull List<Country> countries) {
        // Rebuild the view when the app language changed since it was created
        if (!countryView.getResources().getConfiguration().locale.equals(LanguageManager.getCurrentLocale(countryView.getContext()))) {
            // setupView swaps both the content view and countryView, so the list below lands in
            // the rebuilt, re-themed view.
            setupView();
        }
        countryView.showCountries(countries);
    }

    @Override
    public void setSelectedCountry(@Nullable Country country) {
        countryView.setSelectedCountry(country);
    }

    @Override
    public void setupView() {
        // Rebuilding replaces the content view and the countryView reference. The listener reads
        // the presenter field at call time, so it follows a later setPresenter.
        Context context = LanguageManager.wrapContextWithTheme(this, R.style.vrffAppTheme);

        countryView = new CountryListView(context, new CountryListView.CountryListListener() {
            @Override
            public void onRetry() {
                presenter.onRetry();
            }

            @Override
            public void onCountrySelected(Country country) {
                presenter.onCountrySelected(country);
            }

            @Override
            public void onCountryConfirmed(Country country) {
                presenter.onCountryConfirmed(country);
            }

            @Override
            public void onBackPressed() {
                presenter.onBackPressed();
            }

            @Override
            public void onRefresh() {
                presenter.onRefresh();
            }
        });
        // Replacing the content view removes any earlier CountryListView from the screen.
        setContentView(countryView);
    }

    @Override
    public void setPresenter(CountryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(int errorCode) {
        // The error screen is started before this activity finishes, so going back from it does
        // not return here.
        startActivity(ErrorActivity.createIntent(
            CountryActivity.this,
            errorCode,
            getSessionArguments(),
            getFeatureFlags(),
            null));
        finish();
    }

    @Override
    public void showExitDialog(CaptureResult captureResult) {
        // Confirming continues the flow through the presenter, and cancelling calls onFlowCancel.
        showExitConfirmation(new FlowCallback() {
            @Override
            public void onConfirmed() {
                presenter.onFlowContinue();
            }

            @Override
            public void onCancelled() {
                presenter.onFlowCancel();
            }
        }, CountryFlowStep.COUNTRY_SELECT, captureResult, null);
    }

    @Override
    public void finishFlow(boolean completed, int resultCode) {
        // Finishes without attaching any result data.
        finishWithResult(completed, resultCode, null);
    }

    @Override
    public void openDocument(Country country, String sessionUuid) {
        startDocument(country, sessionUuid, false);
    }

    @Override
    public void openDocument(Country country, String sessionUuid, @Nullable String preselectedDocument) {
        // An unsupported preselection falls back to the full country. A supported one is narrowed
        // to a Country with the same code and name and a one-element document array. Both are
        // launched as root, unlike the two-argument openDocument.
        if (!country.supportsDocument(preselectedDocument)) {
            startDocument(country, sessionUuid, true);
        } else {
            Country singleDocumentCountry = new Country(country.getCode(), country.getName(), new String[] {preselectedDocument});
            startDocument(singleDocumentCountry, sessionUuid, true);
        }
    }

    private void startDocument(Country country, String sessionUuid, boolean isRoot) {
        // Prevents launching DocumentActivity a second time once this activity is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        startActivity(DocumentActivity.createIntent(
                CountryActivity.this,
                getSessionArguments(),
                sessionUuid,
                getFeatureFlags(),
                country,
                isRoot));
        // Finishing removes the country screen from the back stack.
        finish();
    }
}
