/*
 * Hosts the document-type selection screen of the capture flow and acts as the view for
 * DocumentPresenter. initialize builds the presenter with a repository, gives it the country and
 * root flag from the intent, and starts it. From then on the presenter drives the screen through
 * the DocumentView methods, and button and list events from DocumentContentView go back to the
 * controller. Each exit (camera, country picker, error screen) starts the next activity and
 * finishes this one. The language screen returns here through onActivityResult.
 */
package mobi.evraren.garsavex.views.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.DocumentContentView;
import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.DocumentType;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.EmptyCallback;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class DocumentActivity extends BaseActivity implements DocumentView {

    private DocumentController controller;
    private DocumentContentView contentView;

    /**
     * Builds the launch intent; initialize reads the country and root flag back under the same
     * extra keys. isRoot decides whether back shows the exit dialog or returns to the country
     * picker.
     */
    public static Intent createIntent(Context context, SessionArguments args, String sessionToken, FeatureFlags featureFlags, Country country, boolean isRoot) {
        Intent intent = new Intent(context, DocumentActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result on to whichever activity
        // started the caller. A result set at the end of the flow therefore reaches the original
        // caller rather than the screen that launched this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("mobi.evraren.garsavex.views.document.EXTRA_COUNTRY", country);
        intent.putExtra("mobi.evraren.garsavex.views.document.EXTRA_IS_ROOT", isRoot);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, args);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        return intent;
    }

    @Override
    protected void initialize(boolean recreated, @Nullable Bundle state) {
        // The presenter registers itself with this activity and with the repository in its
        // constructor, so the controller field is set here and again through setPresenter.
        controller = new DocumentPresenter(this, new DocumentRepositoryImpl(getSessionArguments(), getSessionComponent()), new EmptyCallback(), getSessionComponent().getAnalytics());
        controller.setUseDocSelfie(getFeatureFlags().getPortraitDocument());

        // Order matters here. The country must reach the controller, and startAgain must set
        // isRoot, before start builds the list from both.
        Country country = getIntent().getParcelableExtra("mobi.evraren.garsavex.views.document.EXTRA_COUNTRY");
        controller.onCountrySelected(country);
        boolean isRoot = getIntent().getBooleanExtra("mobi.evraren.garsavex.views.document.EXTRA_IS_ROOT", false);

        controller.startAgain(isRoot);
        controller.start();
    }

    @Override
    public void showDocumentList(boolean isRoot) {
        // A new content view is built on every call. When onLanguageChanged calls this again, the
        // whole list is recreated from a freshly wrapped context instead of the old one being
        // updated.
        Context languageContext = LanguageManager.wrapContextWithTheme(this, R.style.vrffAppTheme);
        contentView = new DocumentContentView(languageContext, isRoot, new DocumentContentView.Listener() {
            @Override
            public void onLanguageClicked() {
                controller.onLanguageClicked();
            }

            @Override
            public void onCloseButtonPressed() {
                controller.onCloseButtonPressed();
            }

            @Override
            public void onBackPressed() {
                controller.onBackPressed();
            }

            @Override
            public void onDocumentSelected(DocumentType documentType) {
                controller.onDocumentSelected(documentType);
            }
        });
        setContentView(contentView);
    }

    @Override
    public void showDocuments(@NonNull DocumentType[] documents) {
        // contentView is set only by showDocumentList; the presenter calls that first both in
        // start and in onLanguageChanged.
        contentView.setDocuments(documents);
    }

    @Override
    public void setPresenter(DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void openLanguage() {
        // request code 8 is handled in onActivityResult
        startActivityForResult(LanguageActivity.createIntent(this, getSessionArguments(), getFeatureFlags()), 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the language screen rebuilds the list; a cancelled language
        // change leaves the current view as it is.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            controller.onLanguageChanged();
        }
    }

    @Override
    public void openCameraWithDocument(List<PhotoStep> photoSteps) {
        // finish() after each start removes this screen from the back stack, so back from the next
        // screen does not return to the document list.
        startActivity(CameraActivity.createIntent(this, getSessionArguments(), getSessionToken(), getFeatureFlags(), photoSteps));
        finish();
    }

    @Override
    public void openCountry() {
        startActivity(CountryActivity.createRelaunchIntent(this, getSessionArguments(), getFeatureFlags(), getSessionToken()));
        finish();
    }

    @Override
    public void showError(int errorCode) {
        startActivity(ErrorActivity.createIntent(this, errorCode, getSessionArguments(), getFeatureFlags(), null));
        finish();
    }

    @Override
    public void showExitDialog(CaptureResult captureResult) {
        // Confirming ends the flow via onExitConfirmed, which calls finishFlow; cancelling goes to
        // onExitCancelled, which only logs.
        showExitConfirmation(new FlowCallback() {
            @Override
            public void onConfirmed() {
                controller.onExitConfirmed();
            }

            @Override
            public void onCancelled() {
                controller.onExitCancelled();
            }
        }, CountryFlowStep.DOCUMENT_SELECT, captureResult, null);
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to the superclass. The presenter decides whether to show the exit
        // dialog (root screen) or reopen the country picker.
        controller.onBackPressed();
    }

    @Override
    public void finishFlow(boolean completed, int resultCode) {
        finishWithResult(completed, resultCode, null);
    }
}
