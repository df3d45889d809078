/*
 * Displays a single web page in a WebView, taking either the privacy URL or the website URL from
 * ApplicationPrefs according to the intent's page extra. loadPage checks the URL and starts the
 * load. The WebViewClient toggles the progress bar, keeps http(s) navigation inside the screen,
 * sends other schemes to Utils.openWebLink and reports main-frame errors. showFailure swaps the
 * WebView for a failure panel, and tapping that panel calls loadPage again with the same URL. Both
 * back and the toolbar's up arrow close the screen, but back first steps through the page history.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.R;

import java.util.Objects;

/**
 * Shows one of the library's web pages: page 1 the privacy policy, page 2 the website. Both URLs
 * come from ApplicationPrefs, which the library load fills.
 */
public class ActivityWebView extends AppCompatActivity {

    /**
     * Key of the int extra that onCreate reads. createIntent is the only place in this class that
     * writes it.
     */
    private static final String EXTRA_PAGE = "page";
    public static final int PAGE_PRIVACY = 1;
    public static final int PAGE_WEBSITE = 2;

    private WebView webView;
    private View progressBar;
    private View failedView;
    private String url;

    /**
     * An intent built without this helper has no page extra and falls back to PAGE_WEBSITE.
     */
    public static Intent createIntent(Context context, int page) {
        return new Intent(context, ActivityWebView.class).putExtra(EXTRA_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Any page other than 1 shows the website.
        boolean privacy = getIntent().getIntExtra(EXTRA_PAGE, PAGE_WEBSITE) == PAGE_PRIVACY;
        ApplicationPrefs prefs = new ApplicationPrefs(this);
        // The URL is read once per screen. A retry after a failure reuses it even if the prefs
        // have changed since.
        url = privacy ? prefs.getPrivacyUrl() : prefs.getWebUrl();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom toolbar_title view carries the title, so the action bar's own title is
        // hidden.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(
                privacy ? R.string.title_privacy : R.string.title_Web_Site);

        progressBar = findViewById(R.id.progressBar);
        failedView = findViewById(R.id.failed);
        // A tap on the failure panel retries the load with the same URL.
        failedView.setOnClickListener(v -> loadPage());
        webView = findViewById(R.id.myWebView);
        setupWebView();
        loadPage();

        // Back walks the page history first, then leaves.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript and DOM storage stay on for every page loaded here, including links followed
        // inside the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Web links stay in this screen; mail, store and other links go to their apps.
                if (isWebLink(request.getUrl())) {
                    // false lets the WebView load the http(s) link itself.
                    return false;
                }
                Utils.openWebLink(ActivityWebView.this, request.getUrl().toString());
                // true tells the WebView the link has been handled, so it does not try to load the
                // non-web scheme itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page counts; a failed image or script inside it does not.
                if (request.isForMainFrame()) {
                    // Swaps the page for the failure panel with the page-unavailable texts.
                    showFailure(R.string.web_page_unavailable_title, R.string.web_page_unavailable_subtitle);
                }
            }
        });
    }

    /** An empty or non-http(s) URL is never handed to the WebView. */
    private void loadPage() {
        // A URL without an http or https scheme, such as a mailto link or a bare host name, shows
        // the link-unavailable texts and is never passed to the WebView.
        if (!isWebLink(Uri.parse(url))) {
            showFailure(R.string.web_link_unavailable_title, R.string.web_link_unavailable_subtitle);
            return;
        }
        // Clears the panel left by an earlier failure before loading, so a retry shows the page
        // area again.
        failedView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void showFailure(int title, int subtitle) {
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the WebView's space in the layout while the panel is
        // shown.
        webView.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txtNoConnection)).setText(title);
        ((TextView) findViewById(R.id.txtConnectionSubtitle)).setText(subtitle);
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * The scheme test ignores case, so HTTPS counts. A null scheme equals neither string and gives
     * false.
     */
    private static boolean isWebLink(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources; it cannot be used after this call.
        webView.destroy();
        super.onDestroy();
    }
}
