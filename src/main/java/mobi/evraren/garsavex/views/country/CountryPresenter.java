/*
 * Receives user actions from CountryActivity and load outcomes from CountryModel. The activity
 * keeps it in a field set by initialize or setPresenter.
 */
package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.MvpView;

import java.util.List;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;

public interface CountryPresenter extends MvpView {

    void onRetry();

    /**
     * requestDescription labels the failed request; CountryModel passes "Request countries".
     */
    void onRequestFailed(@NonNull Throwable t,@NonNull String requestDescription);

    void onCountriesLoaded(@NonNull List<CountriesResponse.CountryData> countryData);

    void onCountrySelected(@NonNull Country country);

    void onFlowCancel();

    void onCountryConfirmed(Country country);

    void onFlowContinue();

    void onLoadFailed(@NonNull Throwable throwable);

    void onLanguageResult();

    void onBackPressed();

    void onRefresh();
}
