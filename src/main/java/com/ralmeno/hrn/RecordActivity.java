/*
 * Records a message from the microphone into the app's files dir and plays the last recording
 * back. One button starts and stops the recorder; RECORD_AUDIO is asked for at run time when it
 * has not been granted, and recording starts once it is.
 */
package com.ralmeno.hrn;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

/**
 * The recorder field also serves as the recording flag: non-null means a recording is running, so
 * the record button's handler stops it, and null means it starts one. AboutAndRecordTest reads
 * recorder, player and status directly.
 */
public class RecordActivity extends Activity {
	MediaRecorder recorder;
	MediaPlayer player;
	Button recordButton;
	TextView status;
	String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// The path is fixed once per screen, so each new recording overwrites message.3gp in the
		// app's private files dir. Play then reads the latest recording from that file.
		fileName = new File(getFilesDir(), "message.3gp").getAbsolutePath();
		status = (TextView) findViewById(R.id.recordStatus);
		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running recording is stopped before permission is looked at. Only an idle
				// click checks RECORD_AUDIO, and without it the click asks for the permission
				// instead of recording.
				if(recorder != null){
					stopRecording();
				}
				else if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
					// The prompt's answer arrives in onRequestPermissionsResult, which starts
					// recording if the first result is a grant.
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
				}
				else{
					startRecording();
				}
			}
		});
		findViewById(R.id.playRecordingButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playRecording();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A cancelled prompt yields an empty grantResults array, so the length check keeps a
		// cancelled prompt from starting anything.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			startRecording();
		}
	}

	private void startRecording(){
		// MediaRecorder needs this order: audio source, output format, encoder, output file, then
		// prepare and start. Setting the encoder before the format throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(fileName);
		try {
			recorder.prepare();
			recorder.start();
			status.setText("Recording");
			recordButton.setText("Stop");
		} catch (IOException e) {
			// After a failed prepare the recorder is released and nulled. The button therefore
			// still reads "Record", and the next click tries a fresh start instead of calling stop
			// on a recorder that never started.
			System.out.println(e.getMessage());
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording(){
		// Release frees the microphone. Nulling the field sends the next click back to the start
		// branch.
		recorder.stop();
		recorder.release();
		recorder = null;
		status.setText("Recorded");
		recordButton.setText("Record");
	}

	private void playRecording(){
		// Any earlier player is released first, so repeated taps restart playback from the
		// beginning instead of leaving old players holding the audio.
		if(player != null){
			player.release();
		}
		player = new MediaPlayer();
		try {
			// prepare is synchronous and blocks until the file is opened. An IOException from any
			// of these calls is printed and the status text stays as it was.
			player.setDataSource(fileName);
			player.prepare();
			player.start();
			status.setText("Playing recording");
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
}
