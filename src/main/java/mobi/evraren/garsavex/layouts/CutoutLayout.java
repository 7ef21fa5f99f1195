/*
 * RelativeLayout that paints a solid color over its area, clears a rounded rectangle the size of
 * the canvas, and then draws its children on top.
 */
package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

public class CutoutLayout extends RelativeLayout {
    @ColorRes
    private final int cutoutColor;

    public CutoutLayout(Context context, @ColorRes int cutoutColor) {
        super(context);
        this.cutoutColor = cutoutColor;
        // The hardware layer gives the CLEAR blend an offscreen buffer, so it erases only this
        // view's pixels and not what lies behind the window.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.drawColor(ContextCompat.getColor(getContext(), cutoutColor));
        Paint clearPaint = new Paint();
        clearPaint.setColor(0xffffff);
        clearPaint.setAlpha(0);
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Corner radius in raw pixels, not dp.
        float radius = 32;
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        // The rect spans the whole canvas, so only the four corner areas outside the 32-pixel arcs
        // keep the color and everything inside turns transparent.
        canvas.drawRoundRect(rect, radius, radius, clearPaint);
        // Children are drawn after the clear, so they are not erased.
        super.dispatchDraw(canvas);
    }
}
