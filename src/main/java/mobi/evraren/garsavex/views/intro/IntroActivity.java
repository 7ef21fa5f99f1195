/*
 * Runs the intro screen of the verification flow. It first shows a loading view. It then either
 * restores a saved SessionInfo from the instance state or starts a StartSessionPresenter, which
 * reports back through the StartSessionView callbacks. Once a session exists, it builds a
 * SessionIntroModel and an IntroPresenter, and forwards UI events, back presses, permission
 * results and the language-screen result to that presenter, which drives the activity back through
 * the IntroView methods. Error and country screens replace this activity, while the language
 * screen is started for a result so the intro can be rebuilt in the new language.
 */
package mobi.evraren.garsavex.views.intro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.StartSessionModel;
import com.garsavex.sdk.internal.StartSessionPresenter;
import com.garsavex.sdk.internal.StartSessionView;
import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.SessionInfo;

import java.util.Arrays;
import java.util.Locale;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.util.LocaleInfo;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.intro.ui.LoadingView;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class IntroActivity extends BaseActivity implements IntroView, StartSessionView {
    /**
     * Boolean extra that only start sets to true; startForResult never adds it.
     */
    public static final String RELAUNCH_KEY = IntroActivity.class.getSimpleName() + ".IS_RELAUNCH";

    private static final Logger LOG = Logger.forClass(IntroActivity.class);

    /**
     * Reads the live runtime grant state each time it is asked; the presenter uses it when Start
     * is pressed to decide whether a permission request is needed at all.
     */
    private PermissionChecker permissionChecker = new PermissionChecker() {
        @Override
        public boolean isRecordingPermissionGranted() {
            return ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean isCameraPermissionGranted() {
            return ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
    };

    /**
     * Assigned only in onSessionStarted. Activity results that arrive before a session exists
     * find it null; back presses then are ignored, as the load ends on the intro or an error.
     */
    private IntroPresenterContract presenter;

    private mobi.evraren.garsavex.views.intro.ui.IntroView introView;

    private LoadingView rootLayout;

    private SessionIntroModel sessionModel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the one openLanguageSelection uses; only a RESULT_OK return re-reads
        // the current language, so backing out of the language screen leaves the intro unchanged.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            presenter.onLanguageChanged(LanguageManager.getCurrentLanguage());
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LOG.d(String.format(Locale.ENGLISH, "onRequestPermissionsResult(%d, permissions, grantResults)", requestCode));
        // The platform delivers empty arrays when a permission request is interrupted, and then
        // the presenter gets no result at all.
        if (isGrantResultEmpty(grantResults)) return;
        switch (requestCode) {
            // 243 matches the code in requestPermissions; each permission is looked up by name, so
            // the order of the returned arrays does not matter.
            case 243:
                final boolean isCameraGranted = hasCameraPermission(permissions, grantResults);
                final boolean recordingGranted = hasRecordingPermission(permissions, grantResults);
                presenter.onRecordingPermissionsResult(isCameraGranted, recordingGranted);
                break;
        }
    }

    private boolean isGrantResultEmpty(int[] grantResults) {
        return grantResults.length == 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before onSessionStarted has run, so a recreation during loading starts
        // a new session instead of restoring one.
        if (sessionModel != null) {
            outState.putParcelable("mobi.evraren.garsavex.views.intro.STATE_START_SESSION_DATA", sessionModel.getSessionData());
        }
    }

    /**
     * Unlike start, the result goes straight to the caller with the given request code, and no
     * relaunch flag is set.
     */
    public static void startForResult(@NonNull Activity activity, @NonNull SessionArguments args, final int requestCode) {
        final Intent intent = new Intent(activity, IntroActivity.class);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, args);
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean hasRecordingPermission(String[] permissions, int[] grantResults) {
        return isPermissionGranted(Manifest.permission.RECORD_AUDIO, permissions, grantResults);
    }

    private static boolean hasCameraPermission(String[] permissions, int[] grantResults) {
        return isPermissionGranted(Manifest.permission.CAMERA, permissions, grantResults);
    }

    /**
     * A permission missing from the array gives index -1 and counts as denied. For example,
     * permissions [CAMERA, RECORD_AUDIO] with grants [GRANTED, DENIED] yields true for camera and
     * false for audio.
     */
    private static boolean isPermissionGranted(String permission, String[] permissions, int[] grantResults) {
        final int index = Arrays.asList(permissions).indexOf(permission);
        return index != -1 && grantResults[index] == PackageManager.PERMISSION_GRANTED;
    }

    public static void start(@NonNull Activity activity, @NonNull SessionArguments args) {
        final Intent intent = new Intent(activity, IntroActivity.class);
        // FORWARD_RESULT hands the calling activity's result target to this one, so the exit
        // result set later reaches whoever started the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, args);
        intent.putExtra(IntroActivity.RELAUNCH_KEY, true);
        activity.startActivity(intent);
    }

    @Override
    protected void initialize(boolean recreated, @Nullable final Bundle saved) {
        // The loading view stays the content view for the life of the activity; the intro is later
        // placed inside it through setContent.
        rootLayout = new LoadingView(this);
        setContentView(rootLayout);
        if (saved != null) {
            SessionInfo sessionData = saved.getParcelable("mobi.evraren.garsavex.views.intro.STATE_START_SESSION_DATA");
            if (sessionData != null) {
                // Restored sessions pass transition false, so the loading view is hidden at once
                // rather than faded.
                onSessionStarted(sessionData, false);
                return;
            }
        }

        // The outcome of this request comes back through onSessionStarted or the error callbacks
        // below.
        new StartSessionPresenter(this, new StartSessionModel(this, getSessionArguments(), getSessionComponent(), new Gson()), getSessionComponent().getAnalytics()).start();
    }


    @Override public void onSessionStarted(SessionInfo data, boolean transition) {
        // The presenter is assigned before showIntro runs, so the listener callbacks created there
        // always find it set; a second call replaces both the model and the presenter.
        sessionModel = new SessionIntroModel(data);
        presenter = new IntroPresenter(this, permissionChecker, sessionModel, getSessionComponent().getAnalytics(), LanguageManager.getCurrentLanguage().getLanguage());

        showIntro(data.getFeatureFlags(), data.getVendorName());

        if (transition) {
            rootLayout.fadeOut();
        } else {
            rootLayout.hide();
        }
    }

    @Override public void showIntro(FeatureFlags featureFlags, @Nullable String vendorName) {
        // Each call, including the one after a language change, builds a new intro view on this
        // themed context and replaces the previous content.
        final Context context = LanguageManager.wrapContextWithTheme(this, R.style.vrffAppTheme);
        introView = new mobi.evraren.garsavex.views.intro.ui.IntroView(context, new mobi.evraren.garsavex.views.intro.ui.IntroView.IntroListener() {
            @Override public void onPrivacy() {
                presenter.onPrivacyPolicyClicked();
            }

            @Override public void onStart() {
                presenter.onStartClicked();
            }

            @Override public void onLanguage() {
                presenter.onLanguageClicked();
            }

            @Override public void onClose() {
                presenter.onCloseButtonClicked();
            }

            @Override public void onTosClose() {
                presenter.onClosePrivacyPolicy();
            }
        }, getSessionComponent().getAnalytics());
        // Steps are bound before the view is attached so that it is filled in when it appears.
        introView.bindSteps(featureFlags, vendorName);
        // Apply locale direction (LTR/RTL) for the new content
        introView.setLayoutDirection(introView.getContext().getResources().getConfiguration().getLayoutDirection());
        rootLayout.setContent(introView);
    }

    @Override public void onExitResult(boolean completed, int code) {
        // Finishes with no data Intent; the presenter's only caller passes completed false with
        // code 101.
        finishWithResult(completed, code, null);
    }

    @Override public void showError(FeatureFlags featureFlags, int reason) {
        // The error screen replaces this activity, so back from there does not return to the
        // intro.
        startActivity(ErrorActivity.createIntent(this, reason, getSessionArguments(), featureFlags, null));
        finish();
    }

    @Override public void showCameraPermissionError(FeatureFlags featureFlags) {
        // The camera and microphone cases differ only in the fixed reason code handed to the error
        // screen.
        startActivity(ErrorActivity.createIntent(this, 26, getSessionArguments(), featureFlags, null));
        finish();
    }

    @Override public void showMicrophonePermissionError(FeatureFlags featureFlags) {
        startActivity(ErrorActivity.createIntent(this, 27, getSessionArguments(), featureFlags, null));
        finish();
    }

    @Override public void showExitDialog(CaptureResult result) {
        // The confirmation ends in onExitConfirmed, which finishes with a result, or in
        // onExitCancelled, which only logs.
        showExitConfirmation(new FlowCallback() {
                  @Override public void onConfirmed() {
                      presenter.onExitConfirmed();
                  }

                  @Override public void onCancelled() {
                      presenter.onExitCancelled();
                  }
              }, CountryFlowStep.HANDOVER, result, null);
    }

    @Override public void openCountrySelection(FeatureFlags featureFlags, String sessionToken, @Nullable String preselectedCountry, @Nullable String preselectedDocument) {
        // The intro is finished so the country screen takes its place.
        startActivity(CountryActivity.createIntent(this, getSessionArguments(), featureFlags, sessionToken, preselectedCountry, preselectedDocument));
        finish();
    }

    @Override public void openLanguageSelection(FeatureFlags featureFlags) {
        // The intro stays open underneath; code 8 routes the answer to onActivityResult.
        startActivityForResult(LanguageActivity.createIntent(this, getSessionArguments(), featureFlags), 8);
    }

    @Override public void requestPermissions() {
        // Both permissions are requested together even when one is already granted; the answer
        // arrives in onRequestPermissionsResult under code 243.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 243);
    }

    @Override public void showPrivacyPolicy(String url) {
        introView.showTos(url);
    }

    @Override public void hidePrivacyPolicy() {
        introView.hideTos();
    }

    @Override public void setLocale(LocaleInfo locale) {
        // The language is written only when it differs from the current one.
        if (!LanguageManager.getCurrentLanguage().equals(locale)) LanguageManager.setCurrentLanguage(locale);
    }
}
