package com.br.welnelia.radioreggaerasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndBindsEveryView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.imgAlbum, R.id.txtSongName, R.id.txtArtistName, R.id.btnPlayPause, R.id.btnExit,
                R.id.btnInstagram, R.id.btnFacebook, R.id.btnX, R.id.btnSite, R.id.btnWhatsapp, R.id.btnYoutube};
        for (int id : ids) {
            assertNotNull(activity.findViewById(id));
        }
        SeekBar seek = activity.findViewById(R.id.seekVolume);
        assertEquals(70, seek.getProgress());
        assertEquals(100, seek.getMax());
    }
}
