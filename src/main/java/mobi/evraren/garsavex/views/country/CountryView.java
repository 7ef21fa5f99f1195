/*
 * Data source for countries; CountryModel implements it through the API client.
 */
package mobi.evraren.garsavex.views.country;

import com.garsavex.sdk.internal.ViewContract;

public interface CountryView extends ViewContract<CountryPresenter> {

    void loadCountries();
}
