/*
 * Gathers Activity-bound UI and account helpers behind one object: themed dialogs, snackbars and
 * toasts driven by MainActivity's static color and theme strings, external-link launching with
 * app-first and custom-tab fallbacks, color and bitmap utilities, and WorkManager sync scheduling.
 * The dialog, snackbar, restart and swipe paths cast the context to Activity, so those need an
 * Activity context. Background lookups run through RxJava on the io scheduler, and their results
 * are posted back to the UI thread through the main-looper handler. The dialog, dialogBuilder and
 * snackbar fields are shared and overwritten by each method that builds one. Account removal
 * chains removeAccount, removeLeftData, restartAppOf and restartApp.
 */
package app.navigation;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager.MessageSyncJob;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.JobManager.NotificationSyncJob;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.MessageOnly.MessageService;
import com.DaldaNex.V.X.MiniSocial.Extras.Notification.NotificationOnly.NotificationService;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Helper.inAppBrowser.ExternalLinks;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.daimajia.androidanimations.library.Techniques;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.mobile.base.core.main.feature.media.image.ImageDiskCache;
import app.net.tls.AppRuleLoader;
import app.net.tls.CountryLookup;
import app.navigation.browser.BrowserPackageResolver;
import app.promo.SocialBannerPopup;
import app.reveal.ViewAnimator;
import app.db.entity.CachedItem;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.user.data.UserDatabaseHelper;
import app.update.AppUpdater;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UiHelper {
    /**
     * Key-value store read by string keys such as C_User, ClientName, RateTime, RateWaitTime and
     * BrowserKey; removeLeftData rewrites the same five account keys it removes, so the active
     * account is whatever those keys hold.
     */
    public final AppPreferences prefs;
    public final ViewAnimator animations;
    public final Context context;
    /**
     * Bound to the main looper, so every Runnable posted from io-thread observer callbacks runs on
     * the UI thread; postDelayed also stages the 500 ms restarts and the startup rate and banner
     * checks.
     */
    public final Handler handler;
    /**
     * Order matters: checkPermissionState walks this array front to back and returns at the first
     * permission that is not granted, so earlier entries decide its result.
     */
    public final String[] permissions;
    /**
     * Holds the most recently created dialog from any dialog method; the negative-button lambdas
     * read this field at click time, so they dismiss whichever dialog was created last.
     */
    public AlertDialog dialog;
    public Snackbar snackbar;
    public MaterialAlertDialogBuilder dialogBuilder;

    public UiHelper(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        animations = new ViewAnimator(context);
        handler = new Handler(Looper.getMainLooper());

        // From API 29 on, WRITE_EXTERNAL_STORAGE is left out of the list; below it both storage
        // permissions are checked, followed by the same five others in the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
    }

    /**
     * Static accessors used inside the anonymous RxJava observers to reach this helper's fields
     * through UiHelper.this.
     */
    public static Context getContext(UiHelper helper) {
        return helper.context;
    }

    public static Handler getHandler(UiHelper helper) {
        return helper.handler;
    }

    public static AppPreferences getPrefs(UiHelper helper) {
        return helper.prefs;
    }

    // Called from the io thread: restartApp shows a Snackbar and starts an activity on the main thread
    public static void restartAppOf(UiHelper helper) {
        helper.handler.post(helper::restartApp);
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds, subtracting each part
     * before taking the next, and drops the leftover milliseconds. For example 90 061 500 ms gives
     * 1 Days 1 Hours 1 Minutes 1 Seconds. Zero gives all zeros; a negative value returns the error
     * text instead of a duration.
     */
    public static String formatDuration(long duration) {

        if (duration < 0) {
            return "Duration must be greater than zero!";
        }

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        return days + " Days " + hours + " Hours " + minutes + " Minutes " + seconds + " Seconds";
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. The first child that cannot be deleted aborts the walk with false,
     * leaving its remaining siblings and the parent in place. Null input returns false; otherwise
     * the result is true only when the final delete of the given path succeeds.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean done = false;
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                if (children != null) {
                    for (String child : children) {
                        boolean isDeleteChild = deleteRecursive(new File(fileOrDirectory, child));
                        if (!isDeleteChild) return false;
                    }
                }
            }
            if (fileOrDirectory.delete()) done = true;
        }
        return done;
    }

    /**
     * Tries the native app first with an app-scheme page URI and the package pinned on the intent;
     * when no activity matches, the ActivityNotFoundException branch sends the web URL, built from
     * userID rather than pageID, through openCustomTab.
     */
    public void openFacebookPage(String userID, String pageID) {
        String fbUrl = "https://m.facebook.com/" + userID;
        String facebookPageURI = "fb://page/" + pageID;

        String log1 = "UserName - " + userID;
        String log2 = "PageID - " + pageID;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(facebookPageURI));
        intent.setPackage("com.facebook.katana");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab(fbUrl);
        }

    }

    /**
     * No package is set, so the system picks the handler; when nothing can open the URI the user
     * gets a styled toast instead of a crash. This is the last fallback of openCustomTab and
     * openLinkInCustomTab.
     */
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showStyledToast(context.getString(R.string.notification_fail));
        }
    }

    /**
     * Same app-first pattern: the _u path with the app package pinned, then the plain web profile
     * URL through openCustomTab when that app is missing.
     */
    public void openInstagramProfile(String userName) {
        String url = "https://instagram.com/" + userName;
        String log = "UserName - " + userName;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("http://instagram.com/_u/" + userName));
        intent.setPackage("com.instagram.android");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab(url);
        }
    }

    /**
     * The tab's toolbar and navigation bar take MainActivity.mainColor, which must be a string
     * Color.parseColor accepts or the call throws before anything opens. The browser package is
     * resolved on the io scheduler, and every branch posts back to the main handler because
     * starting activities belongs on the UI thread.
     */
    public void openCustomTab(final String mLink) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setNavigationBarColor(Color.parseColor(MainActivity.mainColor));
        builder.setToolbarColor(Color.parseColor(MainActivity.mainColor));
        builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM);
        builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
        final CustomTabsIntent customTabsIntent = builder.build();


        // If resolvePackage returns null, just throws inside the defer supplier and RxJava 2
        // delivers that exception to onError, which also falls back to openUrl.
        Observable.defer(() -> Observable.just(BrowserPackageResolver.resolvePackage(context)))
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        getHandler(UiHelper.this).post(() -> openUrl(mLink));
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(String packageName) {

                        String log = "onNext - " + packageName;

                        getHandler(UiHelper.this).post(() -> {
                            if (packageName == null) {
                                openUrl(mLink);
                            } else {
                                // Pinning the resolved package makes the tab open in that browser
                                // instead of going through the system's handler choice.
                                customTabsIntent.intent.setPackage(packageName);
                                customTabsIntent.launchUrl(getContext(UiHelper.this), Uri.parse(mLink));
                            }
                        });
                    }
                });

    }

    /**
     * The same https link serves both the app attempt and the fallback; only the package pinned on
     * the intent differs.
     */
    public void openTelegramProfile(String userName) {
        String log1 = "UserName - " + userName;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://t.me/" + userName));
        intent.setPackage("org.telegram.messenger");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab("https://t.me/" + userName);
        }
    }

    /**
     * Same https-link pattern as openTelegramProfile: the package-pinned intent first, the
     * identical URL through openCustomTab when that app is absent.
     */
    public void openTwitterProfile(String userName) {
        String log1 = "UserName - " + userName;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("https://twitter.com/" + userName));
        intent.setPackage("com.twitter.android");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab("https://twitter.com/" + userName);
        }
    }


    /**
     * isCustomChannel picks the /c/ path for custom names and the /channel/ path for channel ids;
     * the fallback rebuilds the same URL for openCustomTab.
     */
    public void openYoutubeChannel(String userName, boolean isCustomChannel) {
        String log1 = "UserName - " + userName;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setPackage("com.google.android.youtube");
        if (isCustomChannel) {
            intent.setData(Uri.parse("https://www.youtube.com/c/" + userName));
        } else {
            intent.setData(Uri.parse("https://www.youtube.com/channel/" + userName));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (isCustomChannel) {
                openCustomTab("https://www.youtube.com/c/" + userName);
            } else {
                openCustomTab("https://www.youtube.com/channel/" + userName);
            }
        }
    }

    /**
     * The watch URL is sent with the app package pinned; without that app, the same URL goes to
     * openCustomTab.
     */
    public void openYoutubeVideo(String videoId) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab("https://www.youtube.com/watch?v=" + videoId);
        }
    }

    public int invertColorHue(int color) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float[] hsv = new float[3];
        Color.RGBToHSV(red, (255 - green), blue, hsv);
        return Color.HSVToColor(hsv);
    }

    /**
     * Strips one leading # and splits the remaining hex digits by length into channels, then
     * passes the four values to Color.argb. Six digits are RRGGBB with full alpha, so "#FF8800"
     * gives R 255, G 136, B 0, A 255; eight digits are AARRGGBB, so "80FF0000" gives red at alpha
     * 128. Non-hex characters throw NumberFormatException from Integer.parseInt.
     */
    public int parseHexColor(String mColor) throws NumberFormatException {

        int R, G, B, A;

        if (mColor.startsWith("#")) {
            mColor = mColor.substring(1);
        }
        if (mColor.length() == 0) {
            // Empty string: return black.
            R = 0;
            G = 0;
            B = 0;
            A = 255;
        } else if (mColor.length() <= 2) {
            B = Integer.parseInt(mColor, 16);
            G = 0;
            R = 0;
            A = 255;
        } else if (mColor.length() == 3) {
            R = Integer.parseInt(mColor.substring(0, 1), 16);
            G = Integer.parseInt(mColor.substring(1, 2), 16);
            B = Integer.parseInt(mColor.substring(2, 3), 16);
            A = 255;
        } else if (mColor.length() == 4) {
            G = Integer.parseInt(mColor.substring(0, 2), 16);
            B = Integer.parseInt(mColor.substring(2, 4), 16);
            R = 0;
            A = 255;
        } else if (mColor.length() == 5) {
            R = Integer.parseInt(mColor.substring(0, 1), 16);
            G = Integer.parseInt(mColor.substring(1, 3), 16);
            B = Integer.parseInt(mColor.substring(3, 5), 16);
            A = 255;
        } else if (mColor.length() == 6) {
            R = Integer.parseInt(mColor.substring(0, 2), 16);
            G = Integer.parseInt(mColor.substring(2, 4), 16);
            B = Integer.parseInt(mColor.substring(4, 6), 16);
            A = 255;
        } else if (mColor.length() == 7) {

            A = Integer.parseInt(mColor.substring(0, 1), 16);
            R = Integer.parseInt(mColor.substring(1, 3), 16);
            G = Integer.parseInt(mColor.substring(3, 5), 16);
            B = Integer.parseInt(mColor.substring(5, 7), 16);
        } else if (mColor.length() == 8) {

            A = Integer.parseInt(mColor.substring(0, 2), 16);
            R = Integer.parseInt(mColor.substring(2, 4), 16);
            G = Integer.parseInt(mColor.substring(4, 6), 16);
            B = Integer.parseInt(mColor.substring(6, 8), 16);
        } else {
            A = G = B = R = -1;
        }
        return Color.argb(A, R, G, B);
    }

    /**
     * Picks an id segment out of the URL by its markers, then extractDigits keeps only digits, so
     * leftover letters or separators are dropped and a missing marker yields an empty string. URLs
     * with ?fbid= take the text between fbid= and the next &; URLs that match neither that nor the
     * two message-thread forms take the text between tid= and &.
     */
    public String extractFacebookId(String postUrl) {
        String jpg_vid;

        if (postUrl.contains("?fbid=")) {
            jpg_vid = substringBetween(postUrl, "fbid=", "&");
        } else if (postUrl.contains("https://m.facebook.com/messages/read/?tid=cid")
                || postUrl.contains("https://touch.facebook.com/messages/read/?tid=cid")) {

            // Appending &gfid guarantees an & after cid.c., so the thread id is still cut out when
            // it ends the URL.
            String idFin = substringBetween(postUrl + "&gfid", "cid.c.", "&");

            // The id is split at the encoded colon %3A. When it starts with the stored C_User, the
            // part after %3A is kept, the EndRow- suffix giving substringBetween an end marker;
            // otherwise the StartRow- prefix lets it keep the part before %3A. For 111%3A222 with
            // C_User 111 the result is 222, with another C_User it is 111; without %3A the else
            // branch yields an empty string.
            if (idFin.startsWith(prefs.getString("C_User"))) {

                if (idFin.contains("%3A")) {
                    idFin = substringBetween(idFin + "EndRow-", "%3A", "EndRow-");
                }
            } else {
                idFin = substringBetween("StartRow-" + idFin, "StartRow-", "%3A");
            }


            jpg_vid = idFin;
        } else {
            jpg_vid = substringBetween(postUrl, "tid=", "&");
        }

        return extractDigits(jpg_vid);
    }

    /**
     * Returns 0 as soon as a permission qualifies for a rationale (the user denied it before),
     * which makes runStartupChecks open the permission screen. Returns 2 as soon as one is neither
     * granted nor rationale-eligible; that covers permanently denied permissions but also ones
     * never requested, since the platform reports no rationale before the first request. Returns 1
     * only when every listed permission is granted.
     */
    public int checkPermissionState() {

        int permissionHasShown = 0;

        for (String tempPermission : this.permissions) {

            // A rationale is shown only for permissions the user has denied before
            if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), tempPermission)) {

                String log = "MultiHelperClass() - Denied - " + tempPermission;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && tempPermission.contains("ACCESS_BACKGROUND_LOCATION")) {
                    return 1;
                } else {
                    return 0;
                }

            } else {

                if (ContextCompat.checkSelfPermission(context, tempPermission) != PackageManager.PERMISSION_GRANTED) {

                    String log = "MultiHelperClass() - Set to never ask again - " + tempPermission;

                    permissionHasShown = 2;
                    return permissionHasShown;
                } else {

                    String log = "MultiHelperClass() - Allowed - " + tempPermission;

                    permissionHasShown = 1;
                }
            }
        }

        return permissionHasShown;
    }

    /**
     * The two cached images are deleted first because their keys come from the ClientName
     * preference, which removeLeftData removes later. The database is opened here and handed to
     * the observers, which run on the io thread.
     */
    public void removeAccount() {

        UserDatabaseHelper userDatabase = new UserDatabaseHelper(context);
        userDatabase.openDatabase();

        String log = "RemoveAccount() - Called - C_User - " + MainActivity.userId;

        new ImageDiskCache(context).deleteImage(prefs.getString("ClientName"));
        new ImageDiskCache(context).deleteImage(prefs.getString("ClientName") + "_Cover");

        clearCookies();

        // Only the onError and onComplete callbacks go on to removeLeftData and the restart; onNext deletes the
        // matched row and stops there.
        userDatabase.getUser(MainActivity.userId).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<CachedItem>() {
            @Override
            public void onError(Throwable e) {
                removeLeftData(userDatabase);
            }

            @Override
            public void onComplete() {
                removeLeftData(userDatabase);
            }

            @Override
            public void onNext(CachedItem cachedItem) {
                userDatabase.deleteUser(cachedItem);
            }
        });
    }

    /**
     * Clears the five preferences of the removed account, then loads the remaining users. If any
     * remain, only the first entry is copied into those same keys and so becomes the active
     * account; if none remain, clearUsers empties the table. Either terminal event of getAllUsers
     * then restarts the app through restartAppOf.
     */
    public void removeLeftData(UserDatabaseHelper userDatabase) {
        prefs.removePreference("UserCookie");
        prefs.removePreference("C_User");
        prefs.removePreference("ClientName");
        prefs.removePreference("ClientImgSrc");
        prefs.removePreference("ClientCoverSrc");

        userDatabase.getAllUsers().subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<List<CachedItem>>() {
            @Override
            public void onError(Throwable e) {
                restartAppOf(UiHelper.this);
            }

            @Override
            public void onComplete() {
                restartAppOf(UiHelper.this);
            }

            @Override
            public void onNext(List<CachedItem> allUsers) {

                String log = "RemoveLeftData() - ListAllUser After One is Removed - " + allUsers.size();

                if (allUsers.size() > 0) {

                    for (int i = 0; i < allUsers.size(); i++) {

                        if (i == 0) {

                            getPrefs(UiHelper.this).saveString("C_User", allUsers.get(0).getUser());
                            getPrefs(UiHelper.this).saveString("ClientName", allUsers.get(0).getTitle());
                            getPrefs(UiHelper.this).saveString("ClientImgSrc", allUsers.get(0).getImageUrl());
                            getPrefs(UiHelper.this).saveString("ClientCoverSrc", allUsers.get(0).getCoverUrl());
                            getPrefs(UiHelper.this).saveString("UserCookie", allUsers.get(0).getInfo());
                        }
                    }
                } else {
                    userDatabase.clearUsers();
                }
            }
        });
    }

    /**
     * Neither outside touches nor back close this dialog, so only the two buttons end it.
     */
    public void showExitDialog() {

        dialogBuilder = createDialogBuilder();
        dialogBuilder.setIcon(getTintedIcon(R.drawable.ic_close_circle));
        dialogBuilder.setTitle(context.getString(R.string.appExit) + " ?")
                .setMessage(context.getString(R.string.appWarning));

        dialogBuilder.setPositiveButton(context.getString(R.string.accept), (dialog1, which) -> {

            // clearAppCache wipes the app data directory except lib synchronously on the UI
            // thread, before the 500 ms delayed finishAffinity and the relaunch of ActivityHandler
            // with the EXIT extra.
            clearAppCache();

            handler.postDelayed(() -> {
                ((Activity) context).finishAffinity();
                Intent i = new Intent(context, ActivityHandler.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }, 500);
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.exit),
                (dialogInterface, which) -> dialog.dismiss());

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Skipped while the activity is finishing, so no dialog window is attached to an activity
        // that is going away. The button colors are set in the show listener because the dialog's
        // buttons are not available before it is shown.
        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                neutralButton.setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            dialog.show();
        }
    }

    /**
     * Maps getThemeIndex to an overlay: 2, 3 and 4 (Dark_Mode, Dark_Color_Mode, Black_Color_Mode)
     * and 6 (AMOLED_Mode) get the dark overlay; 5 (Colorful_Mode) gets the light overlay when
     * MainActivity.mainColor is dark by isDarkColor and the dark one otherwise; 1 (Light_Mode) and
     * 0 (Classic_Mode or any unknown string) get the light overlay.
     */
    public MaterialAlertDialogBuilder createDialogBuilder() {

        int appTheme = getThemeIndex();

        if (appTheme == 2 || appTheme == 3 || appTheme == 4) {
            return new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Dark_MaterialAlertDialog);
        } else if (appTheme == 5) {

            return isDarkColor(Color.parseColor(MainActivity.mainColor)) ?
                    new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Light_MaterialAlertDialog) :
                    new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Dark_MaterialAlertDialog);
        } else if (appTheme == 6) {
            return new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Dark_MaterialAlertDialog);
        } else {
            return new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Light_MaterialAlertDialog);
        }
    }

    /**
     * Every dialog icon goes through here, tinted with the current MainActivity.accentColor
     * string.
     */
    public Drawable getTintedIcon(int id) {
        return getTintedVectorIcon(id, MainActivity.accentColor);
    }

    /**
     * The pressed state uses the color moved 15% toward black by shadeColor. For #FF8800 that is R
     * 255−38=217, G 136−20=116, B 0, and Integer.toHexString gives "ffd97400", an eight-digit ARGB
     * string Color.parseColor accepts because parseHexColor set full alpha.
     */
    public StateListDrawable createPressedDrawable(String color) {

        String lightenColor = "#" + Integer.toHexString(shadeColor(parseHexColor(color), -0.15));
        StateListDrawable stateListDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateListDrawable = new StateListDrawable();
            // The 200 ms exit fade blends from the pressed color back to the normal one on
            // release.
            stateListDrawable.setExitFadeDuration(200);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                    getColoredDrawable(R.drawable.list_item_selector_black, Color.parseColor(lightenColor)));

            // An empty state set matches any state and StateListDrawable takes the first matching
            // entry, so this default must be added after the pressed entry.
            stateListDrawable.addState(new int[]{},
                    getColoredDrawable(R.drawable.list_item_selector_black, Color.parseColor(color)));

        } else {
            // Below Lollipop the same resource and both colors go to TintStateListDrawable.
            stateListDrawable = new TintStateListDrawable()
                    .forPressedColor(
                            ResourcesCompat.getDrawable(context.getResources(), R.drawable.list_item_selector_black,
                                    null), Color.parseColor(color), Color.parseColor(lightenColor));
        }

        return stateListDrawable;
    }

    /**
     * Shows the rating prompt only when RateDone is the string false, the wait has passed and
     * RateAppUsage has reached 7. The wait test reads as RateTime + RateWaitTime < now: with a
     * wait of 86 400 000 ms and RateTime 25 hours ago, the prompt shows. Saving RateTime restarts
     * the wait, and setting needsServiceRestart makes later runStartupChecks calls skip their
     * permission, rate and banner steps while it stays set.
     */
    public final void checkRateDialog() {
        if (prefs.getString("RateDone").equals("false")) {

            if ((prefs.getLong("RateTime") < (System.currentTimeMillis() - prefs.getLong("RateWaitTime")))) {

                if (prefs.getLong("RateAppUsage") >= 7) {
                    new FirstSetupPresenter(context).show("RateView",
                            context.getString(R.string.rateDialogTitle), true, false);
                    prefs.saveLong("RateTime", System.currentTimeMillis());
                    MainActivity.needsServiceRestart = true;
                } else {
                    String log = "DeviceCheck - RateAppUsage -  " + prefs.getLong("RateAppUsage");
                }
            } else {
                String log = "DeviceCheck - Time Till Rate -  " + formatDuration(prefs.getLong("RateTime") - (System.currentTimeMillis() - prefs.getLong("RateWaitTime")));
            }
        }
    }

    /**
     * Moves each RGB channel toward black (negative percentage) or white (positive) by the
     * fraction's magnitude, keeping alpha: c + round((target − c) × |p|). For 100 with 0.5 toward
     * white: 100 + round(77.5) = 178; for 136 with −0.15: 136 + round(−20.4) = 116. The
     * format-and-parse step masks the color to its low 24 bits, so num holds RGB only.
     */
    public int shadeColor(@ColorInt int color, double percentage) {
        long num = Long.parseLong(String.format("#%06X", (0xFFFFFF & color)).substring(1), 16);
        // Negative percentages blend towards black, positive ones towards white
        double target = percentage < 0 ? 0 : 255;
        if (percentage < 0) percentage *= -1;
        long R = num >> 16;
        long G = num >> 8 & 0x00FF;
        long B = num & 0x0000FF;
        int alpha = Color.alpha(color);
        return Color.argb(alpha,
                (int) (Math.round((target - R) * percentage) + R),
                (int) (Math.round((target - G) * percentage) + G),
                (int) (Math.round((target - B) * percentage) + B));
    }

    /**
     * Does nothing while the GPS provider is enabled; otherwise shows a non-cancelable dialog
     * whose positive button opens the system location settings screen.
     */
    public void checkGpsEnabled() {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            dialogBuilder = createDialogBuilder();
            dialogBuilder.setIcon(getTintedIcon(R.drawable.ic_location_gps));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(context.getString(R.string.gpsDialogMessage));
            dialogBuilder.setMessage(context.getString(R.string.gpsDialogTitle));
            dialogBuilder.setPositiveButton(context.getString(android.R.string.ok),
                    (paramDialogInterface, paramInt) ->
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            dialogBuilder.setNegativeButton(context.getString(android.R.string.cancel),
                    (paramDialogInterface, paramInt) -> paramDialogInterface.dismiss());

            dialog = dialogBuilder.create();

            if (!((Activity) context).isFinishing()) {
                dialog.setOnShowListener(dialogInterface -> {
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                    Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    neutralButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                });
                dialog.show();
            }
        }
    }

    /**
     * Cancelable info dialog with only an OK button, so only the positive button is colored in the
     * show listener.
     */
    public void showMessageDialog(String title, String message) {

        dialogBuilder = createDialogBuilder();
        dialogBuilder.setIcon(getTintedIcon(R.drawable.ic_info_outline));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(title)
                .setMessage(message);
        dialogBuilder.setPositiveButton(
                context.getString(android.R.string.ok),
                (paramDialogInterface, paramInt) -> dialog.dismiss());

        dialog = dialogBuilder.create();

        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            dialog.show();
        }
    }

    /**
     * Sets only layout flags: content is laid out behind the status and navigation bars while both
     * bars stay visible. setSystemUiVisibility replaces any flags set earlier on the view.
     */
    public void hideSystemUi(View rootView) {
        rootView.setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
    }

    /**
     * A null CoordinatorLayout falls back to the activity's content view, which needs an Activity
     * context. getThemeIndex 1, 2, 5 and 6 (Light_Mode, Dark_Mode, Colorful_Mode, AMOLED_Mode) use
     * the accent background with contrast action text; the rest use the main color with normal
     * text. Each call replaces the snackbar field with a new instance.
     */
    public void showSnackbar(CoordinatorLayout coordinatorLayout, String snackbarMessage) {

        if (coordinatorLayout != null) {
            snackbar = Snackbar.make(coordinatorLayout, snackbarMessage, Snackbar.LENGTH_SHORT);
        } else {
            View rootView = ((Activity) (context)).getWindow().getDecorView().findViewById(android.R.id.content);
            snackbar = Snackbar.make(rootView, snackbarMessage, Snackbar.LENGTH_SHORT);
        }

        int mTheme = getThemeIndex();

        switch (mTheme) {
            case 1:
            case 2:
            case 5:
            case 6:
                snackbar.setBackgroundTint(Color.parseColor(MainActivity.accentColor));
                snackbar.setActionTextColor(Color.parseColor(MainActivity.contrastTextColor));
                break;
            default:
                snackbar.setBackgroundTint(Color.parseColor(MainActivity.mainColor));
                snackbar.setActionTextColor(Color.parseColor(MainActivity.textColor));
        }

        if (!snackbar.isShown()) {
            snackbar.show();
        }
    }

    /**
     * Same theme styling as showSnackbar, always anchored to the activity's content view;
     * restartApp and logOutAllAccounts use it just before the activity is finished.
     */
    public void showSnackbarMessage(String snackbarMessage) {

        View rootView = ((Activity) (context)).getWindow().getDecorView().findViewById(android.R.id.content);
        snackbar = Snackbar.make(rootView, snackbarMessage, Snackbar.LENGTH_SHORT);

        int mTheme = getThemeIndex();

        switch (mTheme) {
            case 1:
            case 2:
            case 5:
            case 6:
                snackbar.setBackgroundTint(Color.parseColor(MainActivity.accentColor));
                snackbar.setActionTextColor(Color.parseColor(MainActivity.contrastTextColor));
                break;
            default:
                snackbar.setBackgroundTint(Color.parseColor(MainActivity.mainColor));
                snackbar.setActionTextColor(Color.parseColor(MainActivity.textColor));
        }

        if (!snackbar.isShown()) {
            snackbar.show();
        }
    }

    /**
     * The same theme groups as the snackbars pick the colors: contrastTextColor and accentColor
     * for getThemeIndex 1, 2, 5 and 6, otherwise textColor and mainColor.
     */
    public void showStyledToast(String mMessage) {

        int mTheme = getThemeIndex();

        switch (mTheme) {
            case 1:
            case 2:
            case 5:
            case 6:
                h.h.a.a.b mToast = new h.h.a.a.b(context);
                mToast.s();
                mToast.q(5);
                mToast.t(mMessage);
                mToast.u(Color.parseColor(MainActivity.contrastTextColor));
                mToast.p(Color.parseColor(MainActivity.accentColor));
                mToast.r();
                break;
            default:
                h.h.a.a.b mToastDark = new h.h.a.a.b(context);
                mToastDark.s();
                mToastDark.q(5);
                mToastDark.t(mMessage);
                mToastDark.u(Color.parseColor(MainActivity.textColor));
                mToastDark.p(Color.parseColor(MainActivity.mainColor));
                mToastDark.r();
        }

    }

    /**
     * Must run on the main thread because it shows a snackbar and starts an activity; restartAppOf
     * posts it there. Both services are stopped first when running; then, after 500 ms with the
     * snackbar on screen, finishAffinity closes this task's activities and ActivityHandler starts
     * with CLEAR_TOP and NEW_TASK.
     */
    public final void restartApp() {

        showSnackbarMessage(context.getString(R.string.restartApp));

        if (isServiceRunning(MessageService.class)) {
            context.stopService(new Intent(context, MessageService.class));
        }

        if (isServiceRunning(NotificationService.class)) {
            context.stopService(new Intent(context, NotificationService.class));
        }

        handler.postDelayed(() -> {
            ((Activity) context).finishAffinity();
            Intent i = new Intent(context, ActivityHandler.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }, 500);
    }

    /**
     * Both colors are parsed up front, so a bad color string throws before the animation starts.
     * Below Lollipop every frame sets the final color, so the change is immediate rather than
     * faded.
     */
    public void animateBackgroundColor(View root,  String from, String to, int duration) {

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor(from), Color.parseColor(to));
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animator -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                root.setBackgroundColor((int) animator.getAnimatedValue());
            } else {
                root.setBackgroundColor(Color.parseColor(to));
            }
        });
        valueAnimator.start();
    }

    /**
     * Callers must check for API 23 first, since Settings.canDrawOverlays does not exist below it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Maps MainActivity.themeSwitchColor in two steps to the index the styling methods switch on:
     * Light_Mode 1, Dark_Mode 2, Dark_Color_Mode 3, Black_Color_Mode 4, Colorful_Mode 5,
     * AMOLED_Mode 6. Classic_Mode becomes 6 in the first step, which the second switch does not
     * list, so it returns 0 like any unknown string. A null themeSwitchColor throws
     * NullPointerException from the string switch.
     */
    public int getThemeIndex() {

        String log = "WhichThemeIsActive: " + MainActivity.themeSwitchColor;

        int mTheme;
        switch (MainActivity.themeSwitchColor) {
            case "AMOLED_Mode":
                mTheme = 5;
                break;
            case "Colorful_Mode":
                mTheme = 4;
                break;
            case "Dark_Color_Mode":
                mTheme = 2;
                break;
            case "Dark_Mode":
                mTheme = 1;
                break;
            case "Classic_Mode":
                mTheme = 6;
                break;
            case "Black_Color_Mode":
                mTheme = 3;
                break;
            case "Light_Mode":
                mTheme = 0;
                break;
            default:
                mTheme = -1;
        }

        switch (mTheme) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;

        }
        return 0;

    }

    /**
     * Same ARGB interpolation as animateBackgroundColor, but it takes color ints and has no
     * pre-Lollipop branch.
     */
    public void fadeBackgroundColor(View root, int colorFrom, int colorTo, int mDuration) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(animator -> root.setBackgroundColor((int) animator.getAnimatedValue()));
        valueAnimator.start();
    }

    /**
     * Does nothing below Lollipop; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the bar color
     * setters take effect. From API 26 both bars get colorTo, animated or not. On API 21 to 25 a
     * light colorTo never reaches the navigation bar: the animated path fades it to black, and the
     * instant path sets both bars to black.
     */
    public void setStatusAndNavigationBarColor(
            AppCompatActivity activity, int colorFrom, int colorTo,
            Boolean animate, int duration) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (animate) {
                    ValueAnimator valueAnimator;
                    valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    valueAnimator.setDuration(duration);
                    valueAnimator.addUpdateListener(animator -> {
                        window.setNavigationBarColor((int) animator.getAnimatedValue());
                        window.setStatusBarColor((int) animator.getAnimatedValue());
                    });
                    valueAnimator.start();
                } else {
                    window.setNavigationBarColor(colorTo);
                    window.setStatusBarColor(colorTo);
                }


            } else {

                if (animate) {
                    ValueAnimator statusFade =
                            ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    statusFade.setDuration(duration);
                    statusFade.addUpdateListener(animator -> window.setStatusBarColor((int) animator.getAnimatedValue()));
                    statusFade.start();

                    ValueAnimator navFade;

                    if (isDarkColor(colorTo)) {
                        navFade = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    } else {
                        navFade = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, Color.BLACK);
                    }

                    navFade.setDuration(duration);
                    navFade.addUpdateListener(animator -> window.setNavigationBarColor((int) animator.getAnimatedValue()));
                    navFade.start();
                } else {

                    if (isDarkColor(colorTo)) {
                        window.setNavigationBarColor(colorTo);
                        window.setStatusBarColor(colorTo);
                    } else {
                        window.setNavigationBarColor(Color.BLACK);
                        window.setStatusBarColor(Color.BLACK);
                    }
                }

            }

            // Both branches replace the decor view's whole flag set: a dark colorTo clears the
            // light-bar flags, while a light one sets light status-bar icons (API 23+) and light
            // navigation icons too (API 26+). Fullscreen or layout flags set earlier on the decor
            // view are dropped.
            if (isDarkColor(colorTo)) {

                // Dark Color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else {

                // Light Color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    } else {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }
        }
    }

    /**
     * SRC_ATOP paints the color only where the arrow drawable already has pixels, so its shape and
     * alpha are kept.
     */
    public Drawable createTintedDrawable(String driverColor) {
        Drawable mtintedDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.arrow_right_drop_down,
                null);
        mtintedDrawable.setColorFilter(BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(Color.parseColor(driverColor), BlendModeCompat.SRC_ATOP));
        return mtintedDrawable;
    }

    /**
     * DrawableCompat.wrap makes setTint apply on older API levels as well.
     */
    public Drawable getTintedVectorIcon(int icon, String mColor) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), icon, null);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.parseColor(mColor));
        return drawable;
    }

    /**
     * Returns an empty string when there is no clipboard service, no primary clip, or the first
     * item has no text; only the first item is read.
     */
    public String getClipboardText() {

        String pasteData = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null && clipboard.getPrimaryClip() != null) {
            ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);

            if (clipItem.getText() != null) {
                pasteData = String.valueOf(clipItem.getText());
            }
        }

        return pasteData;
    }

    /**
     * LightingColorFilter computes each channel as channel × mul + add; multiplying by black
     * zeroes RGB, so every pixel takes the given color while keeping its alpha. A null drawable is
     * returned without a filter.
     */
    public Drawable getColoredDrawable(int drawable, int color) {
        Drawable mDrawable = ResourcesCompat.getDrawable(context.getResources(), drawable, null);

        LightingColorFilter filter = new LightingColorFilter(Color.BLACK, color);

        if (mDrawable != null) {
            mDrawable.setColorFilter(filter);
        }

        return mDrawable;
    }

    /**
     * From Lollipop the removal is asynchronous with an empty callback, so cookies may still exist
     * right after this returns; removeAllCookie is the older synchronous call.
     */
    public void clearCookies() {

        CookieManager mCookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCookieManager.removeAllCookies(value -> {
            });
        } else {
            mCookieManager.removeAllCookie();
        }
    }

    /**
     * Replaces the view's layout params with fresh ones, so margins and weight set earlier are
     * lost; isLinearLayout must match the parent's type, since a parent expects its own params
     * class.
     */
    public void setViewSize(View view, boolean isLinearLayout, int width, int height, int gravity) {

        if (isLinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = gravity;
            view.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = gravity;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets a plain-text clip and confirms with showSnackbar, which anchors to the content view
     * when coordinatorLayout is null.
     */
    public void copyToClipboard(CoordinatorLayout coordinatorLayout, String mUrl) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("FB Link", mUrl);
        clipboard.setPrimaryClip(clip);
        showSnackbar(coordinatorLayout, context.getString(R.string.copyLinkMessage));
    }

    /**
     * Takes the parent of the cache directory, which is the app data directory, and deletes every
     * child except lib, so databases, shared preferences and files go as well. deleteRecursive's
     * result is ignored, so a failed child leaves a partial wipe. Runs synchronously on the
     * calling thread.
     */
    public final void clearAppCache() {
        String cacheDir = context.getCacheDir().getParent();
        File dir = new File(cacheDir);
        if (dir.exists()) {
            String[] children = dir.list();
            if (children != null) {
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteRecursive(new File(dir, s));
                    }
                }
            }
        }
    }

    /**
     * Only views whose layout params support margins change; requestLayout is needed because
     * editing the params object in place does not trigger a new layout pass.
     */
    public void setViewMargins(View view, int left, int top, int right, int bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * The shared text is the localized message, a blank line, then the URL; the chooser lets the
     * user pick the target app.
     */
    public void shareText(String mShareUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TITLE,
                context.getString(R.string.newShareTitle));

        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.newShareText) + "\n\n" + mShareUrl);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app)));
    }

    /**
     * Padding is applied only when the layout params are margin params; a view with no layout
     * params is left unchanged.
     */
    public void setViewPadding(View view, int left, int top, int right, int bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            view.setPadding(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Runs only with a non-null CoordinatorLayout. The permission screen opens only when C_User is
     * non-empty, no service restart is pending, the device is on API 23+, and checkPermissionState
     * reports 0.
     */
    public void runStartupChecks(MainActivity activity, AppUpdater updater, CoordinatorLayout coordinatorLayout) {

        if (coordinatorLayout != null) {

            String log = "DeviceStartCheck() onStart - " + MainActivity.needsServiceRestart;

            // The rules, and beside them the country, are fetched at most once per hour
            // (3 600 000 ms). The timestamp is saved right after fetchRules is called, whatever that
            // call's outcome.
            if (prefs.getLong("CheckForHomeAppTime") < (System.currentTimeMillis() - 3600000)) {
                AppRuleLoader ruleLoader = new AppRuleLoader(activity);
                ruleLoader.fetchRules(updater);
                new CountryLookup(activity).fetchCountry();
                prefs.saveLong("CheckForHomeAppTime", System.currentTimeMillis());
            } else {
                String netData = "CheckForHomeAppTime " + formatDuration(prefs.getLong("CheckForHomeAppTime") - (System.currentTimeMillis() - 3600000));
            }

            if (!prefs.getString("C_User").equals("")) {

                if (!MainActivity.needsServiceRestart) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkPermissionState() == 0) {
                            new ActivityLauncher(activity).launchActivity(PermissionController.class,
                                    PermissionController.isChatHeadBubbleAvailable, "DEFAULT_PERMISSION",
                                    "DEFAULT_PERMISSION", R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            }

            // needsServiceRestart is read when the delayed tasks are posted, not when they run, so
            // checkRateDialog setting it at 500 ms does not cancel the banner already posted for
            // 1000 ms.
            if (!MainActivity.needsServiceRestart) {
                handler.postDelayed(this::checkRateDialog, 500);
            }

            if (!MainActivity.needsServiceRestart) {
                handler.postDelayed(() -> new SocialBannerPopup(activity).showSocialBanner(), 1000);
            }

            String logEnd = "DeviceStartCheck() onEnd - " + MainActivity.needsServiceRestart;

        }
    }

    /**
     * Finishing with overridePendingTransition(0, 0) suppresses the exit animation; a finished
     * swipe with isCloseToLeft false leaves the activity open.
     */
    public void setupSwipeBack(SwipeBackLayout swipeBackLayout, int direction, boolean edge) {

        swipeBackLayout.setDirectionMode(direction);
        swipeBackLayout.setSwipeFromEdge(edge);

        // Swipe Listener
        SwipeBackLayout.SwipeBackListener swipeBackListener = new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onSwipeFinished(View view, boolean isCloseToLeft) {
                if (isCloseToLeft) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onSwipeChanged(View view, float fractionAnchor, float fractionScreen) {
            }
        };
        swipeBackLayout.setSwipeBackListener(swipeBackListener);
    }

    /**
     * A square display reports PORTRAIT, because only a strictly larger width counts as landscape.
     */
    public String getScreenOrientation() {

        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            return "LANDSCAPE";
        } else {
            return "PORTRAIT";
        }
    }

    /**
     * Character.isDigit also accepts non-ASCII digits such as Arabic-Indic ones. For "t12.a3" the
     * result is "123"; input without digits gives an empty string.
     */
    public String extractDigits(String src) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the first TextView child; when none exists it returns a new detached View, so
     * callers never get null but changes to that view show nowhere.
     */
    public View findToolbarTextView(Toolbar bar) {
        int childCount = bar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = bar.getChildAt(i);
            if (view instanceof TextView) {
                return view;
            }
        }
        return new View(context);
    }

    /**
     * Uses the context parameter, not the field. Below Lollipop the drawable is wrapped and
     * mutated so setTint applies; the bitmap takes the drawable's intrinsic size in pixels, and
     * null is returned when the vector cannot be created.
     */
    public Bitmap vectorToBitmap(Context context, int resId, String tintColor) {

        Drawable iconDrawable = VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());

        if (iconDrawable != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();
            }
            DrawableCompat.setTint(iconDrawable, Color.parseColor(tintColor));
            Bitmap icon = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas cas = new Canvas(icon);
            iconDrawable.setBounds(0, 0, cas.getWidth(), cas.getHeight());
            iconDrawable.draw(cas);
            return icon;
        } else {
            return null;
        }
    }

    /**
     * Returns the text between the first before and the next after, or an empty string when either
     * is missing; the search for after begins one character past the end of before. With
     * "a?fbid=42&x", before "fbid=" and after "&": startpoint 2, the value starts at 7, & is found
     * at 9, giving "42".
     */
    public String substringBetween(String from, String before, String after) {

        int startpoint = from.indexOf(before);

        if (startpoint > -1) {

            int endpoint = from.indexOf(after, startpoint + before.length() + 1);

            if (endpoint > -1) {
                return from.substring(startpoint + before.length(), endpoint);
            }
        }
        return "";
    }

    /**
     * The bitmap size comes from two dimension resources; the circle's radius is half the height,
     * centred at (radius, radius). The icon is inset by 40 px on each side. Below Lollipop the
     * whole bitmap is filled with the color instead of a circle.
     */
    public Bitmap createCircleAvatar(Drawable iconDrawable, int color) {

        Resources resources = context.getResources();

        int height = (int) resources.getDimension(R.dimen.defaultAvatarSize);
        int width = (int) resources.getDimension(R.dimen.defaultAvatarWidth);

        Canvas canvas = new Canvas();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(output);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            float radius;
            radius = canvas.getHeight() / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            canvas.drawColor(color);
        }

        iconDrawable.setBounds(40, 40, (canvas.getWidth() - 40), (canvas.getHeight() - 40));
        iconDrawable.draw(canvas);

        return output;
    }

    /**
     * Hides both bars; on KitKat and later IMMERSIVE keeps them hidden across touches until the
     * user swipes from an edge, while without it the first touch brings the navigation bar back.
     */
    public void hideNavigationBar(View rootView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    /**
     * Draws an opaque oval, then draws the source with SRC_IN, which keeps source pixels only
     * where the oval is, so the corners stay transparent and the red never shows. A non-square
     * input gives an ellipse. The input bitmap is recycled, so callers must not use it afterwards.
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = Color.RED;
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * The two currentTimeMillis terms cancel, leaving minutes × 60 000 ms as the initial delay, so
     * 15 minutes gives 900 000 ms. The unique work is cancelled before the new request is enqueued
     * with KEEP; failures retry with a linear backoff starting at one minute. The request runs
     * once, so a repeat has to be scheduled again.
     */
    public void scheduleMessageSync(long minutes) {

        WorkManager.getInstance(context).cancelUniqueWork("MessageSyncJob");

        Constraints constraints;

        // setRequiresDeviceIdle needs API 23, so older versions build the constraints without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            constraints = new Constraints.Builder()
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        } else {

            constraints = new Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        }

        long finalPeriod = System.currentTimeMillis() - (System.currentTimeMillis() - (minutes * 60 * 1000));

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MessageSyncJob.class)
                .setInitialDelay(finalPeriod, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                .addTag("MessageSyncJob")
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork("MessageSyncJob",
                ExistingWorkPolicy.KEEP, myWorkRequest);

        String log = "JobSchedulerForService: " + formatDuration(finalPeriod);
    }

    /**
     * true returns heightPixels, false returns widthPixels; both follow the current orientation.
     */
    public int getScreenDimension(boolean height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (height) {
            return displayMetrics.heightPixels;
        } else {
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Same as scheduleMessageSync, except the earlier work is cancelled by tag, which removes
     * every request carrying NotificationSyncJob, before the new unique request is enqueued.
     */
    public void scheduleNotificationSync(long minutes) {

        WorkManager.getInstance(context).cancelAllWorkByTag("NotificationSyncJob");

        Constraints constraints;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            constraints = new Constraints.Builder()
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        } else {

            constraints = new Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
        }

        long finalPeriod = System.currentTimeMillis() - (System.currentTimeMillis() - (minutes * 60 * 1000));

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotificationSyncJob.class)
                .setInitialDelay(finalPeriod, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                .addTag("NotificationSyncJob")
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork("NotificationSyncJob",
                ExistingWorkPolicy.KEEP, myWorkRequest);

        String log = "JobSchedulerForService: " + formatDuration(finalPeriod);

    }

    /**
     * Matches this process's pid against the running app processes and returns its name, or null
     * when none matches.
     */
    public String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Hides the view until a result arrives. On success the composition is set, repeated endlessly
     * when loopAnim is true, optionally tinted, and shown after showAnimOffset ms, playing only
     * when startAnim is true. On failure the fallback drawable is shown centred at viewSize by
     * viewSize, and after animOffset ms the given technique plays through animations. isRaw
     * selects rawId; otherwise url is fetched.
     */
    public void loadLottieAnimation(final LottieAnimationView view,
                                    boolean isRaw, String url, int rawId, int failedDrawable,
                                    boolean tintedColor, String icColor, boolean
                                            startAnim, boolean loopAnim,
                                    Techniques animToPlay, boolean isLinearLayout, int viewSize, int
                                            showAnimOffset, int animOffset) {

        view.setVisibility(View.INVISIBLE);

        LottieListener<LottieComposition> mSuccessListener = composition -> {

            String log = "mSuccessListener onResult: " + composition.getDuration();

            view.setComposition(composition);

            if (loopAnim) {
                view.setRepeatCount(LottieDrawable.INFINITE);
            }

            // KeyPath ** matches every layer, so each color-filterable property gets the SRC_ATOP
            // filter with icColor on every frame.
            if (tintedColor) {
                // Tinted Animation
                view.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                        (LottieFrameInfo<ColorFilter> frameInfo) ->
                                new PorterDuffColorFilter(Color.parseColor(icColor), PorterDuff.Mode.SRC_ATOP));
            }

            handler.postDelayed(() -> {

                view.setVisibility(View.VISIBLE);

                if (startAnim) {
                    view.playAnimation();
                }
            }, showAnimOffset);
        };

        LottieListener<Throwable> mFailedListener = throwable -> {

            if (tintedColor) {
                view.setColorFilter(Color.parseColor(icColor));
            }
            view.setImageResource(failedDrawable);

            setViewSize(view, isLinearLayout, viewSize, viewSize, Gravity.CENTER);

            handler.postDelayed(() -> animations.showAndPlayTechnique(view, animToPlay, animOffset), animOffset);
        };

        LottieTask<LottieComposition> mTask;

        if (isRaw) {
            mTask = LottieCompositionFactory.fromRawRes(context, rawId);
        } else {
            mTask = LottieCompositionFactory.fromUrl(context, url);
        }

        // LottieTask calls a listener immediately when it is added to a task that has already
        // finished, so cached results still reach both listeners.
        mTask.addFailureListener(mFailedListener);
        mTask.addListener(mSuccessListener);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; 0 when that resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Opens the database when the dialog is built, before the user chooses. On accept it deletes
     * the cached images (keys read from ClientName before that preference is removed), clears
     * cookies, all stored users and seven preferences including PassCodeSave and SecurityKey, and
     * stops both services when running. After 500 ms it finishes the task and restarts
     * ActivityHandler with a slide-up transition, all inside the click handler on the UI thread.
     */
    public void logOutAllAccounts() {

        String log = "LogOutAllAccount() - Called - C_User - " + MainActivity.userId;

        UserDatabaseHelper userDatabase = new UserDatabaseHelper(context);
        userDatabase.openDatabase();

        dialogBuilder = createDialogBuilder();
        dialogBuilder.setIcon(getTintedIcon(R.drawable.ic_exit_all));
        dialogBuilder.setTitle(context.getString(R.string.endAllSessions) + " ?")
                .setMessage(context.getString(R.string.appWarning));
        dialogBuilder.setPositiveButton(context.getString(R.string.accept), (dialog1, which) -> {

            // Remove Image Cache
            new ImageDiskCache(context).deleteImage(prefs.getString("ClientName"));
            new ImageDiskCache(context).deleteImage(prefs.getString("ClientName") + "_Cover");

            clearCookies();

            userDatabase.clearUsers();

            prefs.removePreference("UserCookie");
            prefs.removePreference("C_User");
            prefs.removePreference("ClientName");
            prefs.removePreference("ClientImgSrc");
            prefs.removePreference("ClientCoverSrc");
            prefs.removePreference("PassCodeSave");
            prefs.removePreference("SecurityKey");

            showSnackbarMessage(context.getString(R.string.logout));

            if (isServiceRunning(MessageService.class)) {
                context.stopService(new Intent(context, MessageService.class));
            }

            if (isServiceRunning(NotificationService.class)) {
                context.stopService(new Intent(context, NotificationService.class));
            }

            handler.postDelayed(() -> {
                ((Activity) context).finishAffinity();
                Intent i = new Intent(context, ActivityHandler.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_out_down);
            }, 500);
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.exit),
                (dialogInterface, which) -> dialog.dismiss());

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                neutralButton.setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            dialog.show();
        }
    }

    /**
     * exp is the whole power of the unit that fits, and its letter comes from kMGTPE or KMGTPE,
     * with i appended in binary mode. 1536 with si false gives exp 1 and "1.5 KiB"; 1500 with si
     * true gives "1.5 kB"; 999 gives "999 B". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");

        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * The title names the current ClientName; accepting runs removeAccount, which ends in an app
     * restart.
     */
    public void confirmRemoveAccount() {

        dialogBuilder = createDialogBuilder();
        dialogBuilder.setIcon(getTintedIcon(R.drawable.ic_exit_all));
        dialogBuilder.setTitle(context.getString(R.string.removeAccount) + " " + prefs.getString("ClientName") + " ?")
                .setMessage(context.getString(R.string.appWarning));
        dialogBuilder.setPositiveButton(context.getString(R.string.accept), (dialog1, which) -> removeAccount());
        dialogBuilder.setNegativeButton(context.getString(R.string.exit),
                (dialogInterface, which) -> dialog.dismiss());

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                neutralButton.setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            dialog.show();
        }
    }

    /**
     * Weights the channels by perceived brightness (0.299 R, 0.587 G, 0.114 B) and calls a color
     * dark when 1 minus that sum over 255 is at least 0.4. Grey 150 gives 0.412 (dark), grey 160
     * gives 0.373 (light), pure red gives 0.701 (dark). Alpha is ignored.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.4);
    }

    /**
     * On Lollipop and later the button's background must be a RippleDrawable, or the cast throws
     * ClassCastException. The ripple uses mainColor moved 25% toward black, and the background
     * tint is mainColor in both listed states; below Lollipop the pressed state gets the darker
     * color instead.
     */
    public void styleButton(Button button, String mainColor, String textColor) {

        String darkenColor = "#" + Integer.toHexString(shadeColor(Color.parseColor(mainColor), -0.25));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList rippleColorStateList = new ColorStateList(
                    new int[][]{new int[]{0}},
                    new int[]{Color.parseColor(darkenColor)});
            final RippleDrawable mRipple = (RippleDrawable) button.getBackground();
            mRipple.setColor(rippleColorStateList);
            button.setBackground(mRipple);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor(mainColor),
                            Color.parseColor(mainColor)
                    }
            );
            ViewCompat.setBackgroundTintList(button, colorStateList);
        } else {

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled},
                    },
                    new int[]{
                            Color.parseColor(darkenColor),
                            Color.parseColor(mainColor)
                    }
            );
            ViewCompat.setBackgroundTintList(button, colorStateList);
        }

        button.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Compares fully qualified class names. From Android 8 getRunningServices returns only the
     * caller's own services, which is enough for this app's two services.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the package has no launch activity or is not installed.
     */
    public void openInstalledApp(String packName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Tries a TCP connection to a fixed public address on the DNS port 53 with a 500 ms timeout.
     * Any IOException, including a timeout, counts as offline. The system properties
     * app.connectivity.host and app.connectivity.port point the probe elsewhere (runs and tests
     * point it at this machine).
     */
    public Observable<Boolean> checkInternetConnection() {
        // Each subscription opens a new socket on the io scheduler; the Boolean arrives off the
        // main thread, so callers that touch views need to observe on the main thread.
        return Observable.fromCallable(() -> {
            try {
                int timeoutMs = 500; //500ms
                Socket sock = new Socket();
                SocketAddress sockaddr = new InetSocketAddress(System.getProperty("app.connectivity.host", "8.8.8.8"), Integer.getInteger("app.connectivity.port", 53));
                sock.connect(sockaddr, timeoutMs);
                sock.close();
                return Boolean.TRUE;
            } catch (IOException e) {
                return Boolean.FALSE;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A market: URI pinned to the store package; when that package cannot handle it, the web
     * details page goes through openCustomTab.
     */
    public void openPlayStoreApp(String pack_name) {
        String log = "pack_name - " + pack_name;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + pack_name));
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab("http://play.google.com/store/apps/details?id=" + pack_name);
        }
    }

    /**
     * Double.parseDouble accepts more than plain digits: surrounding whitespace, exponents such as
     * 1e3, NaN, Infinity and a trailing d or f all count as numeric. A null argument throws
     * NullPointerException, which is not caught here.
     */
    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Same app-first pattern as openPlayStoreApp, with a publisher search query instead of a
     * package id.
     */
    public void openDeveloperPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:" + " SamplePublisher"));
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openCustomTab("http://play.google.com/store/search?q=pub:" + " SamplePublisher");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for unknown packages; from Android 11, packages
     * hidden by package visibility rules are reported as not installed too.
     */
    public boolean isPackageInstalled(String packageName) {
        String log = "isPackageInstalled - " + packageName;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same flow as openCustomTab: the browser package is resolved on the io scheduler, the tab is
     * launched with that package on the main thread, and openUrl takes over when resolution fails.
     */
    public void openLinkInCustomTab(final String mLink) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setNavigationBarColor(Color.parseColor(MainActivity.mainColor));
        builder.setToolbarColor(Color.parseColor(MainActivity.mainColor));
        builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM);
        builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
        final CustomTabsIntent customTabsIntent = builder.build();

        Observable.defer(() -> Observable.just(BrowserPackageResolver.resolvePackage(context)))
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        getHandler(UiHelper.this).post(() -> openUrl(mLink));
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(String packageName) {

                        String log = "onNext - " + packageName;

                        getHandler(UiHelper.this).post(() -> {
                            if (packageName == null) {
                                openUrl(mLink);
                            } else {
                                customTabsIntent.intent.setPackage(packageName);
                                customTabsIntent.launchUrl(getContext(UiHelper.this), Uri.parse(mLink));
                            }
                        });
                    }
                });
    }

    /**
     * A Wi-Fi network that is still connecting counts as connected; a null NetworkInfo returns
     * false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null && mWifi.isConnectedOrConnecting());
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email handlers; Uri.fromParts encodes
     * the address.
     */
    public void sendEmail(String emailAddress, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sendEmail)));
    }

    /**
     * BrowserKey 0 opens a themed custom tab; any other value hands the URL to openUrl. When no
     * browser package resolves, the fallback here is the in-app ExternalLinks screen started
     * through ActivityLauncher rather than openUrl.
     */
    public void openBrowserLink(String url) {

        if (prefs.getInt("BrowserKey") == 0) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setNavigationBarColor(Color.parseColor(MainActivity.mainColor));
            builder.setToolbarColor(Color.parseColor(MainActivity.mainColor));
            builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM);
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            final CustomTabsIntent customTabsIntent = builder.build();

            Observable.defer(() -> Observable.just(BrowserPackageResolver.resolvePackage(context)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<String>() {
                        @Override
                        public void onError(Throwable e) {
                            getHandler(UiHelper.this).post(() -> new ActivityLauncher(getContext(UiHelper.this)).launchActivity(ExternalLinks.class, ExternalLinks.isActive, "ExternalLink", url, R.anim.slide_in_right, R.anim.slide_out_left));
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(String packageName) {

                            String log = "onNext - " + packageName;

                            getHandler(UiHelper.this).post(() -> {
                                if (packageName == null) {
                                    new ActivityLauncher(getContext(UiHelper.this)).launchActivity(ExternalLinks.class, ExternalLinks.isActive, "ExternalLink", url, R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    customTabsIntent.intent.setPackage(packageName);
                                    customTabsIntent.launchUrl(getContext(UiHelper.this), Uri.parse(url));
                                }
                            });
                        }
                    });
        } else {
            openUrl(url);
        }
    }
}
