/*
 * Robolectric tests of the playback service. setUp only creates the service, with no start
 * command, and reads its private player field by reflection so tests can check ExoPlayer state
 * directly. Tests call onStartCommand with intents and check the player, the foreground
 * notification and the stop state. Metadata changes are simulated by replacing the player's media
 * item and idling the main looper, which leads the service to broadcast ACTION_UPDATE_UI and
 * rewrite the notification text. One test makes the player fail on a non-audio file, then checks
 * that PLAY prepares it again.
 */
package com.br.welnelia.radioreggaerasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    /**
     * setMetadata reuses this URI, so the media items it builds differ only in metadata.
     */
    private static final String STREAM = "https://stream.radio.example/listen/radio/1";

    private ServiceController<RadioService> controller;
    private RadioService service;
    private ExoPlayer player;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Only create() runs, so the first test sees what creation alone sets up: the channel, the
        // foreground notification and a player that is prepared but not playing.
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
        // Reflection ties setUp to the field name player; renaming that field breaks every test
        // here.
        Field field = RadioService.class.getDeclaredField("player");
        field.setAccessible(true);
        player = (ExoPlayer) field.get(service);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startGoesForegroundWithPreparedPlayer() {
        assertNotNull(notifications.getNotificationChannel("radio_reggae_channel"));
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Conectando...", text(shadowOf(service).getLastForegroundNotification()));
        assertEquals(Uri.parse(STREAM), player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        // 0.7 matches the activity's starting seek bar value of 70 out of 100.
        assertEquals(0.7f, player.getVolume(), 0f);
    }

    @Test
    public void commandsDriveThePlayerAndNotification() {
        assertEquals(Service.START_STICKY, command(RadioService.ACTION_PLAY));
        assertTrue(player.getPlayWhenReady());
        assertEquals("Tocando ao vivo 🎶", text(notifications.getActiveNotifications()[0].getNotification()));

        command(RadioService.ACTION_PAUSE);
        assertFalse(player.getPlayWhenReady());
        assertEquals("Pausado", text(notifications.getActiveNotifications()[0].getNotification()));

        command(new Intent(service, RadioService.class).setAction(RadioService.ACTION_SET_VOLUME)
                .putExtra(RadioService.EXTRA_VOLUME, 0.35f));
        assertEquals(0.35f, player.getVolume(), 0f);
        // SET_VOLUME with no extra falls back to 0.7 rather than keeping 0.35.
        command(RadioService.ACTION_SET_VOLUME);
        assertEquals(0.7f, player.getVolume(), 0f);

        // A null action still returns START_STICKY and leaves volume, play state and the service
        // as they were.
        assertEquals(Service.START_STICKY, command((String) null));
        assertEquals(0.7f, player.getVolume(), 0f);
        assertFalse(player.getPlayWhenReady());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // STOP idles the player and drops foreground and the notification, but the player is
        // released only on destroy.
        command(RadioService.ACTION_STOP);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(player.isReleased());
    }

    @Test
    public void playPreparesAgainAfterTheStreamFails() throws Exception {
        // A temporary text file is set as the media so that preparing fails; the loop waits up to
        // 500 × 10 ms for the player error.
        File notAudio = File.createTempFile("stream", ".txt");
        Files.write(notAudio.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(notAudio)));
        for (int i = 0; i < 500 && player.getPlayerError() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        command(RadioService.ACTION_PLAY);
        // Going from idle back to buffering shows PLAY prepares the player again after the error.
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void metadataIsBroadcastAndShown() {
        setMetadata(new MediaMetadata.Builder().setTitle("Song").setArtist("Artist")
                .setArtworkUri(Uri.parse("http://127.0.0.1/art.png")).build());
        Intent update = lastBroadcast();
        assertEquals(RadioService.ACTION_UPDATE_UI, update.getAction());
        assertEquals(service.getPackageName(), update.getPackage());
        assertEquals("Song", update.getStringExtra(RadioService.EXTRA_SONG));
        assertEquals("Artist", update.getStringExtra(RadioService.EXTRA_ARTIST));
        assertEquals("http://127.0.0.1/art.png", update.getStringExtra(RadioService.EXTRA_ALBUM_URL));
        assertEquals("Song - Artist", text(notifications.getActiveNotifications()[0].getNotification()));

        // Empty metadata produces default texts and an empty album URL, which the activity treats
        // as "keep the current image".
        setMetadata(MediaMetadata.EMPTY);
        update = lastBroadcast();
        assertEquals("Ao Vivo", update.getStringExtra(RadioService.EXTRA_SONG));
        assertEquals("Rádio Reggae Rasta", update.getStringExtra(RadioService.EXTRA_ARTIST));
        assertEquals("", update.getStringExtra(RadioService.EXTRA_ALBUM_URL));
    }

    @Test
    public void broadcastUpdatesOpenScreen() {
        // The activity shares the application with the service, so the broadcast from setMetadata
        // reaches its receiver during that idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        setMetadata(new MediaMetadata.Builder().setTitle("Song").setArtist("Artist").build());
        assertEquals("Song", ((TextView) activity.findViewById(R.id.txtSongName)).getText().toString());
        assertEquals("Artist", ((TextView) activity.findViewById(R.id.txtArtistName)).getText().toString());
    }

    private int command(String action) {
        return command(new Intent(service, RadioService.class).setAction(action));
    }

    private int command(Intent intent) {
        // Flags 0 and start id 1 are passed for every command.
        return service.onStartCommand(intent, 0, 1);
    }

    private void setMetadata(MediaMetadata metadata) {
        // Swapping the media item changes the metadata, and the idle delivers the player listener
        // callbacks that broadcast it.
        player.setMediaItem(new MediaItem.Builder().setUri(STREAM).setMediaMetadata(metadata).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(service.getApplication()).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null", so the assertion fails with a message
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
