/*
 * Sits between the country screen and the country model. start sets up the view and loads, and the
 * model reports back through onCountriesLoaded, onLoadFailed or onRequestFailed. Confirming a
 * country opens document selection with the session uuid and any preselected document.
 * selectedCode is the only field that changes: it starts as the preselected country and follows
 * each selection, so a reload in another language keeps the choice.
 */
package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CaptureResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.util.Logger;

/**
 * Loads the countries in the current language, keeps the selected one (the preselected country at
 * first, matched by code) and opens document selection for the confirmed country.
 */
public class CountryPresenterImpl implements CountryPresenter {

    private static final Logger LOG = Logger.forClass(CountryPresenterImpl.class);
    private final CountryScreen view;
    private final CountryView model;
    private final AnalyticsTracker analytics;
    private final String sessionUuid;
    @Nullable private final String preselectedDocument;
    @Nullable private String selectedCode;

    CountryPresenterImpl(CountryScreen view, CountryView model, AnalyticsTracker analytics, String sessionUuid, @Nullable String preselectedCountry, @Nullable String preselectedDocument) {
        this.view = view;
        this.model = model;
        this.analytics = analytics;
        this.sessionUuid = sessionUuid;
        this.selectedCode = preselectedCountry;
        this.preselectedDocument = preselectedDocument;
        // Both the view and the model get the presenter during construction, so they can report
        // back as soon as start runs.
        this.view.setPresenter(this);
        this.model.setPresenter(this);
    }

    @Override
    public void start() {
        view.setupView();
        loadCountries();
    }

    private void loadCountries() {
        // Every load, including retries and language reloads, shows loading first. Each of the
        // three result callbacks hides it.
        view.showLoading();
        model.loadCountries();
    }

    @Override
    public void onCountriesLoaded(@NonNull List<CountriesResponse.CountryData> countryData) {
        view.hideLoading();
        // An empty list shows the empty state and skips showContent.
        if (countryData.isEmpty()) {
            view.showEmptyState();
            return;
        }
        List<Country> countries = new ArrayList<>();
        Country selected = null;
        for (CountriesResponse.CountryData data : countryData) {
            Country country = new Country(data);
            countries.add(country);
            // Matched by equals on the code, so a null selectedCode matches nothing. With
            // duplicate codes, the last one wins.
            if (country.getCode().equals(selectedCode)) {
                selected = country;
            }
        }
        // Sorting follows Country's own ordering. It runs after matching, which does not depend on
        // position.
        Collections.sort(countries);
        view.showCountries(countries);
        // This is null when no code matched, so no country is selected.
        view.setSelectedCountry(selected);
        view.showContent();
    }

    @Override
    public void onLoadFailed(@NonNull Throwable throwable) {
        LOG.d("Countries refused", throwable);
        view.hideLoading();
        view.showCountryError();
        analytics.track(Analytics.error(throwable, "onLoadFailed()"));
    }

    @Override
    public void onRequestFailed(@NonNull Throwable t, @NonNull String requestDescription) {
        LOG.d(requestDescription + " failed", t);
        view.hideLoading();
        // A request failure shows the no-connection state, where onLoadFailed shows the country
        // error. Both are tracked in analytics.
        view.showNoConnection();
        analytics.track(Analytics.error(t, requestDescription));
    }

    @Override
    public void onRetry() {
        loadCountries();
    }

    @Override
    public void onCountrySelected(@NonNull Country country) {
        selectedCode = country.getCode();
        view.setSelectedCountry(country);
    }

    @Override
    public void onCountryConfirmed(Country country) {
        if (preselectedDocument != null) {
            view.openDocument(country, sessionUuid, preselectedDocument);
        } else {
            view.openDocument(country, sessionUuid);
        }
    }

    @Override
    public void onBackPressed() {
        view.showExitDialog(CaptureResult.BACK_BUTTON);
    }

    @Override
    public void onFlowContinue() {
        view.finishFlow(false, 101);
    }

    /**
     * Dismissing the exit dialog needs no change of state.
     */
    @Override
    public void onFlowCancel() {
    }

    /**
     * The list's language button reports onRefresh: the list is refreshed in the language picked
     * there (onLanguageResult).
     */
    @Override
    public void onRefresh() {
        view.openLanguage();
    }

    @Override
    public void onLanguageResult() {
        // CountryModel reads the current language on each load; showCountries rebuilds the view in it.
        loadCountries();
    }
}
