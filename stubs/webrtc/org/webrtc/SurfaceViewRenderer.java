// Stand-in for WebRTC's video renderer view (the WebRTC library can't be had here).
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface that camera video would be drawn on; the stand-in draws nothing on it.
 */
public class SurfaceViewRenderer extends SurfaceView {

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
