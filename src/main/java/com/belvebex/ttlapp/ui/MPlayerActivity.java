/*
 * Plays the URL from the "videoUrl" extra in a VideoView with a standard MediaController, sets the
 * window title from the "title" extra, and starts playback immediately in onCreate.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.js87311111.yyl.R;

/**
 * Plays the video of a listen item (extras "videoUrl", "title").
 */
public class MPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mplayer);
		setTitle(getIntent().getStringExtra("title"));
		VideoView videoView = (VideoView) findViewById(R.id.mplayer_videoview);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		videoView.start();
	}
}
