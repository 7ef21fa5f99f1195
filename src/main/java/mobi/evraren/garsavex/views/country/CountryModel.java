/*
 * Loads the country list for the selection screen and reports the outcome to its presenter.
 * loadCountries queries the session's API client with the base URL and the current language. Each
 * of the three callback paths ends in exactly one presenter call.
 */
package mobi.evraren.garsavex.views.country;

import com.garsavex.sdk.internal.ApiCall;
import com.garsavex.sdk.internal.ApiCallback;
import com.garsavex.sdk.internal.ApiResponse;
import com.garsavex.sdk.internal.SessionComponent;

import java.util.Arrays;

import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.util.LanguageManager;

/**
 * setPresenter must run before any loadCountries callback fires, since the callbacks call presenter directly.
 */
public class CountryModel implements CountryView {

    private CountryPresenter presenter;

    private final String baseUrl;
    private final SessionComponent sessionComponent;

    CountryModel(String baseUrl, SessionComponent sessionComponent) {
        this.baseUrl = baseUrl;
        this.sessionComponent = sessionComponent;
    }

    @Override
    public void loadCountries() {

        // The current language's code is sent with every request, so a reload after a language
        // change asks again with the new code.
        sessionComponent.getApiClient()
            .getCountries(baseUrl, LanguageManager.getCurrentLanguage().getLanguage())
            .enqueue(new ApiCallback<CountriesResponse>() {
                @Override
                public void onResponseError(ApiCall<CountriesResponse> call, ApiResponse<CountriesResponse> response, Throwable t) {
                    presenter.onLoadFailed(t);
                }

                @Override
                public void onSuccess(ApiCall<CountriesResponse> call, ApiResponse<CountriesResponse> response) {
                    // A successful response with no body is routed through this callback's own
                    // onFailure, so the presenter sees onRequestFailed rather than onLoadFailed.
                    if (response.getBody() != null) {
                        presenter.onCountriesLoaded(Arrays.asList(response.getBody().getData()));
                    } else {
                        onFailure(call, new Throwable("Response has no body"));
                    }
                }

                @Override
                public void onFailure(ApiCall<CountriesResponse> call, Throwable t) {
                    presenter.onRequestFailed(t, "Request countries");
                }
            });
    }

    @Override
    public void setPresenter(CountryPresenter presenter) {
        this.presenter = presenter;
    }
}
