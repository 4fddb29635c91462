/*
 * Shows the Weibo OAuth authorize page in a full-screen WebView with JavaScript on. Both each URL
 * about to load and each page start are passed to the current flavor, which decides whether to
 * take over a load. The starting URL also goes through the flavor's getRequestUrl before it is
 * loaded.
 */
package com.lanveria.chinesechess.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.common.FlavorsManager;

/**
 * Weibo's authorize page. The flavor decides how each page load and redirect is handled.
 */
public class SinaAuthActivity extends Activity {

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    // Keys searched for in the redirect URL; each ends in '='.
    public String access_token = "access_token=";
    public String expires_in = "expires_in=";
    public String uid = "uid=";
    public String verifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so the flavor's
                // answer decides whether a redirect is followed.
                return FlavorsManager.getInstance().getFlavor().SinaAuthShouldOverrrideUrlLoading(SinaAuthActivity.this, view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FlavorsManager.getInstance().getFlavor().SinaAuthonPageStarted(SinaAuthActivity.this, view, url, favicon);
            }
        });
        // The base URL carries client_id and redirect_uri. getRequestUrl receives this buffer, and
        // the string form of what it returns is the URL that gets loaded.
        StringBuffer sb = new StringBuffer("https://api.weibo.com/oauth2/authorize?client_id=")
                .append(APP_KEY).append("&redirect_uri=").append(REDIRECT_URL);
        loadurl(webView, FlavorsManager.getInstance().getFlavor().getRequestUrl(sb).toString());
    }

    public void loadurl(WebView view, String url) {
        view.loadUrl(url);
    }
}
