/*
 * Checks that SDK log lines reach logcat, as ShadowLog records it, through the delegate set on
 * Logger, and that they are dropped when no delegate is set. Also checks that WebRtcLogger maps
 * each WebRTC severity to an Android log level. The delegate is shared state, so the first test
 * puts it back in a finally block.
 */
package mobi.evraren.garsavex.util;

import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.Logging;

import java.util.List;

import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.intro.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void sdkLogLinesReachLogcatThroughTheDelegate() {
        // The delegate is set before the intro screen starts, so lines logged while the session
        // loads are already routed to logcat.
        Logger.setDelegate(new LogcatLogAccess("Garsavex"));
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent()
                .putExtra(IntroActivity.EXTRA_SESSION_ARGUMENTS, TestBackend.newSession(null))).setup().get();
        // The session loads off the main thread. await runs the looper until the model's first
        // line arrives.
        TestBackend.await("the session to load", () -> !ShadowLog.getLogsForTag("StartSessionModel").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("StartSessionModel").get(0).msg.startsWith("Session loaded"));

        // With a null delegate, an error logged for the intro activity must not show up under the
        // IntroActivity tag. Restoring the delegate afterwards keeps later tests in this JVM
        // logging.
        Logger.setDelegate(null);
        try {
            Logger.forObject(intro).e("dropped", new IllegalStateException());
            assertTrue(ShadowLog.getLogsForTag("IntroActivity").isEmpty());
        } finally {
            Logger.setDelegate(new LogcatLogAccess("Garsavex"));
        }
    }

    @Test
    public void webRtcSeveritiesMapOntoLogLevels() {
        WebRtcLogger logger = new WebRtcLogger(new LogcatLogAccess("unused"));
        Logging.Severity[] severities = {Logging.Severity.LS_SENSITIVE, Logging.Severity.LS_VERBOSE, Logging.Severity.LS_INFO,
                Logging.Severity.LS_WARNING, Logging.Severity.LS_ERROR};
        // The expected levels line up with the severities by index, and LS_SENSITIVE and
        // LS_VERBOSE both map to DEBUG.
        int[] levels = {Log.DEBUG, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (Logging.Severity severity : severities) {
            // Each message is its severity's name, so every captured line can be matched to the
            // severity that produced it.
            logger.onLogMessage(severity.name(), severity, "webrtc");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("webrtc");
        for (int i = 0; i < levels.length; i++) {
            assertEquals(severities[i].name(), logs.get(i).msg);
            assertEquals(levels[i], logs.get(i).type);
        }
    }
}
