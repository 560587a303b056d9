/*
 * Preference screen that caches its switch states as "true"/"false" strings. They are loaded from
 * AppPreferences when the preferences are created and written back on stop or on a confirmed
 * restart. While the fragment is resumed, the SharedPreferences listener copies each switch toggle
 * into the cache and onto the switch. finishIfUnchanged compares the cache with the store and
 * either closes the host activity or asks to restart; a restart saves, shows a snackbar and
 * relaunches the task. initialize must be called before onCreatePreferences, because loading reads
 * prefStore.
 */
package app.settings.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.ExtraSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithoutIcon;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.SwitchPreferenceCustom;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.ui.options.dialog.OptionDialog;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceManager.OnPreferenceTreeClickListener
{
    /**
     * Cached switch states; they start empty, so they match neither "true" nor "false" until
     * loadPreferences fills them.
     */
    private String storyHeadValue = "", topFeedValue = "",
            disablePicturesValue = "", blockAdsValue = "",
            selectableTextValue = "";
    /**
     * Snapshot of the stored text size taken at load; finishIfUnchanged compares it with whatever
     * is stored at that time.
     */
    private int textSize;
    private ExtraSettings settings;
    /**
     * Bound to the constructing thread's looper and used to delay the snackbar and the restart.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so its own button handlers and show listener can reach it, and so onDestroy
     * can dismiss it.
     */
    private AlertDialog confirmDialog;

    private UiHelper dialogFactory;
    private AppPreferences prefStore;

    private PreferenceCostumeWithoutIcon browserPref, textSizePref;
    private SwitchPreferenceCustom storyHeadPref, topFeedPref,
            disablePicturesPref, blockAdsPref, selectableTextPref;

    /**
     * Cached values are read before the widgets are looked up. The same key strings serve as
     * preference keys, so findPreference returns null for any key missing from
     * R.xml.extra_settings.
     */
    private void loadPreferences()
    {
        storyHeadValue = prefStore.getString("StoryHeadKey");
        topFeedValue = prefStore.getString("TopFeedKey");
        disablePicturesValue = prefStore.getString("DisablePicturesKey");
        blockAdsValue = prefStore.getString("BlockFacebookAds");
        textSize = prefStore.getInt("TextSizeInsideKey");
        selectableTextValue = prefStore.getString("SelectAbleTextKey");

        browserPref = findPreference("BrowserKey");
        textSizePref = findPreference("TextSizeInsideKey");

        storyHeadPref = findPreference("StoryHeadKey");
        topFeedPref = findPreference("TopFeedKey");
        disablePicturesPref = findPreference("DisablePicturesKey");
        blockAdsPref = findPreference("BlockFacebookAds");
        selectableTextPref = findPreference("SelectAbleTextKey");
    }

    private void updateSwitches()
    {
        // Anything other than exactly "true", including the empty string, unchecks the switch.
        if(storyHeadValue.equals("true"))
            storyHeadPref.setChecked(true);
        else
            storyHeadPref.setChecked(false);

        if(topFeedValue.equals("true"))
            topFeedPref.setChecked(true);
        else
            topFeedPref.setChecked(false);

        if(disablePicturesValue.equals("true"))
            disablePicturesPref.setChecked(true);
        else
            disablePicturesPref.setChecked(false);

        if(blockAdsValue.equals("true"))
            blockAdsPref.setChecked(true);
        else
            blockAdsPref.setChecked(false);

        if(selectableTextValue.equals("true"))
            selectableTextPref.setChecked(true);
        else
            selectableTextPref.setChecked(false);
    }

    private void showConfirmDialog()
    {
        MaterialAlertDialogBuilder builder = dialogFactory.createDialogBuilder();

        builder.setIcon(dialogFactory.getTintedIcon(R.drawable.restart));
        builder.setTitle(getString(R.string.RestartTitle)).setMessage(getString(R.string.RestartSum));

        // Confirming saves the cache first, then 300 ms later shows a snackbar that restarts the
        // app once it is dismissed.
        builder.setPositiveButton(getString(R.string.YesConfirm), (dialog, which) ->
        {
            confirmDialog.dismiss();

            saveSettings();

            handler.postDelayed(() -> showSnackbar(getString(R.string.RestartingNow), true), 300L);
        });

        // Declining only shows a snackbar; the cached values remain, and onStop still writes them.
        builder.setNegativeButton(getString(R.string.Decline), (dialog, which) ->
        {
            confirmDialog.dismiss();

            handler.postDelayed(() -> showSnackbar(getString(R.string.Canceled), false), 300L);
        });

        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);

        // The dialog is built every time but shown only while the host activity is not finishing.
        if(!settings.isFinishing())
        {
            // Button colors are set in the show listener because getButton returns the buttons
            // only after the dialog is shown.
            confirmDialog.setOnShowListener(dialog ->
            {
                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                        setTextColor(Color.parseColor(MainActivity.accentColor));

                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                        setTextColor(Color.parseColor(MainActivity.accentColor));
            });

            confirmDialog.show();
        }
    }

    private void showSnackbar(String title, boolean restart)
    {
        // The duration of 700 is a custom length in milliseconds, not one of the Snackbar LENGTH
        // constants.
        Snackbar snackbar = Snackbar.make(getListView(), title, 700);

        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);

        int index = dialogFactory.getThemeIndex();
        // Theme indices 1, 2, 5 and 6 get the accent background with contrast text; every other
        // index uses the main color with the normal text color.
        if(index == 1 || index == 2 || index == 5 || index == 6)
        {
            snackbarView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
            tv.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
        }
        else
        {
            snackbarView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
            tv.setTextColor(Color.parseColor(MainActivity.textColor));
        }

        snackbar.show();

        snackbar.addCallback(new com.google.android.material.snackbar.Snackbar.Callback()
        {
            @Override
            public void onShown(Snackbar snackbar)
            {

            }

            @Override
            public void onDismissed(Snackbar snackbar, int event)
            {
                // The restart waits 100 ms after dismissal; when restart is false, the callback
                // does nothing.
                handler.postDelayed(() ->
                {
                    if(restart)
                    {
                        // Finishes the host and the activities below it in its affinity, then
                        // starts ActivityHandler in a new, cleared task with a fade transition.
                        settings.finishAffinity();

                        Intent intent = new Intent(settings, ActivityHandler.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                        settings.overridePendingTransition(R.anim.fade_in_medium, R.anim.fade_out_medium);
                    }
                }, 100);
            }
        });
    }

    private void saveSettings()
    {
        // Each flag is normalized: only "true" is stored as "true", and anything else is stored as
        // "false".
        if(storyHeadValue.equals("true"))
            prefStore.saveString("StoryHeadKey", "true");
        else
            prefStore.saveString("StoryHeadKey", "false");

        if(topFeedValue.equals("true"))
            prefStore.saveString("TopFeedKey", "true");
        else
            prefStore.saveString("TopFeedKey", "false");

        if(disablePicturesValue.equals("true"))
            prefStore.saveString("DisablePicturesKey", "true");
        else
            prefStore.saveString("DisablePicturesKey", "false");

        if(blockAdsValue.equals("true"))
            prefStore.saveString("BlockFacebookAds", "true");
        else
            prefStore.saveString("BlockFacebookAds", "false");

        if(selectableTextValue.equals("true"))
            prefStore.saveString("SelectAbleTextKey", "true");
        else
            prefStore.saveString("SelectAbleTextKey", "false");
    }

    public void updateSummaries()
    {
        // The null checks cover keys absent from the screen; the summary text comes from separate
        // "Title" entries in the store.
        if(browserPref != null)
        {
            browserPref.setSummary(prefStore.getString("BrowserKeyTitle"));
        }

        if(textSizePref != null)
        {
            textSizePref.setSummary(prefStore.getString("TextSizeInsideKeyTitle"));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Inflation must come first so that findPreference in loadPreferences finds the widgets,
        // and updateSwitches needs both the values and the widgets.
        setPreferencesFromResource(R.xml.extra_settings, rootKey);

        loadPreferences();

        updateSwitches();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the fragment, and the field is
        // cleared so the dialog is not reused.
        if(confirmDialog != null)
        {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with the registration in onResume, so toggles are copied into the cache only while
        // the fragment is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // Only the text size and browser entries open an option sheet, each passing the int stored
        // under its own key; other keys do nothing here.
        switch (preference.getKey())
        {
            case "TextSizeInsideKey":
                OptionDialog textOptionDialog = new OptionDialog(settings,
                        "NormalListItem", "TextSizeInsidePreference",
                        "null");

                textOptionDialog.showSheet(prefStore.getInt("TextSizeInsideKey"));
                break;

            case "BrowserKey":
                OptionDialog browserOptionDialog = new OptionDialog(settings,
                        "NormalListItem", "BrowserPreference",
                        "null");

                browserOptionDialog.showSheet(prefStore.getInt("BrowserKey"));
                break;
        }

        // Returns false for every key, so the click is never reported as handled.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshed on each resume so the summaries pick up titles stored while the fragment was
        // paused.
        updateSummaries();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
    {
        switch (key)
        {
            case "StoryHeadKey":
                // A missing key reads as true. The string cache and the switch are set together so
                // saveSettings and finishIfUnchanged see the toggle; the cases below follow the
                // same pattern.
                if(sharedPreferences.getBoolean(key, true))
                {
                    storyHeadValue = "true";
                    storyHeadPref.setChecked(true);
                }
                else
                {
                    storyHeadValue = "false";
                    storyHeadPref.setChecked(false);
                }
                break;

            case "TopFeedKey":
                if(sharedPreferences.getBoolean(key, true))
                {
                    topFeedValue = "true";
                    topFeedPref.setChecked(true);
                }
                else
                {
                    topFeedValue = "false";
                    topFeedPref.setChecked(false);
                }
                break;

            case "DisablePicturesKey":
                if(sharedPreferences.getBoolean(key, true))
                {
                    disablePicturesValue = "true";
                    disablePicturesPref.setChecked(true);
                }
                else
                {
                    disablePicturesValue = "false";
                    disablePicturesPref.setChecked(false);
                }
                break;

            case "BlockFacebookAds":
                if(sharedPreferences.getBoolean(key, true))
                {
                    blockAdsValue = "true";
                    blockAdsPref.setChecked(true);
                }
                else
                {
                    blockAdsValue = "false";
                    blockAdsPref.setChecked(false);
                }
                break;

            case "SelectAbleTextKey":
                if(sharedPreferences.getBoolean(key, true))
                {
                    selectableTextValue = "true";
                    selectableTextPref.setChecked(true);
                }
                else
                {
                    selectableTextValue = "false";
                    selectableTextPref.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Writes the cache on every stop, whether or not a restart was confirmed.
        saveSettings();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Passing null removes the list dividers.
        setDivider(null);
    }

    // Closes the screen when nothing changed, otherwise asks whether to restart
    public void finishIfUnchanged()
    {
        // Any cached flag or the text size differing from the store counts as a change. For
        // example, a switch toggled to "false" while the store holds "true" brings up the restart
        // dialog.
        if(storyHeadValue.equals(prefStore.getString("StoryHeadKey")) &&
                topFeedValue.equals(prefStore.getString("TopFeedKey")) &&
                disablePicturesValue.equals(prefStore.getString("DisablePicturesKey")) &&
                blockAdsValue.equals(prefStore.getString("BlockFacebookAds")) &&
                textSize == prefStore.getInt("TextSizeInsideKey") &&
                selectableTextValue.equals(prefStore.getString("SelectAbleTextKey")))
        {
            // Nothing changed, so the host activity closes with a stay and fade-out transition.
            settings.finish();
            settings.overridePendingTransition(R.anim.stay, R.anim.fade_out);
        }
        else
            showConfirmDialog();
    }

    public void initialize(ExtraSettings settings)
    {
        // Both helpers are built from the host activity, which also serves as the context for the
        // dialogs, the restart intent and the option sheets.
        this.settings = settings;

        prefStore = new AppPreferences(settings);
        dialogFactory = new UiHelper(settings);
    }
}
