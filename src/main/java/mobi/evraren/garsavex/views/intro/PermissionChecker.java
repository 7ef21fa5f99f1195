/*
 * Reports whether camera and microphone permissions are granted right now.
 */
package mobi.evraren.garsavex.views.intro;

public interface PermissionChecker {
    boolean isRecordingPermissionGranted();

    boolean isCameraPermissionGranted();
}
