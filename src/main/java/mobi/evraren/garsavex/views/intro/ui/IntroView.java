/*
 * Builds the intro screen of a verification flow. The constructor inflates the layout and caches
 * its widgets, and bindSteps wires each clickable to the IntroListener and fills the numbered step
 * list from FeatureFlags and an optional handover name. showTos and hideTos slide a WebView terms
 * panel in and out. User actions are only forwarded to the listener, and since the listeners are
 * attached in bindSteps, no click reaches it before that call.
 */
package mobi.evraren.garsavex.views.intro.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavex.sdk.internal.data.FeatureFlags;

import java.util.ArrayList;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.util.StringHelper;

public class IntroView extends LinearLayout {

    /**
     * Callbacks for each user action; onTosClose comes from the close button inside the terms
     * panel, and this view does not hide the panel by itself.
     */
    public interface IntroListener {

        void onStart();

        void onClose();

        void onLanguage();

        void onPrivacy();

        void onTosClose();
    }

    private final IntroListener listener;
    private final GarsavexToolbar toolbar;
    private final GarsavexButton startButton;
    private final TextView privacyPolicyView;
    private final View tosContainer;
    private final TextView introText;

    /**
     * Receives a tosShown event on each showTos call.
     */
    private final AnalyticsTracker analytics;

    public IntroView(@NonNull Context context, @NonNull IntroListener listener, AnalyticsTracker analytics) {
        super(context);
        this.listener = listener;
        this.analytics = analytics;
        inflate(context, R.layout.vrff_view_intro, this);
        toolbar = (GarsavexToolbar) findViewById(R.id.intro_toolbar);
        startButton = (GarsavexButton) findViewById(R.id.start_verification_from_intro);
        privacyPolicyView = (TextView) findViewById(R.id.intro_privacy_policy);
        tosContainer = findViewById(R.id.tos_webview_container);
        introText = (TextView) findViewById(R.id.intro_txt);
    }

    /**
     * Enables JavaScript for the terms page and sets a plain WebViewClient, so navigation stays
     * inside the WebView instead of going to an external browser.
     */
    private void loadTos(String url) {
        WebView webView = (WebView) findViewById(R.id.tos_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Wires the listeners and rebuilds the step list from the flags. The toolbar's close action
     * reports onClose and its language action reports onLanguage.
     */
    public void bindSteps(FeatureFlags flags, @Nullable String handoverName) {
        toolbar.setCloseListener(new GarsavexToolbar.CloseListener() {
            @Override
            public void onClose() {
                listener.onClose();
            }
        });
        toolbar.setLanguageListener(new GarsavexToolbar.LanguageListener() {
            @Override
            public void onLanguage() {
                listener.onLanguage();
            }
        });
        startButton.setOnClick(new GarsavexButton.OnClickCallback() {
            @Override
            public void onClick() {
                listener.onStart();
            }
        });
        privacyPolicyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrivacy();
            }
        });
        findViewById(R.id.tos_btn_webview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTosClose();
            }
        });


        // Video step choice: enabled and required adds the mandatory text, enabled but not
        // required adds the preferred text, and disabled adds nothing; e.g. required=true,
        // enabled=false gives no video step.
        ArrayList<String> handoverSteps = new ArrayList<>();
        if (flags.getVideoRequired() &&  flags.getVideoEnabled()) {
            handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_video_mandatory));
        } else if (!flags.getVideoRequired() && flags.getVideoEnabled()) {
            handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_video_preferred));
        }
        // The selfie and document steps are always added, so the list never has fewer than two
        // entries.
        handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_video_selfie));

        handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_video_doc));

        if (flags.getPortraitDocument()) {
            handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_doc_selfie));
        }

        // The fallback document-selfie step is added only when the portrait-document step above
        // was not added and video is enabled, so the two document-selfie texts never both appear.
        if (flags.getPortraitDocumentVideoFailure() &&
                !flags.getPortraitDocument() &&
                flags.getVideoEnabled()) {
            handoverSteps.add(getContext().getResources().getString(R.string.vrff_handover_step_video_doc_selfie));
        }

        LinearLayout messageContainer = (LinearLayout) findViewById(R.id.intro_message_container);
        // Clearing first stops repeated bindSteps calls from appending a second copy of the list.
        messageContainer.removeAllViews();
        for (int i = 0; i < handoverSteps.size(); i++) {
            IntroMessageItemView view = new IntroMessageItemView(getContext());
            view.setMessage(handoverSteps.get(i));
            // Indices shown are 1-based. With three steps, entry 1 hides its top rail, entry 3
            // hides its bottom rail, and entry 2 keeps both.
            view.setMessageIndex(i+1);
            if (i==0)view.hideTopRail();
            if(i == handoverSteps.size()-1)view.hideBottomRail();
            messageContainer.addView(view);
        }

        // A non-empty handover name is formatted into the intro text; otherwise the text is
        // removed from the layout with GONE.
        if (!StringHelper.isEmpty(handoverName)) {
            introText.setText(getContext().getString(R.string.vrff_handover_txt, handoverName));
            introText.setVisibility(VISIBLE);
        } else {
            introText.setVisibility(GONE);
        }
    }

    public void showTos(@NonNull String url) {
        loadTos(url);
        tosContainer.setVisibility(View.VISIBLE);
        // The container is made visible before it animates to translationY 0 and alpha 1, starting
        // from whatever offset the layout or an earlier hideTos left.
        tosContainer.animate().translationY(0).alpha(1);
        analytics.track(Analytics.tosShown());
    }

    public void hideTos() {
        tosContainer.animate().translationY(tosContainer.getHeight()).alpha(0);
        // GONE is applied right after the animation starts, not when it ends; the offset of one
        // container height and zero alpha are what the next showTos animates back from.
        tosContainer.setVisibility(View.GONE);
    }
}
