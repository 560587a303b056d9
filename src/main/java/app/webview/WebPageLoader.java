/*
 * Sets up a WebView from stored preferences and fixed settings, then loads the given URL. It
 * colours the refresh spinner from MainActivity's static colours according to the theme index.
 * Pull-to-refresh is wired to reload the page. All settings are applied before loadUrl, so the
 * first load already uses them.
 */
package app.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

public class WebPageLoader {

    public final WebView webView;
    public final SwipeRefreshLayout refreshLayout;
    /**
     * Unboxed when the user agent is chosen, so a null value throws NullPointerException there.
     */
    public final Boolean desktopMode;
    public final AppPreferences prefs;
    public final UiHelper utils;

    public WebPageLoader(Context context, WebView webView, SwipeRefreshLayout refreshLayout, Boolean desktopMode) {
        this.webView       = webView;
        this.refreshLayout = refreshLayout;
        this.desktopMode   = desktopMode;
        this.prefs         = new AppPreferences(context);
        this.utils         = new UiHelper(context);
    }

    public void loadPage(String url) {
        // Maps the stored size index to a text zoom percentage, so index 3 gives 150. Index 2 or
        // any unlisted value leaves the WebView's current zoom unchanged.
        switch(prefs.getInt("TextSizeInsideKey")) {
            case 0: webView.getSettings().setTextZoom(50); break;
            case 1: webView.getSettings().setTextZoom(75); break;
            case 3: webView.getSettings().setTextZoom(150); break;
            case 4: webView.getSettings().setTextZoom(200); break;
        }

        // Only the exact string "true" turns images off, and nothing here turns them back on. A
        // WebView reused across calls therefore stays without images.
        if(prefs.getString("DisablePicturesKey").equals("true")) {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // The size is in bytes: 8388608 is 8 MiB.
        webView.getSettings().setAppCacheMaxSize(8388608);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.setHapticFeedbackEnabled(true);
        webView.setLongClickable(true);
        // The smallest initial scale, together with overview mode and the wide viewport, lets the
        // page start zoomed out to fit its full width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The callers pass true for the mobile site and false for the desktop-only call page
        if(!desktopMode) {
            // Chooses between two fixed desktop user agent strings depending on the API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
            } else {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) " +
                        "AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");
            }
        }

        webView.loadUrl(url);

        switch (utils.getThemeIndex()) {
            default:
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // The MainActivity colour fields must hold valid colour strings before this runs.
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(MainActivity.mainColor));
                refreshLayout.setColorSchemeColors(Color.parseColor(MainActivity.textColor));
                break;

            // Java switch order does not matter, so these indices still match even though default
            // is written first.
            case 1: case 2: case 5: case 6:
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(MainActivity.accentColor));
                refreshLayout.setColorSchemeColors(Color.parseColor(MainActivity.contrastTextColor));
                break;
        }
                         
        // Each call to loadPage replaces the listener. Nothing here turns the spinner off after
        // the reload.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            webView.reload();
        });
    }
}
