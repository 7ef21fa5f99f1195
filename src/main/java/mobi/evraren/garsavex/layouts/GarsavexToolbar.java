/*
 * Custom toolbar inflated from a layout with back, close and language buttons, each shown and
 * wired only when its listener is set. Back and close exclude each other: setting one clears the
 * other listener and hides its button. The toolbar view is looked up only in setBackListener or
 * setCloseListener, so one of them must run before setBackground.
 */
package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import mobi.evraren.garsavex.R;

public class GarsavexToolbar extends LinearLayout {
    private CloseListener closeListener;
    private View toolbar;
    private BackListener backListener;
    private LanguageListener languageListener;

    public GarsavexToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vrff_custom_toolbar, this);
    }

    /**
     * Context.getDrawable(int) is available from API level 21.
     */
    public void setBackground(@DrawableRes int backRes) {
        toolbar.setBackground(getContext().getDrawable(backRes));
    }

    /**
     * The language button does not depend on back or close, so it can show alongside either.
     */
    public void setLanguageListener(@NonNull LanguageListener listener) {
        this.languageListener = listener;
        findViewById(R.id.toolbar_btn_language).setVisibility(VISIBLE);
        findViewById(R.id.toolbar_btn_language).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                languageListener.onLanguage();
            }
        });
    }

    /**
     * A later setCloseListener call hides the back button again and nulls backListener, and the
     * old click handler stays bound to the hidden button.
     */
    public void setBackListener(@NonNull BackListener listener) {
        this.backListener = listener;
        closeListener = null;
        findViewById(R.id.toolbar_btn_close).setVisibility(GONE);
        toolbar = findViewById(R.id.toolbar_toolbar);
        View button = findViewById(R.id.toolbar_btn_back);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backListener.onBack();
            }
        });
    }

    public void setCloseListener(@NonNull CloseListener listener) {
        this.closeListener = listener;
        backListener = null;
        findViewById(R.id.toolbar_btn_back).setVisibility(GONE);
        toolbar = findViewById(R.id.toolbar_toolbar);
        View button = findViewById(R.id.toolbar_btn_close);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeListener.onClose();
            }
        });
    }

    public interface CloseListener {
        void onClose();
    }

    public interface BackListener {
        void onBack();
    }

    public interface LanguageListener {
        void onLanguage();
    }
}
