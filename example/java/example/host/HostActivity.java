/*
 * Reads the server address and session options from its start intent and POSTs the options to the
 * server's /sessions on a background thread. It takes the session URL from the JSON answer, then
 * starts the SDK's intro screen for result on the UI thread. The status TextView shows each stage:
 * creation, a failure message, or the result code that comes back in onActivityResult.
 */
package example.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.views.intro.IntroActivity;

/**
 * Example host app: asks the verification server (the stand-in backend here, its address given in
 * EXTRA_SERVER_URL) for a new session, starts the SDK with it and shows the result code it gets back.
 * A real host would have its own server create the session.
 */
public class HostActivity extends Activity {

    public static final String EXTRA_SERVER_URL = "example.host.EXTRA_SERVER_URL";
    public static final String EXTRA_SESSION_OPTIONS = "example.host.EXTRA_SESSION_OPTIONS";
    /**
     * Request code passed to IntroActivity.startForResult; onActivityResult ignores answers to any
     * other request.
     */
    static final int VERIFICATION_REQUEST = 7;

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setText("Creating a session");
        setContentView(status);
        final String server = getIntent().getStringExtra(EXTRA_SERVER_URL);
        final String options = getIntent().getStringExtra(EXTRA_SESSION_OPTIONS);
        // The network call runs off the main thread, because Android throws
        // NetworkOnMainThreadException for network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String sessionUrl = createSession(server, options);
                    // Starting an activity and changing views both happen back on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SessionArguments args = new SessionArguments(server, sessionUrl, "en", getFilesDir().getPath());
                            IntroActivity.startForResult(HostActivity.this, args, VERIFICATION_REQUEST);
                        }
                    });
                } catch (final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An error status from the server also lands here, because
                            // HttpURLConnection.getInputStream throws an IOException for status
                            // 400 and above.
                            status.setText("No session: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VERIFICATION_REQUEST) {
            status.setText("Verification ended with result " + resultCode);
        }
    }

    private static String createSession(String server, String options) throws IOException {
        // The server address is used as given and "/sessions" is appended to it.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/sessions").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // Null options are sent as an empty JSON object.
            out.write((options != null ? options : "{}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            String json = new String(body.toByteArray(), StandardCharsets.UTF_8);
            // The (?s) flag lets the dot cross line breaks, so the whole body is replaced by the
            // url value: {"url":"abc"} gives abc. With several url keys the greedy prefix picks
            // the last one, and a body with no url comes back unchanged.
            return json.replaceAll("(?s).*\"url\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        }
    }
}
