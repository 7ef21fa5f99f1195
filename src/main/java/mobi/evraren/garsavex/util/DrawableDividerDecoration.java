/*
 * Draws a drawable divider under each child currently attached to a RecyclerView, spanning the
 * list's width inside its left and right padding.
 */
package mobi.evraren.garsavex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DrawableDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DrawableDividerDecoration(Context context, int drawableResource) {
        divider = ContextCompat.getDrawable(context, drawableResource);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the bottom margin; for example, a child bottom of 200 with
            // margin 8 and intrinsic height 2 gives bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            // The height comes only from the drawable's intrinsic height, so a drawable reporting
            // -1 gives bottom above top.
            int bottom = divider.getIntrinsicHeight() + top;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
