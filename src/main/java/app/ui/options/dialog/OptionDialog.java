/*
 * Builds and runs a bottom-sheet option picker whose title, rows and tap behaviour depend on a
 * dialog type and, for plain lists, a preference key. The constructor fills the title, item labels
 * and optional icons from resources, or from the language table built by loadLanguages. showSheet
 * builds a DialogPlus sheet around the view from createView and plays a reveal animation on it. A
 * tap hides the sheet and then, after a short delay, saves a preference, switches language, opens
 * a viewer, starts a download or starts the picture-in-picture service. Each branch reports back
 * through the OptionListener that the host context implements. restoreSheet and hideSheet use the
 * globalStarted and dismissable flags to rebuild or close the sheet.
 */
package app.ui.options.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniPipView.MiniVideoPipView;
import com.DaldaNex.V.X.MiniSocial.Extras.MiniVideoPlayer.MiniVideoPlayer;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import app.ads.AdManager;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;
import app.download.ui.MediaDownloader;
import app.ui.options.adapter.OptionsAdapter;
import app.ui.options.model.OptionItem;
import app.mobile.base.core.main.feature.data.entity.TextTriple;
import app.language.LanguageHelper;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptionDialog {

    public final Context context;
    public final OptionListener listener;
    /**
     * The dialog type picks the data set and the tap action; preferenceKey matters only for
     * "NormalListItem", where it picks the list and the stored keys.
     */
    public final String dialogType;
    public final String preferenceKey;
    public final String mediaUrl;

    public final AdManager adPreferences;
    public final UiHelper deviceHelper;
    public final ActivityLauncher activityLauncher;
    public final AppPreferences appPreferences;
    public final ViewAnimator animator;
    /**
     * A second UiHelper, separate from deviceHelper, used for styling: the title colour, the
     * container background and the error toast.
     */
    public final UiHelper themeHelper;

    public String title;
    public boolean showItemIcon;
    /**
     * Labels shown in order; a tapped position indexes this array, and for icon dialogs it is read
     * in step with iconIds.
     */
    public String[] items;
    public int[] iconIds;
    /**
     * Highlighted row passed to the adapter; showSheet sets it and restoreSheet reuses it, so a
     * rebuilt sheet keeps the same highlight.
     */
    public int selectedIndex;

    /**
     * The sheet's content layout, assigned in createView; updateLayout, hideSheet, restoreSheet
     * and the reveal animations all need it set first.
     */
    public LinearLayout container;
    public NativeAdsTemplateView adView;
    public DialogPlus bottomSheet;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the posted sheet
     * building and delayed actions run there; construct this object on a thread with a Looper,
     * normally the main thread.
     */
    public final Handler handler = new Handler();

    /**
     * True from showSheet until hideSheet runs; restoreSheet rebuilds the sheet only while it is
     * true.
     */
    public boolean globalStarted = false;
    public boolean dismissable = true;
    /**
     * Filled by loadLanguages with (code, native name, localized name) triples, in the same order
     * as the labels in items, so a tapped position finds its language code here.
     */
    public final ArrayList<TextTriple> languages = new ArrayList<>();

    /**
     * Callback fired after a tap has been handled, carrying the dialog's own type and key plus a
     * flag that differs by branch.
     */
    public static interface OptionListener {
        void onOptionSelected(String dialogType, String preferenceKey, boolean isRedirectOrShare);
    }

    /**
     * Precondition: dialogType must be one of the four handled types, and for "NormalListItem"
     * preferenceKey must be one of its listed keys; otherwise title and items stay null and
     * createView fails when it reads items.
     */
    public OptionDialog(Context context, String dialogType, String preferenceKey, String mediaUrl) {
        this.context = context;
        // Any context that does not implement OptionListener throws ClassCastException here, so
        // the host activity must implement it.
        this.listener = (OptionListener) context;
        this.dialogType = dialogType;
        this.preferenceKey = preferenceKey;
        this.mediaUrl = mediaUrl;

        adPreferences = new AdManager(context);
        deviceHelper = new UiHelper(context);
        activityLauncher = new ActivityLauncher(context);
        appPreferences = new AppPreferences(context);
        animator = new ViewAnimator(context);
        themeHelper = new UiHelper(context);

        // Initialize sheet data
        switch (dialogType) {
            // Plain text rows with no icons; each preference key only chooses the title and the
            // string array.
            case "NormalListItem":
                showItemIcon = false;
                switch (preferenceKey) {
                    case "NotificationCheckKey":
                        title = context.getString(2131886259);
                        items = context.getResources().getStringArray(2130903047);
                        break;

                    case "ThemeKey":
                        title = context.getString(2131886385);
                        items = context.getResources().getStringArray(2130903051);
                        break;

                    case "BrowserPreference":
                        title = context.getString(2131886096);
                        items = context.getResources().getStringArray(2130903041);
                        break;

                    // Both LED keys share one title and one list, but the tap handler saves each
                    // under its own preference names.
                    case "NotificationColorLed":
                    case "MessagesColorLed":
                        title = context.getString(2131886206);
                        items = context.getResources().getStringArray(2130903043);
                        break;

                    case "TextSizeInsidePreference":
                        title = context.getString(2131886380);
                        items = context.getResources().getStringArray(2130903050);
                        break;

                    case "TabLayoutPositionKey":
                        title = context.getString(2131886374);
                        items = context.getResources().getStringArray(2130903049);
                        break;

                    case "LookFeelPreference":
                        title = context.getString(2131886214);
                        items = context.getResources().getStringArray(2130903046);
                        break;

                    case "ViewPagerAnimationKey":
                        title = context.getString(2131886402);
                        items = context.getResources().getStringArray(2130903054);
                        break;

                    case "StyleChoiceFeedKey":
                        title = context.getString(2131886370);
                        items = context.getResources().getStringArray(2130903042);
                        break;
                }
                break;

            case "PhotoDialog":
                showItemIcon = true;
                // Four icons; createView pairs icon i with items[i], so the photo string array
                // needs at least four entries, and any entries past the fourth are not shown.
                iconIds = new int[]{2131231137, 2131230970, 2131231149, 2131230948};
                title = context.getString(2131886113);
                items = context.getResources().getStringArray(2130903048);
                break;

            case "VideoDialog":
                showItemIcon = true;
                // Five icons, so the video string array needs at least five entries; taps on
                // positions 0 to 3 have actions and any other position goes to the default branch.
                iconIds = new int[]{2131231141, 2131230970, 2131231149, 2131231140, 2131230948};
                title = context.getString(2131886113);
                items = context.getResources().getStringArray(2130903053);
                break;

            case "LanguageDialog":
                showItemIcon = false;
                title = context.getString(2131886112);
                // loadLanguages posts through runOnUiThread, which runs the work at once only on
                // the UI thread; the lines below read languages straight away and so rely on being
                // on that thread.
                loadLanguages();
                items = new String[languages.size()];
                for (int i = 0; i < languages.size(); i++) {
                    TextTriple lang = languages.get(i);
                    // Label is the localized name, then the native name in brackets, for example
                    // "X ( Y ) " when the localized name is X and the native name is Y.
                    items[i] = lang.getThird() + " ( " + lang.getSecond() + " ) ";
                }
                break;
        }
    }

    /**
     * Rebuilds a showing sheet, for example after a configuration change, so that createView and
     * updateLayout run again with the current orientation and resources.
     */
    public void restoreSheet() {
        String start = "isGlobalStarted - " + globalStarted;
        if (globalStarted) {
            // Dismissing can also trigger hideSheet through the dismiss listener, which clears
            // globalStarted and dismissable until showSheet sets them again.
            bottomSheet.dismiss();
            container.post(() ->
                    animator.revealHide(container, container, 300, 2, 1));

            // Waits 350 ms, just past the 300 ms hide animation, before building a new sheet with
            // the same highlighted row.
            handler.postDelayed(() -> showSheet(selectedIndex), 350);
        }
    }

    /**
     * hideSheet is also the sheet's dismiss listener, so dismissing here calls back into it.
     * Clearing dismissable before dismiss turns that second call into a no-op. showSheet sets
     * the flag again.
     */
    public final void hideSheet() {
        if (dismissable) {
            globalStarted = false;
            dismissable = false;
            bottomSheet.dismiss();
            container.post(() ->
                    animator.revealHide(container, container, 300, 2, 1));
        }
    }

    /**
     * Centres the container vertically when the list is short enough to fit; longer lists keep the
     * layout params from the inflated layout.
     */
    public final void updateLayout() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: the four photo options in landscape count as short (4 < 5) and get centred,
            // while a ten-item list in portrait (10 is not < 7) keeps its original params.
            if (items.length < 5) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            }
        } else {
            if (items.length < 7) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Inflates the sheet layout, fills the RecyclerView with option rows, wires the tap handler
     * and styles the title and background. A new view is built on each call to showSheet.
     */
    public final View createView() {

        View view = LayoutInflater.from(context).inflate(2131558470, null, false);

        adView = view.findViewById(R.id.ADS_CONTAINER);
        RecyclerView list = view.findViewById(R.id.gridList);
        List<OptionItem> optionItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        String start = "ShowItemIcon - " + showItemIcon;

        if (showItemIcon) {
            // Loops over iconIds rather than items, so it needs items to be at least as long as
            // iconIds; extra labels are dropped.
            for (int i = 0; i < iconIds.length; i++) {
                optionItems.add(new OptionItem(iconIds[i], items[i]));
            }

        } else {
            for (String item : items) {
                optionItems.add(new OptionItem(item));
            }
        }

        list.setLayoutManager(layoutManager);
        // Tap timing: the sheet starts hiding 150 ms after the tap, and the action runs 300 ms
        // after that, so it begins about 450 ms after the tap, once the 300 ms hide animation has
        // had time to finish.
        list.setAdapter(new OptionsAdapter(context, optionItems, showItemIcon, dialogType, preferenceKey, selectedIndex, (optionItem, position) ->
                handler.postDelayed(() -> {
                    // hideSheet runs through the same dismissable guard as the dismiss listener,
                    // so it closes the sheet only once, even if the listener also fires.
                    hideSheet();
                    handler.postDelayed(() -> {
                        try {
                            switch (dialogType) {
                                case "LanguageDialog": {
                                    String start1 = "Before LanguageHelper - " + LanguageHelper.getLanguage(context);
                                    // Indexes languages by the same position as the label list,
                                    // which was built in the same order; the stored code in the
                                    // first slot is what gets applied.
                                    TextTriple appLanguage = languages.get(position);
                                    LanguageHelper.setLanguage(context, appLanguage.getFirst());
                                    if (listener != null) {
                                        listener.onOptionSelected(dialogType, preferenceKey, true);
                                    }
                                    break;
                                }

                                case "NormalListItem":
                                    switch (preferenceKey) {
                                        case "NotificationCheckKey":
                                            // Each key saves both the label text and its position,
                                            // so a settings screen can show the chosen text
                                            // without loading the array again.
                                            appPreferences.saveString("NotificationCheckKeyTitle", items[position]);
                                            appPreferences.saveInt("NotificationCheckKey", position);

                                            // Maps the position to a stored interval: 0 to 1, 3 to
                                            // 15, 9 to 1440. A position above 9 leaves the
                                            // previously stored interval unchanged.
                                            switch (position) {
                                                case 0:
                                                    appPreferences.saveInt("NotificationInterval", 1);
                                                    break;
                                                case 1:
                                                    appPreferences.saveInt("NotificationInterval", 5);
                                                    break;
                                                case 2:
                                                    appPreferences.saveInt("NotificationInterval", 10);
                                                    break;
                                                case 3:
                                                    appPreferences.saveInt("NotificationInterval", 15);
                                                    break;
                                                case 4:
                                                    appPreferences.saveInt("NotificationInterval", 30);
                                                    break;
                                                case 5:
                                                    appPreferences.saveInt("NotificationInterval", 60);
                                                    break;
                                                case 6:
                                                    appPreferences.saveInt("NotificationInterval", 180);
                                                    break;
                                                case 7:
                                                    appPreferences.saveInt("NotificationInterval", 360);
                                                    break;
                                                case 8:
                                                    appPreferences.saveInt("NotificationInterval", 720);
                                                    break;
                                                case 9:
                                                    appPreferences.saveInt("NotificationInterval", 1440);
                                                    break;
                                            }

                                            // Both schedulers read the value back from
                                            // preferences, so after choosing position 3 each one
                                            // is scheduled with 15.
                                            deviceHelper.scheduleNotificationSync(appPreferences.getInt("NotificationInterval"));
                                            deviceHelper.scheduleMessageSync(appPreferences.getInt("NotificationInterval"));
                                            break;

                                        case "StyleChoiceFeedKey":
                                            appPreferences.saveString("StyleChoiceFeedKey_Title", items[position]);
                                            appPreferences.saveInt("StyleChoiceFeedKey", position);
                                            break;


                                        case "TabLayoutPositionKey":
                                            appPreferences.saveString("TabLayoutPositionKey_Title", items[position]);
                                            appPreferences.saveInt("TabLayoutPositionKey", position);
                                            break;

                                        case "ViewPagerAnimationKey":
                                            appPreferences.saveString("ViewPagerAnimationKey_Title", items[position]);
                                            appPreferences.saveInt("ViewPagerAnimationKey", position);
                                            break;

                                        case "ThemeKey":
                                            appPreferences.saveString("ThemeKey_Title", items[position]);
                                            appPreferences.saveInt("ThemeKey", position);
                                            break;

                                        case "NotificationColorLed":
                                            appPreferences.saveString("NotificationColorLedTitle", items[position]);
                                            appPreferences.saveInt("NotificationColorLed", position);
                                            break;

                                        case "MessagesColorLed":
                                            appPreferences.saveString("MessagesColorLedTitle", items[position]);
                                            appPreferences.saveInt("MessagesColorLed", position);
                                            break;

                                        case "BrowserPreference":
                                            appPreferences.saveString("BrowserKeyTitle", items[position]);
                                            appPreferences.saveInt("BrowserKey", position);
                                            break;

                                        case "TextSizeInsidePreference":
                                            appPreferences.saveString("TextSizeInsideKeyTitle", items[position]);
                                            appPreferences.saveInt("TextSizeInsideKey", position);
                                            break;
                                    }

                                    // Every plain-list key, whether handled above or not, ends by
                                    // notifying the listener with the flag set to true.
                                    if (listener != null) {
                                        listener.onOptionSelected(dialogType, preferenceKey, true);
                                    }
                                    break;

                                case "PhotoDialog":
                                    switch (position) {
                                        case 0: {
                                            // Each action passes its own number (1, 2, 3 and, for
                                            // video, 4) to the ad manager before running.
                                            adPreferences.callAdMobAtSpecificNumberMedium(1);
                                            activityLauncher.launchActivity(MiniPhotoViewer.class, MiniPhotoViewer.isForeground, "NormalPhoto", mediaUrl, 0, 0);
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        case 1: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(2);
                                            // The two download options differ only in the boolean
                                            // passed to MediaDownloader.download: false here and
                                            // true at position 2.
                                            new MediaDownloader(context).download(mediaUrl, false);
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        case 2: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(3);
                                            new MediaDownloader(context).download(mediaUrl, true);
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        // Any other photo position does no work itself and only
                                        // notifies the listener with the flag set to true.
                                        default: {
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, true);
                                            }
                                            break;
                                        }
                                    }
                                    break;

                                case "VideoDialog":
                                    switch (position) {
                                        case 0: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(1);
                                            // When the picture-in-picture service is already
                                            // running, the video goes there instead of opening the
                                            // full-screen player.
                                            if (deviceHelper.isServiceRunning(MiniVideoPipView.class)) {
                                                startPipService();

                                            } else {
                                                activityLauncher.launchActivity(MiniVideoPlayer.class, MiniVideoPlayer.inForeground, "VideoUrl", mediaUrl, R.anim.activity_pop_exit, R.anim.activity_pop_exit);
                                            }

                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        case 1: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(2);
                                            new MediaDownloader(context).download(mediaUrl, false);
                                            break;
                                        }

                                        case 2: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(3);
                                            new MediaDownloader(context).download(mediaUrl, true);
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        case 3: {
                                            adPreferences.callAdMobAtSpecificNumberMedium(4);
                                            // From Android M onward the overlay permission has to
                                            // be granted before the floating player can start;
                                            // without it, the permission screen opens instead.
                                            // Older versions start the service directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (!deviceHelper.canDrawOverlays()) {
                                                    activityLauncher.launchActivity(PermissionController.class, PermissionController.isChatHeadBubbleAvailable, "DIALOG_OVERLAY_PERMISSION", "DIALOG_OVERLAY_PERMISSION", R.anim.activity_in_enter, R.anim.activity_in_exit);
                                                } else {
                                                    startPipService();
                                                }
                                            } else {
                                                startPipService();
                                            }

                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, false);
                                            }
                                            break;
                                        }

                                        default: {
                                            if (listener != null) {
                                                listener.onOptionSelected(dialogType, preferenceKey, true);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                            }
                        } catch (ActivityNotFoundException activity) {
                            themeHelper.showStyledToast(context.getString(2131886150));
                        }
                    }, 300);
                }, 150)));

        // The container must be looked up before updateLayout, which sets its layout params.
        container = view.findViewById(R.id.CONTAINER_LAYOUT);
        updateLayout();

        TextView titleView = view.findViewById(R.id.txt_title);
        // The background is a tinted drawable, coloured with the parsed value of
        // MainActivity.backgroundOptionColor.
        container.setBackground(themeHelper.getColoredDrawable(2131231155, Color.parseColor(MainActivity.backgroundOptionColor)));
        titleView.setText(title);
        // Title colour by theme index: 5 uses the text colour; 1 to 4 and 6 use the accent colour;
        // 0 and any other value use the main colour.
        switch (themeHelper.getThemeIndex()) {
            case 0:
            default:
                titleView.setTextColor(Color.parseColor(MainActivity.mainColor));
                break;
            case 5:
                titleView.setTextColor(Color.parseColor(MainActivity.textColor));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                titleView.setTextColor(Color.parseColor(MainActivity.accentColor));
                break;
        }

        // Only media dialogs load a native ad into the sheet; the check uses contains, so any type
        // whose name includes either word qualifies.
        if (dialogType.contains("VideoDialog") || dialogType.contains("PhotoDialog")) {
            new AdManager(context).initNativeTemplateAd(adView, true);
        }

        return view;
    }

    /**
     * Returns the ad view from the latest createView call, or null before the first one.
     */
    public NativeAdsTemplateView getAdView() {
        return adView;
    }

    /**
     * Sets the flags before building, so that hideSheet can act again and restoreSheet knows the
     * sheet is active.
     */
    public void showSheet(int selectedPosition) {
        selectedIndex = selectedPosition;
        dismissable = true;
        globalStarted = true;

        // The emitter runs on an io thread but only posts the work to the handler, so the dialog
        // is built on the handler's thread; onComplete is sent straight after posting and does not
        // wait for the sheet to appear.
        Observable.create(emitter -> {
            try {
                handler.post(() -> {
                    DialogPlusBuilder builder = DialogPlus.newDialog(context);
                    builder.setInAnimation(R.anim.options_sheet_fade);
                    builder.setOutAnimation(R.anim.options_sheet_fade);
                    builder.setContentHolder(new ViewHolder(createView()));
                    // Closing the sheet by a back press or an outside tap goes through hideSheet,
                    // which resets the flags and plays the hide animation.
                    builder.setOnDismissListener(sheet -> hideSheet());
                    bottomSheet = builder.create();

                    if (!bottomSheet.isShowing()) {
                        bottomSheet.show();
                    }

                    // The container starts invisible and is revealed after layout through post, so
                    // the animation has measured sizes to use.
                    container.setVisibility(View.INVISIBLE);
                    container.post(() ->
                            animator.revealShow(container, container, 300, 2, 1));
                });

                emitter.onComplete();
            } catch (Exception e) {
                // This catches only failures while posting; exceptions inside the posted block
                // happen later on the handler thread, and the observer below ignores all of its
                // events anyway.
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object value) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void startPipService() {
        Intent intent = new Intent(context, MiniVideoPipView.class);
        // Stopping any running instance first means the service starts afresh with this URL in its
        // "VideoIsStarted" extra.
        context.stopService(intent);
        intent.putExtra("VideoIsStarted", mediaUrl);
        context.startService(intent);
    }

    /**
     * Builds one triple per locale code from the resource array and appends them to languages;
     * calling it twice would add duplicates.
     */
    public final void loadLanguages() {
        ((Activity) context).runOnUiThread(() -> {
            for (String code : context.getResources().getStringArray(2130903058)) {
                String language = "";
                String country = "";

                // A code such as "pt_BR" gives language "pt" and country "BR"; a code with no
                // underscore gets an empty country. With more than one underscore, only the first
                // two parts are used.
                if (code.contains("_")) {
                    String[] split = code.split("_");
                    language = split[0];
                    country = split[1];

                } else {
                    language = code;
                }

                Locale languageLocale = new Locale(language, country);
                // The native name is the language's name written in that same locale.
                String nativeName = languageLocale.getDisplayLanguage(languageLocale);
                // The localized name is the language's name written in the locale taken from a
                // string resource.
                String localizedName = languageLocale.getDisplayLanguage(new Locale(context.getString(2131886498)));
                // The order (code, native, localized) matters: selection applies the first value,
                // and the constructor's label shows the third value followed by the second.
                TextTriple lang = new TextTriple(code, nativeName, localizedName);
                languages.add(lang);
            }
        });
    }
}
