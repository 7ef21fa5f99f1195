/*
 * Names the broadcast action and extra key used for upload status, both prefixed with
 * "UploadStatusConstants".
 */
package mobi.evraren.garsavex.data;

public interface UploadStatusConstants {

    /**
     * Built from the interface's simple name, so renaming the interface changes both strings.
     */
    String UPLOAD_STATUS_ACTION = UploadStatusConstants.class.getSimpleName() + ".BROADCAST_ACTION_UPLOAD_STATUS";
    String UPLOAD_STATUS_EXTRA = UploadStatusConstants.class.getSimpleName() + ".BROADCAST_EXTRA_UPLOAD_STATUS";

}
