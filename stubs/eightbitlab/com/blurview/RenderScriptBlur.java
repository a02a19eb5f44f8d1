/*
 * Stand-in for the BlurView library's RenderScript blur algorithm; it draws no blur.
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {

    public RenderScriptBlur(Context context) {
    }
}
