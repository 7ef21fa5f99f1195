/*
 * A full-screen error page built in code from the error code in the intent. createIntent packs
 * that code with the session arguments, the feature flags and the flow session. initialize picks a
 * message for the code and wires two buttons: retry restarts the intro with the same session
 * arguments, and close, like back, finishes with the error code and the flow session as the
 * result.
 */
package mobi.evraren.garsavex.views.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.data.FeatureFlags;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.views.intro.IntroActivity;

/**
 * Shows why the flow stopped. Retry starts the flow again from the intro; close (or back) ends the
 * flow with the error code as the result to the host.
 */
public class ErrorActivity extends BaseActivity {

    private static final String EXTRA_ERROR_CODE = "mobi.evraren.garsavex.views.error.EXTRA_ERROR_CODE";

    public static Intent createIntent(Context context, int errorCode, SessionArguments args, @Nullable FeatureFlags featureFlags, @Nullable FlowSession flowSession) {
        Intent intent = new Intent(context, ErrorActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the result set in close back to the activity that
        // started the caller for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_SESSION_ARGUMENTS, args);
        intent.putExtra(EXTRA_FEATURE_FLAGS, featureFlags);
        intent.putExtra(EXTRA_FLOW_SESSION, flowSession);
        return intent;
    }

    @Override
    protected void initialize(boolean recreated, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(messageFor(getErrorCode()));
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        layout.addView(button(R.string.vrff_error_retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intro starts before this activity finishes, so the error page does not stay
                // in the back stack.
                IntroActivity.start(ErrorActivity.this, getSessionArguments());
                finish();
            }
        }));
        layout.addView(button(R.string.vrff_error_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        }));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The flow session comes from the intent and can be null, since createIntent accepts null.
        finishWithResult(false, getErrorCode(), getIntent().getParcelableExtra(EXTRA_FLOW_SESSION));
    }

    private int getErrorCode() {
        // When the extra is missing the code falls back to 50, which messageFor maps to the
        // generic message.
        return getIntent().getIntExtra(EXTRA_ERROR_CODE, 50);
    }

    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private static int messageFor(int errorCode) {
        // Each listed code has its own message and any other code gets the generic one; for
        // example, 24 shows the network message and 99 the generic one.
        switch (errorCode) {
            case 21:
                return R.string.vrff_error_session;
            case 22:
                return R.string.vrff_error_request;
            case 23:
                return R.string.vrff_error_upload;
            case 24:
                return R.string.vrff_error_network;
            case 26:
                return R.string.vrff_error_camera_permission;
            case 27:
                return R.string.vrff_error_microphone_permission;
            case 28:
                return R.string.vrff_error_camera_unavailable;
            default:
                return R.string.vrff_error_generic;
        }
    }
}
