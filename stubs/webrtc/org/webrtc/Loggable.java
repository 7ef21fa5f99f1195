// Stand-in for WebRTC's log sink interface (the WebRTC library can't be had here).
package org.webrtc;

/**
 * Receives the log lines of the WebRTC stand-in once it is handed to {@link Logging#setLoggable}.
 */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
