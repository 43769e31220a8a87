/*
 * Opens the app on a grid of show logos and routes taps and menu choices to the episode screens. A
 * tap reads the show name and feed URL at the tapped position, logs a "Viewed" analytics event and
 * opens the episode list. The menu offers downloads, the playing episode, an about screen,
 * recording and the live stream. Analytics sessions open in onStart and close in onStop.
 */
package com.ralmeno.hrn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import nl.matshofman.saxrssreader.RssItem;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance();
		setContentView(R.layout.activity_main);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		ImageAdapter ia = new ImageAdapter(this);
		gridview.setAdapter(ia);

		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(
		        AdapterView<?> parent, View v, int position, long id) {
		        
				Intent i = new Intent(parent.getContext(), ViewEpisodesActivity.class);
				// A bare adapter is enough here because only the static-order name and URL arrays
				// are read, at the same position as the tapped logo.
				ImageAdapter ia = new ImageAdapter();
				Map<String, String> feedMap = new HashMap<String, String>();
				feedMap.put("Show", ia.getFeeds()[position]);
				FlurryAgent.logEvent("Viewed", feedMap);

				// The list screen receives the show name and its feed URL as two string extras.
				i.putExtra("feedName", ia.getFeeds()[position]);

				i.putExtra("feedUrl", ia.getFeedUrls()[position]);

				startActivity(i);
		    }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		HRNDownloads hrnDownloads = HRNDownloads.getInstance(this);
		// The playing menu is chosen only when HRNDownloads has a playing item at the moment the
		// menu is created.
		if( hrnDownloads.getPlayingItem() != null ){
			getMenuInflater().inflate(R.menu.main_playing, menu);
		}
		else{
			getMenuInflater().inflate(R.menu.main, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_downloads:
				showDownloads();
				return true;
			case R.id.action_playing:
				showPlaying();
				return true;
			case R.id.action_about:
				showAbout();
				return true;
			case R.id.action_record:
				showRecord();
				return true;
			case R.id.action_live:
				showLive();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void showPlaying(){
		Intent i = new Intent(this, ViewEpisodeActivity.class);
		// The playing item is passed to the single-episode screen as a Parcelable extra.
		i.putExtra("com.ralmeno.hrn.item",
				(Parcelable) HRNDownloads.getInstance(this).getPlayingItem());
		startActivity(i);
	}

	public void showDownloads(){
		Intent i = new Intent(this, ViewEpisodesActivity.class);
		i.putExtra("feedName", "Downloads");
		// "Downloads" fills both extras so that the list screen gets the same two keys as for a
		// real show.
		i.putExtra("feedUrl", "Downloads");
		startActivity(i);
	}

	public void showLive(){
		// The live stream is a hand-built item rather than one from a feed; its "HRN Live" title
		// is what the player service checks to skip seeking and position saving.
		RssItem item = new RssItem();
		item.setTitle("HRN Live");
		item.setDescription("Horses in the Morning is live Monday-Friday 10-11:30am and for special events.");
		item.setEnclosure("http://stream.example/channel/live");

		Intent i = new Intent(this, ViewEpisodeActivity.class);
		i.putExtra("com.ralmeno.hrn.item", (Parcelable) item);
		i.putExtra("feedName", "HRN Live");
		startActivity(i);
	}

	public void showAbout(){

		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}


	public void showRecord(){

		Intent i = new Intent(this, RecordActivity.class);
		startActivity(i);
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

}
