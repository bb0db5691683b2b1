package com.br.welnelia.radioreggaerasta;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Foreground service that owns a single ExoPlayer for the live stream. Commands arrive as intent
 * actions in onStartCommand, and metadata changes are broadcast to the app and shown in the
 * notification.
 */
public class RadioService extends Service {

    // ================== AÇÕES (Broadcast / Intent Actions) ==================
    // Usadas pela Activity para enviar comandos ao Service e para o Service enviar atualizações de UI
    public static final String ACTION_PLAY = "PLAY";
    public static final String ACTION_PAUSE = "PAUSE";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_UPDATE_UI = "UPDATE_UI";
    public static final String ACTION_SET_VOLUME = "SET_VOLUME";

    // ================== EXTRA KEYS ==================
    public static final String EXTRA_SONG = "song";
    public static final String EXTRA_ARTIST = "artist";
    public static final String EXTRA_ALBUM_URL = "album_url";
    public static final String EXTRA_VOLUME = "volume";

    // ================== CONFIG NOTIFICAÇÃO ==================
    private static final String CHANNEL_ID = "radio_reggae_channel";
    /**
     * The same id is used by startForeground and atualizarNotificacao, so each update replaces the
     * foreground card instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1001;

    // ================== STREAM ==================
    private static final String RADIO_URL = "https://stream.radio.example/listen/radio/1";

    // ================== VARIÁVEIS INTERNAS ==================
    private ExoPlayer player;
    /**
     * Must match the seek bar's starting value of 70 in MainActivity.
     */
    private float currentVolume = 0.7f; // volume inicial global (0.0–1.0)

    @Override
    public IBinder onBind(Intent intent) {
        // Não requer conexão direta com outras telas
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Cria canal de notificação (Android 8.0+) e promove o Service a foreground
        criarCanalNotificacao();
        // The channel has to exist before this notification is posted on Android 8.0+, so
        // criarCanalNotificacao runs first.
        startForeground(NOTIFICATION_ID, criarNotificacao("Conectando..."));

        // --- Inicializa o ExoPlayer apontando para o stream ---
        player = new ExoPlayer.Builder(this).build();

        // Atributos de áudio para stream music
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();

        // Ativa gerenciamento de foco de áudio automaticamente
        player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true);

        // Volume inicial
        player.setVolume(currentVolume);

        MediaItem mediaItem = MediaItem.fromUri(RADIO_URL);
        player.setMediaItem(mediaItem);
        // prepare only connects and buffers. Playback waits for play() from ACTION_PLAY.
        player.prepare();

        // --- Listener para receber metadados direto do stream ---
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

                // With these fallbacks, song and artist are never null in the broadcast or the
                // notification.
                String song = mediaMetadata.title != null
                        ? mediaMetadata.title.toString()
                        : "Ao Vivo";

                String artist = mediaMetadata.artist != null
                        ? mediaMetadata.artist.toString()
                        : "Rádio Reggae Rasta";

                // An empty string, not null, marks "no artwork". MainActivity skips loading on an
                // empty string.
                String albumUri = mediaMetadata.artworkUri != null
                        ? mediaMetadata.artworkUri.toString()
                        : "";

                // Envia broadcast para a Activity atualizar título / artista / imagem
                enviarBroadcastUI(song, artist, albumUri);

                // Atualiza notificação em background com nome da música
                atualizarNotificacao(song + " - " + artist);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Se não vier intent, apenas deixa o serviço rodando
        if (intent == null || intent.getAction() == null) {
            // A null intent comes when the system recreates a sticky service. The player is
            // prepared again but stays silent until ACTION_PLAY.
            return START_STICKY;
        }

        switch (intent.getAction()) {
            case ACTION_PLAY:
                // Liga o stream se não estiver tocando
                if (!player.isPlaying()) {
                    // A failed connection leaves the player idle, and play() alone does not reconnect.
                    if (player.getPlaybackState() == Player.STATE_IDLE) {
                        player.prepare();
                    }
                    player.play();
                }
                atualizarNotificacao("Tocando ao vivo 🎶");
                break;

            case ACTION_PAUSE:
                // Pausa a reprodução
                player.pause();
                atualizarNotificacao("Pausado");
                break;

            case ACTION_STOP:
                // Para tudo e encerra o serviço
                player.stop();
                // true removes the notification. stopSelf then leads to onDestroy, which releases
                // the player.
                stopForeground(true);
                stopSelf();
                break;

            case ACTION_SET_VOLUME:
                // Lê o valor de volume enviado pela Activity (0.0–1.0)
                float v = intent.getFloatExtra(EXTRA_VOLUME, 0.7f);
                currentVolume = v;
                if (player != null) {
                    player.setVolume(v);
                }
                break;
        }

        // Pede ao sistema que recrie o serviço se ele for encerrado
        return START_STICKY;
    }

    // ========= ENVIA BROADCAST PARA A INTERFACE =========
    private void enviarBroadcastUI(String song, String artist, String albumUri) {

        Intent intent = new Intent(ACTION_UPDATE_UI);
        // Limits delivery to this app, which matches the non-exported receiver in MainActivity.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_SONG, song);   // música atual
        intent.putExtra(EXTRA_ARTIST, artist); // artista atual
        intent.putExtra(EXTRA_ALBUM_URL, albumUri); // URL da imagem do álbum, se houver

        sendBroadcast(intent);
    }

    // ================= NOTIFICAÇÃO / FOREGROUND =================
    // Cria o card de notificação, usado para serviço em primeiro plano
    private Notification criarNotificacao(String status) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Rádio Reggae Rasta")
                .setContentText(status)
                .setSmallIcon(R.drawable.ic_play) // ícone pequeno na barra
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    // Atualiza o texto da notificação existente
    private void atualizarNotificacao(String status) {
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, criarNotificacao(status));
    }

    // Cria o canal de notificação se a versão do Android exigir
    private void criarCanalNotificacao() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Rádio Online",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    // ===================== FINALIZANDO SERVIÇO =====================
    @Override
    public void onDestroy() {
        if (player != null) {
            // Frees the player's network and decoder resources. The instance must not be used
            // after this.
            player.release();
        }
        super.onDestroy();
    }
}
