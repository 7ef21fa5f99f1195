/*
 * Compound button, inflated from a layout, that shows either text or an image inside a styled
 * frame and swaps that content for a progress spinner once clicked. init reads the style and
 * content from XML attributes, and the numeric codes pick the backgrounds used at rest, while
 * loading and on restore. The clicked flag blocks repeat clicks: setOnClick clears it, and the
 * first enabled click calls the callback, shows the loader and sets it. restoreState brings back
 * the resting look but does not clear the flag.
 */
package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.evraren.garsavex.R;

public class GarsavexButton extends FrameLayout {
    private View frameView;
    private TextView textView;
    private ImageView imageView;
    private ProgressBar loaderView;
    private View shadowView;

    /**
     * Set after the first handled click, and while it is true further clicks are ignored until
     * setOnClick is called again.
     */
    private boolean clicked = false;
    // buttonUi: 10 = full, 11 = hollow, 12 = empty; buttonType: 20 = text, 21 = image
    private int buttonUi, buttonType;
    private OnClickCallback listener;

    /**
     * Without attributes, init returns right after finding the child views, so buttonUi and
     * buttonType stay 0, no background is set and the text and image views keep their layout
     * defaults.
     */
    public GarsavexButton(Context context) {
        super(context);
        inflate(context, R.layout.vrff_button, this);
        init(null);
    }

    public GarsavexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vrff_button, this);
        init(attrs);
    }

    public GarsavexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vrff_button, this);
        init(attrs);
    }

    /**
     * Image mode hides the text and the loader, and the image id is 0 when the attribute is
     * missing.
     */
    private void setupImageButton(int imageId) {
        imageView.setImageResource(imageId);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
    }

    private void setupTextButton(String text) {
        textView.setText(text);
        // The hollow and empty styles use the blue text color, while the full style keeps the
        // layout's text color.
        if (buttonUi == 11 || buttonUi == 12) {
            textView.setTextColor(getResources().getColor(R.color.vrffBlue));
        }
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
    }

    /**
     * Setting a listener also re-arms the button by clearing clicked. The click handler is
     * attached to the inner frame view.
     */
    public void setOnClick(@NonNull OnClickCallback listener) {
        this.listener = listener;
        this.clicked = false;
        frameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnabled reads this layout's state, which setButtonEnabled keeps in step with
                // the frame. The callback runs before showLoading, so if the callback calls
                // restoreState, the loader appears again right after it. clicked is set last, so
                // it ends up true even if the callback calls setOnClick.
                if (isEnabled() && !clicked) {
                    GarsavexButton.this.listener.onClick();
                    showLoading();
                    clicked = true;
                }
            }
        });
    }

    /**
     * Replaces the text only and leaves visibility and color as they are, so in image mode the new
     * text stays hidden.
     */
    public void setText(@StringRes int stringId) {
        textView.setText(stringId);
    }

    /**
     * Switches to the pressed background and the spinner that matches the style, with hollow and
     * empty sharing the hollow spinner drawable. A buttonUi value outside 10 to 12, such as the 0
     * of a code-built button, leaves the background and spinner unchanged but still hides the
     * content and shows the loader.
     */
    private void showLoading() {
        switch (buttonUi) {
            case 10:
                frameView.setBackgroundResource(R.drawable.vrff_btn_full_pressed);
                loaderView.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_full, null));
                break;
            case 11:
                frameView.setBackgroundResource(R.drawable.vrff_btn_hollow_pressed);
                loaderView.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_hollow, null));
                break;
            case 12:
                frameView.setBackgroundResource(R.drawable.vrff_btn_empty_pressed);
                loaderView.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_hollow, null));
                break;
        }
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the resting background and to the content for the configured type, and any
     * buttonType other than 21 shows the text view. clicked stays true, so taps are still ignored
     * until setOnClick runs again.
     */
    public void restoreState() {
        switch (buttonUi) {
            case 10:
                frameView.setBackgroundResource(R.drawable.vrff_btn_filled);
                break;
            case 11:
                frameView.setBackgroundResource(R.drawable.vrff_btn_hollow);
                break;
            case 12:
                frameView.setBackgroundResource(R.drawable.vrff_btn_empty);
                break;
        }
        loaderView.setVisibility(View.GONE);
        if (buttonType == 21) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void init(AttributeSet attrs) {
        frameView = findViewById(R.id.button_frame);
        textView = (TextView) findViewById(R.id.button_text);
        imageView = (ImageView) findViewById(R.id.button_image);
        loaderView = (ProgressBar) findViewById(R.id.button_loader);
        shadowView = findViewById(R.id.button_shadow);

        // Code-built buttons stop here, with both codes left at 0.
        if (attrs == null) return;

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.vrffButton);
        // Missing attributes default to the full style (10) and the text type (20).
        buttonUi = typedArray.getInt(R.styleable.vrffButton_vrff_button_ui, 10);
        buttonType = typedArray.getInt(R.styleable.vrffButton_vrff_button_type, 20);
        String text = typedArray.getString(R.styleable.vrffButton_vrff_button_text);
        int imgId = typedArray.getResourceId(R.styleable.vrffButton_vrff_button_img, 0);
        // recycle releases the TypedArray once all values have been read, and it must not be read
        // from afterwards.
        typedArray.recycle();

        switch (buttonUi) {
            case 10:
                frameView.setBackgroundResource(R.drawable.vrff_btn_filled);
                break;
            case 11:
                frameView.setBackgroundResource(R.drawable.vrff_btn_hollow);
                break;
            case 12:
                frameView.setBackgroundResource(R.drawable.vrff_btn_empty);
                // The empty style also hides the shadow view.
                shadowView.setVisibility(View.GONE);
                break;
        }

        if (buttonType == 21) {
            setupImageButton(imgId);
        } else {
            setupTextButton(text);
        }
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Enables or disables both this layout and the frame, and the shadow becomes fully invisible
     * when disabled rather than dimmed. The isEnabled check in the frame handler drops clicks
     * while the button is disabled.
     */
    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        frameView.setEnabled(enabled);
        shadowView.setAlpha(enabled ? 1.0f : 0.0f);
    }

    public interface OnClickCallback {
        void onClick();
    }
}
