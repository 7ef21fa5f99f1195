/*
 * Declares what an error screen view offers its ErrorCallback presenter: progress, document, face
 * and network error displays, messages, titles and codes, button and retry state, and lifecycle
 * hooks.
 */
package mobi.evraren.garsavex.views.error;

import com.garsavex.sdk.internal.BaseView;
import com.garsavex.sdk.internal.ErrorState;

public interface ErrorView extends BaseView<ErrorCallback> {
    void showProgress();

    void hideProgress();

    void showDocumentError();

    void showFaceError();

    void showNetworkError();

    void showRetryButton();

    void setState(ErrorState result);

    void showMessage(String message);

    /**
     * Takes a resource id, unlike showMessage, which takes the text itself.
     */
    void showErrorTitle(int titleRes);

    void clearError();

    void showErrorCode(int code);

    void onStart();

    void onStop();

    void onResume();

    void hideButtons();

    void enableRetry();

    void disableRetry();

    void onRestart();

    void onWait();
}
