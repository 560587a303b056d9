/*
 * Keeps the saved account cookies and the WebView cookie store in step. The constructor makes the
 * store accept cookies. setUserCookies splits the saved header into single cookies and writes each
 * one for the site. clearCookies and flushCookies wrap the calls that differ by Android version.
 * getCookie reads a header back from the store, and findCookieValue picks one cookie out of any
 * header. The store is the CookieManager singleton, so every instance shares it, and a clear here
 * empties it for every WebView of the app.
 */
package app.navigation;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Moves the signed-in account's cookies between the preference UserCookie and the WebView cookie
 * store. UserCookie holds a whole cookie header such as "a=1; c_user=42; xs=9".
 */
public class WebCookieManager {

    /**
     * URL every cookie is set under. Each cookie also gets a domain attribute with a leading dot,
     * so it is sent to the site's subdomains as well.
     */
    public static final String COOKIE_URL = "https://.facebook.com/";

    public final Context context;
    public final WebView webView;
    public final AppPreferences preferences;
    public final CookieManager cookieManager;

    public WebCookieManager(Context context, WebView webView, AppPreferences preferences) {
        this.context = context;
        this.webView = webView;
        this.preferences = preferences;
        // The same store serves all WebViews of the app, so the accept setting made here holds for
        // them all.
        this.cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView and exists only from Lollipop, so it is
        // skipped when there is no view or on older systems.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Null means no callback is wanted when the asynchronous removal finishes.
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    public void flushCookies() {
        // flush exists only from Lollipop; on older systems this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    /**
     * Sets each "name=value" pair of UserCookie for the site, then writes the store to disk.
     */
    public void setUserCookies() {
        String header = preferences.getString("UserCookie");
        // For "a=1; c_user=42; xs=9" this sets three cookies, "a=1", "c_user=42" and "xs=9", each
        // with the domain and path attributes appended.
        for (String pair : header.split(";")) {
            // Pieces without '=', such as the empty piece after a trailing ';', are skipped rather
            // than set as nameless cookies.
            if (pair.trim().contains("=")) {
                cookieManager.setCookie(COOKIE_URL, pair.trim() + "; domain=.facebook.com; path=/");
            }
        }
        // One flush after the loop writes all the cookies together, so they are on disk even if
        // the process stops right afterwards.
        flushCookies();
    }

    /**
     * The cookie header the store holds for the URL, or null when it has none.
     */
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    /**
     * The value of the named cookie in a header, or "" when the header lacks it. For example,
     * ("a=1; c_user=42;", "c_user") gives "42".
     */
    public String findCookieValue(String header, String name) {
        if (header == null) {
            return "";
        }
        for (String pair : header.split(";")) {
            // The limit of 2 keeps any '=' inside the value, so "t=a=b" gives the name "t" and the
            // value "a=b".
            String[] parts = pair.trim().split("=", 2);
            // Only the first cookie with the name counts. A piece without '=' yields one part and
            // is passed over.
            if (parts.length == 2 && parts[0].trim().equals(name)) {
                return parts[1].trim();
            }
        }
        return "";
    }
}
