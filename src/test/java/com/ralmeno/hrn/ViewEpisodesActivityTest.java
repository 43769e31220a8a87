/*
 * Drives ViewEpisodesActivity under Robolectric in three cases: a real feed served over local
 * HTTP, the downloads list (opened by passing "Downloads" as both feed name and URL), and feeds
 * that fail to load. Each test opens the screen through list, which puts feedName and feedUrl into
 * the intent. Rows are read back through row and text. The downloads test changes the shared
 * HRNDownloads and HRNPlaying singletons and then calls onStart again on the same activity.
 */
package com.ralmeno.hrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import nl.matshofman.saxrssreader.RssItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewEpisodesActivityTest extends HrnTestBase {

    /**
     * The two items differ on purpose: a CDATA HTML description with a numeric "+0000" offset,
     * then a plain-text description with a "GMT" zone name. Their order fixes the expected row
     * positions 0 and 1.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
            + "<item><title>Episode 1</title><pubDate>Tue, 03 Mar 2026 10:00:00 +0000</pubDate>"
            + "<description><![CDATA[<p>First</p>]]></description>"
            + "<enclosure url=\"http://127.0.0.1/ep1.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode 2</title><pubDate>Sun, 14 Dec 2025 12:30:00 GMT</pubDate>"
            + "<description>Second</description>"
            + "<enclosure url=\"http://127.0.0.1/ep2.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    private ViewEpisodesActivity list(String feedName, String feedUrl) {
        return open(ViewEpisodesActivity.class, new Intent(app, ViewEpisodesActivity.class)
                .putExtra("feedName", feedName).putExtra("feedUrl", feedUrl));
    }

    /**
     * Passing a null convertView builds a fresh row on each call, so every assertion sees the
     * adapter's current data and never a recycled view.
     */
    private static View row(ViewEpisodesActivity activity, int position) {
        ListView list = activity.findViewById(R.id.episodeList);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFeedsEpisodesAndATapOpensOne() throws Exception {
        String base = serve("/rss", exchange -> respond(exchange, 200, FEED.getBytes(StandardCharsets.UTF_8)));
        ViewEpisodesActivity activity = list("Stable Scoop", base + "/rss");
        assertEquals("Stable Scoop", activity.getTitle());
        ListView list = activity.findViewById(R.id.episodeList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Episode 1", text(row(activity, 0), R.id.title));
        // Dates are expected as MM/dd/yy: 3 March 2026 gives "03/03/26", and 14 December 2025
        // gives "12/14/25".
        assertEquals("03/03/26", text(row(activity, 0), R.id.date));
        assertEquals("12/14/25", text(row(activity, 1), R.id.date));

        // Clicks position 1 with id 0. The asserts that follow expect Episode 2, not the first
        // item, to reach ViewEpisodeActivity.
        list.performItemClick(row(activity, 1), 1, 0);
        ViewEpisodeActivity episode = next(activity, ViewEpisodeActivity.class);
        assertEquals("Stable Scoop", episode.feedName);
        assertEquals("Episode 2", episode.item.getTitle());
        assertEquals("http://127.0.0.1/ep2.mp3", episode.item.getEnclosure());
        assertEquals("Second", ((TextView) episode.findViewById(R.id.episodeDescription)).getText().toString());
    }

    @Test
    public void downloadsListShowsDownloadedItemsAndCurrentMarks() {
        RssItem item = episode("Episode 1", "http://127.0.0.1/ep1.mp3");
        HRNDownloads.getInstance(app).addItem(item, app);
        ViewEpisodesActivity activity = list("Downloads", "Downloads");
        assertEquals("Downloaded", text(row(activity, 0), R.id.status));
        // The played marker must stay hidden until addPlayed has recorded the title.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.played).getVisibility());

        // Coming back to the list shows what happened on the episode screen.
        HRNDownloads.getInstance(app).addPlayed("Episode 1", app);
        HRNPlaying.getInstance().setCurrentPlaying(item);
        // Calling onStart directly, without recreating the activity, checks that the same instance
        // refreshes its rows when it comes back to the front.
        activity.onStart();
        assertEquals("Playing", text(row(activity, 0), R.id.status));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.played).getVisibility());
    }

    @Test
    public void feedsThatCannotBeReadLeaveTheListEmptyWithAMessage() throws Exception {
        String base = serve("/missing", exchange -> respond(exchange, 404, new byte[0]));
        serve("/html", exchange -> respond(exchange, 200, "<html><p>not a feed".getBytes(StandardCharsets.UTF_8)));
        for (String url : new String[] {base + "/missing", base + "/html"}) {
            // Resetting before each URL stops the toast from the first URL from satisfying the
            // check for the second.
            ShadowToast.reset();
            ViewEpisodesActivity activity = list("Broken", url);
            // A null adapter means no list was set at all, both for a 404 and for a 200 response
            // whose body is HTML rather than RSS.
            assertNull(((ListView) activity.findViewById(R.id.episodeList)).getAdapter());
            assertTrue(ShadowToast.showedToast("This show's episodes could not be loaded."));
        }
    }
}
