package com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.navigation.WebCookieManager;
import app.notify.NotificationTask;

import io.reactivex.observers.DisposableObserver;

/**
 * The message check, the counterpart of NotificationService. It loads the home page off-screen
 * with the user's cookies, reads the unread count of the messages jewel (the same element that
 * MainActivity's badge script reads) and posts one "MessagesGroup" notification when the count is
 * above zero and differs from the one last reported. A tap opens the unread messages.
 */
public class MessageService extends Service {
    public static final int MESSAGES_NOTIFICATION_ID = 1;

    public AppPreferences mSharedPrefs;
    public UiHelper uiHelper;
    public WebViewCore webViewCore;
    public final Handler handler = new Handler();
    /**
     * One-shot flags: the script is injected at most once, and the stop is scheduled at most once.
     */
    public boolean loadPending = true;
    public boolean stopPending = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent does nothing. Otherwise the service enters the foreground briefly, checks the
     * connection and, if messages are on ("MessagesKey" is "true"), checks them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSharedPrefs = new AppPreferences(this);
        if (intent != null) {
            uiHelper = new UiHelper(this);
            StartServiceAgain();
            uiHelper.checkInternetConnection().subscribe(new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean isConnected) {
                    if (!isConnected) {
                        stopService(new Intent(MessageService.this, MessageService.class));
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
            if (mSharedPrefs.getPrivateString("MessagesKey").equals("true")) {
                checkMessages("https://m.facebook.com/home.php");
            } else {
                stopService(new Intent(this, MessageService.class));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Same short, silent foreground notification as NotificationService, on its own channel.
     */
    private void StartServiceAgain() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("MiniSocialMessageHelper_ID",
                    "MiniSocialMessageHelper", NotificationManager.IMPORTANCE_NONE);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel("MiniSocialMessageHelper_ID") == null) {
                mNotificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MiniSocialMessageHelper_ID");
            notificationBuilder.setSmallIcon(R.drawable.mini_social_icon);
            notificationBuilder.setColor(Color.parseColor("#ff3b5998"));
            startForeground((int) (System.currentTimeMillis() % 11000), notificationBuilder.build());
            new Handler().postDelayed(() -> stopForeground(true), 50);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void checkMessages(String url) {
        // As in initNotification: this service's own process gets its own WebView data folder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String processName = uiHelper.getCurrentProcessName(this);
            if (processName != null && processName.endsWith("MessageService")) {
                try {
                    WebView.setDataDirectorySuffix("MessageServiceFolder");
                } catch (IllegalStateException ignore) {
                }
            }
        }
        webViewCore = new WebViewCore(this);
        webViewCore.getSettings().setLoadsImagesAutomatically(false);
        webViewCore.getSettings().setDomStorageEnabled(true);
        webViewCore.getSettings().setJavaScriptEnabled(true);
        webViewCore.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadPending) {
                    loadPending = false;
                    webViewCore.loadUrl(messageBadgeScript());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopServiceSoon();
            }
        });
        webViewCore.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (message.contains("MessageBadge:")) {
                    onUnreadCount(uiHelper.extractDigits(message));
                }
                result.confirm();
                return true;
            }
        });

        // Cookies first, then the page, as in initNotification
        WebCookieManager webCookieManager = new WebCookieManager(this, webViewCore, mSharedPrefs);
        webCookieManager.clearCookies();
        handler.postDelayed(() -> {
            webCookieManager.flushCookies();
            webCookieManager.setUserCookies();
        }, 300);
        handler.postDelayed(() -> webViewCore.loadUrl(url), 500);
        // Without a report (no jewel on the page) the run ends after 30 s.
        handler.postDelayed(this::stopServiceSoon, 30000);
    }

    /**
     * The jewel's count element, as in MainActivity's badge script; one report, no interval.
     */
    public final String messageBadgeScript() {
        return "javascript: (function() {" +
                "    var MessageBadge = document.querySelector('#messages_jewel');" +
                "    if (MessageBadge !== null && typeof MessageBadge !== 'undefined') {" +
                "        MessageBadge = MessageBadge.getElementsByClassName('_59tg')[0];" +
                "    }" +
                "    if (MessageBadge !== null && typeof MessageBadge !== 'undefined') {" +
                "        alert('MessageBadge: ' + MessageBadge.innerHTML);" +
                "    } else {" +
                "        alert('MessageBadge: 0');" +
                "    }" +
                "})()";
    }

    /**
     * count holds digits only ("" counts as 0). The last reported count is kept per user, so the
     * same unread count is not reported twice.
     */
    public final void onUnreadCount(String count) {
        String unread = count.equals("") ? "0" : count;
        String countKey = mSharedPrefs.getPrivateString("C_User") + "_LastMessageCount";
        if (!unread.equals("0") && !unread.equals(mSharedPrefs.getPrivateString(countKey))) {
            new NotificationTask(
                    this,
                    MESSAGES_NOTIFICATION_ID,
                    getString(R.string.new_messages),
                    unread + " " + getString(R.string.unread_conversations),
                    "",
                    "https://touch.facebook.com/messages/?folder=unread",
                    "NormalMessage_ID",
                    "MessagesChannel",
                    "MessagesGroup").loadAndNotify();
        }
        mSharedPrefs.savePrivateString(countKey, unread);
        stopServiceSoon();
    }

    /**
     * The delay lets the notification task post (it waits 1 s) before the service ends.
     */
    public final void stopServiceSoon() {
        if (stopPending) {
            stopPending = false;
            handler.postDelayed(() -> {
                if (webViewCore != null) {
                    webViewCore.stopLoading();
                }
                stopService(new Intent(this, MessageService.class));
            }, 2000);
        }
    }
}
