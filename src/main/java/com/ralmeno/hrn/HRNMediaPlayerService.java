/*
 * Plays one episode or the live stream through a single MediaPlayer owned by a bound service. It
 * also keeps the saved listening position, the foreground notification, the Wi-Fi lock and audio
 * focus in step with that player. A client binds, reaches the instance through LocalBinder, sets
 * item and calls initMediaPlayer, then calls play(), which toggles between starting and pausing.
 * onPrepared restores the saved position and updates the attached ViewEpisodeActivity, while
 * stop() and finished() end playback. Almost every method reads the shared fields item,
 * mediaPlayer, playing, streaming and activity, and an item titled "HRN Live" is never seeked or
 * saved.
 */
package com.ralmeno.hrn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import nl.matshofman.saxrssreader.RssItem;

public class HRNMediaPlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * One binder is returned to every client, so all bound clients reach the same service
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();

    WifiManager.WifiLock wifiLock;

    MediaPlayer mediaPlayer = null;
    /**
     * Flipped only by play(), and cleared by stop() and finished(); play() tests this flag, not
     * mediaPlayer.isPlaying(), to choose between starting and pausing.
     */
    boolean playing = false;

    /**
     * The episode being played; onPrepared and skip() dereference it without a null check, so it
     * must be set before they run.
     */
    RssItem item = null;

    public RssItem getItem() {
        return item;
    }

    public void setItem(RssItem item) {
        this.item = item;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Works only for clients in the same process, since getService hands back the service object
     * itself rather than a cross-process proxy.
     */
    public class LocalBinder extends Binder {
        HRNMediaPlayerService getService() {
            // Return this service so clients can call public methods
            return HRNMediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {


        // Focus is requested once, when the service is created, with this service registered as
        // the listener for every later focus change.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onDestroy() {
        if( mediaPlayer != null) {
            mediaPlayer.release();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // The position is saved before any case below can stop or pause the player, so a focus
        // loss keeps the listener's place.
        if(mediaPlayer != null){
            savePosition();
        }

        switch (focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                // With no player of its own, the service adopts the player held by the attached
                // activity, if there is one.
                if (mediaPlayer == null){
                    if( activity != null){
                        mediaPlayer = activity.mediaPlayer;
                    }
                }
                else{
                    try {
                        // Only a player that is already playing is touched here; its volume goes
                        // back to full after a duck set it to 0.1.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                    }
                    catch(IllegalStateException e){
                        System.out.println("Media Player not iniatilized");
                    }

                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null){

                try {
                    // A permanent loss runs the full stop(), which releases the player, clears
                    // item and removes the notification.
                    if (mediaPlayer.isPlaying() ) {
                        stop();

                    }
                }
                catch(IllegalStateException e){
                    System.out.println("Media Player not iniatilized");
                }

                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            // play() toggles on the playing flag, so when that flag is true this
                            // call pauses, cancels the notification and releases the Wi-Fi lock.
                            play();
                        }
                    } catch (IllegalStateException e) {
                        System.out.println("Media Player not iniatilized");
                    }
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) {
                    try{
                        if (mediaPlayer.isPlaying()) {
                            // Ducking lowers both channels to a tenth of full volume; the
                            // AUDIOFOCUS_GAIN case restores 1.0.
                            mediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    } catch (IllegalStateException e) {
                        System.out.println("Media Player not iniatilized");
                    }
                }
                break;
        }

    }

    /**
     * Remembered so that onError can rebuild the player from the same source.
     */
    String currentUrl;
    public void initMediaPlayer(String url) {

        try {
            if( mediaPlayer != null ){
                // stop() also saves the old position, clears item and drops the foreground
                // notification, so item is put back for onPrepared and play() to read.
                RssItem current = item;
                stop();
                item = current;
            }
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            currentUrl = url;
            // prepare() blocks until the source is ready or throws; an IOException or
            // IllegalArgumentException is only printed, which leaves an unprepared player in
            // mediaPlayer.
            mediaPlayer.prepare();

        } catch (IOException e) {
            System.out.println(e.getMessage());
        } catch (IllegalArgumentException iae ){
            System.out.println(iae.getMessage());
        }

    }

    @Override
    public void onPrepared(MediaPlayer player) {

        // The live stream has no position to resume. For an episode, a stored time such as 95000
        // ms is sought to, and 0 means start from the beginning.
        if(!item.getTitle().equals("HRN Live")){
            if(item.getCurrentPlayingTime() > 0) {
                player.seekTo(item.getCurrentPlayingTime());
            }
        }


        if( activity != null){
            activity.setupSeekBar();
            activity.setUIForPlaying();
        }

    }

    /**
     * Set by the bound activity; every UI callback checks it for null because the service can run
     * with no screen attached.
     */
    public ViewEpisodeActivity activity;
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        System.out.println(String.format("Error(%s%s)", what, extra));
        // The server-died and unknown errors reset the player first. Every other error goes
        // straight on to initMediaPlayer, which stops and replaces the player anyway.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            mp.reset();
        } else if( what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
            mp.reset();
        }
        initMediaPlayer(currentUrl);
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    /**
     * When true, play() holds a Wi-Fi lock while audio plays and releases it when pausing or
     * stopping.
     */
    boolean streaming = false;
    public HRNMediaPlayerService() {
    }

    public void stop(){
        // The position must be saved before the player is released, because savePosition reads it
        // from the live player.
        savePosition();
        if( mediaPlayer != null ){
            try {
                mediaPlayer.stop();
            }
            catch(IllegalStateException e){
                System.out.println("Media Player not iniatilized");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (streaming && wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        // Clearing item means a later savePosition() does nothing until a new item is set.
        item = null;
        playing = false;
        if( activity != null)
        {
            activity.switchPlayUI();
        }

        // Removes foreground status and its notification, cancels every notification this app
        // posted, and clears the playing item that the main menu checks.
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        HRNDownloads.getInstance(this).setPlayingItem(null);
    }

    public void skip(int newTime){
        // Seeking happens only while the player is actually playing; newTime is in milliseconds,
        // the unit used by MediaPlayer.seekTo.
        if(!item.getTitle().equals("HRN Live")) {
            if (mediaPlayer != null){
                try
                {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(newTime);
                    }
                }
                catch(IllegalStateException e){
                    System.out.println("Media Player not iniatilized");
                }
            }
        }
    }

    /**
     * Writes the current position into the stored copy held by HRNDownloads, not into item.
     * Nothing is written for the live stream, for items that HRNDownloads does not hold, or while
     * the player is paused.
     */
    public void savePosition(){
        if(item != null){
            if(!item.getTitle().equals("HRN Live")) {
                System.out.println("Saving");
                HRNDownloads hrnDownloads = HRNDownloads.getInstance(getApplicationContext());
                RssItem saveditem = hrnDownloads.getItem(item);

                if (saveditem != null) {
                    if (mediaPlayer != null) {
                        try{
                            if (mediaPlayer.isPlaying()) {
                                // getCurrentPosition is in milliseconds, the same unit onPrepared
                                // later passes to seekTo.
                                saveditem.setCurrentPlayingTime(mediaPlayer.getCurrentPosition());
                                hrnDownloads.save(getApplicationContext());
                            }
                        }
                        catch(IllegalStateException e){
                            System.out.println("Media Player not iniatilized");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs from the completion listener set in play(). Unlike stop(), it keeps the player object
     * and item, so the same episode can be started again.
     */
    public void finished(){

        // The title is recorded as played first; RssItemAdapter later shows the checked box for
        // it.
        HRNDownloads.getInstance(this).addPlayed(item.getTitle(), this);
        savePosition();

        if(mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            catch(IllegalStateException e){
                System.out.println("Media Player not iniatilized");
            }
        }

        if (wifiLock != null && streaming && wifiLock.isHeld()) {
            wifiLock.release();
        }
        playing = false;

        if( activity != null)
        {
            activity.switchPlayUI();
        }
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        HRNDownloads.getInstance(this).setPlayingItem(null);
    }

    /**
     * Starting creates the foreground notification and registers the playing item; pausing cancels
     * both. The completion listener is attached on every call so that whichever player is current
     * reports its end to finished().
     */
    public void play(){

        savePosition();

        if(mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    finished();
                }
            });
        }

        if(!playing){
            if( streaming ){
                WifiManager wm = (WifiManager)getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                // A new full-mode lock is created on each start, and the pause branch releases the
                // one held.
                this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "HRN Lock");
                this.wifiLock.acquire();
            }
            Context c = getApplicationContext();
            Intent intent = new Intent( c , ViewEpisodeActivity.class);
            intent.putExtra("com.ralmeno.hrn.item", (Parcelable) item);

            PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From Android O on, a foreground notification needs a channel, so one with no
            // importance is created before startForeground. Older versions get a bare ongoing
            // Notification under a different id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "com.hrn.hrnapp";
                String channelName = "HRN Background Service";
                NotificationChannel chan = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.BLUE);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                Notification notification = notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.drawable.hrnlogo)
                        .setContentTitle("You're Listening to HRN")
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                startForeground(2546, notification);
            } else {
                Notification notification = new Notification();
                notification.icon = R.drawable.hrnlogo;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.contentIntent = pendingIntent;

                startForeground(2545, notification);
            }

            // The main menu reads this to choose between its playing and idle layouts.
            HRNDownloads.getInstance(this).setPlayingItem(item);

            if(mediaPlayer != null){
                try{
                    mediaPlayer.start();
                }
                catch(IllegalStateException e){
                    System.out.println("Media Player not iniatilized");
                }
            }

        }
        else {

            // The pause branch keeps the player and its position, and only drops the foreground
            // state and the Wi-Fi lock.
            if(mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    System.out.println("Media Player not iniatilized");
                }
            }
            stopForeground(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            if( streaming ) {
                if (wifiLock != null) {
                    wifiLock.release();
                }
            }

        }
        // The flag flips on both branches, so two calls in a row start and then pause.
        playing = !playing;

        if(activity != null)
            activity.switchPlayUI();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after killing it, delivering a null
        // intent, which this method ignores.
        return START_STICKY;
    }

}
