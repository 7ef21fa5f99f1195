/*
 * Presenter-side contract for the document screen. The activity forwards user events and setup
 * calls to it, and the repository reports request outcomes through the failure, invalid-session
 * and success callbacks.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.MvpView;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.DocumentType;

public interface DocumentController extends MvpView {

    void onLanguageClicked();

    void onInvalidSession();

    void onCountrySelected(@NonNull Country country);

    void onCloseButtonPressed();

    /**
     * Only records whether this screen is the first of the flow; it must be called before start.
     */
    void startAgain(boolean isRoot);

    void onExitConfirmed();

    void onBackPressed();

    void onExitCancelled();

    void onDocumentSelected(DocumentType documentType);

    void setUseDocSelfie(boolean useDocSelfie);

    void onDocumentSelectFailed(@NonNull Throwable cause);

    void onRequestFailed(@NonNull Throwable cause, @NonNull String requestDescription);

    void onStatusChangeSuccess();

    void onDocumentTypeRegistered(@NonNull String documentType);

    void onLanguageChanged();

    void onStatusChangeFailed(@NonNull Throwable cause);
}
