package mobi.evraren.garsavex.views.intro;

import mobi.evraren.garsavex.util.LocaleInfo;

/**
 * What IntroActivity reports to the intro presenter: user actions and the permission answer.
 */
public interface IntroPresenterContract {
    void onRecordingPermissionsResult(boolean cameraGranted, boolean recordingGranted);

    void onPrivacyPolicyClicked();

    void onClosePrivacyPolicy();

    void onStartClicked();

    void onCloseButtonClicked();

    void onBackPressed();

    void onExitCancelled();

    void onExitConfirmed();

    void onLanguageClicked();

    void onLanguageChanged(LocaleInfo language);
}
