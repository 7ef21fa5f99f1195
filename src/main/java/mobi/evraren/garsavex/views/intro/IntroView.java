/*
 * Callbacks that IntroPresenter uses to drive the intro screen: render the intro and privacy
 * policy, request permissions, confirm exit, report the exit result, and open the error, country
 * or language screens.
 */
package mobi.evraren.garsavex.views.intro;

import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.data.FeatureFlags;

public interface IntroView {
    void showIntro(FeatureFlags featureFlags, @Nullable String vendorName);

    void onExitResult(boolean completed, int code);

    void showExitDialog(CaptureResult result);

    void showCameraPermissionError(FeatureFlags featureFlags);

    void showMicrophonePermissionError(FeatureFlags featureFlags);

    void openCountrySelection(FeatureFlags featureFlags, String sessionToken, @Nullable String preselectedCountry, @Nullable String preselectedDocument);

    void openLanguageSelection(FeatureFlags featureFlags);

    void requestPermissions();

    void showPrivacyPolicy(String privacyPolicyUrl);

    void hidePrivacyPolicy();
}
