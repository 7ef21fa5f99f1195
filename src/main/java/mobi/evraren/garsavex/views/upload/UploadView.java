/*
 * Screen operations the upload presenter calls to show progress, listen for and start the upload,
 * and end the flow.
 */
package mobi.evraren.garsavex.views.upload;

import com.garsavex.sdk.internal.MvpPresenter;

public interface UploadView extends MvpPresenter<UploadPresenter> {

    void showUploadProgress();

    void startUploadListening();

    void finishFlow();

    void showError(int errorCode);

    void startUpload();

    void hideUploadProgress();
}
