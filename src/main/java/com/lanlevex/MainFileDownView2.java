/*
 * Plays a video file full screen in landscape: the path comes from the intent extra filename and
 * goes to MyVideoView with a MediaController, and playback starts at once. Clearing
 * MainProtocol.OnStopFlag in onCreate keeps MainActivity's onStop from closing the connection and
 * Wi-Fi while this viewer is on top. The helpers copy a raw resource or stream into an app file
 * and format a file's duration as hours, minutes and seconds.
 */
package com.lanlevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.beltatia.w350.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MainFileDownView2 extends Activity {

	MediaCodec codec;
	ByteBuffer[] codecInputBuffers;
	ByteBuffer[] codecOutputBuffers;
	MediaCodec.BufferInfo info;
	MediaFormat format;
	AudioTrack mAudioTrack;

	private static int TIMEOUT_US = -1;
	Boolean sawInputEOS = false;
	Boolean sawOutputEOS = false;
	private MediaCodec mDecoder;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 가로모드

		setContentView(R.layout.activity_filedownmyview);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		// Must run on every creation, because MainActivity.onRestart sets the flag back to true.
		MainProtocol.OnStopFlag = false;

		Intent intent = getIntent();

		// Null when the extra is absent; any error while setting up or starting playback is only
		// logged.
		String file_full_name = intent.getStringExtra("filename");
		try {

			MyVideoView videoView = (MyVideoView) findViewById(R.id.videoView1);
			videoView.requestFocus();
			videoView.setMediaController(new MediaController(this));
			
			videoView.setVideoPath(file_full_name);
			videoView.start();
			
		} catch (Exception e) {
			Logger.e("e = " + e.toString());
		}


	}

	private void raw2file(Context context, int raw, String id) throws Exception {
		InputStream in = context.getResources().openRawResource(raw);
		in2file(context, in, id);
	}

	private void in2file(Context context, InputStream in, String id)
			throws Exception {
		int nRead;
		byte[] buf = new byte[1024];
		OutputStream outstream = null;
		try {
			outstream = context.openFileOutput(id, Context.MODE_WORLD_READABLE);
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((nRead = in.read(buf)) > 0) {
				outstream.write(buf, 0, nRead);
			}
			outstream.close();
			in.close();
		} // try
		catch (Exception e) {
			// On failure both streams are closed quietly and the original exception is rethrown.
			try {
				if (in != null) {
					in.close();
				}
				if (outstream != null) {
					outstream.close();
				}
			} catch (Exception ee) {
			}
			throw e;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Back finishes the activity, and the event still reaches super.onKeyDown.
		return super.onKeyDown(keyCode, event);
	}

	private String getPlayTime(String file_full_name) {
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String info = null;
		retriever.setDataSource(file_full_name);
		info = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		String trackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		String trackCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
		
		Logger.e("time2 = " + trackNumber);
		Logger.e("time3 = " + trackCount);
		// The duration is in milliseconds; parseLong throws NumberFormatException when that
		// metadata is missing and info is null.
		long timeInMillisec = Long.parseLong( info );
		
		
		// Example: 3725000 ms gives 3725 s, hours 1, minutes (3725 - 3600) / 60 = 2, seconds 3725
		// - 3720 = 5, so the result is "1시 2분 5초 ".
		long duration = timeInMillisec / 1000;
		long hours = duration / 3600;
		long minutes = (duration - hours * 3600) / 60;
		long seconds = duration - (hours * 3600 + minutes * 60);
		
		return hours+"시 " + minutes+"분 "+ seconds+"초 ";
		
	}

}
