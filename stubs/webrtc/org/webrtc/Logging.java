// Stand-in for WebRTC's logging hook (the WebRTC library can't be had here).
package org.webrtc;

/**
 * Passes the stand-in's log lines to the Loggable it was handed; without one they are dropped.
 */
public class Logging {

    public enum Severity {
        LS_SENSITIVE,
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR
    }

    private static volatile Loggable loggable;

    public static void setLoggable(Loggable sink) {
        loggable = sink;
    }

    static void log(Severity severity, String tag, String message) {
        Loggable sink = loggable;
        if (sink != null) {
            sink.onLogMessage(message, severity, tag);
        }
    }
}
