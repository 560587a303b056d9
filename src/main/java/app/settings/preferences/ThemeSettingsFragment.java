/*
 * Drives an appearance settings screen: it inflates the preference list, mirrors each switch in a
 * "true"/"false" string field, and turns each preference change into color strings written through
 * AppPreferences. attachActivity must run before onCreatePreferences, because initPreferences,
 * refreshSwitches and updatePreferenceStates read the preference store and color helper that only
 * attachActivity sets. While resumed, the fragment listens for preference changes. Each change
 * updates a switch field or rewrites the live color keys through applyThemeColors, saveThemeColors
 * or applyThemeMode, and then the enabled states are recomputed. On leaving, finishOrConfirm
 * compares the fields loaded by initPreferences with the stored values and either closes the
 * activity or offers a restart, which persists the switch fields and relaunches the app through
 * ActivityHandler.
 */
package app.settings.preferences;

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

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.CustomizationSettings;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.PreferenceCostumeWithoutIcon;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets.SwitchPreferenceCustom;
import com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniColorHelper.ColorPreference;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.ui.options.dialog.OptionDialog;

import java.util.Arrays;

/**
 * One instance serves as both the shared-preference change listener and the click handler, so both
 * paths read and write the same switch fields.
 */
public class ThemeSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * Kept in a field so the button lambdas and the OnShowListener can reach the dialog that is
     * built later in showConfirmDialog.
     */
    public AlertDialog confirmDialog;
    public SwitchPreferenceCustom styleFeedSwitch, colorFeedSwitch, amoledSwitch, toolbarCollapseSwitch, costumeColorSwitch, splashScreenSwitch, closeConfirmSwitch;
    public PreferenceCostumeWithoutIcon themePref, styleChoicePref, viewPagerPref, tabLayoutPref;
    public ColorPreference mainColorPref, secondaryColorPref, backgroundColorPref, accentColorPref, themeColorPref;
    /**
     * Each switch is mirrored as a string and tested with equals("true"), so any other stored
     * value counts as off.
     */
    public String styleFeedValue, colorFeedValue, amoledValue, toolbarCollapseValue, splashScreenValue, closeConfirmValue, costumeColorValue, mainColorValue;
    /**
     * Read once in initPreferences and only compared again in finishOrConfirm to tell whether the
     * user changed a selection.
     */
    public int themeIndex, tabLayoutIndex, viewPagerIndex, styleChoiceIndex;
    /**
     * Start as empty strings and are replaced in initPreferences with the stored custom colors,
     * which finishOrConfirm later compares against.
     */
    public String mainColorCustomValue = "", secondaryColorCustomValue = "", accentColorCustomValue = "", backgroundColorCustomValue = "";
    public AppPreferences prefs;
    public UiHelper colorUtils;
    public CustomizationSettings settingsActivity;

    /**
     * Used to delay the snackbar after a dialog closes and the relaunch after the snackbar is
     * dismissed.
     */
    public final Handler handler = new Handler();

    /**
     * Stays -1 until a picked theme color contains a palette entry, and otherwise keeps the last
     * index that matched.
     */
    public int selectedColorIndex = -1;
    /**
     * Twenty opaque colors in lowercase AARRGGBB form without '#', the same form
     * Integer.toHexString gives for an opaque int, so a picked color can be matched as text.
     */
    public final String[] primaryPalette = {
            "fff44336", "ffe91e63", "ffff2c93", "ff9c27b0", "ff3b5998",
            "ff673ab7", "ff3f51b5", "ff2196f3", "ff03a9f4", "ff00bcd4",
            "ff009688", "ff4caf50", "ff8bc34a", "ffcddc39", "ffffeb3b",
            "ffffc107", "ffff9800", "ff795548", "ff607d8b", "ff9e9e9e"
    };

    /**
     * Paired by index with primaryPalette, and also twenty entries long; the entry at the matched
     * index becomes the accent color.
     */
    public final String[] secondaryPalette = {
            "ff00bcd4", "ff1de9b6", "ff00c853", "ff66bb6a", "ffe91e63",
            "ff8bc34a", "ffafb42b", "ffef6c00", "fff4511e", "fff44336",
            "fff06292", "ffab47bc", "ff673ab7", "ff4527a0", "ff311b92",
            "ff304ffe", "ff2962ff", "ff90a4ae", "ffa1887f", "ff616161"
    };

    /**
     * Derives a full theme from one main color and writes each value twice, once to the live key
     * and once to a _BackupThemeColorKey copy that applyThemeMode reads back later. Hex arguments
     * carry no '#'.
     */
    public final void applyThemeColors(String mainHex, String secondaryHex, boolean generateSecondary) {
        String mainColor = "#" + mainHex;

        // The secondary color is always the main color shaded by -0.3, whatever secondaryHex
        // holds; Integer.toHexString drops leading zeros, so the result is an 8-digit string only
        // for opaque colors.
        String secondaryColor = "#" + Integer.toHexString(
                colorUtils.shadeColor(colorUtils.parseHexColor(mainHex), -0.3)
        );

        // With generateSecondary the accent is the main color with its hue inverted; otherwise
        // secondaryHex is used as the accent directly.
        String accentColor = generateSecondary
                ? "#" + Integer.toHexString(colorUtils.invertColorHue(colorUtils.parseHexColor(mainHex)))
                : "#" + secondaryHex;

        // Text on the main color is white when the main color is dark and black when it is light.
        String textColor = colorUtils.isDarkColor(Color.parseColor(mainColor)) ? "#ffffff" : "#000000";

        String logMainColor = "MainColorKey - " + mainColor;
        String logSecondaryColor = "SecondaryColorKey - " + secondaryColor;
        String logAccentColor = "ColorAccentColorKey - " + accentColor;
        String logTextColor = "TextColorKey - " + textColor;

        // The backup copies let the theme colors be restored after AMOLED or custom colors are
        // switched off, since those paths overwrite only the live keys.
        prefs.saveString("MainColorKey", mainColor);
        prefs.saveString("SecondaryColorKey", secondaryColor);
        prefs.saveString("ColorAccentColorKey", accentColor);
        prefs.saveString("TextColorKey", textColor);
        prefs.saveString("MainColorKey_BackupThemeColorKey", mainColor);
        prefs.saveString("SecondaryColorKey_BackupThemeColorKey", secondaryColor);
        prefs.saveString("ColorAccentColorKey_BackupThemeColorKey", accentColor);
        prefs.saveString("TextColorKey_BackupThemeColorKey", textColor);

        // The background pair depends on the stored theme index. For any index outside 0 to 5
        // nothing is written, so the derived colors below use whatever background is already
        // stored.
        switch (prefs.getInt("ThemeKey")) {
            case 0: // Classic
                prefs.saveString("BackgroundColorKey", "#eeeeee");
                prefs.saveString("BackgroundColorKey_BackupThemeColorKey", "#eeeeee");
                prefs.saveString("BackgroundColorOptionKey", "#ffffff");
                prefs.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#ffffff");
                break;
            case 1: // Light
                prefs.saveString("BackgroundColorKey", "#ffffff");
                prefs.saveString("BackgroundColorKey_BackupThemeColorKey", "#ffffff");
                prefs.saveString("BackgroundColorOptionKey", "#ffffff");
                prefs.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#ffffff");
                break;
            case 2: // Dark
            case 3: // Dark color
                prefs.saveString("BackgroundColorKey", "#151e27");
                prefs.saveString("BackgroundColorKey_BackupThemeColorKey", "#151e27");
                prefs.saveString("BackgroundColorOptionKey", "#151e27");
                prefs.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#151e27");
                break;
            case 4: // Black color
                prefs.saveString("BackgroundColorKey", "#000000");
                prefs.saveString("BackgroundColorKey_BackupThemeColorKey", "#000000");
                prefs.saveString("BackgroundColorOptionKey", "#000000");
                prefs.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#000000");
                break;
            case 5: // Colored
                prefs.saveString("BackgroundColorKey", secondaryColor);
                prefs.saveString("BackgroundColorKey_BackupThemeColorKey", secondaryColor);
                prefs.saveString("BackgroundColorOptionKey", mainColor);
                prefs.saveString("BackgroundColorOptionKey_BackupThemeColorKey", mainColor);
                break;
        }


        // Strips any '#' and adds one back, so a stored value with or without a prefix parses. The
        // opposite color is white on a dark background and black on a light one.
        String logColorBackground = "#" + prefs.getString("BackgroundColorKey").replace("#", "");
        String logBackgroundOppositeColor = colorUtils.isDarkColor(Color.parseColor(logColorBackground)) ? "#ffffff" : "#000000";
        prefs.saveString("BackgroundColorOppositeKey", logBackgroundOppositeColor);
        prefs.saveString("BackgroundColorOppositeKey_BackupThemeColorKey", logBackgroundOppositeColor);

        // The same contrast rule applied to the option background, for example "#151e27" in the
        // dark themes gives "#ffffff".
        String logBackgroundOptionColor = "#" + prefs.getString("BackgroundColorOptionKey").replace("#", "");
        String logBackgroundOptionTextColor = colorUtils.isDarkColor(Color.parseColor(logBackgroundOptionColor)) ? "#ffffff" : "#000000";
        prefs.saveString("BackgroundColorOptionTextColorKey", logBackgroundOptionTextColor);
        prefs.saveString("BackgroundColorOptionTextColorKey_BackupThemeColorKey", logBackgroundOptionTextColor);
    }


    /**
     * Writes only the eight live keys and leaves every _BackupThemeColorKey untouched, so a later
     * theme switch can still recover the colors picked for the theme.
     */
    public void saveThemeColors(String mainColor, String secondaryColor, String accentColor, String textColor,
                                String backgroundColor, String bgOppositeColor, String bgOptionColor, String bgOptionTextColor) {
        prefs.saveString("MainColorKey", mainColor);
        prefs.saveString("SecondaryColorKey", secondaryColor);
        prefs.saveString("ColorAccentColorKey", accentColor);
        prefs.saveString("TextColorKey", textColor);
        prefs.saveString("BackgroundColorKey", backgroundColor);
        prefs.saveString("BackgroundColorOppositeKey", bgOppositeColor);
        prefs.saveString("BackgroundColorOptionKey", bgOptionColor);
        prefs.saveString("BackgroundColorOptionTextColorKey", bgOptionTextColor);
    }

    /**
     * Writes each mirrored switch field back as the string "true" or "false"; it runs on onStop
     * and before a restart so the stored keys match the fields.
     */
    public final void persistSwitchValues() {
        if (styleFeedValue.equals("true")) {
            prefs.saveString("StyleFeedKey", "true");
        } else {
            prefs.saveString("StyleFeedKey", "false");
        }

        if (colorFeedValue.equals("true")) {
            prefs.saveString("ColorFeedKey", "true");
        } else {
            prefs.saveString("ColorFeedKey", "false");
        }

        if (amoledValue.equals("true")) {
            prefs.saveString("AmoledKey", "true");
        } else {
            prefs.saveString("AmoledKey", "false");
        }

        if (toolbarCollapseValue.equals("true")) {
            prefs.saveString("ToolbarCollapseKey", "true");
        } else {
            prefs.saveString("ToolbarCollapseKey", "false");
        }

        if (splashScreenValue.equals("true")) {
            prefs.saveString("SplashScreenKey", "true");
        } else {
            prefs.saveString("SplashScreenKey", "false");
        }

        if (closeConfirmValue.equals("true")) {
            prefs.saveString("CloseConfirmKey", "true");
        } else {
            prefs.saveString("CloseConfirmKey", "false");
        }

        if (costumeColorValue.equals("true")) {
            prefs.saveString("CostumeThemeColorKey", "true");
        } else {
            prefs.saveString("CostumeThemeColorKey", "false");
        }
    }

    /**
     * Asks whether to restart now. Restart persists the switches and schedules a relaunch, while
     * Close only shows a notice and leaves the stored state as it is.
     */
    public final void showConfirmDialog() {
        MaterialAlertDialogBuilder builder = colorUtils.createDialogBuilder();
        builder.setIcon(colorUtils.getTintedIcon(R.drawable.warning));
        builder.setTitle(getString(R.string.restart_required))
                .setMessage(getString(R.string.theme_restart_msg));

        builder.setPositiveButton(getString(R.string.restart), (dialog, which) -> {
            confirmDialog.dismiss();
            // Persisting before the snackbar ensures that the relaunched app reads the current
            // switch values.
            persistSwitchValues();

            // The 300 ms delay lets the dialog finish closing before the snackbar appears.
            handler.postDelayed(() -> showRestartSnackbar(getString(R.string.restart_msg_snack), true), 300);
        });

        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> {
            confirmDialog.dismiss();

            handler.postDelayed(() -> showRestartSnackbar(getString(R.string.restart_msg_snack2), false), 300);
        });

        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);

        // The dialog is only shown while the activity is not finishing, which keeps it from being
        // attached to a window that is going away.
        if (!settingsActivity.isFinishing()) {
            // Buttons exist only once the dialog is shown, so their accent color is set in the
            // show listener rather than right after create().
            confirmDialog.setOnShowListener(dialog -> {
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        Color.parseColor(MainActivity.accentColor));
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        Color.parseColor(MainActivity.accentColor));
            });

            confirmDialog.show();
        }
    }

    /**
     * Applies a priority: AMOLED disables all color controls, custom colors enable only the four
     * color pickers, and otherwise the theme choice decides whether the theme color picker is
     * enabled.
     */
    public void updatePreferenceStates() {
        if (amoledValue.equals("true")) {
            themePref.setEnabled(false);
            themeColorPref.setEnabled(false);
            costumeColorSwitch.setEnabled(false);
            mainColorPref.setEnabled(false);
            secondaryColorPref.setEnabled(false);
            accentColorPref.setEnabled(false);
            backgroundColorPref.setEnabled(false);
        } else if (costumeColorValue.equals("true")) {
            themePref.setEnabled(false);
            amoledSwitch.setEnabled(false);
            themeColorPref.setEnabled(false);
            mainColorPref.setEnabled(true);
            secondaryColorPref.setEnabled(true);
            accentColorPref.setEnabled(true);
            backgroundColorPref.setEnabled(true);
        } else {
            themePref.setEnabled(true);
            amoledSwitch.setEnabled(true);
            costumeColorSwitch.setEnabled(true);
            mainColorPref.setEnabled(false);
            secondaryColorPref.setEnabled(false);
            accentColorPref.setEnabled(false);
            backgroundColorPref.setEnabled(false);
            // Themes 0, 3, 4 and 5 are the ones whose applyThemeMode case reads the backup main
            // colors, so a theme color pick only affects those.
            if (prefs.getInt("ThemeKey") == 0 || prefs.getInt("ThemeKey") == 3
                    || prefs.getInt("ThemeKey") == 4 || prefs.getInt("ThemeKey") == 5) {
                themeColorPref.setEnabled(true);
            } else {
                themeColorPref.setEnabled(false);
            }
        }
    }


    /**
     * Shows a themed notice and, when shouldRestart is set, relaunches the app once the notice is
     * dismissed.
     */
    public final void showRestartSnackbar(String message, boolean shouldRestart) {
        // A positive int duration is read as milliseconds, so the notice lasts 700 ms.
        Snackbar snackbar = Snackbar.make(getListView(), message, 700);
        View snackbarView = snackbar.getView();
        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);

        int currentTheme = colorUtils.getThemeIndex();
        // For the theme indices listed here the notice uses the accent color with its contrast
        // text; all other themes use the main color with the main text color.
        if ((currentTheme == 1) || (currentTheme == 2) || (currentTheme == 5) || (currentTheme == 6)) {
            snackbarView.setBackgroundColor(Color.parseColor(MainActivity.accentColor));
            snackbarText.setTextColor(Color.parseColor(MainActivity.contrastTextColor));
        } else {
            snackbarView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
            snackbarText.setTextColor(Color.parseColor(MainActivity.textColor));
        }

        snackbar.show();

        // The callback is added right after show() but before any dismissal, so onDismissed still
        // runs when the 700 ms end.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                handler.postDelayed(() -> {
                    if (shouldRestart) {
                        // finishAffinity closes this task's activities, and CLEAR_TASK with
                        // NEW_TASK starts ActivityHandler as the only activity of a fresh task.
                        settingsActivity.finishAffinity();
                        Intent intent = new Intent(settingsActivity, ActivityHandler.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        settingsActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 100);
            }

            @Override
            public void onShown(Snackbar sb) {
            }
        });
    }


    /**
     * Turns the stored theme index into live colors. Themes 0, 3, 4 and 5 reuse the backup main,
     * secondary, accent and text colors with fixed backgrounds, while themes 1 and 2 use fixed
     * palettes.
     */
    public void applyThemeMode() {
        String logThemeMode = "ThemeMode() - " + prefs.getInt("ThemeKey");

        switch (prefs.getInt("ThemeKey")) {
            case 0: // Classic
                // Only the field changes here; the color feed preference is written later by
                // persistSwitchValues.
                if (colorFeedValue.equals("true")) {
                    colorFeedValue = "false";
                }
                prefs.saveString("MainThemeSwitchColor", "Classic_Mode");
                saveThemeColors(prefs.getString("MainColorKey_BackupThemeColorKey"),
                        prefs.getString("SecondaryColorKey_BackupThemeColorKey"),
                        prefs.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"),
                        "#eeeeee", "#000000", "#ffffff", "#000000");
                break;

            case 1: // Light
                if (colorFeedValue.equals("true")) {
                    colorFeedValue = "false";
                }
                prefs.saveString("MainThemeSwitchColor", "Light_Mode");
                // Light uses a white bar with black text and a pink accent, whatever main color
                // was picked.
                saveThemeColors("#ffffff", "#ffffff", "#E91E63", "#000000", "#ffffff",
                        "#000000", "#ffffff", "#000000");
                break;

            case 2: // Dark
                colorFeedValue = "true";
                prefs.saveString("MainThemeSwitchColor", "Dark_Mode");
                saveThemeColors("#212d3b", "#1a242f", "#d81b60", "#ffffff", "#151e27",
                        "#ffffff", "#151e27", "#ffffff");
                break;

            case 3: // Dark color
                colorFeedValue = "true";
                prefs.saveString("MainThemeSwitchColor", "Dark_Color_Mode");
                saveThemeColors(prefs.getString("MainColorKey_BackupThemeColorKey"),
                        prefs.getString("SecondaryColorKey_BackupThemeColorKey"),
                        prefs.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"),
                        "#151e27", "#ffffff", "#151e27", "#ffffff");
                break;

            case 4: // Black color
                colorFeedValue = "true";
                prefs.saveString("MainThemeSwitchColor", "Black_Color_Mode");
                saveThemeColors(prefs.getString("MainColorKey_BackupThemeColorKey"),
                        prefs.getString("SecondaryColorKey_BackupThemeColorKey"),
                        prefs.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"),
                        "#000000", "#ffffff", "#000000", "#ffffff");
                break;

            // Colored reuses the backups crosswise: the secondary color as the background, the
            // main color as the option background, and the text color for both contrasts.
            case 5: // Colored
                colorFeedValue = "true";
                prefs.saveString("MainThemeSwitchColor", "Colorful_Mode");
                saveThemeColors(prefs.getString("MainColorKey_BackupThemeColorKey"),
                        prefs.getString("SecondaryColorKey_BackupThemeColorKey"),
                        prefs.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"),
                        prefs.getString("SecondaryColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"),
                        prefs.getString("MainColorKey_BackupThemeColorKey"),
                        prefs.getString("TextColorKey_BackupThemeColorKey"));
                break;
        }
    }

    /**
     * Each summary reads a stored "_Title" string for its key; a preference missing from the XML
     * is skipped through the null check.
     */
    public void updateSummaries() {
        if (styleChoicePref != null) {
            styleChoicePref.setSummary(getString(R.string.selected_style) + " "
                    + prefs.getString("StyleChoiceFeedKey_Title"));
        }

        if (themePref != null) {
            themePref.setSummary(getString(R.string.selected_style) + " "
                    + prefs.getString("ThemeKey_Title"));
        }

        if (tabLayoutPref != null) {
            tabLayoutPref.setSummary(getString(R.string.selected_style) + " "
                    + prefs.getString("TabLayoutPositionKey_Title"));
        }

        if (viewPagerPref != null) {
            viewPagerPref.setSummary(getString(R.string.selected_style) + " "
                    + prefs.getString("ViewPagerAnimationKey_Title"));
        }
    }

    /**
     * Sets each switch's checked state from its mirrored field, making the UI match the values
     * read in initPreferences.
     */
    public final void refreshSwitches() {
        if (styleFeedValue.equals("true")) {
            styleFeedSwitch.setChecked(true);
        } else {
            styleFeedSwitch.setChecked(false);
        }

        if (colorFeedValue.equals("true")) {
            colorFeedSwitch.setChecked(true);
        } else {
            colorFeedSwitch.setChecked(false);
        }

        if (amoledValue.equals("true")) {
            amoledSwitch.setChecked(true);
        } else {
            amoledSwitch.setChecked(false);
        }

        if (toolbarCollapseValue.equals("true")) {
            toolbarCollapseSwitch.setChecked(true);
        } else {
            toolbarCollapseSwitch.setChecked(false);
        }

        if (costumeColorValue.equals("true")) {
            costumeColorSwitch.setChecked(true);
        } else {
            costumeColorSwitch.setChecked(false);
        }

        if (splashScreenValue.equals("true")) {
            splashScreenSwitch.setChecked(true);
        } else {
            splashScreenSwitch.setChecked(false);
        }

        if (closeConfirmValue.equals("true")) {
            closeConfirmSwitch.setChecked(true);
        } else {
            closeConfirmSwitch.setChecked(false);
        }
    }

    /**
     * Order matters: the preferences must be inflated before initPreferences can find them, and
     * the fields must be loaded before switches and enabled states are set from them.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.appearance_options, rootKey);

        initPreferences();

        refreshSwitches();

        updatePreferenceStates();
    }

    /**
     * Unregistering here pairs with registration in onResume, so the fragment reacts to changes
     * only while it is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Opens an option sheet for the four list-style keys, passing the index currently stored for
     * that key; any other key falls through.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String logClickedKey = "onPreferenceClick - " + preference.getKey();

        switch (preference.getKey()) {
            case "StyleChoiceFeedKey":
                OptionDialog optionDialog;
                optionDialog = new OptionDialog(settingsActivity, "NormalListItem", "StyleChoiceFeedKey",
                        "null");
                // The "null" string argument is passed through unchanged to OptionDialog.
                optionDialog.showSheet(prefs.getInt("StyleChoiceFeedKey"));
                break;

            case "ThemeKey":
                OptionDialog optionDialog2;
                optionDialog2 = new OptionDialog(settingsActivity, "NormalListItem", "ThemeKey", "null");
                optionDialog2.showSheet(prefs.getInt("ThemeKey"));
                break;

            case "TabLayoutPositionKey":
                OptionDialog optionDialog3;
                optionDialog3 = new OptionDialog(settingsActivity, "NormalListItem",
                        "TabLayoutPositionKey", "null");
                optionDialog3.showSheet(prefs.getInt("TabLayoutPositionKey"));
                break;

            case "ViewPagerAnimationKey":
                OptionDialog optionDialog4;
                optionDialog4 = new OptionDialog(settingsActivity, "NormalListItem",
                        "ViewPagerAnimationKey", "null");
                optionDialog4.showSheet(prefs.getInt("ViewPagerAnimationKey"));
                break;
        }

        // Returning false reports the click as unhandled, so the framework still runs its own
        // handling for switches and other preferences.
        return false;
    }

    /**
     * Summaries are refreshed on every resume because an option sheet can change a "_Title" value
     * while the fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateSummaries();

        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Mirrors each changed key into the fields and the live color keys. Keys with no case still
     * reach the updatePreferenceStates call at the end.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String logChangedKey = "onSharedPreferenceChanged - " + key;

        switch (key) {
            case "StyleFeedKey":
                // A missing boolean reads as true, so the switch shows on when the key has no
                // value.
                if (sharedPreferences.getBoolean(key, true)) {
                    styleFeedValue = "true";
                    styleFeedSwitch.setChecked(true);
                } else {
                    styleFeedValue = "false";
                    styleFeedSwitch.setChecked(false);
                }
                break;

            case "ColorFeedKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    colorFeedValue = "true";
                    colorFeedSwitch.setChecked(true);
                } else {
                    colorFeedValue = "false";
                    colorFeedSwitch.setChecked(false);
                }
                break;

            case "AmoledKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    amoledValue = "true";
                    // Turning AMOLED on also forces the color feed on and writes an all-black
                    // palette with white text and a pink accent.
                    colorFeedValue = "true";
                    amoledSwitch.setChecked(true);
                    prefs.saveString("MainThemeSwitchColor", "AMOLED_Mode");
                    saveThemeColors("#000000", "#000000", "#E91E63", "#ffffff", "#000000",
                            "#ffffff", "#000000", "#ffffff");
                } else {
                    amoledValue = "false";
                    colorFeedValue = "false";
                    amoledSwitch.setChecked(false);
                    // Turning AMOLED off rebuilds the colors of the stored theme from the backups
                    // through applyThemeMode.
                    applyThemeMode();
                }
                break;

            case "ToolbarCollapseKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    toolbarCollapseValue = "true";
                    toolbarCollapseSwitch.setChecked(true);
                } else {
                    toolbarCollapseValue = "false";
                    toolbarCollapseSwitch.setChecked(false);
                }
                break;

            case "SplashScreenKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    splashScreenValue = "true";
                    splashScreenSwitch.setChecked(true);
                } else {
                    splashScreenValue = "false";
                    splashScreenSwitch.setChecked(false);
                }
                break;

            case "CloseConfirmKey":
                if (sharedPreferences.getBoolean(key, true)) {
                    closeConfirmValue = "true";
                    closeConfirmSwitch.setChecked(true);
                } else {
                    closeConfirmValue = "false";
                    closeConfirmSwitch.setChecked(false);
                }
                break;

            case "ThemeColorKey":
                // The picked int becomes lowercase hex. For example, 0xfff44336 gives "fff44336",
                // which matches index 0 and so gets accent "ff00bcd4" from secondaryPalette.
                String logColorTheme = Integer.toHexString(sharedPreferences.getInt(key, 0));
                for (int t = 0; t < primaryPalette.length; t++) {
                    if (logColorTheme.contains(primaryPalette[t])) {
                        selectedColorIndex = t;
                    }
                }

                // A palette color gets its paired secondary color, any other color a generated accent
                if (Arrays.asList(primaryPalette).contains(logColorTheme)) {
                    // Reached only on an exact match, and then the loop has already set
                    // selectedColorIndex to that entry's index.
                    applyThemeColors(logColorTheme, secondaryPalette[selectedColorIndex], false);
                } else {
                    applyThemeColors(logColorTheme, "", true);
                }
                break;

            case "CostumeThemeColorKey":
                // Turning custom colors on copies all eight stored "CustomColor" values into the
                // live keys; turning it off restores the theme colors through applyThemeMode.
                if (sharedPreferences.getBoolean(key, true)) {
                    if (colorFeedValue.equals("true")) {
                        colorFeedValue = "false";
                    }
                    costumeColorValue = "true";
                    costumeColorSwitch.setChecked(true);
                    prefs.saveString("MainColorKey", prefs.getString("MainColorKeyCustomColor"));
                    prefs.saveString("SecondaryColorKey", prefs.getString("SecondaryColorKeyCustomColor"));
                    prefs.saveString("ColorAccentColorKey", prefs.getString("ColorAccentColorKeyCustomColor"));
                    prefs.saveString("TextColorKey", prefs.getString("TextColorKeyCustomColor"));
                    prefs.saveString("BackgroundColorKey", prefs.getString("BackgroundColorKeyCustomColor"));
                    prefs.saveString("BackgroundColorOppositeKey", prefs.getString("BackgroundColorOppositeKeyCustomColor"));
                    prefs.saveString("BackgroundColorOptionKey", prefs.getString("BackgroundColorOptionKeyCustomColor"));
                    prefs.saveString("BackgroundColorOptionTextColorKey", prefs.getString("BackgroundColorOptionTextColorKeyCustomColor"));
                } else {
                    costumeColorValue = "false";
                    costumeColorSwitch.setChecked(false);
                    applyThemeMode();
                }
                break;

            case "MainColorKey":
                // Each custom picker writes both the live key and its "CustomColor" copy, which
                // the custom switch later restores. The main color also sets a contrasting text
                // color.
                String logMainColor = Integer.toHexString(sharedPreferences.getInt(key, 0));
                String logTextColor = colorUtils.isDarkColor(Color.parseColor("#" + logMainColor)) ? "#ffffff" : "#000000";
                String logScMainColor = "MainColorKeyCustomColorTemporary - " + "#" + logMainColor;
                String logScTextColor = "TextColorKeyCustomColorTemporary - " + logTextColor;
                prefs.saveString("MainColorKey", "#" + logMainColor);
                prefs.saveString("MainColorKeyCustomColor", "#" + logMainColor);
                prefs.saveString("TextColorKey", logTextColor);
                prefs.saveString("TextColorKeyCustomColor", logTextColor);
                break;

            case "SecondaryColorKey":
                // Only the hex conversion is applied here; no contrast color is derived from the
                // secondary or accent color.
                String logColorSecond = "#" + Integer.toHexString(sharedPreferences.getInt(key, 0));
                String logScsecondaryColor = "SecondaryColorKeyCustomColorTemporary - " + logColorSecond;
                prefs.saveString("SecondaryColorKey", logColorSecond);
                prefs.saveString("SecondaryColorKeyCustomColor", logColorSecond);
                break;

            case "ColorAccentColorKey":
                String logColorAccent = "#" + Integer.toHexString(sharedPreferences.getInt(key, 0));
                String logScAccentColor = "ColorAccentColorKeyCustomColorTemporary - " + logColorAccent;
                prefs.saveString("ColorAccentColorKey", logColorAccent);
                prefs.saveString("ColorAccentColorKeyCustomColor", logColorAccent);
                break;

            case "BackgroundColorKey":
                // The option background and the opposite color both depend on whether the picked
                // background is dark, and the option text color is then derived from the option
                // background just saved.
                String logColorBackgroundHex = Integer.toHexString(sharedPreferences.getInt(key, 0));
                boolean isLight = !colorUtils.isDarkColor(Color.parseColor("#" + logColorBackgroundHex));
                String logBgTextColor = isLight ? "#ffffff" : "#151e27";
                String logBgOppositeColor = isLight ? "#000000" : "#ffffff";
                String logScBackgroundColor = "BackgroundColorKeyCustomColorTemporary - " + "#" + logColorBackgroundHex;
                String logScBackgroundOppositeColor = "BackgroundColorOppositeKeyCustomColor - " + logBgOppositeColor;
                String logScBackgroundTextColor = "BackgroundColorOptionKeyCustomColorTemporary - " + logBgTextColor;
                prefs.saveString("BackgroundColorKey", "#" + logColorBackgroundHex);
                prefs.saveString("BackgroundColorKeyCustomColor", "#" + logColorBackgroundHex);
                prefs.saveString("BackgroundColorOppositeKey", logBgOppositeColor);
                prefs.saveString("BackgroundColorOppositeKeyCustomColor", logBgOppositeColor);
                prefs.saveString("BackgroundColorOptionKey", logBgTextColor);
                prefs.saveString("BackgroundColorOptionKeyCustomColor", logBgTextColor);
                // The same strip-and-prefix step as in applyThemeColors, so the saved value parses
                // whether or not it carries '#'.
                String logBackgroundOptionTextColor = colorUtils.isDarkColor(Color.parseColor("#" + prefs.getString("BackgroundColorOptionKey").replace("#", ""))) ? "#ffffff" : "#000000";
                prefs.saveString("BackgroundColorOptionTextColorKey", logBackgroundOptionTextColor);
                prefs.saveString("BackgroundColorOptionTextColorKeyCustomColor", logBackgroundOptionTextColor);
                break;

        }

        // Recomputed after every change, because the AMOLED and custom switches decide which color
        // controls stay enabled.
        updatePreferenceStates();

    }

    /**
     * Persisting on stop keeps the stored switch keys in line with the fields even when the screen
     * is left without a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        persistSwitchValues();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null removes the divider drawn between preference rows.
        setDivider(null);
    }

    /**
     * Loads the values that finishOrConfirm compares later and looks up each preference by key;
     * findPreference yields null for a key absent from the inflated XML.
     */
    public final void initPreferences() {
        styleFeedValue = prefs.getString("StyleFeedKey");
        colorFeedValue = prefs.getString("ColorFeedKey");

        styleChoiceIndex = prefs.getInt("StyleChoiceFeedKey");
        themeIndex = prefs.getInt("ThemeKey");

        amoledValue = prefs.getString("AmoledKey");

        tabLayoutIndex = prefs.getInt("TabLayoutPositionKey");
        viewPagerIndex = prefs.getInt("ViewPagerAnimationKey");

        toolbarCollapseValue = prefs.getString("ToolbarCollapseKey");
        splashScreenValue = prefs.getString("SplashScreenKey");
        closeConfirmValue = prefs.getString("CloseConfirmKey");
        costumeColorValue = prefs.getString("CostumeThemeColorKey");
        mainColorValue = prefs.getString("MainColorKey");
        mainColorCustomValue = prefs.getString("MainColorKeyCustomColor");
        secondaryColorCustomValue = prefs.getString("SecondaryColorKeyCustomColor");
        accentColorCustomValue = prefs.getString("ColorAccentColorKeyCustomColor");
        backgroundColorCustomValue = prefs.getString("BackgroundColorKeyCustomColor");

        // The preference keys match the stored keys, which lets onSharedPreferenceChanged and
        // onPreferenceTreeClick switch on the same names.
        styleFeedSwitch = findPreference("StyleFeedKey");
        colorFeedSwitch = findPreference("ColorFeedKey");
        styleChoicePref = findPreference("StyleChoiceFeedKey");
        themePref = findPreference("ThemeKey");
        amoledSwitch = findPreference("AmoledKey");
        toolbarCollapseSwitch = findPreference("ToolbarCollapseKey");
        tabLayoutPref = findPreference("TabLayoutPositionKey");
        viewPagerPref = findPreference("ViewPagerAnimationKey");
        themeColorPref = findPreference("ThemeColorKey");

        costumeColorSwitch = findPreference("CostumeThemeColorKey");
        viewPagerPref = findPreference("ViewPagerAnimationKey");
        splashScreenSwitch = findPreference("SplashScreenKey");
        closeConfirmSwitch = findPreference("CloseConfirmKey");

        // Costume color changer
        mainColorPref = findPreference("MainColorKey");
        secondaryColorPref = findPreference("SecondaryColorKey");
        accentColorPref = findPreference("ColorAccentColorKey");
        backgroundColorPref = findPreference("BackgroundColorKey");
    }

    /**
     * Every field must equal its stored counterpart for the screen to close quietly; any
     * difference, such as a new theme index, leads to the restart dialog.
     */
    public void finishOrConfirm() {
        // Check if switching states have been changed from when the activity loaded
        if (styleFeedValue.equals(prefs.getString("StyleFeedKey"))
                && colorFeedValue.equals(prefs.getString("ColorFeedKey"))
                && amoledValue.equals(prefs.getString("AmoledKey"))
                && toolbarCollapseValue.equals(prefs.getString("ToolbarCollapseKey"))
                && mainColorValue.equals(prefs.getString("MainColorKey"))
                && costumeColorValue.equals(prefs.getString("CostumeThemeColorKey"))
                && mainColorCustomValue.equals(prefs.getString("MainColorKeyCustomColor"))
                && secondaryColorCustomValue.equals(prefs.getString("SecondaryColorKeyCustomColor"))
                && accentColorCustomValue.equals(prefs.getString("ColorAccentColorKeyCustomColor"))
                && backgroundColorCustomValue.equals(prefs.getString("BackgroundColorKeyCustomColor"))
                && splashScreenValue.equals(prefs.getString("SplashScreenKey"))
                && closeConfirmValue.equals(prefs.getString("CloseConfirmKey"))
                && themeIndex == prefs.getInt("ThemeKey")
                && tabLayoutIndex == prefs.getInt("TabLayoutPositionKey")
                && viewPagerIndex == prefs.getInt("ViewPagerAnimationKey")
                && styleChoiceIndex == prefs.getInt("StyleChoiceFeedKey")) {

            // Closes the activity with a slide transition and no restart, since nothing differs
            // from the loaded state.
            settingsActivity.finish();
            settingsActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {
            showConfirmDialog();
        }
    }

    /**
     * Must be called before the preferences are created, because it is the only place where prefs,
     * colorUtils and settingsActivity are assigned.
     */
    public void attachActivity(CustomizationSettings activity) {
        settingsActivity = activity;
        prefs = new AppPreferences(settingsActivity);
        colorUtils = new UiHelper(settingsActivity);
    }
}
