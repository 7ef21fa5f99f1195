/*
 * Screen operations that DocumentPresenter calls on the activity: rendering the list, the exit
 * dialog and the error screen, navigating to language, country or camera, and ending the flow with
 * a result.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.MvpPresenter;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.util.List;

import mobi.evraren.garsavex.data.DocumentType;

public interface DocumentView extends MvpPresenter<DocumentController> {

    void openCameraWithDocument(List<PhotoStep> photoSteps);

    void openLanguage();

    void openCountry();

    void showError(int errorCode);

    void showExitDialog(CaptureResult captureResult);

    void showDocumentList(boolean isRoot);

    void finishFlow(boolean completed, int resultCode);

    void showDocuments(@NonNull DocumentType[] documents);
}
