/*
 * Checks for and installs app updates through the Play Core in-app update API, in one of three
 * modes picked by the preference key mUpdatedCheckFinale: normal, fullscreen or high fullscreen.
 * checkForUpdate reads that key, optionally shows a progress dialog, and calls the matching start
 * method, which queries AppUpdateInfo, launches the update flow or reports the result in a themed
 * dialog or snackbar, and registers that mode's install listener. mDialog is shared by every path,
 * so callbacks and dismissDialog close whichever dialog was stored last. The context is cast to
 * Activity throughout, so it must be one.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.snackbar.Snackbar;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class AppUpdater {

    private final Context context;
    private final UiHelper themeManager;
    private AlertDialog.Builder dialogBuilder;
    private final Handler handler = new Handler();
    /**
     * Set to 1, 2 or 3 by the start methods and 0 before any has run; checkUpdateState treats only
     * 3 differently.
     */
    private int updateMode = 0;
    private final AppPreferences prefs;
    private AppUpdateManager mUpdateManager;
    /**
     * Set by the first checkForUpdate call and never cleared; until then checkUpdateState does
     * nothing.
     */
    private boolean mStartedOnCreate = false;
    private AlertDialog mDialog;
    /**
     * The last force argument to checkForUpdate; when true, checkUpdateState skips the snackbar
     * outside mode 3.
     */
    private boolean forceUpdate = false;

    @SuppressWarnings("unused")
    public AppUpdater(Context context) {
       this.context = context;
       themeManager = new UiHelper(context);
       prefs = new AppPreferences(context);
        mUpdateManager = AppUpdateManagerFactory.create(context);
        // An empty stored mode is replaced by FULLSCREEN_UPDATED, so a first check takes the
        // fullscreen path.
        if (prefs.getString("mUpdatedCheckFinale").equals("")){
            prefs.saveString("mUpdatedCheckFinale", "FULLSCREEN_UPDATED");
        }
    }

    // Resumes an update that was already downloaded or left in progress.
    public void checkUpdateState() {
        // Any open dialog is dismissed before the fresh state is inspected.
        if (mStartedOnCreate) {
            mUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                Log.d("appUpdateInfoTask", "CheckNewAppVersionState() - " + appUpdateInfo.installStatus());


                // In mode 3, install status 11 completes the install at once, and availability 3
                // relaunches the flow with request code 550, the same code
                // startHighFullscreenUpdate uses. Other modes only offer the snackbar for status
                // 11, and only if the last check was not forced.
                if (updateMode == 3) {
                    if (appUpdateInfo.installStatus() == 11) {
                        mUpdateManager.completeUpdate();
                    } else if (appUpdateInfo.updateAvailability() == 3) {
                        try {
                            // On SendIntentException nothing is shown or logged, and the state is
                            // left as it was.
                            mUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, (Activity) context, 550);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }
                } else {
                    if (appUpdateInfo.installStatus() == 11) {
                        if (!forceUpdate) {
                            showSnackbar();
                        }
                        Log.d("appUpdateInfoTask", "checkNewAppVersionState(): resuming flexible update. Code: " + appUpdateInfo.updateAvailability());
                    }
                }

            });
        }
    }

    private void showMessageDialog(String message) {
        // Indices 2, 3, 4 and 6 use the transparent dialog style; 1 and any unlisted index use the
        // dark style; 5 picks the dark style only when UiHelper.isDarkColor judges mainColor dark.
        switch (themeManager.getThemeIndex()) {
            case 1:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                break;

            case 2:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                break;

            case 3:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                break;

            case 4:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                break;

            case 6:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                break;

            case 5:
                if (themeManager.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                } else {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                }
                break;

            default:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
        }

        dialogBuilder.setTitle(context.getString(R.string.update_app))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                });
        // The message dialog replaces mDialog, so later dismiss calls close this message, not the
        // progress dialog.
        mDialog = dialogBuilder.create();

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Not shown while the activity is finishing, though mDialog still holds the unshown
        // dialog.
        if (!((Activity) context).isFinishing()) {
            // The positive button exists only after the dialog is shown, which is why its accent
            // color is set in the show listener.
            mDialog.setOnShowListener(dialog -> {
                Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(Color.parseColor(MainActivity.accentColor));
            });
            mDialog.show();
        }
    }

    /**
     * Forces a 'FullScreenUpdate'.
     */
    private void startFullscreenUpdate(boolean show) {
        /*
          Fullscreen update.
         */
        updateMode = 2;

        // Branch order matters. The first branch launches the flow with update type 1 and request
        // code 540 for availability 2, install status 1, or status 2 when type 1 is allowed. Later
        // branches run only when none of those hold. When show is true, as on a forced check,
        // mDialog is dismissed and replaced by a message for availability 1, or for availability 3
        // without status 11.
        mUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            Log.d("appUpdateInfoTask", "Fullscreen_Updated() - " + appUpdateInfo.installStatus());

            if (appUpdateInfo.updateAvailability() == 2
                    || appUpdateInfo.installStatus() == 1
                    || (appUpdateInfo.installStatus() == 2 && appUpdateInfo.isUpdateTypeAllowed(1))) {
                try {
                    mUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, (Activity) context, 540);
                } catch (IntentSender.SendIntentException e) {
                }
            } else if (appUpdateInfo.updateAvailability() == 1) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.no_updated_available));
                }
            } else  if (appUpdateInfo.updateAvailability() == 3 && appUpdateInfo.installStatus() != 11) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.update_in_progress));
                }
            } else if (appUpdateInfo.installStatus() == 11){
                if (show) {
                    mDialog.dismiss();
                }
                showSnackbar();
            } else {
                if (show) {
                    mDialog.dismiss();
                }
            }
        });

        // Every call registers fullscreenUpdateListener; it stays registered until
        // unregisterFullscreenListener runs.
        mUpdateManager.registerListener(fullscreenUpdateListener);

    }

    /**
     * Public, unlike the other two start methods, so callers can reach high fullscreen mode
     * without the stored preference; it still sets updateMode to 3 for checkUpdateState.
     */
    public void startHighFullscreenUpdate(boolean show) {
        /*
          High Fullscreen update.
         */
        updateMode = 3;

        // Same checks as startFullscreenUpdate, but with request code 550, which checkUpdateState
        // reuses in mode 3. The 11 branch calls mUpdateManager.completeUpdate() instead of showing the
        // snackbar.
        mUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            Log.d("appUpdateInfoTask", "High_Fullscreen_Updated() - " + appUpdateInfo.installStatus());

            if (appUpdateInfo.updateAvailability() == 2
                    || appUpdateInfo.installStatus() == 1
                    || (appUpdateInfo.installStatus() == 2 && appUpdateInfo.isUpdateTypeAllowed(1))) {
                try {
                    mUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, (Activity) context, 550);
                } catch (IntentSender.SendIntentException e) {
                }
            } else if (appUpdateInfo.updateAvailability() == 1
            ) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.no_updated_available));
                }
            } else  if (appUpdateInfo.updateAvailability() == 3 && appUpdateInfo.installStatus() != 11
            ) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.update_in_progress));
                }
            } else if (appUpdateInfo.installStatus() == 11) {
                if (show) {
                    mDialog.dismiss();
                }
                mUpdateManager.completeUpdate();
            } else {
                if (show) {
                    mDialog.dismiss();
                }
            }
        });
                // Registers highFullscreenUpdateListener, which completes the install 500 ms after
                // status 11.
                mUpdateManager.registerListener(highFullscreenUpdateListener);

    }

    /**
     * Forces a 'NormalUpdate'.
     */
    private void startNormalUpdate(boolean show) {
        /*
          Normal update.
         */
        updateMode = 1;

        // Same branch order as the fullscreen check, but with update type 0 and request code 530.
        // Status 11 ends in the snackbar, so completion waits for the user's tap.
        mUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            Log.d("appUpdateInfoTask", "NormalUpdated() - " + appUpdateInfo.installStatus());

            if (appUpdateInfo.updateAvailability() == 2
                    || appUpdateInfo.installStatus() == 1
                    || (appUpdateInfo.installStatus() == 2 && appUpdateInfo.isUpdateTypeAllowed(0))) {

                try {
                    mUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, (Activity) context, 530);
                } catch (IntentSender.SendIntentException e) {
                }
            } else if (appUpdateInfo.updateAvailability() == 1) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.no_updated_available));
                }
            } else  if (appUpdateInfo.updateAvailability() == 3 && appUpdateInfo.installStatus() != 11) {
                if (show) {
                    mDialog.dismiss();
                    showMessageDialog(context.getString(R.string.update_in_progress));
                }
            } else if (appUpdateInfo.installStatus() == 11) {
                if (show) {
                    mDialog.dismiss();
                }
                showSnackbar();
            } else {
                if (show) {
                    mDialog.dismiss();
                }
            }
        });

       // Registers normalUpdateListener; unregisterNormalListener removes it.
       mUpdateManager.registerListener(normalUpdateListener);
    }

    /**
     * NormalUpdated_Listener.
     */
    private final InstallStateUpdatedListener normalUpdateListener = state -> {

        // Any install state change first closes the open dialog, such as the progress dialog left
        // by a forced check.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

            // In normal mode, status 11 only offers the snackbar; the install completes from its
            // action.
            if (state.installStatus() == 11) {
                showSnackbar();
            }
        Log.d("InstallStateUpdatedListener", "NormalUpdatedListener() - " + state.installStatus());
    };

    /**
     * Fullscreen_UpdatedListener.
     */
    private final InstallStateUpdatedListener fullscreenUpdateListener = state -> {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

            if (state.installStatus() == 11) {
                // Fullscreen mode does not ask: it completes the install 500 ms after status 11
                // arrives.
                handler.postDelayed(() -> mUpdateManager.completeUpdate(), 500);
            }
        Log.d("InstallStateUpdatedListener", "Fullscreen_UpdatedListener() - " + state.installStatus());
    };

    /**
     * High_Fullscreen_UpdatedListener.
     */
    private final InstallStateUpdatedListener highFullscreenUpdateListener = state -> {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (state.installStatus() == 11) {
            handler.postDelayed(() -> mUpdateManager.completeUpdate(), 500);
        }

        Log.d("InstallStateUpdatedListener", "High_Fullscreen_UpdatedListener - " + state.installStatus());
    };


    /**
     * Show the 'ProgressDialog'.
     */
    private void showProgressDialog(String message) {
        // The progress view is centered horizontally and sized to a sixth of each UiHelper screen
        // dimension; values of 1080 and 1920 give a view 180 wide and 320 high.
        RelativeLayout containerView = new RelativeLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint({"InflateParams", "ViewHolder"}) final View dialogView = inflater.inflate(R.layout.dialog_v5_progress, null, false);
        // The cast requires R.id.progressBar in dialog_v5_progress to be a
        // ContentLoadingProgressBar.
        @SuppressLint("UseRequireInsteadOfGet") final ProgressBar mProgress = (ContentLoadingProgressBar) dialogView.findViewById(R.id.progressBar);
        RelativeLayout.LayoutParams layoutParamsProgress =
                new RelativeLayout.LayoutParams(
                        themeManager.getScreenDimension(true) / 6,
                        themeManager.getScreenDimension(false) / 6);
        layoutParamsProgress.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerView.addView(dialogView, layoutParamsProgress);

        // Create TextView
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20f);

        // The default case covers 0 and any unlisted index with the dark style and mainColor.
        // Indices 2, 3, 4 and 6 get the transparent style with accent colors, 1 gets the dark
        // style with accent colors, and 5 follows isDarkColor on mainColor.
        switch (themeManager.getThemeIndex()) {

            default:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                textView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
                textView.setTextColor(Color.parseColor(MainActivity.textColor));
                mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.mainColor), PorterDuff.Mode.SRC_IN);
                break;

            case 2:
            case 3:
            case 4:
            case 6:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);
                textView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
                textView.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
                break;

            case 1:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);
                textView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
                textView.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
                break;

            case 5:
                if (themeManager.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                    mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.mainColor), PorterDuff.Mode.SRC_IN);
                    textView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
                    textView.setTextColor(Color.parseColor(MainActivity.textColor));
                } else {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AppBaseTheme_Transparent);
                    mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);
                    textView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
                    textView.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
                }
                break;

        }

        dialogBuilder.setCustomTitle(textView).setView(containerView).create();

        // mDialog now holds the progress dialog, which the start methods dismiss when called with
        // show true.
        mDialog = dialogBuilder.create();

        if (!((Activity) context).isFinishing()) {
            mDialog.show();
        }

    }

    private void showSnackbar() {
        // Anchored to the activity's content view; LENGTH_INDEFINITE keeps it up until its action
        // is tapped or another snackbar replaces it.
        Snackbar snackbar = Snackbar.make(
                ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                context.getString(R.string.updated_finished),
                Snackbar.LENGTH_INDEFINITE);
        // The action calls mUpdateManager.completeUpdate() 500 ms after the tap.
        snackbar.setAction(context.getString(R.string.dismiss),
                view -> handler.postDelayed(mUpdateManager::completeUpdate, 500));
        View snackBarView = snackbar.getView();
        TextView snackbarTextView = snackBarView.findViewById(R.id.snackbar_text);
        // Same index rule as the menu icons: 1, 2, 5 and 6 use accentColor with contrastTextColor,
        // and all others use mainColor with textColor.
        int theme = themeManager.getThemeIndex();
        if (theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            snackBarView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
            snackbarTextView.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
        } else {
            snackBarView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
            snackbarTextView.setTextColor(Color.parseColor(MainActivity.textColor));
        }
        snackbar.show();
    }

    /**
     * Checks for an app update using the update mode stored in the preferences.
     * @param force {@code true} Updated via user action
     */
    public void checkForUpdate(boolean force) {
        // Kept for checkUpdateState, which suppresses the snackbar after a forced check.
        this.forceUpdate = force;

        // Only check for update when version >= 21
        if (!mStartedOnCreate) {
            mStartedOnCreate = true;
        }
        // Below API 21, an unforced check does nothing, and a forced one only opens the store page
        // through UiHelper.openPlayStoreApp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (force) {
                // A forced check shows the progress dialog and starts the mode 500 ms later with
                // show true, so the start method can dismiss it and report a result. An unforced
                // check starts at once with show false.
                showProgressDialog(context.getString(R.string.check_update));
            }

            Log.d("mUpdatedMode", "mUpdatedCheckFinale - " + prefs.getString("mUpdatedCheckFinale"));

            // Matching is by prefix, so NORMAL_UPDATED followed by any suffix still selects normal
            // mode. HIGH_FULLSCREEN_UPDATED does not start with FULLSCREEN_UPDATED, so the
            // branches never overlap, and a value matching none of them starts no check.
            if (prefs.getString("mUpdatedCheckFinale").startsWith("NORMAL_UPDATED")) {
                if (force) {
                    handler.postDelayed(() -> startNormalUpdate(true), 500);
                } else {
                    startNormalUpdate(false);
                }
            } else if (prefs.getString("mUpdatedCheckFinale").startsWith("FULLSCREEN_UPDATED")) {
                if (force) {
                    handler.postDelayed(() -> startFullscreenUpdate(true), 500);
                } else {
                    startFullscreenUpdate(false);
                }
            } else if (prefs.getString("mUpdatedCheckFinale").startsWith("HIGH_FULLSCREEN_UPDATED")) {
                if (force) {
                    handler.postDelayed(() -> startHighFullscreenUpdate(true), 500);
                } else {
                    startHighFullscreenUpdate(false);
                }
            }
        } else if (force) {
            themeManager.openPlayStoreApp(context.getString(R.string.app_name_port));
        }
    }

    /**
     * Removes only fullscreenUpdateListener; the normal and high fullscreen listeners have their
     * own unregister methods.
     */
    public void unregisterFullscreenListener() {
        if (mUpdateManager != null) {
            mUpdateManager.unregisterListener(fullscreenUpdateListener);
        }
    }

    public void unregisterHighFullscreenListener() {
        if (mUpdateManager != null) {
            mUpdateManager.unregisterListener(highFullscreenUpdateListener);
        }
    }

    public void unregisterNormalListener() {
        if (mUpdateManager != null) {
            mUpdateManager.unregisterListener(normalUpdateListener);
        }
    }

    /**
     * Closes whichever dialog mDialog holds last, either the progress dialog or a result message.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
