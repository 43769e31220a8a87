/*
 * Lists the episodes of one show, read from its RSS feed in the background, or, for "Downloads",
 * the items HRNDownloads holds. A tap opens the episode screen with the item and the feed name.
 */
package com.ralmeno.hrn;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.net.URL;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssReader;

public class ViewEpisodesActivity extends Activity {
	ListView list;
	String feedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_episodes);
		Intent intent = getIntent();
		feedName = intent.getStringExtra("feedName");
		String feedUrl = intent.getStringExtra("feedUrl");
		setTitle(feedName);
		list = (ListView) findViewById(R.id.episodeList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(ViewEpisodesActivity.this, ViewEpisodeActivity.class);
				i.putExtra("com.ralmeno.hrn.item",
						(Parcelable) ((RssItemAdapter) parent.getAdapter()).items.get(position));
				i.putExtra("feedName", feedName);
				startActivity(i);
			}
		});
		// The downloads list is shown by reference, so a delete shows up on coming back.
		if(feedUrl.equals("Downloads")){
			list.setAdapter(new RssItemAdapter(this,
					HRNDownloads.getInstance(this).getDownloads().getRssItems()));
		}
		else{
			new ReadFeed().execute(feedUrl);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Statuses and played marks may have changed on the episode screen.
		if(list.getAdapter() != null){
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	* This reads and parses the feed in the background; null means it could not be read.
	*/
	private class ReadFeed extends AsyncTask<String, Void, RssFeed> {
		@Override
		protected RssFeed doInBackground(String... url) {
			try {
				return RssReader.read(new URL(url[0]));
			} catch (Exception e) {
				System.out.println("Error Reading Feed: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(RssFeed feed) {
			if(feed == null){
				Toast.makeText(ViewEpisodesActivity.this, "This show's episodes could not be loaded.", Toast.LENGTH_LONG).show();
			}
			else{
				list.setAdapter(new RssItemAdapter(ViewEpisodesActivity.this, feed.getRssItems()));
			}
		}
	}
}
