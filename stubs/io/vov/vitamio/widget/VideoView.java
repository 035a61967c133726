// Stand-in for the Vitamio video library (io.vov.vitamio), which no registry serves; the platform player does the work.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform-based; Vitamio's extends SurfaceView.
 */
public class VideoView extends android.widget.VideoView {
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
