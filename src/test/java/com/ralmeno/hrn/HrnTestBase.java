/*
 * Shared Robolectric setup for the app's tests. Before each test, startApp nulls the static
 * instance fields of HRNDownloads and HRNPlaying by reflection. It also creates one
 * HRNMediaPlayerService and registers its binder, so every bindService for that component connects
 * to this same object, and it makes AsyncTask work run inline. The helpers build RssItems,
 * register fake media durations, serve HTTP from a lazily started local server, open activities
 * and drain the main looper. The server is stopped after each test.
 */
package com.ralmeno.hrn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Date;

import nl.matshofman.saxrssreader.RssItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Plays Android's part for the app: a fresh state, the bound service, a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public abstract class HrnTestBase {
    /**
     * These fields are replaced on each startApp call, including the mid-test call in EpisodeTest
     * that stands in for a restart.
     */
    Application app;
    HRNMediaPlayerService service;
    HttpServer server;

    /** A fresh start of the app: its singletons are read again from the files dir (new for each test). */
    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling each instance field makes the next getInstance build anew from the files dir.
        // The field is found by the name "instance", so renaming it in either class breaks setup
        // for every test.
        for (Class<?> singleton : new Class<?>[] {HRNDownloads.class, HRNPlaying.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The service is created but not bound here. Its binder comes from onBind(null) and is
        // handed to the shadow application below.
        service = Robolectric.buildService(HRNMediaPlayerService.class).create().get();
        // Any bindService for this ComponentName receives this binder, so the activities and the
        // tests' service field are the same object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HRNMediaPlayerService.class), service.onBind(null));
        // Background work runs at once, so that its results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves one handler on 127.0.0.1 and gives the base URL. */
    String serve(String path, HttpHandler handler) throws Exception {
        if (server == null) {
            // Port 0 asks the system for a free port, and backlog 0 uses the system default. Later
            // serve calls in the same test add contexts to this one server.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // A context matches every path under its prefix, so "/files/" handles any file name.
        // createContext throws IllegalArgumentException if the same path is registered twice.
        server.createContext(path, handler);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        // A length of -1 means no body. 0 would mean chunked, so an empty response sends -1 and
        // writes nothing.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static RssItem episode(String title, String enclosure) {
        RssItem item = new RssItem();
        item.setTitle(title);
        // The description carries HTML. EpisodeTest expects "About Episode 1" on screen, so the
        // tags must be stripped when it is shown.
        item.setDescription("<b>About</b> " + title);
        item.setEnclosure(enclosure);
        item.setPubDate(new Date(0));
        return item;
    }

    static void media(String source, int durationMs) {
        // The second MediaInfo argument is the preparation delay, so a prepare of this source
        // completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ViewEpisodeActivity openEpisode(RssItem item, String feedName) {
        // The Parcelable cast selects the putExtra overload that ViewEpisodeActivity reads back
        // under the same key.
        Intent intent = new Intent(app, ViewEpisodeActivity.class)
                .putExtra("com.ralmeno.hrn.item", (Parcelable) item).putExtra("feedName", feedName);
        return open(ViewEpisodeActivity.class, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. idle then runs work posted
        // during startup before the test looks at the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started last, built from its intent. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, and its class is checked before
        // the screen is built from it.
        Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }
}
