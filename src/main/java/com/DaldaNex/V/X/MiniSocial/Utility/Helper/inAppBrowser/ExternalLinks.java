package com.DaldaNex.V.X.MiniSocial.Utility.Helper.inAppBrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.navigation.UiHelper;

import java.net.URISyntaxException;

/**
 * In-app browser for links outside the site, opened by UiHelper.openBrowserLink when no browser
 * app can show a custom tab. It loads the "ExternalLink" extra (or the intent's data) as it is,
 * without the site's styling; the toolbar shows the page title and host, a pull reloads, back
 * steps through the page history and then closes.
 */
public class ExternalLinks extends BaseActivityLanguage {

    // True between onStart and onStop, so callers do not open a second one
    public static boolean isActive = false;

    public UiHelper uiHelper;
    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public WebViewCore webView;
    public SwipeRefreshLayout swipeRefresh;
    public ContentLoadingProgressBar progressBar;
    public String comingUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiHelper(this);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ExternalLink")) {
            comingUrl = intent.getStringExtra("ExternalLink");
        } else if (intent != null && intent.getData() != null) {
            comingUrl = String.valueOf(intent.getData());
        }

        initViews();
        applyTheme();
        setupWebView();
    }

    public final void initViews() {
        setContentView(R.layout.mini_facebook_data_activity);
        toolbar = findViewById(R.id.mainToolbar);
        toolbar.setTitle(getString(R.string.external_link_loading));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        coordinatorLayout = findViewById(R.id.CoordinatorID);
        webView = findViewById(R.id.mini_info_web_view);
        swipeRefresh = findViewById(R.id.mini_swipe_refresh_data);
        progressBar = findViewById(R.id.progress_data_bar);

        // This screen has no media button
        FloatingActionButton fab = findViewById(R.id.mini_hidden_fab);
        fab.setVisibility(View.GONE);
    }

    public final void applyTheme() {
        uiHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
        toolbar.setSubtitleTextColor(Color.parseColor(MainActivity.textColor));
        coordinatorLayout.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.createTintedDrawable(MainActivity.textColor));
        }
    }

    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null && !title.isEmpty()) {
                    toolbar.setTitle(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                toolbar.setSubtitle(Uri.parse(url).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                    toolbar.setTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay here; other schemes (store, intent, tel, mail) go to their apps
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = url.startsWith("intent://")
                            ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    uiHelper.showStyledToast(getString(R.string.intent_open_failed));
                }
                return true;
            }
        });

        webView.loadUrl(comingUrl);
    }

    public final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
