package example.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import mobi.evraren.garsavex.testing.TestBackend;
import mobi.evraren.garsavex.views.intro.IntroActivity;

/**
 * Runs the example host in Robolectric against the stand-in backend and prints what the SDK
 * shows: `mvn test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        Intent start = new Intent().putExtra(HostActivity.EXTRA_SERVER_URL, TestBackend.server().getBaseUrl())
                .putExtra(HostActivity.EXTRA_SESSION_OPTIONS, "{\"vendorPublicName\":\"Example Bank\",\"featureFlags\":{\"video_enabled\":true}}");
        Activity host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
        final ShadowActivity shadowHost = Shadows.shadowOf(host);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestBackend.await("the host to start the SDK", () -> (started[0] = shadowHost.getNextStartedActivityForResult()) != null);
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started[0].intent).setup().get();
        TestBackend.await("the intro", () -> intro.findViewById(mobi.evraren.garsavex.R.id.intro_txt) != null);
        System.out.println("Screen: " + intro.getClass().getSimpleName());
        print(intro.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
