// Stand-in for the Vitamio video library (io.vov.vitamio), which no registry serves; the platform player does the work.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
