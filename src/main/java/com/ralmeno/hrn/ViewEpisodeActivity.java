/*
 * Shows one podcast episode and lets the user stream it, download its enclosure into app-private
 * storage, or control playback held by a bound media player service. onStart binds the service,
 * and onServiceConnected either adopts the service's player when it already holds an episode with
 * the same title or prepares a local player from a downloaded file. Streams and finished downloads
 * both pass through setupMediaPlayer, whose asynchronous prepare ends in onPrepared, which sizes
 * the seek bar and shows the playback controls. play hands the prepared player to the service, and
 * a worker thread polls that player to move the seek bar.
 */
package com.ralmeno.hrn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import nl.matshofman.saxrssreader.RssItem;

/**
 * The activity is its own seek bar listener, polling Runnable and prepared callback, so its fields
 * are read by both the UI thread and the polling thread started from setupSeekBar and play.
 */
@SuppressLint("NewApi")
public class ViewEpisodeActivity extends Activity implements OnSeekBarChangeListener, Runnable, OnPreparedListener{
	/**
	 * The episode on screen. onStart swaps it for the copy held by the downloads store when there
	 * is one, and that copy's saved play time is used for seeking in onPrepared.
	 */
	RssItem item;
	/**
	 * The player this screen prepared or adopted. After play runs, it is the same object as
	 * service.mediaPlayer.
	 */
	MediaPlayer mediaPlayer;
	HRNMediaPlayerService service;
	/**
	 * Tracks only which icon the play button shows. switchPlayUI flips it and onResume redraws the
	 * icon from it.
	 */
	boolean playing = false;
	/**
	 * bound is true from onServiceConnected until onStop. binding is true from a bind request
	 * until the connection arrives, so onResume does not issue a second bind.
	 */
	boolean bound = false;
	boolean binding = false;
	/**
	 * True once service.activity points at this screen. play, skip and onProgressChanged use it to
	 * tell whether the service already owns playback.
	 */
	boolean isPlayingActivity = false;
	//This stores the name of the feed
	String feedName;
	//This stores the name of the file
	String fileName;
	//This is true when not playing a downloaded podcast
	boolean streaming = false;
	Button playButton, downloadButton, streamButton, skipButton;
	TextView playTime, duration, downloadLabel, streamLabel;
	/**
	 * One dialog field is shared by downloads and streams. startStream replaces it with a spinner,
	 * and onPrepared sets it to null after a stream is ready.
	 */
	SeekBar seekBar;ProgressDialog mProgressDialog;
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, 
				IBinder binder) {
			HRNMediaPlayerService.LocalBinder b = (HRNMediaPlayerService.LocalBinder) binder;
			service = b.getService();
			bound = true;
			binding = false;
			System.out.println("Bound");
			boolean shouldReload = false;
			//If the service had an item, set up the UI and setup the seekbar
			if(service.item != null && service.getItem().getTitle().equals(item.getTitle())){
				setServiceActivity();
				// setupSeekBar reads the service's player only once this screen holds one too.
				mediaPlayer = service.mediaPlayer;
				setupSeekBar();
				// playing is forced to false first so that switchPlayUI flips it to true and shows
				// the pause icon.
				if(service.playing){
					playing = false;
					switchPlayUI();
				}
				setUIForPlaying();
			}
			else{
				shouldReload = true;
			}
			
			// Only a file that exists on disk and is also recorded in the downloads store is
			// prepared. Otherwise the controls stay hidden until the user streams or downloads.
			if(shouldReload && item.getEnclosure() != null){
				// The file name is the last path segment, so an enclosure ending in
				// path/to/ep12.mp3 gives ep12.mp3.
				String[] splitUrl = item.getEnclosure().split("/");
				fileName = splitUrl[splitUrl.length - 1];
				File file = new File(getFilesDir(), fileName);
				if(file.exists() && HRNDownloads.getInstance(getApplicationContext()).containsItem(item) != null){
					String url = file.getAbsolutePath();
					setupMediaPlayer(url);
				}
			}
		}

		// Only the flag is cleared. The service reference is kept.
		public void onServiceDisconnected(ComponentName arg0) {
			bound = false;
		}
	};


	public RssItem getItem() {
		return item;
	}
	public void setItem(RssItem item) {
		this.item = item;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view_episode);
		setupActionBar();
		Intent intent = getIntent();
		// The episode arrives as a Parcelable extra and the feed name becomes the screen title. A
		// null item would fail on the next lines.
		item = intent.getParcelableExtra("com.ralmeno.hrn.item");
		feedName = intent.getStringExtra("feedName");
		setTitle(feedName);
		TextView title = (TextView) findViewById(R.id.episodeTitle);
		TextView description = (TextView) findViewById(R.id.episodeDescription);
		description.setMovementMethod(new ScrollingMovementMethod());
		title.setText(item.getTitle());
		// The feed description is rendered as HTML into a scrolling text view.
		description.setText(Html.fromHtml(item.getDescription()));
		playing = false;
		playButton = (Button) findViewById(R.id.playButton);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		streamButton = (Button) findViewById(R.id.streamButton);
		playTime = (TextView) findViewById(R.id.currentPlaytime);
		duration = (TextView) findViewById(R.id.duration);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		skipButton = (Button) findViewById(R.id.skipButton);
		streamLabel = (TextView) findViewById(R.id.streamLabel);
		downloadLabel = (TextView) findViewById(R.id.downloadLabel);
		downloadButton.setBackgroundResource(R.drawable.clouddownload);	
		streamButton.setBackgroundResource(R.drawable.wifi);
		playButton.setBackgroundResource(R.drawable.play);
		skipButton.setBackgroundResource(R.drawable.reload);
		//Hide buttons by default
		seekBar.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		playTime.setVisibility(View.GONE);
		duration.setVisibility(View.GONE);
		playTime.setText("");
		duration.setText("");
		// A horizontal 0 to 100 bar, matching the percentages published by DownloadPodcast.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading Episode");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		//If we don't have an enclosure, disable the download button.
		if(item.getEnclosure() == null){
			streamButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			downloadLabel.setVisibility(View.GONE);
			streamLabel.setVisibility(View.GONE);
		}
		// The live item can be streamed but not downloaded. setUIForPlaying and setupSeekBar also
		// drop its seek and time controls.
		if(item.getTitle().equals("HRN Live")){
			downloadButton.setVisibility(View.GONE);
			downloadLabel.setVisibility(View.GONE);

		}
		/**
		* This launches an Async Task that will download the mp3 to the device
		*/
	downloadButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click starts a new download task for the enclosure URL.
			new DownloadPodcast(v.getContext()).execute(item.getEnclosure());
			System.out.println("URL: " + item.getEnclosure());
		}
	});	
	streamButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			startStream();
		}
	});
	playButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			play();
		}
	});
	skipButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			skip();
		}
	});
	}

	@Override
	protected void onStart() {
	    super.onStart();
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	// These flags are reset on every start. binding is set before bindService so that onResume,
	// which follows onStart, does not bind again.
	playing = false;
	binding = true;
	isPlayingActivity = false;
	// The saved copy replaces the intent's item so that its stored play position is the one used.
	if(HRNDownloads.getInstance(this).containsItem(item) != null){
		System.out.println("Loading saved item");
		item = HRNDownloads.getInstance(this).getItem(item);
	}
	//Binding UI to service
	System.out.println("Connecting to service");
	Intent mIntent = new Intent(this, HRNMediaPlayerService.class);
	bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
	// Starting the service as well as binding it keeps it running after onStop unbinds, so
	// playback can continue off screen.
	startService(mIntent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Being offline only shows a warning; nothing is disabled here.
		if(!isNetworkOnline()){
			Toast.makeText(this, "No Internet Connection: Episodes cannot be streamed or downloaded until internet is available.", Toast.LENGTH_LONG)
			.show();
		}
	// Rebinds only when neither connected nor waiting for a connection.
	if(!bound && !binding){
		System.out.println("Reconnecting to service");
		binding = true;
		Intent mIntent = new Intent(this, HRNMediaPlayerService.class);
		bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
		startService(mIntent);
	}
	if(playing){
		playButton.setBackgroundResource(R.drawable.pause);
	}
	else{
		playButton.setBackgroundResource(R.drawable.play);
	}
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
		protected void onStop() {
		super.onStop();
			// The service's back reference is cleared before unbinding, so the service holds no
			// reference to a stopped screen.
			if(bound){
				service.activity = null;
				unbindService(connection);
				bound = false;
			}
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Returns true when either the mobile or the Wi-Fi network info reports CONNECTED.
	 */
	public boolean isNetworkOnline() {
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobile is checked first, then Wi-Fi. Any exception is reported as offline.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){
			e.printStackTrace();  
			return false;
		}
		return status;
	}
	
	/**
	 * Opens a new instance of this screen for the item the downloads store reports as currently
	 * playing.
	 */
	public void showPlaying(){
		Intent intent = new Intent(this, ViewEpisodeActivity.class);
		intent.putExtra("com.ralmeno.hrn.item", (Parcelable) HRNDownloads.getInstance(this).getPlayingItem() );
		startActivity(intent);
	}
	/**
	* This sets the service's activity to this instance so the service can call back.
	*/
	public void setServiceActivity(){
		service.activity = this;
		isPlayingActivity = true;
	}
	@Override
	public void run() {
		// Runs on a worker thread and updates the seek bar once a second until the position
		// reaches the duration or the screen unbinds. It exits early on any exception. Items titled
		// "HRN Live" get no polling.
		if(!item.getTitle().equals("HRN Live")){
			int currentPosition = 0;
			if(service != null && service.mediaPlayer != null)
			try{
				// The total is read once. The loop ends when the polled position reaches it, when
				// the screen unbinds, or when a read throws.
				int total = service.mediaPlayer.getDuration();
				while (bound && service != null && currentPosition<total) {
				    try {
				        Thread.sleep(1000);
				        currentPosition= service.mediaPlayer.getCurrentPosition();	
						// Setting progress fires onProgressChanged with fromUser false, so the
						// time label updates without seeking.
						seekBar.setProgress(currentPosition);
				    } catch (Exception e) {
				        return;
				    } 
				}
			}
			catch(Exception e){}
		}
		
	}
	/**
	 * Swaps the download and stream choices for playback controls. For the live item only the play
	 * button is shown.
	 */
	public void setUIForPlaying(){
		seekBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
		playTime.setVisibility(View.VISIBLE);
		duration.setVisibility(View.VISIBLE);
		downloadButton.setVisibility(View.GONE);
		streamButton.setVisibility(View.GONE);
		downloadLabel.setVisibility(View.GONE);
		streamLabel.setVisibility(View.GONE);
		if(item.getTitle().equals("HRN Live")){
			seekBar.setVisibility(View.GONE);
			playTime.setVisibility(View.GONE);
			duration.setVisibility(View.GONE);
			skipButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Reverses setUIForPlaying after a download is deleted. It shows the download and stream
	 * controls without rechecking the live title or a missing enclosure.
	 */
	public void setOriginalUI(){
		seekBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		playTime.setVisibility(View.GONE);
		duration.setVisibility(View.GONE);
		downloadButton.setVisibility(View.VISIBLE);
		streamButton.setVisibility(View.VISIBLE);
		downloadLabel.setVisibility(View.VISIBLE);
		streamLabel.setVisibility(View.VISIBLE);
	}
	private void startStream(){
		// No analytics event is logged when the screen was opened from the Downloads list.
		if(!feedName.equals("Downloads")){
			Map<String, String> feedMap = new HashMap<String, String>();
			feedMap.put("Show", feedName);
			FlurryAgent.logEvent("Streamed", feedMap);
		}
		// A spinner replaces the horizontal download dialog. onPrepared dismisses it once the
		// stream can play.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Loading Stream");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		// This flag makes onPrepared start playback on its own, and play copies it to the service.
		streaming = true;
		setupMediaPlayer(item.getEnclosure());
		HRNDownloads.getInstance(this).addStreamItem(item, this);
	}
	/**
	* This will convert milliseconds to real time
	*/
	private String convertToTime(int milliseconds){
		int hours = milliseconds/3600000;
		milliseconds -= hours * 3600000;
		int minutes = milliseconds/60000;
		milliseconds -= minutes * 60000;
		int seconds = milliseconds/1000;
		String time = "";
		if(hours > 0){
			time += hours + ":";
		}
		if(minutes > 9){
			time += minutes + ":";
		}
		else if(minutes > 0){
			time += "0" + minutes + ":";
		}
		else{
			time += "00:";
		}
		if(seconds > 9){
			time += seconds;
		}
		else if(seconds > 0){
			time += "0" + seconds;
		}
		else{
			time += "00"; 
		}
		return time;
	}
	
	/**
	* This downloads the podcast in the background.
	*/
	private class DownloadPodcast extends AsyncTask<String, Integer, String> {
		Context context;
		public DownloadPodcast(Context con){
			context = con;
		}
		@Override
	    protected String doInBackground(String... url) {
	        try {
	        	String currentUrl = url[0];
	        	String referer = "";
	        	HttpURLConnection httpCon;
	        	// Redirects are followed by hand because automatic following is off. A 301 or 302
	        	// Location is resolved against the current URL, and that URL is sent as the
	        	// Referer on the next request. Any other status ends the loop.
	        	while(true){
		        	System.out.println(currentUrl);
		            URL checkUrl = new URL(currentUrl);
	                httpCon = (HttpURLConnection) checkUrl.openConnection();
	                if(!referer.isEmpty()){
		                httpCon.setRequestProperty("Referer", referer);
	                }
	                httpCon.setConnectTimeout(15000);
	                httpCon.setReadTimeout(15000);
	                httpCon.setInstanceFollowRedirects(false);
	                httpCon.setRequestProperty("User-Agent", "Mozilla/5.0...");
		    	    boolean isRedirect = false;
					int status = httpCon.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM)
							isRedirect = true;
					}
				
					if (isRedirect) {	
						// get redirect url from "location" header field
						String newUrl = httpCon.getHeaderField("Location");
					    // open the new connection again
						URL base = new URL(currentUrl);
						URL next = new URL(base, newUrl);
						referer = currentUrl;
						currentUrl = next.toExternalForm();						
					}
					else{
		                break;
					}
            }
	            URL fileUrl = new URL(currentUrl);
                // The length comes from the last response in the chain. For enclosures containing
                // libsyn, a fresh connection to the original URL supplies both the length and the
                // data instead.
                int fileLength = httpCon.getContentLength();
            if(url[0].contains("libsyn")){
                fileUrl = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                fileLength = conn.getContentLength();
            }
	        // download the file
            InputStream input = new BufferedInputStream(fileUrl.openStream());
            // The local file name is the last path segment of the enclosure URL.
            // onServiceConnected, onPostExecute, onCreateOptionsMenu and the catch below find the
            // file by the same rule, so all five must stay in step.
            String[] splitUrl = url[0].split("/");
            String fileName = splitUrl[splitUrl.length - 1];
	        OutputStream output = new FileOutputStream(new File(context.getFilesDir(), fileName));
	        // Each 1 KB read adds to total, and the percent is total*100/fileLength. For example,
	        // 512000 of 1024000 bytes gives 50.
	        byte data[] = new byte[1024];
		    long total = 0;
		    int count;
		    while ((count = input.read(data)) != -1) {
	        	total += count;
	            // publishing the progress....
	        	publishProgress((int) (total * 100 / fileLength));
	            // writing data to file
	            output.write(data, 0, count);
	        }
	        // The item is recorded as downloaded before the output stream is flushed and closed.
	        HRNDownloads.getInstance(context).addItem(item, context);
	        // flushing output
	        output.flush();
	        // closing streams
	        output.close();
	        input.close();
	    } catch (Exception e) {
	    	System.out.println("Error Downloading Podcast: " + e.getMessage());
	    	e.printStackTrace();
	    	// A partial file is removed, and null tells onPostExecute that nothing was saved.
	    	String[] splitUrl = url[0].split("/");
	    	new File(context.getFilesDir(), splitUrl[splitUrl.length - 1]).delete();
	    	return null;
	    }
	    return "Success";
	}
    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed whether or not the download succeeded.
        mProgressDialog.dismiss();
        // A null result means failure, and it is only logged.
        if (result == null) {
            System.out.println("Couldn't parse feed in background");
        }
        else{
        	// The saved file is prepared but not played, because streaming stays false. The live
        	// item is never prepared here.
        	if(item.getEnclosure() != null && !item.getTitle().equals("HRN Live")){
            	String[] splitUrl = item.getEnclosure().split("/");
            	fileName = splitUrl[splitUrl.length - 1];
        		File file = new File(getFilesDir(), fileName);
        		if(file.exists()){
                	String url = file.getAbsolutePath();
                	setupMediaPlayer(url);
        		}                		
        	}
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    	if(!feedName.equals("Downloads")){
			Map<String, String> feedMap = new HashMap<String, String>();
			feedMap.put("Show", feedName);
			FlurryAgent.logEvent("Downloaded", feedMap);
    	}
        mProgressDialog.show();
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The dialog's progress is updated from the published percentage.
        if(mProgressDialog != null)
        	 mProgressDialog.setProgress(progress[0]);
    }
    }
	/**
	 * A previous local player is released only when the service does not also use it. Spaces in
	 * the URL are encoded as %20. prepareAsync finishes in onPrepared. I/O and argument errors are
	 * only logged, so the UI stays as it was.
	 */
	private void setupMediaPlayer(String url){
        try {	            
        	if(mediaPlayer != null && (service == null || mediaPlayer != service.mediaPlayer))
        		mediaPlayer.release();
        	mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url.replaceAll(" ", "%20"));
            mediaPlayer.setOnPreparedListener(ViewEpisodeActivity.this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } 
        catch (IllegalArgumentException e) {
        	System.out.println(e.getMessage());

		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Resumes from the saved position for any item except the live one.
		if(item.getCurrentPlayingTime() > 0 && !item.getTitle().equals("HRN Live")){
			mp.seekTo(item.getCurrentPlayingTime());
		}
		setupSeekBar();
		setUIForPlaying();
		// Streams start as soon as they are prepared. Downloaded files wait for the play button.
		if(streaming){
			//dismiss the loading dialog once the stream is prepared
			try{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			}
			catch(Exception e){}
			play();
		}
	}

	/**
	 * Before play, the bar reads the local player. Once this screen owns the service's playback,
	 * it reads the service's player and starts the polling thread. An unprepared player throws
	 * IllegalStateException, which is logged.
	 */
	public void setupSeekBar(){
		if(!item.getTitle().equals("HRN Live") && mediaPlayer != null){
			if(!isPlayingActivity){
				seekBar.setMax(mediaPlayer.getDuration());
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			}
			else{
				try{
					seekBar.setMax(service.mediaPlayer.getDuration());
					seekBar.setProgress(service.mediaPlayer.getCurrentPosition());
					//Start the seekbar thread
					new Thread(this).start();
				}
				catch(IllegalStateException e){
					System.out.println("Media Player not iniatilized");
				}
			}
			// Both labels are taken from the seek bar, so they match whichever player filled it.
			duration.setText(convertToTime(seekBar.getMax()));
			playTime.setText(convertToTime(seekBar.getProgress()));
		}
	}

	public void stop(){
		// Delegates to the service, so it requires a bound service.
		service.stop();
	}
	private void skip(){
		if(isPlayingActivity){
			// Jumps back 30 s, clamped at zero. For example, a progress of 20000 gives -10000,
			// which becomes 0. It does nothing until this screen owns playback.
			int skipTo = seekBar.getProgress() - 30000;	
			if(skipTo < 0)
				skipTo = 0;
			seekBar.setProgress(skipTo);
			service.skip(skipTo);
			playTime.setText(convertToTime(seekBar.getProgress()));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		//Not Implemented
	}
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		//Not Implemented
	}
	/**
	 * The icon shows the next action, so pause is shown while playing. The flag flips after the
	 * icon changes.
	 */
	public void switchPlayUI(){
		if(!playing){
			playButton.setBackgroundResource(R.drawable.pause);
		}
		else{
			playButton.setBackgroundResource(R.drawable.play);
		}
		playing = !playing;
	}
	private void play(){
		// On the first play, any existing service playback is stopped, the service adopts this
		// item and player, seeks to the bar's position and polling starts. Later calls go straight
		// to service.play.
		if(!isPlayingActivity){
			if(service.mediaPlayer != null)
				service.stop();
			setServiceActivity();
			service.item = item;
			HRNPlaying.getInstance().setCurrentPlaying(item);
			service.mediaPlayer = mediaPlayer;
			service.skip(seekBar.getProgress());
			//Start the seekbar thread
			new Thread(this).start();
		}
		if(streaming)
			service.streaming = true;
		else
			service.streaming = false;
		service.play();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek, and only once the service owns this screen's player.
		if(fromUser && isPlayingActivity){
			service.skip(progress);
		}
		playTime.setText(convertToTime(seekBar.getProgress()));
	}
	private void setupActionBar() {
		// Up navigation is enabled only where the action bar exists, on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu, which holds delete, appears only when the episode's file exists. Returning
		// false shows no menu.
		if(item.getEnclosure() != null){
			String[] splitUrl = item.getEnclosure().split("/");
			fileName = splitUrl[splitUrl.length - 1];
			//Checks to see if the option menu should be loaded based on if the podcast has been downloaded
			File testFile = new File(getFilesDir(), fileName);
			if(testFile.exists()){
				getMenuInflater().inflate(R.menu.view_episode, menu);
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.delete:
			// The episode is removed from the downloads store and the controls are restored.
			// invalidateOptionsMenu reruns onCreateOptionsMenu, which drops the menu once the file
			// is gone.
			HRNDownloads.getInstance(this).removeItem(this.item, this);
			setOriginalUI();
			invalidateOptionsMenu();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
