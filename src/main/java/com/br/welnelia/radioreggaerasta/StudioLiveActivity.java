/*
 * Displays a live studio screen made of two embedded web pages: a video player and a read-write
 * chat. onCreate inflates the layout, configures each WebView and loads its page, while onDestroy
 * releases both views before the activity finishes.
 */
package com.br.welnelia.radioreggaerasta;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class StudioLiveActivity extends AppCompatActivity {

    private WebView webViewVideo;
    private WebView webViewChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_live);

        webViewVideo = findViewById(R.id.webViewVideo);
        webViewChat = findViewById(R.id.webViewChat);

        // Configuração do WebView de vídeo
        WebSettings videoSettings = webViewVideo.getSettings();
        videoSettings.setJavaScriptEnabled(true);
        videoSettings.setDomStorageEnabled(true);
        // Lets the embedded player start without a tap; the URL asks it to begin muted.
        videoSettings.setMediaPlaybackRequiresUserGesture(false);
        videoSettings.setLoadWithOverviewMode(true);
        videoSettings.setUseWideViewPort(true);
        // Blocks any http resources requested by the https page.
        videoSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webViewVideo.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this view instead of opening an
        // external browser.
        webViewVideo.setWebViewClient(new WebViewClient());
        webViewVideo.loadUrl("https://webtv.station-stream.example/embed/video?initiallyMuted=true");

        // Configuração do WebView de chat
        WebSettings chatSettings = webViewChat.getSettings();
        chatSettings.setJavaScriptEnabled(true);
        chatSettings.setDomStorageEnabled(true);
        chatSettings.setLoadWithOverviewMode(true);
        chatSettings.setUseWideViewPort(true);

        // Keeps chat navigation inside this view as well.
        webViewChat.setWebViewClient(new WebViewClient());
        webViewChat.loadUrl("https://webtv.station-stream.example/embed/chat/readwrite");
    }

    @Override
    protected void onDestroy() {
        // The null checks cover views absent from the layout; both WebViews are destroyed before
        // the superclass teardown.
        if (webViewVideo != null) webViewVideo.destroy();
        if (webViewChat != null) webViewChat.destroy();
        super.onDestroy();
    }
}
