/*
 * Sends its intent either to a web page or on to the room lobby. With a "url" extra it inflates
 * activity_web and loads that address into web_view. With no extra it starts LobbyActivity with a
 * fade and finishes before any layout exists.
 */
package com.privora.slot.slotxo.flow.s05_play;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.privora.slot.slotxo.R;
import com.privora.slot.slotxo.flow.s03_choose_room.LobbyActivity;

/**
 * Shows the club page given in the "url" extra. Without that extra it opens the room lobby and
 * finishes, so Back from the lobby returns to the club screen.
 */
public class play extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            Intent intent = new Intent(play.this, LobbyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            // Returning here skips setContentView and loadUrl, so on this path webView stays null.
            return;
        }
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        // A plain client keeps the pages inside the app instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
