package com.velrovan.swapfacephotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy policy page. Keke_Faceswap_MainActivity finished when it opened this screen,
 * so back starts it again.
 */
public class Keke_WebActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getResources().getString(R.string.privacy_policy));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Keke_WebActivity.this, Keke_Faceswap_MainActivity.class));
        finish();
    }
}
