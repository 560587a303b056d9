/*
 * Builds and shows one Material dialog at a time for the first-run and info flows. show replaces
 * any open dialog and fills title, message and buttons by type. Its buttons store answers through
 * AppPreferences, then report a finish state to the context when it is a FirstSetupListener. The
 * dialog and the cancelable flag are kept as fields, so isShowing, getCancelable and dismiss act
 * on the latest dialog.
 */
package app.firstsetup.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

/**
 * Shows the app's info and question dialogs, picked by type:
 * "mCollectInfo" asks whether usage data may be collected (text "EuropeUser" gives the EU wording)
 * and stores the answer in AllowCollecting and ShowCollectDialogPref;
 * "RateView" asks for a rating and stores RateDone "true" once the store is opened;
 * "KitKatMode" and "mIntermediateMessage" show the given text, the latter with a button that opens
 * the promoted app's store page; "mChangeLogView" and "mSupportView" show the change log and the
 * support contact.
 * When the context implements FirstSetupListener it hears which button ended the dialog.
 */
public class FirstSetupPresenter {

    public interface FirstSetupListener {
        void onSetupFinished(String finishState);
    }

    public final Context context;
    public final AppPreferences preferences;
    public final UiHelper uiHelper;
    /**
     * Holds only the most recent dialog; null means none has been shown yet.
     */
    public AlertDialog dialog;
    public boolean cancelable;

    public FirstSetupPresenter(Context context) {
        this.context = context;
        this.preferences = new AppPreferences(context);
        this.uiHelper = new UiHelper(context);
    }

    /**
     * @param type       which dialog
     * @param text       the message, or for "mCollectInfo" "EuropeUser" or ""
     * @param cancelable whether Back or a tap outside closes it
     * @param showClose  adds a Close button
     */
    public void show(String type, String text, boolean cancelable, boolean showClose) {
        // The previous dialog is closed first so two do not stack when show is called again.
        dismiss();
        this.cancelable = cancelable;

        MaterialAlertDialogBuilder builder = uiHelper.createDialogBuilder();
        switch (type) {
            case "mCollectInfo":
                builder.setTitle(context.getString(R.string.presenter_collect_title));
                // Any text other than "EuropeUser" gives the general wording.
                builder.setMessage(context.getString(text.equals("EuropeUser")
                        ? R.string.presenter_collect_text_eu : R.string.presenter_collect_text));
                builder.setPositiveButton(context.getString(R.string.presenter_agree), (d, which) -> {
                    preferences.saveString("AllowCollecting", "true");
                    // Both buttons write ShowCollectDialogPref "true", so the key is set whichever
                    // answer is chosen.
                    preferences.saveString("ShowCollectDialogPref", "true");
                    notifyFinished("Agree");
                });
                builder.setNegativeButton(context.getString(R.string.presenter_decline), (d, which) -> {
                    preferences.saveString("AllowCollecting", "false");
                    preferences.saveString("ShowCollectDialogPref", "true");
                    notifyFinished("Decline");
                });
                break;
            case "RateView":
                builder.setTitle(text);
                builder.setMessage(context.getString(R.string.presenter_rate_text));
                builder.setPositiveButton(context.getString(R.string.presenter_rate_now), (d, which) -> {
                    // RateDone is written before the store page is opened. "Later" writes nothing.
                    preferences.saveString("RateDone", "true");
                    uiHelper.openPlayStoreApp(context.getPackageName());
                    notifyFinished("Rated");
                });
                builder.setNegativeButton(context.getString(R.string.presenter_later), (d, which) -> notifyFinished("Later"));
                break;
            case "mIntermediateMessage":
                builder.setMessage(text);
                builder.setPositiveButton(context.getString(R.string.presenter_open), (d, which) -> {
                    // The package name is read when the button is tapped, not when the dialog is
                    // built. An empty name skips the store but still reports "Opened".
                    String packageName = preferences.getString("mIntermediatePackageNameFinale");
                    if (!packageName.equals("")) {
                        uiHelper.openPlayStoreApp(packageName);
                    }
                    notifyFinished("Opened");
                });
                break;
            case "mChangeLogView":
                builder.setTitle(context.getString(R.string.presenter_changelog_title));
                builder.setMessage(context.getString(R.string.presenter_changelog_text));
                // No buttons are added here, so this dialog can be left only by Close (when
                // showClose is set) or by cancelling (when cancelable).
                break;
            case "mSupportView":
                builder.setTitle(context.getString(R.string.presenter_support_title));
                builder.setMessage(context.getString(R.string.presenter_support_text));
                // Sending an email does not call notifyFinished, so the listener hears nothing for
                // this button.
                builder.setPositiveButton(context.getString(R.string.presenter_send_email), (d, which) ->
                        uiHelper.sendEmail(context.getString(R.string.presenter_support_email),
                                context.getString(R.string.app_name)));
                break;
            default: // "KitKatMode" and any other type show the text alone
                builder.setMessage(text);
                builder.setPositiveButton(context.getString(android.R.string.ok), (d, which) -> notifyFinished("Ok"));
                break;
        }
        if (showClose) {
            builder.setNeutralButton(context.getString(R.string.presenter_close), (d, which) -> notifyFinished("Closed"));
        }
        // Back, a tap outside and dismiss all close the dialog without calling notifyFinished, so
        // the listener only hears button presses.
        builder.setCancelable(cancelable);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If the context is not a FirstSetupListener, the finish state is dropped.
     */
    private void notifyFinished(String finishState) {
        if (context instanceof FirstSetupListener) {
            ((FirstSetupListener) context).onSetupFinished(finishState);
        }
    }
}
