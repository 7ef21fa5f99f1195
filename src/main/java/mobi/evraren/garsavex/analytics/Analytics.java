/*
 * Static factories that build Event objects with a fixed name and, where given, properties added
 * through Event.with. Most events carry no properties. The ones that take arguments record them
 * under fixed keys. Event.with stores every value through String.valueOf, so enums, numbers and
 * throwables all become text. createEvent is the one factory whose name comes from its argument,
 * an AnalyticsEventType.
 */
package mobi.evraren.garsavex.analytics;

import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.CountryFlowStep;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.util.Locale;

/**
 * Factories for the events the screens track. Names are snake_case; details go in properties.
 */
public class Analytics {

    /**
     * createEvent turns these constants into event names by lowercasing, so INFLOW_NETWORK_FAILURE
     * is sent as inflow_network_failure.
     */
    public enum AnalyticsEventType {
        INFLOW_TIMEOUT,
        INFLOW_NETWORK_FAILURE,
        FEEDBACK_TRY_AGAIN,
        FEEDBACK_CONTINUE,
        FEEDBACK_SHOWN
    }

    public static Event cameraPermissionGranted() {
        return new Event("camera_permission_granted");
    }

    public static Event cameraPermissionDenied() {
        return new Event("camera_permission_denied");
    }

    public static Event microphonePermissionGranted() {
        return new Event("microphone_permission_granted");
    }

    public static Event microphonePermissionDenied() {
        return new Event("microphone_permission_denied");
    }

    public static Event cameraPermissionRequested() {
        return new Event("camera_permission_requested");
    }

    public static Event microphonePermissionRequested() {
        return new Event("microphone_permission_requested");
    }

    public static Event permissionsGranted() {
        return new Event("permissions_granted");
    }

    public static Event permissionsDenied() {
        return new Event("permissions_denied");
    }

    public static Event tosShown() {
        return new Event("tos_shown");
    }

    public static Event languageSelected(String language) {
        return new Event("language_selected").with("language", language);
    }

    /**
     * Both values pass through String.valueOf, so a null step or trigger is recorded as the text
     * null rather than left out.
     */
    public static Event exitDialogShown(CountryFlowStep step, CaptureResult trigger) {
        return new Event("exit_dialog_shown").with("step", step).with("trigger", trigger);
    }

    public static Event documentSelected(String type) {
        return new Event("document_selected").with("type", type);
    }

    public static Event statusSuccess() {
        return new Event("status_success");
    }

    public static Event flowCompleted() {
        return new Event("flow_completed");
    }

    public static Event recordingStarted() {
        return new Event("recording_started");
    }

    public static Event recordingStopped() {
        return new Event("recording_stopped");
    }

    public static Event sessionStarted() {
        return new Event("session_started");
    }

    public static Event doneClicked() {
        return new Event("done_clicked");
    }

    public static Event warning(String message) {
        return new Event("warning").with("message", message);
    }

    /**
     * The throwable is stored as its toString, the class name and message, so no stack trace is
     * sent.
     */
    public static Event error(Throwable throwable, String where) {
        return new Event("error").with("where", where).with("error", throwable);
    }

    public static Event createEvent(PhotoStep step, AnalyticsEventType type, long elapsedMs, @Nullable String detail) {
        Event event = new Event(type.name().toLowerCase(Locale.US)).with("step", step.getName()).with("elapsed_ms", elapsedMs);
        // The detail key is added only when a detail is given, so the event has no detail property
        // at all rather than one set to null.
        return detail == null ? event : event.with("detail", detail);
    }
}
