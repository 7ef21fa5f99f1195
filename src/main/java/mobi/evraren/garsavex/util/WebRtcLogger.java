/*
 * Routes WebRTC library log messages into a LogAccess, mapping WebRTC severities onto its debug,
 * info, warning and error calls with no throwable.
 */
package mobi.evraren.garsavex.util;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class WebRtcLogger implements Loggable {

    private final LogAccess logAccess;

    public WebRtcLogger(LogAccess logAccess) {
        this.logAccess = logAccess;
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // Sensitive and verbose messages both go to debug. Any severity not listed here falls
        // through the switch and is dropped.
        switch (severity) {
            case LS_SENSITIVE:
            case LS_VERBOSE:
                logAccess.d(tag, message, null);
                break;
            case LS_INFO:
                logAccess.i(tag, message, null);
                break;
            case LS_WARNING:
                logAccess.w(tag, message, null);
                break;
            case LS_ERROR:
                logAccess.e(tag, message, null);
                break;
        }
    }
}
