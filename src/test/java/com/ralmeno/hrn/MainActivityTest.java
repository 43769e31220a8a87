/*
 * Robolectric tests for the main screen's grid of shows and its options menu. Each check reads the
 * intents that the screen started from its shadow instead of opening the screens, and sets a
 * playing item in HRNDownloads to see how the menu and the playing entry respond.
 */
package com.ralmeno.hrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import nl.matshofman.saxrssreader.RssItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class MainActivityTest extends HrnTestBase {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void gridShowsTheShowsAndATapOpensTheTappedShow() {
        MainActivity activity = main();
        GridView grid = activity.findViewById(R.id.gridview);
        // 24 shows are expected. Position 4 is the fifth show, whose name and feed URL must become
        // the extras for ViewEpisodesActivity.
        assertEquals(24, grid.getAdapter().getCount());

        // getView builds a throwaway view for the click, so the listener is expected to pick the
        // show by position, not by the view.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewEpisodesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Horsemanship Radio", started.getStringExtra("feedName"));
        assertEquals("http://show05.example/rss", started.getStringExtra("feedUrl"));
    }

    @Test
    public void menuOffersPlayingOnlyWhileAnItemPlays() {
        MainActivity activity = main();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Without a playing item the menu has 4 entries and no action_playing. A new RoboMenu is
        // built for the second check so that entries from the first call do not carry over.
        assertEquals(4, menu.size());
        assertNull(menu.findItem(R.id.action_playing));

        HRNDownloads.getInstance(app).setPlayingItem(episode("Episode 1", "http://127.0.0.1/a.mp3"));
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Once HRNDownloads holds a playing item, the rebuilt menu must gain the fifth entry,
        // action_playing.
        assertEquals(5, menu.size());
        assertNotNull(menu.findItem(R.id.action_playing));
    }

    private Intent choose(MainActivity activity, int id) {
        // The item is passed straight to onOptionsItemSelected, with no menu built, and the
        // returned intent is consumed from the shadow.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachMenuEntryStartsItsScreen() {
        MainActivity activity = main();
        Intent downloads = choose(activity, R.id.action_downloads);
        assertEquals(ViewEpisodesActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("Downloads", downloads.getStringExtra("feedName"));
        // "Downloads" as both name and URL is the value ViewEpisodesActivity checks in order to
        // show the HRNDownloads list instead of reading a feed.
        assertEquals("Downloads", downloads.getStringExtra("feedUrl"));

        HRNDownloads.getInstance(app).setPlayingItem(episode("Episode 1", "http://127.0.0.1/a.mp3"));
        Intent playing = choose(activity, R.id.action_playing);
        assertEquals(ViewEpisodeActivity.class.getName(), playing.getComponent().getClassName());
        // The playing entry must carry the playing item as a Parcelable under
        // "com.ralmeno.hrn.item".
        assertEquals("Episode 1", ((RssItem) playing.getParcelableExtra("com.ralmeno.hrn.item")).getTitle());

        Intent live = choose(activity, R.id.action_live);
        assertEquals(ViewEpisodeActivity.class.getName(), live.getComponent().getClassName());
        // The live entry opens the episode screen with an item titled "HRN Live".
        assertEquals("HRN Live", ((RssItem) live.getParcelableExtra("com.ralmeno.hrn.item")).getTitle());

        assertEquals(AboutActivity.class.getName(), choose(activity, R.id.action_about).getComponent().getClassName());
        assertEquals(RecordActivity.class.getName(), choose(activity, R.id.action_record).getComponent().getClassName());
    }
}
