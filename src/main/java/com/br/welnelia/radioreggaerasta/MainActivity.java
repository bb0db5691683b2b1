/*
 * Drives RadioService entirely through startService intents whose action string selects play,
 * pause, stop or volume, and shows the track info the service broadcasts back. A receiver
 * registered at the end of onCreate and unregistered in onDestroy updates the song and artist text
 * and loads album art off the main thread. The play/pause state lives only in this Activity and is
 * never read back from the service.
 */
package com.br.welnelia.radioreggaerasta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    private ImageButton btnPlayPause, btnExit, btnInstagram, btnFacebook, btnX, btnSite, btnWhatsapp, btnYoutube;
    private ImageView imgAlbum;
    private TextView txtSong, txtArtist;
    private SeekBar seekVolume;

    /**
     * Not synced with the service: a new instance starts at false even if the stream is still
     * playing, so the first tap then sends PLAY, which the service skips for playback when the
     * player is already playing.
     */
    private boolean tocando = false;

    // Recebe as atualizações da música/álbum enviadas pelo RadioService
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RadioService fills all three extras, using fallback text and an empty album URL when
            // the stream has no metadata, and the empty URL skips the download below.
            String song = intent.getStringExtra(RadioService.EXTRA_SONG);
            String artist = intent.getStringExtra(RadioService.EXTRA_ARTIST);
            String albumUrl = intent.getStringExtra(RadioService.EXTRA_ALBUM_URL);

            // Atualiza textos
            if (song != null) {
                txtSong.setText(song);
            }
            if (artist != null) {
                txtArtist.setText(artist);
            }

            // Carrega a imagem do álbum (se houver) em uma thread separada
            if (albumUrl != null && !albumUrl.isEmpty()) {
                // Network reads are not allowed on the main thread, so the fetch runs on a new
                // thread and only setImageBitmap is posted back, because views must be touched on
                // the UI thread.
                new Thread(() -> {
                    try {
                        URL u = new URL(albumUrl);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setDoInput(true);
                        conn.connect();

                        InputStream inp = conn.getInputStream();
                        // decodeStream returns null when the bytes are not a decodable image, and
                        // setImageBitmap(null) then clears the view.
                        Bitmap bmp = BitmapFactory.decodeStream(inp);
                        inp.close();
                        conn.disconnect();

                        runOnUiThread(() -> imgAlbum.setImageBitmap(bmp));
                    } catch (Exception e) {
                        // Any failure, such as a malformed URL or an I/O error, is only logged and
                        // the previous image stays.
                        e.printStackTrace();
                    }
                }).start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Vincula os componentes da interface
        imgAlbum = findViewById(R.id.imgAlbum);
        txtSong = findViewById(R.id.txtSongName);
        txtArtist = findViewById(R.id.txtArtistName);

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnWhatsapp = findViewById(R.id.btnWhatsapp);
        btnExit = findViewById(R.id.btnExit);
        btnInstagram = findViewById(R.id.btnInstagram);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnX = findViewById(R.id.btnX);
        btnSite = findViewById(R.id.btnSite);
        btnYoutube = findViewById(R.id.btnYoutube);
        seekVolume = findViewById(R.id.seekVolume);

        // BOTÃO PLAY / PAUSE
        btnPlayPause.setOnClickListener(v -> {
            // The first startService creates the service, whose onCreate prepares the stream and
            // goes foreground before this action is handled.
            Intent intent = new Intent(this, RadioService.class);

            // Example: the first tap sends PLAY and shows the pause icon, and the second sends
            // PAUSE and shows the play icon.
            if (!tocando) {
                intent.setAction(RadioService.ACTION_PLAY);
                startService(intent);
                btnPlayPause.setImageResource(R.drawable.ic_pause);
                tocando = true;
            } else {
                intent.setAction(RadioService.ACTION_PAUSE);
                startService(intent);
                btnPlayPause.setImageResource(R.drawable.ic_play);
                tocando = false;
            }
        });

        // BOTÃO SAIR
        btnExit.setOnClickListener(v -> {
            Intent intent = new Intent(this, RadioService.class);
            intent.setAction(RadioService.ACTION_STOP);
            // STOP makes the service stop the player, leave foreground and stop itself, and
            // finish() then closes this screen, leading to onDestroy.
            startService(intent);
            finish();
        });

        // SEEKBAR DE VOLUME (0–100)
        seekVolume.setMax(100);
        seekVolume.setProgress(70);  // volume inicial
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress(70) runs before this listener is set, and changes made in code come
                // with fromUser false, so nothing is sent at startup. The service keeps its own 0.7
                // until the user drags the bar.
                if (fromUser) {
                    Intent intent = new Intent(MainActivity.this, RadioService.class);
                    intent.setAction(RadioService.ACTION_SET_VOLUME);
                    // Maps the 0–100 bar onto the 0.0–1.0 range ExoPlayer uses, e.g. 45 becomes
                    // 0.45f.
                    intent.putExtra(RadioService.EXTRA_VOLUME, progress / 100f); // 0.0–1.0
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // REDES SOCIAIS
        btnInstagram.setOnClickListener(v -> abrir("https://instagram.com/example_radio"));
        btnFacebook.setOnClickListener(v -> abrir("https://facebook.com/example.dj"));
        btnX.setOnClickListener(v -> abrir("https://x.com/example_radio"));
        btnSite.setOnClickListener(v -> abrir("https://radio.example/"));
        btnWhatsapp.setOnClickListener(v -> abrir("https://wa.me/5500000000000"));
        btnYoutube.setOnClickListener(v -> abrir("https://www.youtube.com/@example_radio"));

        // REGISTRA RECEIVER DE UI (para receber song / album art)
        ContextCompat.registerReceiver(this, updateReceiver,
                new IntentFilter(RadioService.ACTION_UPDATE_UI),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // Abre links externos
    private void abrir(String url) {
        // Hands the link to whatever app handles ACTION_VIEW for it, such as a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the non-exported registration in onCreate, so UI updates keep arriving while
        // the Activity is in the background.
        unregisterReceiver(updateReceiver);
    }
}
