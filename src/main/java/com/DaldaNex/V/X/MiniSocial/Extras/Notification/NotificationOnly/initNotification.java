/*
 * Drives a WebView that loads the notifications page with the stored user's cookies and then runs
 * a script that reports each notification field through JavaScript alerts. onJsAlert matches each
 * alert by prefix and collects the fields across calls. Once a full set with a new date arrives,
 * it compares that date with the last date saved for the user, posts a NotificationTask when the
 * date is newer, and saves the newest date. A load error stops the service at once, and a message
 * with the first prefix or an unparsable id stops it through stopServiceSoon. checkNotifications
 * must be called once after construction, which sets up the process-specific WebView directory.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.AppPreferences;
import app.navigation.LogHelper;
import app.navigation.UiHelper;
import app.navigation.WebCookieManager;
import app.notify.NotificationTask;
import app.webscript.WebScripts;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class initNotification {
    public final WebScripts scripts;
    public final WebViewCore webViewCore;
    public final UiHelper uiHelper;
    public final NotificationService service;
    public final AppPreferences mSharedPrefs;
    /**
     * The plain fields are filled one alert at a time and are cleared after each complete set; the
     * Temp fields keep the last complete set, and previousDateTime stops the same set from being
     * handled twice.
     */
    public String userImg = "", shortMessage = "", dateTime = "", postId = "", urlLink = "",
    userImgTemp = "", shortMessageTemp = "",
    previousDateTime = "", postIdTemp = "", urlLinkTemp = "";
    /**
     * Last date saved for this user, read once in the constructor and empty when none has been
     * saved.
     */
    public String LoadDate;
    public final String mUserID;
    /**
     * Lets only the first finished page trigger the script load, because onPageFinished can fire
     * again for later loads.
     */
    public boolean loadPending = true;
    /**
     * Makes sure only one delayed stop is ever scheduled per instance.
     */
    public boolean stopPending = true;
    public boolean showNotification = false;
    /**
     * Bound to the looper of the thread that constructs this object, so that thread must have one.
     */
    public final Handler handler = new Handler();
    public int DateTime_Int;
    public int LoadSavedDate_Int;

    public initNotification(NotificationService service) {
        this.service = service;
        mSharedPrefs = new AppPreferences(service);
        scripts = new WebScripts();
        uiHelper = new UiHelper(service);

        // Key of the last notification date saved for the current user
        mUserID = mSharedPrefs.getPrivateString("C_User") + "_LastNotificationArrived";
        // An empty value here selects the first-run branch in onJsAlert; a user id of 123 would
        // read the key 123_LastNotificationArrived.
        LoadDate = mSharedPrefs.getPrivateString(mUserID);
        String TAG = "Saved User - " + mUserID;
        String TAG1 = "Saved User LoadSavedDate - " + LoadDate;
        String TAG3 = "getProcessName() - " + uiHelper.getCurrentProcessName(service);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Android P and later refuse to share one WebView data directory between processes, so
            // a separately running service process gets its own suffix; the exception is raised
            // when WebView is already in use in this process, and the existing directory then
            // stays in use.
            if (uiHelper.getCurrentProcessName(service).endsWith("NotificationService")) {
                try {
                    // Needs to be done before any webviews are instantiated
                    WebView.setDataDirectorySuffix("NotificationServiceFolder");
                } catch (IllegalStateException ignore) {
                }
            }
        }

        // The WebView is created only after the suffix step, because the suffix cannot be set once
        // a WebView exists in the process.
        webViewCore = new WebViewCore(service);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void checkNotifications(String url) {
        // Both branches send a desktop browser user agent, with the newer string used on KitKat
        // and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webViewCore.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
        } else {
            webViewCore.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");
        }

        webViewCore.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Images are not fetched; the avatar address is read from the page as text and passed on
        // to NotificationTask.
        webViewCore.getSettings().setLoadsImagesAutomatically(false);
        webViewCore.getSettings().setDomStorageEnabled(true);
        webViewCore.getSettings().setJavaScriptEnabled(true);
        webViewCore.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                String TAG = "doUpdateVisitedHistory() - " + url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String TAG = "onPageFinished() - " + url;
                // Each finished page asks for the script, but loadPending lets only the first
                // request through.
                loadNotificationsPage();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                String TAG = "onPageCommitVisible() - " + url;

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String TAG = "onPageStarted() - " + url;

            }
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error ends the whole service without a retry.
                service.stopService(new Intent(service, NotificationService.class));
            }

        });
        webViewCore.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String TAG = "- onConsoleMessage -  : Error is: " + cm.message();
                String TAG2 = "- onConsoleMessage -  at line: " + cm.lineNumber();
                String TAG3 = "- onConsoleMessage -  with sourceID: " + cm.sourceId();
                // Returning true marks console messages as handled, so they are not passed on to
                // the default handling.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The position of the first prefix found in the message selects the switch case
                // below.
                String[] captureUser = {
                        "FacebookMessage:",
                        "UserImgSrc:",
                        "ShortMessage:",
                        "DateTime:",
                        "UserIDofNotification:"
                };

                // This finds the first prefix that the message contains; "ShortMessage: Hi" gives
                // i = 2, and a message with no prefix leaves i at 5, which matches no case.
                int i = 0;
                while (i < captureUser.length) {
                    if (message.contains(captureUser[i])) {
                        break; // i value stays
                    } else {
                        ++i;
                    }
                }
                switch (i) {
                    case 0:
                        // The prefixes contain no regex metacharacters, so find locates the
                        // literal text, and everything after it is taken as the value.
                        Pattern pattern = Pattern.compile(captureUser[0]);
                        Matcher matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            String _source = message.substring(matcher.end()).trim();
                        }
                        // This message carries no field to keep and only schedules the end of the
                        // run.
                        stopServiceSoon();
                        break;
                    case 1:
                        pattern = Pattern.compile(captureUser[1]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            userImg = message.substring(matcher.end()).trim();
                        }
                        if (!userImg.equals("")) {
                            // The CSS url wrapper is stripped, so url("a.jpg") becomes a.jpg once
                            // the word url, parentheses and quotes are removed.
                            userImg = userImg.replaceAll("url", "");
                            userImg = userImg.replaceAll("[()\"]", "");
                            userImg = userImg.replaceAll("\"", "");
                        }
                        break;
                    case 2:
                        pattern = Pattern.compile(captureUser[2]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            shortMessage = message.substring(matcher.end()).trim();
                        }
                        break;
                    case 3:
                        pattern = Pattern.compile(captureUser[3]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            dateTime = message.substring(matcher.end()).trim();
                        }
                        // The date is cut from HTML-escaped JSON as the text between the two
                        // markers, so ...&quot;t&quot;:123,&quot;... yields 123.
                        dateTime = uiHelper.substringBetween(dateTime, "quot;:", ",&quot");
                        break;
                    case 4:
                        pattern = Pattern.compile(captureUser[4]);
                        matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            postId = message.substring(matcher.end()).trim();
                        }

                        // urlLink keeps the full reported text, while postId is narrowed to the
                        // value between notif_id= and &ref.
                        urlLink = postId;
                        postId = uiHelper.substringBetween(postId, "notif_id=", "&ref");
                        break;
                }

                // Work starts only when all four fields are filled and the date differs from the
                // last handled set, so the order of the alerts does not matter and a repeat of the
                // same set is skipped.
                if (!userImg.equals("") && !shortMessage.equals("") && !dateTime.equals("") &&
                        !postId.equals("") && !previousDateTime.equals(dateTime)) {

                    String TAG = "LoadSavedDate - " + LoadDate;

                    if (!LoadDate.equals("")) {
                        // Both dates are compared as ints, so they must be numeric strings.
                        DateTime_Int = Integer.parseInt(dateTime);   //Value from JS
                        LoadSavedDate_Int = Integer.parseInt(LoadDate); //Last Saved Data
                        String TAGs = "DateTime_Int - " + DateTime_Int;
                        String TAGs1 = "LoadSavedDate_Int - " + LoadSavedDate_Int;

                        if (DateTime_Int > LoadSavedDate_Int) {
                            //This is newer notification
                            showNotification = true;

                            // LoadDate is not changed in this branch, so every later set in the
                            // same run is still compared with the starting value; with a start of
                            // 100 and dates 120 then 110, both are shown, and 120 stays saved
                            // because 110 is lower.
                            int LoadSavedDateVariant_Int = Integer.parseInt(mSharedPrefs.getPrivateString(mUserID));
                            if (DateTime_Int > LoadSavedDateVariant_Int) {
                                mSharedPrefs.savePrivateString(mUserID, dateTime);
                            }
                        }
                    } else {
                        //No date saved yet for this user
                        showNotification = true;
                        // After the first save, LoadDate holds this date, and later sets in the
                        // run go through the comparison branch.
                        mSharedPrefs.savePrivateString(mUserID, dateTime);
                        LoadDate = dateTime;
                    }

                    String bb = "ShowNotification - " + showNotification;

                    if (showNotification) {
                        showNotification = false;
                        //Show notification
                        try {
                            // intValue keeps the low 32 bits and a negative result is flipped;
                            // 4294967297 becomes 1, while a non-numeric id throws and stops the
                            // service.
                            BigInteger big = new BigInteger(postId);
                            int mNotificationId = big.intValue();
                            if (mNotificationId < 0) {
                                mNotificationId = mNotificationId * -1;
                            }
                            String TAGS = "mNotificationId - " + mNotificationId;

                            new NotificationTask(
                                    service,
                                    mNotificationId,
                                    service.getString(R.string.notifications),
                                    shortMessage,
                                    userImg,
                                    "https://touch.facebook.com/notifications.php",
                                    "NormalNotification_ID",
                                    "NotificationChannel",
                                    "NotificationGroup").loadAndNotify();
                        } catch (NumberFormatException error) {
                            stopServiceSoon();
                        }


                    }

                    // The complete set is copied and the working fields are cleared, so the next
                    // notification collects its fields from scratch.
                    userImgTemp = userImg;
                    shortMessageTemp = shortMessage;
                    urlLinkTemp = urlLink;
                    previousDateTime = dateTime;
                    postIdTemp = postId;
                    userImg = "";
                    shortMessage = "";
                    urlLink = "";
                    dateTime = "";
                    postId = "";

                    String TAGs = "UserImgSrcTemporary - " + userImgTemp;
                    String TAGs1 = "ShortMessageTemporary - " + shortMessageTemp;
                    String TAGs2 = "UrlLinkOfNotificationTemporary - " + urlLinkTemp;
                    String TAGs3 = "DateTimeTemporary - " + previousDateTime;
                    String TAGs4 = "PostIDTemporary - " + postIdTemp;
                }
                // Confirming the alert lets the page script continue, and returning true stops
                // WebView from showing a dialog.
                result.confirm();
                return true;
            }
        });


        // Cookies are cleared first, the stored user cookies are set after 300 ms, and the page
        // loads after 500 ms, so the load starts only after the cookies are in place.
        WebCookieManager webCookieManager = new WebCookieManager(service, webViewCore, mSharedPrefs);
        webCookieManager.clearCookies();

        handler.postDelayed(() -> {
            webCookieManager.flushCookies();
            webCookieManager.setUserCookies();
        }, 300);

        handler.postDelayed(() -> {
            webViewCore.loadUrl(url);
            String TAG = " mWebView.loadUrl(url) - " + url;
        }, 500);
    }

    public final void loadNotificationsPage() {
        if (loadPending) {
            loadPending = false;
            // The script is run by passing what notificationsScript returns to loadUrl on the
            // current page.
            webViewCore.loadUrl(scripts.notificationsScript());
        }
    }

    public final void stopServiceSoon() {
        if (stopPending) {
            stopPending = false;
            // The stop waits 500 ms, then the WebView's history is cleared and loading is stopped
            // before the service is stopped.
            handler.postDelayed(() -> {
                new LogHelper("NotificationServiceLog", "No New Notification");
                new LogHelper("NotificationServiceLog", "Bye Bye");
                webViewCore.clearHistory();
                webViewCore.stopLoading();
                service.stopService(new Intent(service, NotificationService.class));
            }, 500);
        }
    }

}
