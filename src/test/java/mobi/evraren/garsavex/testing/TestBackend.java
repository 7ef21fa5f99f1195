package mobi.evraren.garsavex.testing;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mobi.evraren.garsavex.data.SessionArguments;
import standin.backend.StandInBackend;

import static org.junit.Assert.fail;

/**
 * The stand-in backend for tests (one per test JVM), sessions on it, and a wait for work that the
 * SDK does on background threads and reports on the main looper.
 */
public final class TestBackend {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static StandInBackend server;

    private TestBackend() {
    }

    public static synchronized StandInBackend server() {
        if (server == null) {
            try {
                server = new StandInBackend().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Creates a session on the backend, as a host's server would, with the given options JSON (or
     * null), and the SessionArguments a host passes to the SDK for it.
     */
    public static SessionArguments newSession(String optionsJson) {
        try {
            File outputDir = Files.createTempDirectory("garsavex-photos").toFile();
            return new SessionArguments(server().getBaseUrl(), server().createSession(optionsJson), "en", outputDir.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StandInBackend.Session state(SessionArguments args) {
        return server().getSession(args.getSessionToken());
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(String what, Condition condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("Timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        ShadowLooper.idleMainLooper();
    }
}
