package com.garsavex.sdk.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.garsavex.sdk.internal.data.FeatureFlags;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.views.error.ErrorActivity;

/**
 * Base of the SDK's screens: reads the session from the intent, wraps the context in the chosen
 * language, and offers the exit confirmation and the ends of the flow.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String EXTRA_SESSION_ARGUMENTS = "com.garsavex.sdk.internal.EXTRA_SESSION_ARGUMENTS";
    public static final String EXTRA_FEATURE_FLAGS = "com.garsavex.sdk.internal.EXTRA_FEATURE_FLAGS";
    public static final String EXTRA_SESSION_TOKEN = "com.garsavex.sdk.internal.EXTRA_SESSION_TOKEN";
    public static final String EXTRA_FLOW_SESSION = "com.garsavex.sdk.internal.EXTRA_FLOW_SESSION";
    public static final String EXTRA_FLOW_COMPLETED = "com.garsavex.sdk.internal.EXTRA_FLOW_COMPLETED";

    /**
     * Answers of the exit confirmation.
     */
    public interface FlowCallback {
        void onConfirmed();

        void onCancelled();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.wrapContext(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState != null, savedInstanceState);
    }

    /**
     * Builds the screen; recreated is true when the activity comes back with saved state.
     */
    protected abstract void initialize(boolean recreated, @Nullable Bundle savedInstanceState);

    protected SessionArguments getSessionArguments() {
        return getIntent().getParcelableExtra(EXTRA_SESSION_ARGUMENTS);
    }

    @Nullable
    protected FeatureFlags getFeatureFlags() {
        return getIntent().getParcelableExtra(EXTRA_FEATURE_FLAGS);
    }

    /**
     * The verification id that the intro received from the server and passed along the flow.
     */
    protected String getSessionToken() {
        return getIntent().getStringExtra(EXTRA_SESSION_TOKEN);
    }

    protected SessionComponent getSessionComponent() {
        return SdkComponentFactory.getInstance().createSessionComponent(getSessionArguments());
    }

    protected void showExitConfirmation(final FlowCallback callback, CountryFlowStep step, CaptureResult result, @Nullable FlowSession session) {
        getSessionComponent().getAnalytics().track(Analytics.exitDialogShown(step, result));
        new AlertDialog.Builder(this)
                .setTitle(R.string.vrff_exit_title)
                .setMessage(R.string.vrff_exit_message)
                .setPositiveButton(R.string.vrff_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmed();
                    }
                })
                .setNegativeButton(R.string.vrff_exit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelled();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Ends the SDK's flow: the result code, the session and, when there is one, the captured flow go
     * back to the host app (through the FLAG_ACTIVITY_FORWARD_RESULT chain of the screens).
     */
    protected void finishWithResult(boolean completed, int resultCode, @Nullable FlowSession session) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SESSION_ARGUMENTS, getSessionArguments());
        data.putExtra(EXTRA_FLOW_COMPLETED, completed);
        if (session != null) {
            data.putExtra(EXTRA_FLOW_SESSION, session);
        }
        setResult(resultCode, data);
        finish();
    }

    protected void openErrorScreen(int errorCode, @Nullable FlowSession session) {
        startActivity(ErrorActivity.createIntent(this, errorCode, getSessionArguments(), getFeatureFlags(), session));
        finish();
    }
}
