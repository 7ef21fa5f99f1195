/*
 * Turns intro-screen events into calls on IntroView, reading session values from IntroModel and
 * tracking analytics events along the way. Start checks the current grants through
 * PermissionChecker, and then either goes straight to country selection or asks for permissions.
 * That permission result then leads to country selection or to one of two error screens. The
 * presenter keeps two pieces of state: the privacy policy address, rebuilt from the language at
 * construction and on each language change, and whether the policy is open, which back presses
 * check first.
 */
package mobi.evraren.garsavex.views.intro;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.CaptureResult;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.util.LocaleInfo;
import mobi.evraren.garsavex.util.Logger;

public class IntroPresenter implements IntroPresenterContract {
    private static final String TAG = IntroPresenter.class.getSimpleName();

    private final IntroView view;

    private static final Logger LOG = Logger.forTag(TAG);

    private final IntroModel model;

    private final PermissionChecker permissionChecker;

    private final AnalyticsTracker analytics;

    /**
     * Built from the language code alone; it is refreshed only by the constructor and
     * onLanguageChanged.
     */
    private String privacyPolicyUrl;

    /**
     * Set only by onPrivacyPolicyClicked; cleared by onClosePrivacyPolicy or a back press.
     */
    private boolean privacyPolicyOpen = false;

    IntroPresenter(IntroView view, @NonNull PermissionChecker checker, @NonNull IntroModel model, AnalyticsTracker analytics, String language) {
        this.view = view;
        this.permissionChecker = checker;
        this.model = model;
        this.analytics = analytics;
        updatePrivacyPolicyUrl(language);
    }

    /**
     * Separate grant or denial events are tracked for each permission before the combined outcome
     * is tracked.
     */
    @Override public void onRecordingPermissionsResult(boolean cameraGranted, boolean recordingGranted) {
        LOG.d("setRecordingPermissionsGranted()");
        if (cameraGranted) {
            analytics.track(Analytics.cameraPermissionGranted());
        } else {
            analytics.track(Analytics.cameraPermissionDenied());
        }
        if (recordingGranted) {
            analytics.track(Analytics.microphonePermissionGranted());
        } else {
            analytics.track(Analytics.microphonePermissionDenied());
        }
        // A camera denial always ends in the camera permission error. A microphone denial blocks only
        // when video is both enabled and required; otherwise the flow continues to country selection
        // without it.
        if (!cameraGranted) {
            analytics.track(Analytics.permissionsDenied());
            view.showCameraPermissionError(model.getFeatureFlags());
        } else if (!recordingGranted && model.isVideoEnabled() && model.isVideoRequired()) {
            analytics.track(Analytics.permissionsDenied());
            view.showMicrophonePermissionError(model.getFeatureFlags());
        } else {
            analytics.track(Analytics.permissionsGranted());
            view.openCountrySelection(model.getFeatureFlags(), model.getSessionToken(), model.getPreselectedCountry(), model.getPreselectedDocument());
        }
    }

    @Override public void onPrivacyPolicyClicked() {
        privacyPolicyOpen = true;
        view.showPrivacyPolicy(privacyPolicyUrl);
    }

    @Override public void onClosePrivacyPolicy() {
        LOG.d("closePrivacyPolicy()");
        privacyPolicyOpen = false;
        view.hidePrivacyPolicy();
    }

    /**
     * Only with both grants present does it skip the request; a missing microphone grant triggers
     * a request here even when video is not required.
     */
    @Override public void onStartClicked() {
        final boolean cameraGranted = permissionChecker.isCameraPermissionGranted();
        final boolean isRecordingGranted = permissionChecker.isRecordingPermissionGranted();
        if (cameraGranted && isRecordingGranted) {
            analytics.track(Analytics.permissionsGranted());
            view.openCountrySelection(model.getFeatureFlags(), model.getSessionToken(), model.getPreselectedCountry(), model.getPreselectedDocument());
        } else {
            if (!cameraGranted) {
                analytics.track(Analytics.cameraPermissionRequested());
            }

            if (!isRecordingGranted) {
                analytics.track(Analytics.microphonePermissionRequested());
            }
            view.requestPermissions();
        }
    }

    @Override public void onCloseButtonClicked() {
        view.showExitDialog(CaptureResult.CLOSE_BUTTON);
    }

    @Override public void onBackPressed() {
        // A back press while the policy is open only closes it; a second back press then asks for
        // exit confirmation.
        LOG.d("onBackPressed(), showing confirm exit dialog");
        if (privacyPolicyOpen) {
            // Intercept back click when privacy policy is open
            privacyPolicyOpen = false;
            view.hidePrivacyPolicy();
        } else {
            view.showExitDialog(CaptureResult.BACK_BUTTON);
        }
    }

    /**
     * Cancelling changes no state, so the intro stays as it was.
     */
    @Override public void onExitCancelled() {
        LOG.d("onExitCancelled()");
    }

    @Override public void onExitConfirmed() {
        LOG.d("onExitConfirmed()");
        // Exit, not completed, with result code 101.
        view.onExitResult(false, 101);
    }

    @Override public void onLanguageClicked() {
        LOG.d("onLanguageClicked()");
        view.openLanguageSelection(model.getFeatureFlags());
    }

    /**
     * The intro is rebuilt from scratch so that its text follows the new language.
     */
    @Override public void onLanguageChanged(LocaleInfo language) {
        updatePrivacyPolicyUrl(language.getLanguage());
        view.showIntro(model.getFeatureFlags(), model.getVendorName());
    }

    /**
     * For example, language "fr" yields the base address with lang=fr appended.
     */
    private void updatePrivacyPolicyUrl(String language) {
        privacyPolicyUrl = "https://www.idvendor.example/privacy-policy?lang=" + language;
    }
}
