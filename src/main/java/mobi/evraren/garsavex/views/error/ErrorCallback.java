/*
 * Declares the calls an error screen's presenter must handle: showing or hiding error details,
 * retry, reload and timeout, and each user choice.
 */
package mobi.evraren.garsavex.views.error;

import com.garsavex.sdk.internal.BasePresenter;

public interface ErrorCallback extends BasePresenter {
    void showRetry();

    void hideError();

    void onCancel();

    void onDismiss();

    void showErrorMessage(int messageRes);

    void showErrorCode(int code);

    void onContinue();

    void onClose();

    void onOpenSettings();

    void onHelp();

    void onReload();

    void onTimeout();
}
