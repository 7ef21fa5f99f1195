/*
 * Builds the error screen for a code and checks its message and buttons. It reads the screen's
 * root LinearLayout by child position: the message at 0, retry at 1 and close at 2. A fresh
 * session from the test backend supplies the arguments that retry must hand on.
 */
package mobi.evraren.garsavex.views.error;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.intro.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own session.
     */
    private final SessionArguments args = TestBackend.newSession(null);

    private Activity show(int code) {
        Intent intent = ErrorActivity.createIntent(RuntimeEnvironment.getApplication(), code, args, null, null);
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    private static LinearLayout content(Activity error) {
        // The first child of the content frame is the layout the activity set.
        return (LinearLayout) ((android.view.ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachCodeShowsItsMessage() {
        // Codes and messages pair by index; 50 and 99 both show the generic message.
        int[] codes = {21, 22, 23, 24, 26, 27, 28, 50, 99};
        int[] messages = {R.string.vrff_error_session, R.string.vrff_error_request, R.string.vrff_error_upload, R.string.vrff_error_network,
                R.string.vrff_error_camera_permission, R.string.vrff_error_microphone_permission, R.string.vrff_error_camera_unavailable,
                R.string.vrff_error_generic, R.string.vrff_error_generic};
        for (int i = 0; i < codes.length; i++) {
            Activity error = show(codes[i]);
            assertEquals(error.getString(messages[i]), ((TextView) content(error).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void closeEndsTheFlowWithTheCodeAndRetryStartsItAgain() {
        Activity error = show(24);
        ((Button) content(error).getChildAt(2)).performClick();
        assertTrue(error.isFinishing());
        assertEquals(24, shadowOf(error).getResultCode());

        error = show(23);
        // Back behaves like Close and returns the code as the result.
        error.onBackPressed();
        assertEquals(23, shadowOf(error).getResultCode());

        error = show(24);
        ((Button) content(error).getChildAt(1)).performClick();
        Intent restart = shadowOf(error).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(args.getSessionToken(), ((SessionArguments) restart.getParcelableExtra(IntroActivity.EXTRA_SESSION_ARGUMENTS)).getSessionToken());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(error.isFinishing());
    }
}
