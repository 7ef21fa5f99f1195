/*
 * Operations the presenter calls on the country screen: loading states, the list and its
 * selection, navigation to the language, document and error screens, and finishing the flow.
 */
package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.MvpPresenter;

import java.util.List;

import mobi.evraren.garsavex.data.Country;

public interface CountryScreen extends MvpPresenter<CountryPresenter> {

    void showLoading();

    void hideLoading();

    void showContent();

    void setupView();

    void openLanguage();

    void showEmptyState();

    void showNoConnection();

    void showCountryError();

    void showError(int errorCode);

    void showExitDialog(CaptureResult captureResult);

    void showCountries(@NonNull List<Country> countries);

    void setSelectedCountry(@Nullable Country defaultCountry);

    void openDocument(Country country, String sessionUuid);

    /**
     * When the country supports the preselected document, the activity narrows the country to that
     * document.
     */
    void openDocument(Country country, String sessionUuid, @Nullable String preselectedDocument);

    void finishFlow(boolean completed, int resultCode);
}
