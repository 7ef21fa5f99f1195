/*
 * Overlays a loading indicator on a content slot. The indicator starts fully opaque, fadeOut
 * animates it to transparent over 500 ms, hide removes it from the layout, and setContent replaces
 * whatever occupies the content container.
 */
package mobi.evraren.garsavex.views.intro.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.evraren.garsavex.R;

public class LoadingView extends FrameLayout {

    private final View loadingView;
    private final ViewGroup contentContainer;

    public LoadingView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.vrff_view_loading, this);
        loadingView = findViewById(R.id.loading);
        loadingView.setAlpha(1);
        contentContainer = (ViewGroup) findViewById(R.id.intro_content);
    }

    public void fadeOut() {
        loadingView.animate().alpha(0).setDuration(500).start();
    }

    public void hide() {
        loadingView.setVisibility(GONE);
    }

    public void setContent(View view) {
        // Removing the existing children first keeps at most one view in the slot, sized to fill
        // the container.
        contentContainer.removeAllViews();
        contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
