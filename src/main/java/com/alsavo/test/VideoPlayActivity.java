/*
 * Plays a fixed stream URL in a VideoView with a media controller attached. If the Vitamio library
 * is not yet initialized, it first initializes it on a background task and starts playback only
 * when that succeeds; otherwise playback starts at once.
 */
package com.alsavo.test;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import io.vov.vitamio.R;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayActivity extends Activity {
	private Handler mHandler = new Handler();

	String url = "http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8";
	VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_play_activity);
		video = (VideoView) findViewById(R.id.video);
		MediaController mc = new MediaController(this);
		video.setMediaController(mc);
		
        if (!Vitamio.isInitialized(this)) {
            new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					return Vitamio.initialize(VideoPlayActivity.this);
				}

				@Override
				protected void onPostExecute(final Boolean inited) {
					 // onPostExecute already runs on the main thread, so posting through mHandler
					 // (created with the activity on that thread) only defers the start to a later
					 // pass of the message queue.
					 mHandler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                            // When initialization fails, nothing is played and nothing is
	                            // shown to the user.
	                            if (inited) {
	                            	initEndAndPlay(url);
	                            }
	                        }
	                    });
				}
			}.execute();
		} else {
			initEndAndPlay(url);
		}
    }
	
	public void initEndAndPlay(String url){
		try {
			video.setVideoURI(Uri.parse(url));
			video.requestFocus();
		} catch (Exception e) {
		}
	}
	
}
