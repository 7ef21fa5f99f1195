package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.ViewContract;

/**
 * Server calls for document selection. Results come back through the controller set with
 * setPresenter.
 */
public interface DocumentRepository extends ViewContract<DocumentController> {

    void selectDocument(@NonNull String documentType, @NonNull String countryCode);

    void changeStatusToStarted();
}
