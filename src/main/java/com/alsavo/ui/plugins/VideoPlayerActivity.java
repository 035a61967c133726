/*
 * Shows the "title" extra, finishes on the back control, and plays the "url" extra with a Vitamio
 * VideoView and media controller. Nothing is played unless Vitamio is already initialized and the
 * URL is non-empty; the player is then left idle.
 */
package com.alsavo.ui.plugins;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alsavo.base.R;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * Plays the "url" extra under the "title" extra.
 */
public class VideoPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_video_player);
		((TextView) findViewById(R.id.misc_video_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.misc_video_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		VideoView video = (VideoView) findViewById(R.id.misc_video_view);
		// Gives the player its own on-screen controls.
		video.setMediaController(new MediaController(this));
		String url = getIntent().getStringExtra("url");
		// Both checks must pass before setVideoURI; otherwise the view never receives a source.
		if (Vitamio.isInitialized(this) && !TextUtils.isEmpty(url)) {
			video.setVideoURI(Uri.parse(url));
			video.requestFocus();
			video.start();
		}
	}
}
