/*
 * Read-only session values the intro presenter needs: video flags, vendor name, token, feature
 * flags and preselections.
 */
package mobi.evraren.garsavex.views.intro;

import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.data.FeatureFlags;

public interface IntroModel {
    boolean isVideoRequired();

    boolean isVideoEnabled();

    @Nullable
    String getVendorName();

    String getSessionToken();

    FeatureFlags getFeatureFlags();

    @Nullable
    String getPreselectedCountry();

    @Nullable
    String getPreselectedDocument();
}
