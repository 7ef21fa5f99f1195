/*
 * Checks the photo preview screen, which uploads a captured photo for in-flow checks and reports
 * the outcome. It runs both end to end against the test backend and at presenter level with a
 * recording fake. open builds the screen from a photo made by Screens.photo, the session and a
 * one-step FlowSession from flow. at moves a session to another local port so the server is silent
 * or unreachable. visible finds views by their text, and presenter wires PreviewPresenterImpl to a
 * proxy that logs each method name called on it.
 */
package mobi.evraren.garsavex.views.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.data.PhotoStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.PhotoFlow;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.testing.TestBackend;

import static mobi.evraren.garsavex.testing.Screens.click;
import static mobi.evraren.garsavex.testing.Screens.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void darkPhotoFailsTheDarknessCheckAndBrightPhotoPasses() throws Exception {
        SessionArguments args = TestBackend.newSession(null);

        // From the test name, the photo built with 20 is meant to fail the darkness check and the
        // one built with 200 to pass. Try again cancels and flags RESULT_EXTRA_INFLOW_FAILED.
        final PreviewActivity dark = open(args, photo(args, "dark.jpg", 20), flow(PhotoStep.TAKE_PORTRAIT));
        TestBackend.await("the failed check", () -> !visible(dark, "Photo too dark").isEmpty());
        assertTrue(visible(dark, "Still").isEmpty());
        click(dark, "Try again");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dark).getResultCode());
        assertTrue(shadowOf(dark).getResultIntent().getBooleanExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED, false));

        final PreviewActivity bright = open(args, photo(args, "bright.jpg", 200), flow(PhotoStep.TAKE_PORTRAIT));
        TestBackend.await("all checks passed", () -> !visible(bright, "Photo checked").isEmpty());
        click(bright, "Continue");
        assertEquals(Activity.RESULT_OK, shadowOf(bright).getResultCode());
        // Each opened preview makes one in-flow request, so the two opens give 2.
        assertEquals(2, TestBackend.state(args).getInflowCount());
    }

    @Test
    public void presenterStates() {
        File file = new File("photo.jpg");
        // The log holds calls to both the view and the interactor, so most checks use contains
        // rather than the exact sequence.
        List<String> calls = new ArrayList<>();
        // Timeout before the answer: the late answer hides the progress and shows nothing else.
        PreviewPresenterImpl presenter = presenter(calls);
        presenter.onPictureRead(file, PhotoStep.TAKE_PORTRAIT);
        presenter.onTimerDone();
        assertTrue(calls.contains("hideProgress"));
        calls.clear();
        presenter.onInflowUploadComplete(false, InflowCheck.IMAGE_IS_NOT_TOO_DARK, new ArrayList<>());
        assertEquals(Collections.singletonList("hideProgress"), calls);
        // Timeout after the answer: nothing happens.
        presenter = presenter(calls);
        presenter.onPictureRead(file, PhotoStep.TAKE_PORTRAIT);
        // A passing answer with no failed check and no list makes the view show showNoResult.
        presenter.onInflowUploadComplete(true, null, null);
        assertTrue(calls.contains("showNoResult"));
        calls.clear();
        presenter.onTimerDone();
        assertEquals(Collections.emptyList(), calls);
        // A failure after the timeout is still shown.
        presenter = presenter(calls);
        presenter.onPictureRead(file, PhotoStep.TAKE_PORTRAIT);
        presenter.onTimerDone();
        presenter.onInflowUploadFailed(new IOException());
        assertTrue(calls.contains("showUploadError"));
    }

    @Test
    public void noAnswerNetworkFailureMissingExtrasAndClose() throws Exception {
        SessionArguments args = TestBackend.newSession(null);
        // The socket accepts connections into its backlog but never answers. After 3900 ms the
        // failure view is still absent, and after 200 ms more, 4100 ms in total, it shows, so the
        // wait ends in between.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            SessionArguments silentArgs = at(args, silent.getLocalPort());
            PreviewActivity waiting = open(silentArgs, photo(silentArgs, "waiting.jpg", 200), flow(PhotoStep.TAKE_PORTRAIT));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
            assertTrue(visible(waiting, "could not check").isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(visible(waiting, "could not check").isEmpty());
        }

        int closedPort;
        // The socket is bound and closed at once, leaving a port nothing listens on, so the upload
        // fails quickly.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
        SessionArguments unreachable = at(args, closedPort);
        final PreviewActivity failed = open(unreachable, photo(unreachable, "failed.jpg", 200), flow(PhotoStep.TAKE_PORTRAIT));
        TestBackend.await("the failure view", () -> !visible(failed, "could not check").isEmpty());
        click(failed, "Retake");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());

        File file = photo(args, "expired.jpg", 200);
        // A null flow, or an intent without the file extra, makes the screen finish at once with
        // result 3.
        assertEquals(3, shadowOf(open(args, file, null)).getResultCode());
        Intent noFile = PreviewActivity.createIntent(RuntimeEnvironment.getApplication(), file, false, 0, args, null, flow(PhotoStep.TAKE_PORTRAIT));
        noFile.removeExtra("mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_FILE");
        assertEquals(3, shadowOf(Robolectric.buildActivity(PreviewActivity.class, noFile).setup().get()).getResultCode());

        PreviewActivity closing = open(args, file, flow(PhotoStep.TAKE_PORTRAIT));
        // Close followed by confirming finishes with result 2.
        click(closing, "Close");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(closing).getResultCode());
    }

    private static List<View> visible(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** The session's arguments with its address moved to another port of this machine. */
    private static SessionArguments at(SessionArguments args, int port) {
        // replaceFirst swaps only the trailing ":digits" of the base URL, so a base ending in
        // :5000 ends in the new port. The token is rewritten wherever it contains the old base.
        String base = args.getBaseUrl().replaceFirst(":\\d+$", ":" + port);
        return new SessionArguments(base, args.getSessionToken().replace(args.getBaseUrl(), base), "en", args.getOutputDir());
    }

    private static FlowSession flow(PhotoStep step) {
        // A one-capture flow in a mutable list holding the given step.
        return new FlowSession("flow", new PhotoFlow(new ArrayList<>(Arrays.asList(new PhotoCapture(step)))));
    }

    private static PreviewActivity open(SessionArguments args, File file, FlowSession flow) {
        Intent intent = PreviewActivity.createIntent(RuntimeEnvironment.getApplication(), file, false, System.currentTimeMillis(), args, null, flow);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static PreviewPresenterImpl presenter(final List<String> calls) {
        calls.clear();
        // One proxy implements both interfaces, and every call returns null. This works only while
        // the presenter calls methods returning void or objects, because null for a primitive
        // return throws NullPointerException.
        Object fake = Proxy.newProxyInstance(PreviewView.class.getClassLoader(), new Class[]{PreviewView.class, PreviewInteractor.class},
                (proxy, method, arguments) -> {
                    calls.add(method.getName());
                    return null;
                });
        return new PreviewPresenterImpl((PreviewView) fake, (PreviewInteractor) fake);
    }
}
