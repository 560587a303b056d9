/*
 * Runs the first-launch setup screen, where the user picks theme colors, theme mode, language,
 * page transition, notifications and a PIN lock before moving on to login or the main screen.
 * onCreate builds helpers and views, loads saved colors into MainActivity's static color fields
 * and cached consent flags into ConsentManager, paints the screen, and then wires the continue
 * button. A color or theme change is written to preferences by applyColorScheme and
 * applyThemeMode, read back into the statics by loadColorPreferences, and shown by fading the
 * containers and rebuilding the settings list after a delay. While themeChangePending is set,
 * further color and theme changes are ignored. Sheet results come back through onOptionSelected.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary.PinActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.ads.ConsentManager;
import app.mini.social.core.modules.intro.setup.view.ContainerFadeOutListener;
import onboarding.setup.FirstSetupAnimationListener;
import app.theme.picker.adapter.ThemeColorAdapter;
import app.theme.picker.model.ThemeItem;
import app.color.picker.ColorChangeListener;
import app.mini.social.core.modules.utility.color.picker.ColorPickerDialog;
import app.ui.options.dialog.OptionDialog;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.language.LanguageHelper;
import app.mobile.base.core.main.feature.data.entity.TextTriple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the listener for both its option sheets and its collect-info
 * presenter, so their results come back through onOptionSelected and onSetupFinished.
 */
public class FirstSetupClass extends BaseActivityLanguage
        implements OptionDialog.OptionListener, FirstSetupPresenter.FirstSetupListener {

    /**
     * Static, so other classes can check it without holding a reference. It is true only between
     * onStart and onStop of the latest instance.
     */
    public static boolean isStarted = false;

    // ──────────────────────────────────────────────────────────
    // Color schemas
    // ──────────────────────────────────────────────────────────

    public final String[] mainColors = {
            "fff44336", "ffe91e63", "ffff2c93", "ff9c27b0", "ff3b5998",
            "ff673ab7", "ff3f51b5", "ff2196f3", "ff03a9f4", "ff00bcd4",
            "ff009688", "ff4caf50", "ff8bc34a", "ffcddc39", "ffffeb3b",
            "ffffc107",  "ffff9800", "ff795548", "ff607d8b", "ff9e9e9e"
    };
    /**
     * Paired by index with mainColors: when the picker returns mainColors[i], accentColors[i]
     * becomes the accent. Both arrays have 20 entries and must stay the same length. Entries are
     * lowercase eight-digit hex with no '#', which is the form Integer.toHexString gives for a
     * fully opaque color, so picker output can be matched against them directly.
     */
    public final String[] accentColors = {
            "ff00bcd4",  "ff1de9b6",  "ff00c853", "ff66bb6a", "ffe91e63",
            "ff8bc34a",  "ffafb42b",  "ffef6c00", "fff4511e", "fff44336",
            "fff06292",  "ffab47bc",  "ff673ab7", "ff4527a0", "ff311b92",
            "ff304ffe",  "ff2962ff",  "ff90a4ae", "ffa1887f", "ff616161"
    };

    // ──────────────────────────────────────────────────────────
    // field
    // ──────────────────────────────────────────────────────────

    public FirstSetupPresenter collectInfoDialog;
    /**
     * Created in initViews before loadColorPreferences and loadConsentInfo, because both of those
     * read from it.
     */
    public AppPreferences preferenceStore;
    /**
     * Holds the most recent sheet that was opened, so that onDestroy can release its native ad
     * view.
     */
    public OptionDialog listDialog;
    /**
     * Replaced by a new instance in fadeOutLayers. Callers should not keep their own reference to
     * it.
     */
    public UiHelper colorHelper;
    public ActivityLauncher navigator;
    /**
     * Created with the no-argument constructor on the main thread in onCreate, so it posts to the
     * UI thread. All delayed UI work on this screen goes through it.
     */
    public Handler handler;

    // Views
    public LinearLayout backgroundLayout, contentLayout;
    public Button continueButton;
    public CardView themeCard;
    public LottieAnimationView animationView;
    public TextView titleText, subtitleText;
    /**
     * Unlike the views found in initViews, these are taken from the list's view holders when rows
     * 1 to 3 are bound. They stay null until the list has bound those rows.
     */
    public TextView themeText, viewPagerText, languageText;
    /**
     * Taken from the row 5 holder during binding, so updateSecuritySwitch must not run before the
     * list has been bound.
     */
    public SwitchCompat securitySwitch;
    public TextView footerText;

    // State
    public String previousMainColor;
    /**
     * Saved before each new color scheme is applied. updateThemeAppearance reads previousMainColor
     * as the start color of the background fade.
     */
    public String previousSecondaryColor;
    /**
     * Index in mainColors of the last picked color that matched a preset. It stays -1 until a
     * match happens and is only read when a match exists.
     */
    public int selectedColorIndex = -1;
    /**
     * Set by the first color or theme change. While it is true, both the color-picker callback and
     * the ThemeKey sheet result skip the apply-and-fade sequence.
     */
    public boolean themeChangePending = false;
    /**
     * Set before the PIN screen opens, so that the next onResume refreshes the security switch
     * from storage instead of trusting the row's earlier state.
     */
    public boolean pinRequested = false;

    // ──────────────────────────────────────────────────────────
    // Lifecycle
    // ──────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen orientation for this activity, so sensor rotation does not trigger the
        // recreate path in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_first_setup_class);

        // Must come before updateThemeAppearance, which needs colorHelper, the loaded color
        // statics and the views that initViews sets up.
        initViews();

        // false paints at once with the saved colors. On the first paint previousMainColor equals
        // the main color, so the background fade starts and ends on the same color.
        updateThemeAppearance(false, 0);


        setupContinueButton();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so that only the first resume after the PIN screen re-reads
        // SecurityKey. The PIN screen's result decides whether the switch ends up on.
        if (pinRequested) {
            pinRequested = false;
            updateSecuritySwitch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native ad held by the last option sheet, if that sheet exists and has one.
        if (listDialog != null && listDialog.getAdView() != null) {
            listDialog.getAdView().destroyNativeAd();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole activity on any configuration change. Anything held only in fields,
        // such as themeChangePending, starts again from its initial value, while preferences keep
        // the chosen colors.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back closes the screen without taking the continue path, so the
        // "FirstSetupClass" preference is not set to "false".
        finish();
    }

    // ──────────────────────────────────────────────────────────
    // Initialization
    // ──────────────────────────────────────────────────────────

    public final void initViews() {

        // The helpers come first because loadColorPreferences and loadConsentInfo depend on
        // preferenceStore.
        colorHelper = new UiHelper(this);
        preferenceStore = new AppPreferences(this);
        handler = new Handler();
        navigator = new ActivityLauncher(this);
        collectInfoDialog = new FirstSetupPresenter(this);
        loadColorPreferences();
        // Puts the cached consent flags in place straight away, so the continue button has an EU
        // value to use before the async consent update returns.
        loadConsentInfo();

        String adStatus = "FullScreenAd = User is from EU - " + ConsentManager.userFromEU + " Show Non PersonalizedAd - " + ConsentManager.showNonPersonalizedAds;

        // Only the fixed views are looked up here. The settings rows are found later, through the
        // adapter's view holders.
        backgroundLayout = findViewById(R.id.backgroundLayout);
        contentLayout = findViewById(R.id.ContainerLayout);
        themeCard = findViewById(R.id.themePalette);
        animationView = findViewById(R.id.animationView);
        titleText = findViewById(R.id.titleText);
        subtitleText = findViewById(R.id.SubTitleText);
        footerText = findViewById(R.id.openSource);
        continueButton = findViewById(R.id.continueButton);
    }

    // ──────────────────────────────────────────────────────────
    // Color / Theme helpers
    // ──────────────────────────────────────────────────────────

    public final void loadColorPreferences() {
        // Read outside the try block, so this value is kept even when the fallback palette below
        // is used.
        MainActivity.themeSwitchColor = preferenceStore.getString("MainThemeSwitchColor");
        // If any read throws StringIndexOutOfBoundsException, all eight statics get the fallback
        // palette, including the ones that were already read successfully.
        try {
            MainActivity.mainColor = preferenceStore.getString("MainColorKey");
            MainActivity.secondaryColor = preferenceStore.getString("SecondaryColorKey");
            MainActivity.accentColor = preferenceStore.getString("ColorAccentColorKey");
            MainActivity.textColor = preferenceStore.getString("TextColorKey");
            MainActivity.backgroundColor = preferenceStore.getString("BackgroundColorKey");
            MainActivity.oppositeBackgroundColor = preferenceStore.getString("BackgroundColorOppositeKey");
            MainActivity.backgroundOptionColor = preferenceStore.getString("BackgroundColorOptionKey");
            MainActivity.backgroundOptionTextColor = preferenceStore.getString("BackgroundColorOptionTextColorKey");
        } catch (StringIndexOutOfBoundsException e) {
            MainActivity.mainColor = "#ff3b5998";
            MainActivity.secondaryColor = "#ff2F477A";
            MainActivity.accentColor = "#ffE91E63";
            MainActivity.textColor = "#ffffff";
            MainActivity.backgroundColor = "#eeeeee";
            MainActivity.oppositeBackgroundColor = "#000000";
            MainActivity.backgroundOptionColor = "#ffffff";
            MainActivity.backgroundOptionTextColor = "#000000";
        }
        // Aligns the fade start colors with the colors just loaded. Because applyColorScheme and
        // applyThemeMode are followed by this call, the previous colors end up equal to the new
        // ones.
        previousMainColor = MainActivity.mainColor;
        previousSecondaryColor = MainActivity.secondaryColor;
    }


    public final void updateThemeAppearance(boolean animate, int duration) {
        // With animate true this only schedules the container fade-out after `duration` ms. It
        // does no recoloring, list rebuild or animation loading here.
        if (animate) {
            fadeOutLayers(duration);
        } else {
            // The system bars always take the secondary color, whatever the theme index.
            colorHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);

            // Theme indices 2 and 6 style the button with the accent color and contrast text.
            // Index 5 fades the background to the secondary color and uses the theme's text color
            // for the footer. Every other value, including ones not listed, takes the default
            // branch.
            switch (colorHelper.getThemeIndex()) {
                case 1:
                case 0:
                case 3:
                case 4:
                default:
                    // Fades the page from previousMainColor to the current main color over 300 ms.
                    colorHelper.fadeBackgroundColor(backgroundLayout,
                            Color.parseColor(previousMainColor),
                            Color.parseColor(MainActivity.mainColor), 300);
                    colorHelper.styleButton(continueButton, MainActivity.mainColor, MainActivity.textColor);
                    footerText.setTextColor(Color.DKGRAY);
                    break;

                case 2:
                case 6:
                    colorHelper.fadeBackgroundColor(backgroundLayout,
                            Color.parseColor(previousMainColor),
                            Color.parseColor(MainActivity.mainColor), 300);
                    colorHelper.styleButton(continueButton, MainActivity.accentColor, MainActivity.contrastTextColor);
                    footerText.setTextColor(Color.DKGRAY);
                    break;

                case 5:
                    // Colorful mode uses the secondary color as the page background, so the
                    // background matches the system bars set above.
                    colorHelper.fadeBackgroundColor(backgroundLayout,
                            Color.parseColor(previousMainColor),
                            Color.parseColor(MainActivity.secondaryColor), 300);
                    colorHelper.styleButton(continueButton, MainActivity.accentColor, MainActivity.contrastTextColor);
                    footerText.setTextColor(Color.parseColor(MainActivity.textColor));
                    break;
            }

            // Cards, titles and the text below are recolored in every branch, after the switch.
            themeCard.setCardBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
            titleText.setTextColor(Color.parseColor(MainActivity.textColor));
            subtitleText.setTextColor(Color.parseColor(MainActivity.textColor));

            // Rebuilds the settings list on every repaint, so the rows pick up the new color
            // statics when they are bound again.
            setupSettingsList();

            animationView.setSpeed(1);
            // Reloads the setup animation tinted with the current text color, with a FadeInUp
            // entrance and large padding taken from resources.
            colorHelper.loadLottieAnimation(
                    animationView, true, "", R.raw.first_setup_2,
                    R.drawable.icon_lottie_1, true, MainActivity.textColor,
                    true, true, Techniques.FadeInUp, true,
                    (int) getResources().getDimension(R.dimen.padding_extra_large), 0, 250
            );
        }

        // These texts are set in both branches, so an animated call also refreshes them.
        titleText.setText(getString(R.string.first_setup_title));
        subtitleText.setText(getString(R.string.first_setup_info));
        footerText.setText(getString(R.string.footer));
    }

    public final void updateLanguageText() {
        // Builds a Locale from the stored language code and names it twice: in its own language
        // and in the locale given by R.string.DefaultLocale. For code "de" with default "en", this
        // gives "Deutsch" and "German".
        Locale locale = new Locale(LanguageHelper.getLanguageCode(this));
        String displayLanguage = locale.getDisplayLanguage(locale);
        String displayLanguageDefault = locale.getDisplayLanguage(new Locale(getString(R.string.DefaultLocale)));
        TextTriple language = new TextTriple(LanguageHelper.getLanguage(this), displayLanguage, displayLanguageDefault);
        // Shows the default-locale name first and the native name in parentheses, for example
        // "German ( Deutsch ) ". This needs languageText, which is set when row 2 is bound.
        languageText.setText(language.getThird() + " ( " + language.getSecond() + " ) ");
    }

    public final void updateSecuritySwitch() {
        // Only the exact string "true" turns the switch on. Any other stored value turns it off.
        if (preferenceStore.getPrivateString("SecurityKey").equals("true")) {
            securitySwitch.setChecked(true);
        } else {
            securitySwitch.setChecked(false);
        }
    }

    // ──────────────────────────────────────────────────────────
    // Install Settings List
    // ──────────────────────────────────────────────────────────

    public final void setupSettingsList() {
        // Builds six rows. The title array must hold at least six entries. Row positions are
        // fixed: 0 color, 1 theme, 2 language, 3 transition, 4 notifications, 5 security. The
        // icons and both switch statements rely on this order.
        String[] rowTitles = getResources().getStringArray(R.array.settings_rows);
        int[] iconResources = {
                R.drawable.palette_swatch_variant, R.drawable.theme_light_dark,
                R.drawable.language, R.drawable.play_box_multiple_outline,
                R.drawable.notifications, R.drawable.security,
        };

        RecyclerView recyclerView = findViewById(R.id.Eu_List);

        List<ThemeItem> listItems = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        for (int i = 0; i < 6; i++) {
            listItems.add(new ThemeItem(iconResources[i], rowTitles[i]));
        }

        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives two callbacks: the first handles row clicks and the second binds
        // each row's extra widgets.
        recyclerView.setAdapter(new ThemeColorAdapter(listItems,
                (holder, text, position) -> {
                    switch (position) {

                        // Install Color Palette Picker
                        case 0:
                            // The color picker opens only for theme indices 0, 3, 4 and 5. For any
                            // other theme, tapping row 0 does nothing.
                            switch (colorHelper.getThemeIndex()) {
                                case 0:
                                case 3:
                                case 4:
                                case 5:
                                    showColorPicker(holder);
                                    break;
                            }
                            break;

                        //Install App Theme Option
                        case 1:
                            // Opens a list sheet keyed "ThemeKey" with the stored index
                            // preselected. The choice comes back through onOptionSelected with
                            // secondaryString "ThemeKey".
                            listDialog = new OptionDialog(this, "NormalListItem", "ThemeKey", "null");
                            listDialog.showSheet(preferenceStore.getInt("ThemeKey"));
                            break;

                        // Install App Language Option
                        case 2:
                            // The language sheet's result comes back through onOptionSelected with
                            // incomeString "LanguageDialog", which then restarts the app.
                            listDialog = new OptionDialog(this, "LanguageDialog", "LanguageDialog", "null");
                            listDialog.showSheet(-1);
                            break;

                        // Install View Pager Transition options
                        case 3:
                            // The chosen transition comes back with secondaryString
                            // "ViewPagerAnimationKey", and only the row subtitle is refreshed.
                            listDialog = new OptionDialog(this, "NormalListItem", "ViewPagerAnimationKey", "null");
                            listDialog.showSheet(preferenceStore.getInt("ViewPagerAnimationKey"));
                            break;

                        //Install App Notification Switch
                        case 4:
                            // Flips the switch and stores the new state as the string "true" or
                            // "false", which is the form row 4 binding reads back.
                            if (holder.switchView.isChecked()) {
                                holder.switchView.setChecked(false);
                                preferenceStore.saveString("NotificationKey", "false");
                            } else {
                                holder.switchView.setChecked(true);
                                preferenceStore.saveString("NotificationKey", "true");
                            }
                            break;

                        // Install App Security Switch
                        case 5:
                            // Turning security off also clears the stored passcode to an empty
                            // string.
                            if (holder.switchView.isChecked()) {
                                holder.switchView.setChecked(false);
                                preferenceStore.saveString("SecurityKey", "false");
                                preferenceStore.saveString("PassCodeSave", "");
                            } else {
                                // Turning security on does not check the switch here. The PIN
                                // screen opens, and onResume later sets the switch from whatever
                                // SecurityKey then holds.
                                pinRequested = true;
                                navigator.launchActivity(PinActivity.class, PinActivity.isForeground, "Create Pin", "", R.anim.fade_in, R.anim.fade_out);
                            }
                            break;
                    }
                },
                (holder, text, position) -> {
                    switch (position) {
                        case 0: // Theme color picker
                            // Every bind of row 0 shows the color panel. Only theme indices 1, 2
                            // and 6 also change the row background, to the option color shaded by
                            // a factor of -0.1.
                            holder.colorPanel.setVisibility(View.VISIBLE);

                            switch (colorHelper.getThemeIndex()) {
                                case 1:
                                case 2:
                                case 6:
                                    holder.itemView.setBackgroundColor(colorHelper.shadeColor(Color.parseColor(MainActivity.backgroundOptionColor), (double) -0.1));
                                    break;
                            }
                            break;

                        case 1: // Theme
                            // Keeps a reference to the subtitle view so that onOptionSelected can
                            // update the theme title without rebinding the list.
                            themeText = holder.subtitleView;
                            themeText.setVisibility(View.VISIBLE);
                            holder.subtitleView.setText(preferenceStore.getString("ThemeKey_Title"));
                            break;

                        case 2: // Language
                            languageText = holder.subtitleView;
                            languageText.setVisibility(View.VISIBLE);
                            updateLanguageText();
                            break;

                        case 3: // ViewPager animation
                            viewPagerText = holder.subtitleView;
                            viewPagerText.setVisibility(View.VISIBLE);
                            holder.subtitleView.setText(preferenceStore.getString("ViewPagerAnimationKey_Title"));
                            break;

                        case 4: // Notification switch
                            holder.switchView.setVisibility(View.VISIBLE);
                            // Reads the notification state from private storage and checks the
                            // switch only when the value is exactly "true".
                            if (preferenceStore.getPrivateString("NotificationKey").equals("true")) {
                                holder.switchView.setChecked(true);
                            } else {
                                holder.switchView.setChecked(false);
                            }
                            break;

                        case 5: // Security switch
                            // Keeps the holder's switch so that updateSecuritySwitch, here and in
                            // onResume, can set it from SecurityKey.
                            securitySwitch = holder.switchView;
                            securitySwitch.setVisibility(View.VISIBLE);
                            updateSecuritySwitch();
                            break;
                    }
                }));
    }

    public final void showColorPicker(ThemeColorAdapter.ThemeViewHolder holder) {
        // Picker options come from the ColorPreference styleable of the current theme. Each
        // numeric argument is a position in that styleable array, and the second argument is used
        // when the attribute is not set.
        final TypedArray a = obtainStyledAttributes(R.styleable.ColorPreference);

        // Picker options come from the ColorPreference attributes, with fallbacks
        ColorPickerDialog.ColorPickerDialogBuilder ColorPicker = ColorPickerDialog.newBuilder();

        ColorPicker.setDialogType(a.getInt(5, 1));
        ColorPicker.setDialogTitle(a.getResourceId(4, R.string.DialogTitle));
        ColorPicker.setColorShape(a.getInt(3, 1));
        ColorPicker.setPresets(ColorPickerDialog.presets);
        ColorPicker.setAllowPresets(a.getBoolean(1, true));
        ColorPicker.setShowAlphaSlider(a.getBoolean(7, false));
        ColorPicker.setShowColorShades(a.getBoolean(8, true));
        // The picker starts on the current main color.
        ColorPicker.setColor(Color.parseColor(MainActivity.mainColor));

        ColorPickerDialog dialog = ColorPicker.create();
        dialog.setListener(new ColorChangeListener() {

            // Live color changes are ignored. Only onBorderColorChanged applies a choice.
            @Override
            public void onColorChanged(int newColor) {
            }

            @Override
            public void onBorderColorChanged(int position, int color) {
                // Integer.toHexString gives lowercase hex with no '#'. For an opaque color it has
                // eight digits: 0xff3b5998 becomes "ff3b5998", which matches mainColors[4].
                String colorString = Integer.toHexString(color);

                // Scans every preset and keeps the last index whose entry is contained in
                // colorString. For opaque colors this is an exact match.
                for (int x = 0; x < mainColors.length; x++) {
                    if (colorString.contains(mainColors[x])) {
                        selectedColorIndex = x;
                    }
                }

                // A preset match uses the paired accent: "ff3b5998" gives index 4 and accent
                // "ffe91e63". Any other color has its accent derived by hue inversion.
                if (Arrays.asList(mainColors).contains(colorString)) {
                    applyColorScheme(colorString, accentColors[selectedColorIndex], false);
                } else {
                    applyColorScheme(colorString, "", true);
                }

                // Only the first color change runs this sequence. Preferences are rewritten for
                // the current mode, read back into the statics, and the containers fade out after
                // 300 ms.
                if (!themeChangePending) {
                    themeChangePending = true;
                    applyThemeMode();
                    loadColorPreferences();
                    updateThemeAppearance(true, 300);
                    // Waits 600 ms, which is the 300 ms fade delay plus the 300 ms fade. It then
                    // rebuilds the list and shows the chosen color on this holder's panel.
                    handler.postDelayed(() -> {
                        setupSettingsList();
                        holder.colorPanel.setColor(color);
                        holder.colorPanel.setBorderColor(color);
                    }, 600);
                }
            }
        });

        // Shows the dialog only while the activity is not finishing. The styled attributes are
        // recycled only on that path.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), "");
            a.recycle();
        }
    }

    /**
     * colorString is hex with no '#'. The secondary color is the main color shaded by -0.3. The
     * text color is white when the main color counts as dark and black otherwise. Values go to the
     * statics, to the active preference keys, and to backup keys that applyThemeMode restores
     * from.
     */
    public final void applyColorScheme(String colorString, String accentColorString, boolean autoAccent) {
        String colorMain = ("#" + colorString);
        String colorSecondary = ("#" + Integer.toHexString(colorHelper.shadeColor(colorHelper.parseHexColor(colorString), -0.3)));
        String colorAccent = autoAccent ? ("#" + Integer.toHexString(colorHelper.invertColorHue(colorHelper.parseHexColor(colorString))))
                : ("#" + accentColorString);
        // The text is white on a dark main color and black on a light one.
        String colorText = colorHelper.isDarkColor(Color.parseColor(colorMain)) ? "#ffffff" : "#000000";
        String mainLog = "MainColorKey - " + colorMain;
        String secondaryLog = "SecondaryColorKey - " + colorSecondary;
        String accentLog = "ColorAccentColorKey - " + colorAccent;
        String textLog = "TextColorKey - " + colorText;

        // The current colors are saved before being overwritten, so that a fade can start from
        // them.
        previousMainColor = MainActivity.mainColor;
        previousSecondaryColor = MainActivity.secondaryColor;

        MainActivity.mainColor = colorMain;
        MainActivity.secondaryColor = colorSecondary;
        MainActivity.accentColor = colorAccent;
        MainActivity.textColor = colorText;

        preferenceStore.saveString("MainColorKey", colorMain);
        preferenceStore.saveString("SecondaryColorKey", colorSecondary);
        preferenceStore.saveString("ColorAccentColorKey", colorAccent);
        preferenceStore.saveString("TextColorKey", colorText);

        // Backup copies. Modes 0, 3, 4 and 5 in applyThemeMode rebuild the active keys from these,
        // so the user's colors survive a switch to the fixed light or dark palette and back.
        preferenceStore.saveString("MainColorKey_BackupThemeColorKey", colorMain);
        preferenceStore.saveString("SecondaryColorKey_BackupThemeColorKey", colorSecondary);
        preferenceStore.saveString("ColorAccentColorKey_BackupThemeColorKey", colorAccent);
        preferenceStore.saveString("TextColorKey_BackupThemeColorKey", colorText);

        // The stored ThemeKey picks the background pair. Modes 2 and 3 share the same dark
        // background. Any value not listed leaves the background keys as they were.
        switch (preferenceStore.getInt("ThemeKey")) {
            case 0: // Classic mode
                MainActivity.backgroundColor = "#eeeeee";
                MainActivity.backgroundOptionColor = "#ffffff";

                preferenceStore.saveString("BackgroundColorKey", "#eeeeee");
                preferenceStore.saveString("BackgroundColorKey_BackupThemeColorKey", "#eeeeee");
                preferenceStore.saveString("BackgroundColorOptionKey", "#ffffff");
                preferenceStore.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#ffffff");
                break;

            case 1: // Light mode
                MainActivity.backgroundColor = "#ffffff";
                MainActivity.backgroundOptionColor = "#ffffff";

                preferenceStore.saveString("BackgroundColorKey", "#ffffff");
                preferenceStore.saveString("BackgroundColorKey_BackupThemeColorKey", "#ffffff");
                preferenceStore.saveString("BackgroundColorOptionKey", "#ffffff");
                preferenceStore.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#ffffff");
                break;

            case 2: // Dark mode
            case 3: // Dark color mode
                MainActivity.backgroundColor = "#151e27";
                MainActivity.backgroundOptionColor = "#151e27";

                preferenceStore.saveString("BackgroundColorKey", "#151e27");
                preferenceStore.saveString("BackgroundColorKey_BackupThemeColorKey", "#151e27");
                preferenceStore.saveString("BackgroundColorOptionKey", "#151e27");
                preferenceStore.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#151e27");
                break;

            case 4: // Black color mode
                MainActivity.backgroundColor = "#000000";
                MainActivity.backgroundOptionColor = "#000000";

                preferenceStore.saveString("BackgroundColorKey", "#000000");
                preferenceStore.saveString("BackgroundColorKey_BackupThemeColorKey", "#000000");
                preferenceStore.saveString("BackgroundColorOptionKey", "#000000");
                preferenceStore.saveString("BackgroundColorOptionKey_BackupThemeColorKey", "#000000");
                break;

            case 5: // Colorful mode
                // Colorful mode takes its backgrounds from the new colors themselves: the page
                // uses the secondary color and option cards use the main color.
                MainActivity.backgroundColor = colorSecondary;
                MainActivity.backgroundOptionColor = colorMain;

                preferenceStore.saveString("BackgroundColorKey", colorSecondary);
                preferenceStore.saveString("BackgroundColorKey_BackupThemeColorKey", colorSecondary);
                preferenceStore.saveString("BackgroundColorOptionKey", colorMain);
                preferenceStore.saveString("BackgroundColorOptionKey_BackupThemeColorKey", colorMain);
                break;
        }

        // Strips any '#' and adds one back, so stored values with or without it both parse. The
        // opposite color is white on a dark background and black on a light one.
        String bgOpposite = colorHelper.isDarkColor(Color.parseColor("#" + preferenceStore.getString("BackgroundColorKey").replace("#", ""))) ?
                "#ffffff" : "#000000";
        preferenceStore.saveString("BackgroundColorOppositeKey", bgOpposite);
        preferenceStore.saveString("BackgroundColorOppositeKey_BackupThemeColorKey", bgOpposite);

        String optionText = colorHelper.isDarkColor(Color.parseColor("#" + preferenceStore.getString("BackgroundColorOptionKey").replace("#", ""))) ?
                "#ffffff" : "#000000";
        preferenceStore.saveString("BackgroundColorOptionTextColorKey", optionText);
        preferenceStore.saveString("BackgroundColorOptionTextColorKey_BackupThemeColorKey", optionText);

        // Only these two derived values are pushed into the statics here. The background statics
        // were set in the switch above.
        MainActivity.oppositeBackgroundColor = bgOpposite;
        MainActivity.backgroundOptionTextColor = optionText;
    }

    /**
     * Writes only the eight active keys and never touches the backups, so applyThemeMode can call
     * it with values read from the backups.
     */
    public void saveColorScheme(String mainColor, String secondaryColor, String accentColor, String textColor,
                                String backgroundColor, String backgroundOpposite, String backgroundOption, String optionTextColor) {

        preferenceStore.saveString("MainColorKey", mainColor);
        preferenceStore.saveString("SecondaryColorKey", secondaryColor);
        preferenceStore.saveString("ColorAccentColorKey", accentColor);
        preferenceStore.saveString("TextColorKey", textColor);

        preferenceStore.saveString("BackgroundColorKey", backgroundColor);
        preferenceStore.saveString("BackgroundColorOppositeKey", backgroundOpposite);
        preferenceStore.saveString("BackgroundColorOptionKey", backgroundOption);
        preferenceStore.saveString("BackgroundColorOptionTextColorKey", optionTextColor);
    }

    /**
     * Maps the stored ThemeKey to a MainThemeSwitchColor name and rewrites the eight active color
     * keys. Modes 1 and 2 use fixed palettes, while modes 0, 3, 4 and 5 restore the backed-up user
     * colors with backgrounds for that mode.
     */
    public void applyThemeMode() {
        String themeModeLog = "ThemeMode() - " + preferenceStore.getInt("ThemeKey");
        // ColorFeedKey ends up "true" for modes 2 to 5 and "false" for modes 0 and 1 and any value
        // not listed.
        String fullColor = "false";

        switch (preferenceStore.getInt("ThemeKey")) {
            case 0: // Classic mode
                preferenceStore.saveString("MainThemeSwitchColor", "Classic_Mode");
                saveColorScheme(
                        preferenceStore.getString("MainColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("SecondaryColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey"),
                        "#eeeeee", "#000000", "#ffffff", "#000000"
                );
                break;

            case 1: // Light mode
                preferenceStore.saveString("MainThemeSwitchColor", "Light_Mode");
                saveColorScheme(
                        "#ffffff", "#ffffff", "#E91E63", "#000000",
                        "#ffffff", "#000000", "#ffffff", "#000000"
                );
                break;

            case 2: // Dark mode
                preferenceStore.saveString("MainThemeSwitchColor", "Dark_Mode");
                saveColorScheme(
                        "#212d3b", "#1a242f", "#d81b60", "#ffffff",
                        "#151e27", "#ffffff", "#151e27", "#ffffff"
                );
                fullColor = "true";
                break;

            case 3: // Dark color mode
                preferenceStore.saveString("MainThemeSwitchColor", "Dark_Color_Mode");
                saveColorScheme(
                        preferenceStore.getString("MainColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("SecondaryColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey"),
                        "#151e27", "#ffffff", "#151e27", "#ffffff"
                );
                fullColor = "true";
                break;

            case 4: // Black color mode
                preferenceStore.saveString("MainThemeSwitchColor", "Black_Color_Mode");
                saveColorScheme(
                        preferenceStore.getString("MainColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("SecondaryColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey"),
                        "#000000", "#ffffff", "#000000", "#ffffff"
                );
                fullColor = "true";
                break;

            case 5: // Colorful mode
                preferenceStore.saveString("MainThemeSwitchColor", "Colorful_Mode");
                // Colorful mode takes every value from the backups: the background is the
                // secondary color, the opposite and option-text colors are the text color, and the
                // option background is the main color.
                saveColorScheme(
                        preferenceStore.getString("MainColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("SecondaryColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("ColorAccentColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("SecondaryColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("MainColorKey_BackupThemeColorKey"),
                        preferenceStore.getString("TextColorKey_BackupThemeColorKey")
                );
                fullColor = "true";
                break;
        }
        preferenceStore.saveString("ColorFeedKey", fullColor);
    }

    // ──────────────────────────────────────────────────────────
    // Animation
    // ──────────────────────────────────────────────────────────

    public final void fadeOutLayers(int startDelay) {
        // Replaces the shared helper before the delayed fade runs.
        colorHelper = new UiHelper(this);
        // After startDelay, both containers fade out over 300 ms on hardware layers. Each fade has
        // its own listener, which is given this activity.
        handler.postDelayed(() -> {
            contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            YoYo.with(Techniques.FadeOut)
                    .withListener(new ContainerFadeOutListener(this))
                    .duration(300)
                    .playOn(contentLayout);

            themeCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            YoYo.with(Techniques.FadeOut)
                    .withListener(new FirstSetupAnimationListener(this))
                    .duration(300)
                    .playOn(themeCard);
        }, startDelay);
    }

    @Override
    public void onSetupFinished(String finishState) {
        // Pauses the setup animation when the collect-info presenter reports that it has finished.
        animationView.pauseAnimation();
    }

    // ──────────────────────────────────────────────────────────
    // Consent
    // ──────────────────────────────────────────────────────────

    public final void loadConsentInfo() {
        // Cached flags are loaded first, so ConsentManager has values before the async update
        // below calls back.
        ConsentManager.userFromEU = preferenceStore.getBoolean("mIsUserFromEU");
        ConsentManager.showNonPersonalizedAds = preferenceStore.getBoolean("mShowNonPersonalizedAdRequests");

        ConsentInformation formConsentEvent = ConsentInformation.getInstance(this);
        // Starts an async consent-status request. The callbacks below update both ConsentManager
        // and the cached preferences.
        formConsentEvent.requestConsentInfoUpdate(new String[]{getString(R.string.GDAPR_KEY_2)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                String statusLog = "User's consent status successfully updated: " + consentStatus;
                // A request from the EEA, or from an unknown location, counts as an EU user.
                if (ConsentInformation.getInstance(FirstSetupClass.this).isRequestLocationInEeaOrUnknown()) {
                    ConsentManager.userFromEU = true;
                    preferenceStore.saveBoolean("mIsUserFromEU", true);
                    // An UNKNOWN status leaves showNonPersonalizedAds at its cached value. Only
                    // the NON_PERSONALIZED and PERSONALIZED statuses overwrite it.
                    if (consentStatus != ConsentStatus.UNKNOWN) {
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            ConsentManager.showNonPersonalizedAds = true;
                            preferenceStore.saveBoolean("mShowNonPersonalizedAdRequests", true);
                        } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                            ConsentManager.showNonPersonalizedAds = false;
                            preferenceStore.saveBoolean("mShowNonPersonalizedAdRequests", false);
                        }
                    }
                } else {
                    // Outside the EEA only the EU flag is cleared. The non-personalized flag is
                    // left as it was.
                    ConsentManager.userFromEU = false;
                    preferenceStore.saveBoolean("mIsUserFromEU", false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure, nothing changes, so the cached flags loaded above stay in effect.
                String errorLog = "User's consent status failed to update: " + errorDescription;
            }
        });
    }

    // ──────────────────────────────────────────────────────────
    // Button
    // ──────────────────────────────────────────────────────────

    public final void setupContinueButton() {
        // Each tap acts after 300 ms, so repeated fast taps each schedule their own run.
        continueButton.setOnClickListener(v ->
                handler.postDelayed(() -> {
                    // Until ShowCollectDialogPref holds exactly "true", a tap opens the
                    // collect-info dialog instead of leaving, and EU users get the "EuropeUser"
                    // variant.
                    if (!preferenceStore.getString("ShowCollectDialogPref").equals("true")) {
                        if (ConsentManager.userFromEU) {
                            collectInfoDialog.show("mCollectInfo", "EuropeUser", true, false);
                        } else {
                            collectInfoDialog.show("mCollectInfo", "", true, false);
                        }
                    } else {
                        // Marks first setup as done before leaving. An empty C_User sends the user
                        // to login, and any other value goes straight to the main screen.
                        preferenceStore.saveString("FirstSetupClass", "false");
                        if (preferenceStore.getString("C_User").equals("")) {
                            navigator.launchActivity(LoginActivity.class, LoginActivity.isForeground, "LoginActivity", "https://touch.facebook.com/login", R.anim.fade_in, R.anim.fade_out);
                        } else {
                            navigator.launchActivity(MainActivity.class, false, "", "", R.anim.slide_in_up, R.anim.slide_out_up);
                        }
                        finish();
                    }
                }, 300));
    }

    // ──────────────────────────────────────────────────────────
    // App option Dialog
    // ──────────────────────────────────────────────────────────

    @Override
    public void onOptionSelected(String incomeString, String secondaryString, boolean ResumeContent) {
        String dismissLog = "DisMisListener - income_String - " + incomeString + " - secondary_string - " + secondaryString + " - ResumeContent - " + ResumeContent;
        // Results are acted on only when ResumeContent is true. Language results are matched on
        // incomeString, and all others on secondaryString.
        if (ResumeContent) {
            switch (incomeString) {
                case "LanguageDialog": // AppLanguage mode switcher
                    updateLanguageText();
                    // After 300 ms the whole task is cleared and restarted through ActivityHandler
                    // with NEW_TASK and CLEAR_TOP, so every screen reloads in the new language.
                    handler.postDelayed(() -> {
                        String languageLog = "After LanguageHelper - " + LanguageHelper.getLanguage(this);
                        finishAffinity();
                        Intent intent = new Intent(this, ActivityHandler.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }, 300);
                    break;

                default:
                    switch (secondaryString) {
                        case "ThemeKey": // App theme Switcher
                            // Uses the same gate and sequence as the color picker. The delayed
                            // step is posted through themeText, which row 1 binding must already
                            // have set.
                            if (!themeChangePending) {
                                themeChangePending = true;
                                applyThemeMode();
                                loadColorPreferences();
                                updateThemeAppearance(true, 300);
                                themeText.postDelayed(() -> {
                                    setupSettingsList();
                                    themeText.setText(preferenceStore.getString("ThemeKey_Title"));
                                }, 600);
                            }
                            break;

                        case "ViewPagerAnimationKey":
                            // Only refreshes the subtitle with the stored title. No recoloring or
                            // rebuild is needed for a transition change.
                            viewPagerText.setText(preferenceStore.getString("ViewPagerAnimationKey_Title"));
                            break;
                    }
                    break;
            }
        }
    }
}
