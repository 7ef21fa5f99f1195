/*
 * Holds the document-selection state and turns screen events into repository requests and
 * navigation. Setup calls onCountrySelected, startAgain and start, in that order. A tap runs
 * onDocumentSelected, and the repository answers with onDocumentTypeRegistered. That method builds
 * the photo steps and requests the started status, after which onStatusChangeSuccess opens the
 * camera with those steps. Each failure callback along that chain opens the error screen and
 * records an analytics error.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.util.LinkedList;
import java.util.List;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.DocumentType;
import mobi.evraren.garsavex.util.DocumentTypes;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.util.Marker;

public class DocumentPresenter implements DocumentController {

    private static final String TAG = DocumentPresenter.class.getSimpleName();
    private static final Logger LOG = Logger.forTag(TAG);
    private final DocumentView view;
    private final DocumentRepository repository;
    private final AnalyticsTracker analytics;
    private DocumentType[] documents;
    private List<PhotoStep> photoSteps;
    private Country country;
    private boolean isRoot;
    private boolean useDocSelfie;

    /**
     * Registering with both the view and the repository in the constructor means both call back
     * into this instance from then on.
     */
    DocumentPresenter(DocumentView view, DocumentRepository repository, Marker markerError, AnalyticsTracker analytics) {
        this.view = view;
        this.repository = repository;
        this.analytics = analytics;
        this.view.setPresenter(this);
        this.repository.setPresenter(this);
    }

    @Override
    public void onInvalidSession() {
        LOG.d("Session token missing, opening error - SESSION FINAL");
        view.showError(21);
        analytics.track(Analytics.error(new Throwable("Invalid session token"), "onInvalidSessionToken()"));
    }

    @Override
    public void onCountrySelected(@NonNull Country country) {
        LOG.d(String.format("setSelectedCountry(%s)", country));
        this.country = country;
        // documents stays null until this runs, which is why onLanguageChanged checks it before
        // redrawing.
        documents = DocumentTypes.getDocumentTypes(country.getDocs());
    }

    @Override
    public void start() {
        view.showDocumentList(isRoot);
        view.showDocuments(documents);
    }

    @Override
    public void startAgain(boolean isRoot) {
        LOG.d("startAgain(), starting without request");
        this.isRoot = isRoot;
    }

    @Override
    public void onExitConfirmed() {
        LOG.d("onExitConfirmed()");
        // false marks the flow as not completed; the exit reaches the caller through finishFlow.
        view.finishFlow(false, 101);
    }

    @Override
    public void onLanguageChanged() {
        LOG.d("onLanguageChanged(), reloading view");
        if (documents != null) {
            view.showDocumentList(isRoot);
            view.showDocuments(documents);
        }
    }

    @Override
    public void onCloseButtonPressed() {
        LOG.d("onCloseButtonPresssed()");
        view.showExitDialog(CaptureResult.CLOSE_BUTTON);
    }

    @Override
    public void onDocumentSelectFailed(@NonNull Throwable cause) {
        LOG.d("Document selection failed", cause);
        view.showError(22);
        analytics.track(Analytics.error(cause, "onDocumentSelectFailed()"));
    }

    @Override
    public void onBackPressed() {
        LOG.d("onBackPressed(), showing confirm exit dialog");
        // Back on the first screen of the flow asks before exiting; otherwise it returns to the
        // country picker.
        if (isRoot)
            view.showExitDialog(CaptureResult.BACK_BUTTON);
        else
            view.openCountry();
    }

    @Override
    public void onStatusChangeSuccess() {
        LOG.d("onStatusChangeSuccess()");
        analytics.track(Analytics.statusSuccess());
        analytics.track(Analytics.flowCompleted());
        // photoSteps was filled by onDocumentTypeRegistered just before the status request that
        // led here.
        view.openCameraWithDocument(photoSteps);
    }

    @Override
    public void setUseDocSelfie(boolean useDocSelfie) {
        LOG.d(String.format("setUseDocSelfie(%b)", useDocSelfie));
        this.useDocSelfie = useDocSelfie;
    }

    @Override
    public void onExitCancelled() {
        // Only logs; the screen stays as it was before the dialog.
        LOG.d("onExitCancelled()");
    }

    @Override
    public void onDocumentSelected(DocumentType documentType) {
        LOG.d("onDocumentSelected(" + documentType + ")");
        analytics.track(Analytics.documentSelected(documentType.getType()));
        // Uses the country set in onCountrySelected. The repository replies through
        // onDocumentTypeRegistered, onDocumentSelectFailed, onRequestFailed or onInvalidSession.
        repository.selectDocument(documentType.getType(), country.getCode());
    }

    @Override
    public void onStatusChangeFailed(@NonNull Throwable cause) {
        LOG.d("onStatusChangeFailure()", cause);
        view.showError(22);
        analytics.track(Analytics.error(cause, "onStatusChangeFailure()"));
    }

    @Override
    public void onDocumentTypeRegistered(@NonNull String documentType) {
        LOG.d("Document selection registered: " + documentType);
        // The list is rebuilt on each registration. Example: "passport" (matched ignoring case)
        // with useDocSelfie true gives TAKE_PORTRAIT, TAKE_PHOTO_OF_PASSPORT,
        // TAKE_PORTRAIT_WITH_DOCUMENT. Any other type with useDocSelfie false gives TAKE_PORTRAIT,
        // TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE, TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE.
        photoSteps = new LinkedList<>();
        photoSteps.add(PhotoStep.TAKE_PORTRAIT);
        if (documentType.equalsIgnoreCase("PASSPORT")) {
            photoSteps.add(PhotoStep.TAKE_PHOTO_OF_PASSPORT);
        } else {
            photoSteps.add(PhotoStep.TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE);
            photoSteps.add(PhotoStep.TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE);
        }
        if (useDocSelfie) {
            photoSteps.add(PhotoStep.TAKE_PORTRAIT_WITH_DOCUMENT);
        }
        // photoSteps is kept in a field so onStatusChangeSuccess can hand it to the camera once
        // the status request completes.
        repository.changeStatusToStarted();
    }

    @Override
    public void onLanguageClicked() {
        LOG.d("onLanguageClicked()");
        view.openLanguage();
    }

    @Override
    public void onRequestFailed(@NonNull Throwable cause, @NonNull String requestDescription) {
        LOG.d("Failed to send Firebase token due to network issues, opening error - NETWORK", cause);
        // requestDescription names the failing call in the analytics event, so transport failures
        // from both repository requests share this path.
        view.showError(24);
        analytics.track(Analytics.error(cause, requestDescription));
    }
}
