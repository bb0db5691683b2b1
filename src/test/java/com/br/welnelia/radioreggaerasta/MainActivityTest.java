/*
 * Robolectric tests of the main screen. Before each test a fully set-up activity is built, and the
 * shadow application records which services it starts and which receivers it registers. Tests
 * click views or call listeners, then pop the queued service or activity intents and check their
 * targets, actions and extras. Now-playing updates are sent as package-scoped broadcasts and the
 * main looper is idled so the receiver runs. The album-art test starts a local HTTP server on a
 * free port and polls until the background download lands. The last test drives the lifecycle to
 * destroy and checks that the receiver is gone.
 */
package com.br.welnelia.radioreggaerasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        // setup() runs the lifecycle through resume, so views are bound and the update receiver is
        // registered before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // getNextStartedService pops the oldest recorded service intent, so each later check sees
        // the command from the most recent click.
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsAndBindsEveryView() {
        int[] ids = {R.id.imgAlbum, R.id.txtSongName, R.id.txtArtistName, R.id.btnPlayPause, R.id.btnExit,
                R.id.btnInstagram, R.id.btnFacebook, R.id.btnX, R.id.btnSite, R.id.btnWhatsapp, R.id.btnYoutube};
        for (int id : ids) {
            assertNotNull(activity.findViewById(id));
        }
        SeekBar seek = activity.findViewById(R.id.seekVolume);
        assertEquals(70, seek.getProgress());
        assertEquals(100, seek.getMax());
        // The 70 set at start must not reach the service; otherwise its intent would sit first in
        // the queue and every later assertServiceCommand would read the wrong command.
        assertNull("setProgress(70) at start sends nothing", app.getNextStartedService());
    }

    @Test
    public void playPauseAlternatesActionAndIcon() {
        ImageButton button = activity.findViewById(R.id.btnPlayPause);
        // getCreatedFromResId reports the resource the drawable was loaded from, which is how the
        // play and pause icons are told apart.
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertServiceCommand(RadioService.ACTION_PLAY);
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertServiceCommand(RadioService.ACTION_PAUSE);
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void exitStopsServiceAndFinishes() {
        activity.findViewById(R.id.btnExit).performClick();
        assertServiceCommand(RadioService.ACTION_STOP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingVolumeSendsFraction() {
        SeekBar seek = activity.findViewById(R.id.seekVolume);
        // The listener is called directly with fromUser true; progress 35 of max 100 must arrive
        // as volume 0.35f.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 35, true);
        Intent intent = assertServiceCommand(RadioService.ACTION_SET_VOLUME);
        // The -1f default makes a missing extra fail the check rather than pass as zero.
        assertEquals(0.35f, intent.getFloatExtra(RadioService.EXTRA_VOLUME, -1f), 0.0001f);
    }

    @Test
    public void eachLinkOpensItsUrl() {
        int[] ids = {R.id.btnInstagram, R.id.btnFacebook, R.id.btnX, R.id.btnSite, R.id.btnWhatsapp, R.id.btnYoutube};
        String[] urls = {"https://instagram.com/example_radio", "https://facebook.com/example.dj",
                "https://x.com/example_radio", "https://radio.example/", "https://wa.me/5500000000000",
                "https://www.youtube.com/@example_radio"};
        // ids and urls pair up by index, and each click's ACTION_VIEW intent is popped before the
        // next click.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    @Test
    public void nowPlayingUpdatesTextsAndAlbumArt() throws Exception {
        TextView song = activity.findViewById(R.id.txtSongName);
        TextView artist = activity.findViewById(R.id.txtArtistName);
        ImageView album = activity.findViewById(R.id.imgAlbum);

        // The path is relative to the working directory, so this test must run from the module
        // root; the width check below expects a 48-pixel-wide image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_play.png"));
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/art.png");
            // Only /art.png gets a body; any other path gets a 404 with length -1, which in
            // HttpServer means no response body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(png);
            }
            // The count goes up only after the body is written and closed, so it counts finished
            // requests.
            requests.incrementAndGet();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            sendUpdate("Song A", "Artist A", base + "/art.png");
            assertEquals("Song A", song.getText().toString());
            assertEquals("Artist A", artist.getText().toString());
            Drawable placeholder = album.getDrawable();
            // The download finishes off the main thread, so this waits up to 100 × 50 ms (5 s),
            // idling the looper each time so the posted image can be applied.
            for (int i = 0; i < 100 && album.getDrawable() == placeholder; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Drawable art = album.getDrawable();
            // The cast and the 48-pixel width show the served PNG replaced the placeholder.
            assertEquals(48, ((BitmapDrawable) art).getBitmap().getWidth());

            // Missing extras keep the texts; an empty URL and a failed download keep the image.
            sendUpdate(null, null, "");
            sendUpdate(null, null, base + "/missing.png");
            // Only /art.png and /missing.png make requests; the empty URL makes none, which the
            // later check for exactly 2 confirms.
            for (int i = 0; i < 100 && requests.get() < 2; i++) {
                Thread.sleep(50);
            }
            // The extra 200 ms and idle give a late failure callback time to run before checking
            // that the image stayed the same.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, requests.get());
            assertEquals("Song A", song.getText().toString());
            assertEquals("Artist A", artist.getText().toString());
            assertSame(art, album.getDrawable());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void closingUnregistersReceiver() {
        Intent update = new Intent(RadioService.ACTION_UPDATE_UI);
        // Exactly one receiver matches the update action while the screen is resumed.
        assertEquals(1, app.getReceiversForIntent(update).size());
        controller.pause().stop().destroy();
        assertTrue(app.getReceiversForIntent(update).isEmpty());
    }

    private Intent assertServiceCommand(String action) {
        Intent intent = app.getNextStartedService();
        // The intent must name RadioService explicitly by class, not just carry the right action.
        assertEquals(RadioService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        return intent;
    }

    private void sendUpdate(String song, String artist, String albumUrl) {
        // setPackage keeps the broadcast inside the app, and the idle afterwards lets the receiver
        // run before the caller asserts.
        Intent intent = new Intent(RadioService.ACTION_UPDATE_UI).setPackage(activity.getPackageName());
        intent.putExtra(RadioService.EXTRA_SONG, song);
        intent.putExtra(RadioService.EXTRA_ARTIST, artist);
        intent.putExtra(RadioService.EXTRA_ALBUM_URL, albumUrl);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
