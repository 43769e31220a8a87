/*
 * Robolectric tests for the episode screen and the media player service it binds: download,
 * stream, play and pause, the notification, seeking, audio focus, saved positions, delete, and the
 * live stream. Each test opens ViewEpisodeActivity through HrnTestBase.openEpisode, clicks its
 * buttons, and runs queued main-looper work with idle or idleFor. It then checks the activity's
 * fields together with the single HRNMediaPlayerService that the base class binds. Media sources
 * are first registered with ShadowMediaPlayer with a duration, so the simulated player can prepare
 * them and move the playback position as looper time passes. Downloads are fetched from the base
 * class's local HTTP server.
 */
package com.ralmeno.hrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nl.matshofman.saxrssreader.RssItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

public class EpisodeTest extends HrnTestBase {

    /** An episode whose file is already downloaded, with its audio registered. */
    private RssItem downloaded(String title) throws Exception {
        // The enclosure is never served. The item counts as downloaded because of the file placed
        // in the files dir, the 60000 ms media registered for that file, and the entry added to
        // HRNDownloads.
        RssItem item = episode(title, "http://127.0.0.1/files/ep3.mp3");
        File file = new File(app.getFilesDir(), "ep3.mp3");
        // The file is left empty: tests only need it to exist (the delete test checks that it goes
        // away), while playback comes from the registered media info.
        new FileOutputStream(file).close();
        media(file.getAbsolutePath(), 60000);
        HRNDownloads.getInstance(app).addItem(item, app);
        return item;
    }

    /**
     * Hidden means GONE, not INVISIBLE, so a view the screen only makes invisible fails this
     * check.
     */
    private static void assertShown(boolean shown, View... views) {
        for (View view : views) {
            assertEquals(shown ? View.VISIBLE : View.GONE, view.getVisibility());
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void episodeScreenShowsTheItemBindsTheServiceAndGoesUp() {
        // With the network available, the screen must show no toast, offer download and stream,
        // and hide play and the seek bar until a file exists.
        ViewEpisodeActivity activity = openEpisode(episode("Episode 1", "http://127.0.0.1/ep1.mp3"), "Show");
        assertEquals("Episode 1", ((TextView) activity.findViewById(R.id.episodeTitle)).getText().toString());
        assertEquals("About Episode 1",
                ((TextView) activity.findViewById(R.id.episodeDescription)).getText().toString().trim());
        assertTrue(activity.bound);
        // The service must be started as well as bound, because the next started service is
        // checked for HRNMediaPlayerService.
        assertEquals(HRNMediaPlayerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertShown(true, activity.downloadButton, activity.streamButton);
        assertShown(false, activity.playButton, activity.seekBar);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // The home item must be handled (return true), and the parent intent that up navigation
        // uses names MainActivity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info leaves no connection. The second
        // opening must then toast a message that starts with "No Internet Connection".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        openEpisode(episode("Episode 1", "http://127.0.0.1/ep1.mp3"), "Show");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet Connection"));
    }

    @Test
    public void downloadFollowsRedirectsSavesTheFileAndOffersPlay() throws Exception {
        // The first context answers 302 with a relative Location to a percent-encoded name. The
        // download has to follow it, yet the test expects the file to be saved as ep1.mp3, the
        // name from the enclosure URL.
        String base = serve("/old/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/files/ep%2B1.mp3");
            respond(exchange, 302, new byte[0]);
        });
        serve("/files/", exchange -> respond(exchange,
                exchange.getRequestURI().getRawPath().equals("/files/ep%2B1.mp3") ? 200 : 404, new byte[3000]));
        RssItem item = episode("Episode 1", base + "/old/ep1.mp3");
        File file = new File(app.getFilesDir(), "ep1.mp3");
        // Media for the local file is registered before the download, so that once the file is
        // saved the screen can prepare it and show the seek bar.
        media(file.getAbsolutePath(), 60000);
        ViewEpisodeActivity activity = openEpisode(item, "Show");

        activity.downloadButton.performClick();
        idle();
        // 3000 bytes is the whole body the second handler sends, so a truncated copy fails here.
        assertEquals(3000, file.length());
        // containsItem is expected to return "download" for a saved file, "stream" for a streamed
        // item (as in the stream test), and null for an item that is in neither.
        assertEquals("download", HRNDownloads.getInstance(app).containsItem(item));
        assertShown(true, activity.playButton, activity.seekBar);
        assertShown(false, activity.downloadButton, activity.streamButton);
        assertFalse(activity.mProgressDialog.isShowing());
    }

    @Test
    public void failedDownloadAddsNothingAndKeepsTheButtons() throws Exception {
        // respond with an empty body sends a content length of -1, so this 404 carries no body at
        // all.
        String base = serve("/gone/", exchange -> respond(exchange, 404, new byte[0]));
        RssItem item = episode("Episode 1", base + "/gone/ep1.mp3");
        ViewEpisodeActivity activity = openEpisode(item, "Show");

        activity.downloadButton.performClick();
        idle();
        assertFalse(new File(app.getFilesDir(), "ep1.mp3").exists());
        assertNull(HRNDownloads.getInstance(app).containsItem(item));
        assertShown(true, activity.downloadButton, activity.streamButton);
        assertShown(false, activity.playButton);
        assertFalse(activity.mProgressDialog.isShowing());

        // A connection that breaks off partway leaves no file and offers no play.
        String cut = serve("/cut/", exchange -> {
            // A length of 0 selects chunked transfer, so the client cannot know the size in
            // advance. The handler flushes 1000 bytes and then throws partway through the body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new java.io.IOException("connection lost");
        });
        item = episode("Episode 2", cut + "/cut/ep2.mp3");
        media(new File(app.getFilesDir(), "ep2.mp3").getAbsolutePath(), 60000);
        activity = openEpisode(item, "Show");
        activity.downloadButton.performClick();
        idle();
        // The partial 1000-byte file must not remain once the download fails.
        assertFalse(new File(app.getFilesDir(), "ep2.mp3").exists());
        assertShown(false, activity.playButton);
    }

    @Test
    public void streamLoadsRecordsTheItemAndPlays() {
        RssItem item = episode("Episode 2", "http://127.0.0.1/ep2.mp3");
        media(item.getEnclosure(), 60000);
        ViewEpisodeActivity activity = openEpisode(item, "Show");

        // The click shows the "Loading Stream" dialog at once. idle then lets the stream prepare,
        // and the dialog must be gone afterwards.
        activity.streamButton.performClick();
        ProgressDialog dialog = activity.mProgressDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Loading Stream", shadowOf(dialog).getMessage().toString());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("stream", HRNDownloads.getInstance(app).containsItem(item));
        // Playback runs in the bound service's player, not in the activity, so the service's flag
        // and player state are what the test checks.
        assertTrue(service.playing);
        assertEquals(State.STARTED, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void playStartsWithANotificationThatOpensTheEpisodeAndPauseRemovesIt() throws Exception {
        ViewEpisodeActivity activity = openEpisode(downloaded("Episode 3"), "Show");
        assertShown(true, activity.playButton);

        // The same button toggles: the first click plays and shows the pause drawable, and the
        // second pauses and shows the play drawable.
        activity.playButton.performClick();
        assertEquals(State.STARTED, shadowOf(service.mediaPlayer).getState());
        // Both HRNDownloads.getPlayingItem and HRNPlaying.getCurrentPlaying are expected to hold
        // the started item.
        assertEquals("Episode 3", HRNDownloads.getInstance(app).getPlayingItem().getTitle());
        assertEquals("Episode 3", HRNPlaying.getInstance().getCurrentPlaying().getTitle());
        assertEquals(R.drawable.pause, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("com.hrn.hrnapp", notification.getChannelId());
        assertEquals("You're Listening to HRN", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent has to reopen ViewEpisodeActivity with the item under
        // "com.ralmeno.hrn.item", the same key that openEpisode uses.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ViewEpisodeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Episode 3", ((RssItem) opens.getParcelableExtra("com.ralmeno.hrn.item")).getTitle());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        activity.playButton.performClick();
        assertEquals(State.PAUSED, shadowOf(service.mediaPlayer).getState());
        assertEquals(R.drawable.play, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
        // Pausing must take the service out of the foreground and leave no notification posted.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aPlayerErrorRebuildsThePlayerForTheSameEpisode() {
        RssItem item = episode("Episode 2", "http://127.0.0.1/ep2.mp3");
        media(item.getEnclosure(), 60000);
        // Drives the service without any activity: it sets the item, builds a player, and then
        // fires MEDIA_ERROR_UNKNOWN. A new player, prepared for the same item, must replace the
        // failed one.
        service.item = item;
        service.initMediaPlayer(item.getEnclosure());
        MediaPlayer failed = service.mediaPlayer;

        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotSame(failed, service.mediaPlayer);
        assertEquals(State.PREPARED, shadowOf(service.mediaPlayer).getState());
        assertEquals("Episode 2", service.item.getTitle());
    }

    @Test
    public void seekBarFollowsTheDurationADragSeeksAndSkipGoesBack30Seconds() throws Exception {
        ViewEpisodeActivity activity = openEpisode(downloaded("Episode 3"), "Show");
        // The seek bar's maximum is the duration in milliseconds, and 60000 ms is shown as "01:00"
        // in mm:ss.
        assertEquals(60000, activity.seekBar.getMax());
        assertEquals("01:00", activity.duration.getText().toString());
        activity.playButton.performClick();

        activity.seekBar.setProgress(40000);
        // onProgressChanged is called with fromUser true, as a drag would report it, so the
        // service seeks to 40000 ms (checked within 100 ms).
        activity.onProgressChanged(activity.seekBar, 40000, true);
        idle();
        assertEquals(40000, service.mediaPlayer.getCurrentPosition(), 100);
        // Each skip goes back 30 s. From 40000 the first lands at 10000, shown as "00:10". The
        // second would reach -20000, and the test expects it to stop at 0.
        activity.skipButton.performClick();
        idle();
        assertEquals(10000, service.mediaPlayer.getCurrentPosition(), 100);
        assertEquals("00:10", activity.playTime.getText().toString());
        activity.skipButton.performClick();
        idle();
        assertEquals(0, service.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void audioFocusDucksPausesAndStops() throws Exception {
        ViewEpisodeActivity activity = openEpisode(downloaded("Episode 3"), "Show");
        activity.playButton.performClick();

        // Ducking drops the left volume to 0.1 and regaining focus restores 1.0. A transient loss
        // pauses and clears playing. A permanent loss, after play is resumed, must release the
        // player, clear the item and clear the playing item.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, shadowOf(service.mediaPlayer).getState());
        assertFalse(service.playing);

        activity.playButton.performClick();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(service.mediaPlayer);
        assertNull(service.item);
        assertNull(HRNDownloads.getInstance(app).getPlayingItem());
    }

    @Test
    public void pauseSavesThePositionThatAReopenedEpisodeResumesAndTheEndMarksItPlayed() throws Exception {
        RssItem item = downloaded("Episode 3");
        ViewEpisodeActivity activity = openEpisode(item, "Show");
        activity.playButton.performClick();
        // idleFor advances the shadow clock 20 s while playing, so pausing stores a position of
        // about 20000 ms as the item's current playing time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        activity.playButton.performClick();
        assertEquals(20000, HRNDownloads.getInstance(app).getItem(item).getCurrentPlayingTime(), 100);

        // A new start of the app reads the saved downloads and seeks to the saved position.
        startApp();
        activity = openEpisode(item, "Show");
        activity.playButton.performClick();
        idle();
        assertEquals(20000, service.mediaPlayer.getCurrentPosition(), 100);

        // 20 s + 41 s passes the 60 s end, so completion runs: the episode is marked played, the
        // playing item is cleared, the notification is removed and playing is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(HRNDownloads.getInstance(app).checkPlayed("Episode 3"));
        assertNull(HRNDownloads.getInstance(app).getPlayingItem());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(service.playing);
    }

    @Test
    public void deleteIsOfferedOnlyForADownloadedFileAndRemovesIt() throws Exception {
        RssItem item = downloaded("Episode 3");
        ViewEpisodeActivity activity = openEpisode(item, "Show");
        RoboMenu menu = new RoboMenu(activity);
        // The menu is shown only for a downloaded file: onCreateOptionsMenu returns true here and
        // false after the delete.
        assertTrue(activity.onCreateOptionsMenu(menu));

        // Delete must remove the file and the downloads entry, and swap the buttons back to
        // download and stream.
        activity.onOptionsItemSelected(menu.findItem(R.id.delete));
        assertFalse(new File(app.getFilesDir(), "ep3.mp3").exists());
        assertNull(HRNDownloads.getInstance(app).containsItem(item));
        assertShown(true, activity.downloadButton, activity.streamButton);
        assertShown(false, activity.playButton, activity.seekBar);
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void playingMenuOpensThePlayingEpisodeInItsState() throws Exception {
        ViewEpisodeActivity first = openEpisode(downloaded("Episode 3"), "Show");
        first.playButton.performClick();
        // onStop on the first screen leaves the service playing. The screen opened from the
        // playing menu must then rebind and take its state from the service: pause drawable, seek
        // bar and skip shown, and a maximum of 60000.
        first.onStop();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_playing));
        ViewEpisodeActivity playing = next(main, ViewEpisodeActivity.class);
        assertTrue(playing.bound);
        assertTrue(playing.playing);
        assertEquals(R.drawable.pause, shadowOf(playing.playButton.getBackground()).getCreatedFromResId());
        assertShown(true, playing.seekBar, playing.skipButton);
        assertEquals(60000, playing.seekBar.getMax());
    }

    @Test
    public void liveStreamsOnlyWithoutSeekingAndIsNeverSaved() {
        // Registers the address the live menu entry is expected to stream, with 600000 ms of
        // media, so the shadow player can prepare it.
        media("http://stream.example/channel/live", 600000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_live));
        ViewEpisodeActivity live = next(main, ViewEpisodeActivity.class);
        assertShown(false, live.downloadButton);
        assertShown(true, live.streamButton);

        live.streamButton.performClick();
        idle();
        assertTrue(service.playing);
        assertShown(true, live.playButton);
        // While live plays, play stays available, but seeking, skipping and both time labels are
        // hidden.
        assertShown(false, live.seekBar, live.skipButton, live.playTime, live.duration);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of play, pausing must leave the live item in HRNDownloads with a saved time of
        // 0.
        live.playButton.performClick();
        assertNotNull(HRNDownloads.getInstance(app).getItem(live.item));
        assertEquals(0, HRNDownloads.getInstance(app).getItem(live.item).getCurrentPlayingTime());
    }
}
