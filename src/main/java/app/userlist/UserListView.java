/*
 * Builds and shows a bottom sheet listing the stored accounts, with a login button and a native
 * ad. showSheet creates the DialogPlus, whose content comes from createView. createView inflates
 * the layout, themes it, starts the async account load through UserListSubscriber and wires the
 * login button. The view also holds the selected account's details, which UserItemClickHandler
 * writes through the static accessors. canShow makes dismissSheet run its work only once per
 * showing. The delete dialog reopens the sheet when it closes, which rebuilds the view and reloads
 * the accounts.
 */
package app.userlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;

import app.ads.AdManager;
import app.db.entity.CachedItem;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;
import app.user.data.UserDatabaseHelper;
import app.mobile.base.core.main.feature.media.image.ImageDiskCache;
import app.sheet.WrappedViewHolder;
import app.userlist.model.UserItem;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserListView {

    public final Context context;
    public final UserDatabaseHelper repository;
    public final AppPreferences prefs;

    public final ImageDiskCache cacheManager;
    public final ViewAnimator animator;
    public final UiHelper dataStore;
    /**
     * Bound to the looper of the thread that constructs this object. Every UI step posted from the
     * IO callbacks depends on that being the main thread.
     */
    public final Handler handler = new Handler();
    public NativeAdsTemplateView adView;
    /**
     * Set to true by showSheet and to false by the first dismissSheet afterwards, so later dismiss
     * calls for the same sheet do nothing.
     */
    public boolean canShow = true;
    public RecyclerView recyclerView;
    public LinearLayout containerLayout;
    public Button loginButton;
    public DialogPlus bottomSheet;
    public AlertDialog alertDialog;
    public MaterialAlertDialogBuilder dialogBuilder;

    /**
     * These hold the account chosen by a tap. They stay empty until UserItemClickHandler.onNext
     * fills them just before the values are written to preferences.
     */
    public String userId = "";
    public String clientName = "";

    public String clientImgSrc = "";

    public String clientCoverSrc = "";
    public String userCookie = "";
    /**
     * Set by onNext and read by onComplete in UserItemClickHandler to choose between restarting
     * and only closing the sheet.
     */
    public boolean clientSelected = false;



    public UserListView(Context context, UserDatabaseHelper repository) {
        this.context = context;
        this.repository = repository;
        this.prefs = new AppPreferences(context);
        this.animator = new ViewAnimator(context);
        this.dataStore = new UiHelper(context);
        this.cacheManager = new ImageDiskCache(context);
    }

    public NativeAdsTemplateView getAdView()
    {
        return adView;
    }

    /**
     * Each call inflates a new layout and replaces the widget fields. The views must be looked up
     * before applyTheme, loadUsers and setupClickListeners, which all use them.
     */
    public final View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.content_rview_sheet, null, false);

        containerLayout = view.findViewById(R.id.containerView);
        adView = view.findViewById(R.id.native_ad_template_2tone);
        recyclerView = view.findViewById(R.id.userListView);
        loginButton = view.findViewById(R.id.loginButton);

        applyTheme();
        loadUsers();
        setupClickListeners();
        AdManager adManager = new AdManager(context);
        adManager.initNativeTemplateAd(adView, true);
        return view;
    }

    public final void applyTheme() {
        containerLayout.setBackground(dataStore.getColoredDrawable(R.drawable.materialcolor, Color.parseColor(MainActivity.backgroundOptionColor)));
        recyclerView.setBackground(dataStore.getColoredDrawable(R.drawable.materialcolor, Color.parseColor(MainActivity.backgroundOptionColor)));

        // Theme indices 1, 2, 5 and 6 style the login button with the accent and contrast-text
        // colours; every other index uses the main and text colours.
        int themeId = dataStore.getThemeIndex();
        if (themeId == 1 || themeId == 2 || themeId == 5 || themeId == 6) {
            dataStore.styleButton(loginButton, MainActivity.accentColor, MainActivity.contrastTextColor);
        } else {
            dataStore.styleButton(loginButton, MainActivity.mainColor, MainActivity.textColor);
        }
    }

    public final void loadUsers() {
        loginButton.setText(context.getString(R.string.login_nw));
        // A fresh list per load keeps rows from an earlier sheet from being added again; the
        // subscriber fills it and hands it to the adapter.
        List<UserItem> items = new ArrayList<>();
        items.clear();

        repository.getAllUsers()
                .subscribeOn(Schedulers.io())
                .subscribe(new UserListSubscriber(this, items));
    }


    public final void setupClickListeners() {
        // The cast requires the context to be a MainActivity. After 150 ms the activity is marked
        // for reload and the sheet closes; after another 300 ms for the hide animation,
        // LoginActivity starts with a NewAccount extra.
        loginButton.setOnClickListener(v -> handler.postDelayed(() -> {
            ((MainActivity) context).pendingReload = true;
            dismissSheet();
            handler.postDelayed(() -> {
                Bundle bundle = new Bundle();
                bundle.putString("NewAccount", "https://touch.facebook.com/login");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.fade_out);
            }, 300);
        }, 150));
    }


    /**
     * Builds a non-cancelable confirmation for removing one cached account. It is reached from a
     * long press after the sheet has closed.
     */
    public final void showDeleteDialog(CachedItem item) {
        dialogBuilder = dataStore.createDialogBuilder();
        dialogBuilder.setIcon(dataStore.getTintedIcon(R.drawable.ic_account_circle_white));
        dialogBuilder.setTitle(context.getString(R.string.delete_user_account) + " " + item.getTitle() + " ?")
                .setMessage(context.getString(R.string.dialog_delete_account_name));

        // The cover image is keyed by the title plus "_Cover". If either image deletion throws,
        // the catch also skips repository.deleteUser.
        dialogBuilder.setPositiveButton(context.getString(R.string.delete), (d, w) -> {
            try {
                cacheManager.deleteImage(item.getTitle());
                cacheManager.deleteImage(item.getTitle() + "_Cover");
                repository.deleteUser(item);
            } catch (Exception e) {
            }
        });

        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), (d, w) -> alertDialog.dismiss());

        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // The dialog is already built and stored in alertDialog, but it is not shown when the
        // activity is finishing.
        if (((Activity) context).isFinishing()) return;

        alertDialog.setOnShowListener(d -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(MainActivity.accentColor));
        });

        // The sheet reopens after either button closes the dialog. Because showSheet rebuilds the
        // view, the account list is reloaded from the repository.
        alertDialog.setOnDismissListener(d -> showSheet(true));
        alertDialog.show();
    }

    /**
     * Requires bottomSheet to have been created by showSheet; called before any sheet has been
     * shown, it would dereference null.
     */
    public final void dismissSheet() {
        if (canShow) {
            canShow = false;
            bottomSheet.dismiss();
            containerLayout.post(() -> animator.revealHide(containerLayout, containerLayout, 300, 2.0, 1.0));
        }
    }

    /**
     * Observable.create runs on the IO scheduler but only posts the build to the handler and
     * completes at once. The sheet is therefore built and shown later on the handler's thread, not
     * before onComplete.
     */
    public void showSheet(boolean cancelable) {
        this.canShow = true;
        Observable.create(emitter -> {
            try {
                handler.post(() -> {
                    DialogPlusBuilder builder = DialogPlus.newDialog(context);
                    builder.setInAnimation(R.anim.options_sheet_fade);
                    builder.setOutAnimation(R.anim.options_sheet_fade);
                    builder.setContentHolder(new WrappedViewHolder(createView()));
                    // When dismissSheet itself closed the dialog, canShow is already false, so
                    // this call does nothing; a dismissal by the user runs the hide animation.
                    builder.setOnDismissListener(d -> dismissSheet());
                    builder.setCancelable(cancelable);
                    bottomSheet = builder.create();
                    if (!bottomSheet.isShowing()) bottomSheet.show();
                    // The container starts invisible, and the reveal runs after layout so it
                    // animates from a hidden state to visible.
                    containerLayout.setVisibility(View.INVISIBLE);
                    containerLayout.post(() -> animator.revealShow(containerLayout, containerLayout, 300, 2.0, 1.0));
                });
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override public void onComplete() {}
            @Override public void onNext(Object value) {}
            @Override public void onError(Throwable error) {}
        });
    }

    /**
     * Only small lists are centred with wrap-content height; larger ones keep the inflated layout.
     * For example, 6 accounts are centred in portrait (6 < 7) but not in landscape (6 ≥ 5).
     */
    public final void updateLayoutParams(int size) {
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (size < 7) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                containerLayout.setLayoutParams(params);
            }
        } else {
            if (size < 5) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                containerLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs after the selected account has been saved to preferences. It waits 150 ms, closes the
     * sheet, then after 300 ms clears all activities and starts ActivityHandler in a new task.
     */
    public final void restartActivity() {
        handler.postDelayed(() -> {
            dismissSheet();
            handler.postDelayed(() -> {
                ((Activity) context).finishAffinity();
                Intent intent = new Intent(context, ActivityHandler.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.fade_out);
            }, 300);
        }, 150);
    }

    // --- Accessors used by UserListSubscriber and UserItemClickHandler ---

    public static Context getContext(UserListView view) { return view.context; }
    public static Handler getHandler(UserListView view) { return view.handler; }
    public static RecyclerView getRecyclerView(UserListView view) { return view.recyclerView; }
    public static UserDatabaseHelper getRepository(UserListView view) { return view.repository; }
    public static AppPreferences getPrefs(UserListView view) { return view.prefs; }

    /**
     * These setters change only the in-memory fields; UserItemClickHandler persists the values to
     * preferences separately.
     */
    public static void setUserId(UserListView view, String id) { view.userId = id; }
    public static void setClientName(UserListView view, String name) { view.clientName = name; }
    public static void setClientImgSrc(UserListView view, String src) { view.clientImgSrc = src; }
    public static void setClientCoverSrc(UserListView view, String src) { view.clientCoverSrc = src; }

    public static void setUserCookie(UserListView view, String cookie) { view.userCookie = cookie; }
    public static void setClientSelected(UserListView view, boolean b) { view.clientSelected = b; }

    public static String getUserId(UserListView view) { return view.userId; }
    public static String getClientName(UserListView view) { return view.clientName; }
    public static String getClientImgSrc(UserListView view) { return view.clientImgSrc; }
    public static String getClientCoverSrc(UserListView view) { return view.clientCoverSrc; }
    public static String getUserCookie(UserListView view) { return view.userCookie; }

    public static boolean isClientSelected(UserListView view) { return view.clientSelected; }

    /**
     * These wrappers let the subscriber and click handler trigger restart, dismissal, the delete
     * dialog and layout sizing without calling the instance methods directly.
     */
    public static void restartApp(UserListView view) { view.restartActivity(); }

    public static void hideSheet(UserListView view) { view.dismissSheet(); }

    public static void confirmDelete(UserListView view, CachedItem item) { view.showDeleteDialog(item); }

    public static void refreshLayoutFor(UserListView view, int size) { view.updateLayoutParams(size); }
}
