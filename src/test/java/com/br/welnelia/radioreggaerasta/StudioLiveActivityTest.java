/*
 * Robolectric test of the live-studio screen. It checks that the activity is exported and that its
 * two WebViews load the video and chat embed pages. The video view must allow JavaScript, DOM
 * storage and autoplay without a gesture, block mixed content and have a chrome client; the chat
 * view has no chrome client. Both views must be destroyed when the activity is destroyed.
 */
package com.br.welnelia.radioreggaerasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudioLiveActivityTest {

    @Test
    public void opensBothPagesAndDestroysViewsWithTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The exported flag is read from the manifest through the package manager, not from the
        // activity object.
        assertTrue("declared, exported", context.getPackageManager()
                .getActivityInfo(new ComponentName(context, StudioLiveActivity.class), 0).exported);
        ActivityController<StudioLiveActivity> controller = Robolectric.buildActivity(StudioLiveActivity.class).setup();
        WebView video = controller.get().findViewById(R.id.webViewVideo);
        WebView chat = controller.get().findViewById(R.id.webViewChat);

        WebSettings videoSettings = video.getSettings();
        assertEquals("https://webtv.station-stream.example/embed/video?initiallyMuted=true",
                shadowOf(video).getLastLoadedUrl());
        assertTrue(videoSettings.getJavaScriptEnabled());
        assertTrue(videoSettings.getDomStorageEnabled());
        // Autoplay without a user gesture goes together with the initiallyMuted=true query in the
        // video URL.
        assertFalse(videoSettings.getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, videoSettings.getMixedContentMode());
        assertNotNull(shadowOf(video).getWebChromeClient());

        assertEquals("https://webtv.station-stream.example/embed/chat/readwrite", shadowOf(chat).getLastLoadedUrl());
        assertTrue(chat.getSettings().getJavaScriptEnabled());
        assertTrue(chat.getSettings().getDomStorageEnabled());
        assertNull(shadowOf(chat).getWebChromeClient());

        // The full lifecycle down to destroy must call destroy on both WebViews.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(video).wasDestroyCalled());
        assertTrue(shadowOf(chat).wasDestroyCalled());
    }
}
