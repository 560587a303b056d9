/*
 * Shows an about screen: a themed toolbar, a header card with the app logo, name and description,
 * and a three-column grid of twelve actions. onCreate fills the helpers and the parallel label and
 * icon arrays, binds views, colours them from MainActivity's colour strings, builds the grid and
 * fills the header. A tap on a grid cell runs its action 300 ms later, chosen by the cell's
 * position. Back and the toolbar home button go through handleExit, and the AppUpdater is
 * dismissed, rechecked and unregistered as the activity pauses, resumes and is destroyed.
 */
package com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.daimajia.androidanimations.library.Techniques;

import app.model.Item;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.reveal.ViewAnimator;
import app.share.ShareHelper;
import app.ui.adapter.ItemAdapter;
import app.update.AppUpdater;

import java.util.ArrayList;
import java.util.List;

public class About extends BaseActivityLanguage {

    public Handler handler;
    /**
     * Static, so it holds the state set by whichever About instance last started or stopped.
     */
    public static boolean visible;
    public Toolbar toolbar;
    public UiHelper actionHelper;
    public CardView headerCard;
    public ImageView headerImage;
    public TextView headerTitle, headerSubtitle;
    public ActivityLauncher navigator;
    public RecyclerView itemList;
    /**
     * Parallel to menuIcons: index i labels grid cell i, and onItemClick's case i runs its action.
     */
    public String[] menuLabels;
    public int[] menuIcons;
    public FirstSetupPresenter exitPrompt;
    /**
     * Drives the update check, its dialog and the update result handling.
     */
    public AppUpdater adManager;
    public NestedScrollView scrollView;






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);

        // The order matters: applyTheme needs actionHelper from initFields and the views from
        // bindViews. setupList needs handler, the arrays, itemList and headerImage, and
        // populateHeader needs the header views.
        initFields();
        bindViews();
        applyTheme();
        setupList();
        populateHeader();
    }



    public final void applyTheme() {
        // Each colour on this screen is a string from MainActivity parsed with Color.parseColor,
        // which throws on a string it cannot parse.
        actionHelper.setStatusAndNavigationBarColor(
                this,
                0,
                Color.parseColor(MainActivity.secondaryColor),
                false,
                0
        );

        toolbar.setTitle(getString(R.string.title_about_developer));
        // The toolbar has to be set as the support action bar before getSupportActionBar can
        // return it below.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(MainActivity.textColor));
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.mainColor));

        // getSupportActionBar may return null, so the home indicator is only tinted and enabled
        // when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(
                    actionHelper.getTintedVectorIcon(R.drawable.ic_arrow_back_white_24dp, MainActivity.textColor)
            );
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        scrollView.setBackgroundColor(Color.parseColor(MainActivity.backgroundColor));

        headerCard.setCardBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));
        headerTitle.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
        headerSubtitle.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

        // Theme index picks the logo tint: 1 uses the accent colour, 5 the text colour, and 2, 3,
        // 4 and 6 the opposite background colour. Any other value, such as 0 or 7, falls to the
        // main colour.
        switch (actionHelper.getThemeIndex()) {
            case 1:
                headerImage.setColorFilter(Color.parseColor(MainActivity.accentColor));
                break;

            case 5:
                headerImage.setColorFilter(Color.parseColor(MainActivity.textColor));
                break;

            case 2:
            case 3:
            case 4:
            case 6:
                headerImage.setColorFilter(Color.parseColor(MainActivity.oppositeBackgroundColor));
                break;

            default:
                headerImage.setColorFilter(Color.parseColor(MainActivity.mainColor));
                break;
        }
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        scrollView = findViewById(R.id.scroll_view);

        headerCard = findViewById(R.id.header_card);
        headerImage = findViewById(R.id.header_image);
        headerTitle = findViewById(R.id.title);
        headerSubtitle = findViewById(R.id.subtitle);

        itemList = findViewById(R.id.item_list);
    }

    public final void populateHeader() {
        showHeader(headerCard, headerImage, headerTitle, headerSubtitle,
                getString(R.string.app_name),
                getString(R.string.id_app_description));
    }

    public final void setupList() {
        // Tapping the logo plays the Shake technique on the whole header card, not only on the
        // image.
        headerImage.setOnClickListener(view ->
                new ViewAnimator(this).showAndPlayTechnique(
                        headerCard,
                        Techniques.Shake,
                        500
                )
        );

        List<Item> items = new ArrayList<>();

        // The loop is bounded by menuIcons, which has 12 entries. menuLabels must have at least 12
        // or indexing throws, and any extra labels are not shown.
        for (int i = 0; i < menuIcons.length; i++) {
            items.add(new Item(menuIcons[i], menuLabels[i]));
        }

        // With three columns, the 12 items form four rows.
        itemList.setLayoutManager(new GridLayoutManager(this, 3));
        itemList.setAdapter(new ItemAdapter(
                items,
                new ItemAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(Item item, int position) {
                        // The action is posted 300 ms after the tap. Position follows the icon
                        // order in initFields, so position 7 (the share icon) shares the app
                        // description and position 8 opens AppIntro.
                        handler.postDelayed(() -> {
                            switch (position) {
                                case 0:
                                    adManager.checkForUpdate(true);
                                    break;

                                case 1:
                                    actionHelper.openDeveloperPage();
                                    break;

                                case 2:
                                    actionHelper.openPlayStoreApp(
                                            getString(R.string.developer_company)
                                    );
                                    break;

                                case 3:
                                    actionHelper.openFacebookPage(
                                            getString(R.string.facebook_page_id),
                                            getString(R.string.facebook_profile_url)
                                    );
                                    break;

                                case 4:
                                    actionHelper.openInstagramProfile(
                                            getString(R.string.instagram_username)
                                    );
                                    break;

                                case 5:
                                    actionHelper.openTelegramProfile(
                                            getString(R.string.telegram_username)
                                    );
                                    break;

                                case 6:
                                    actionHelper.openYoutubeChannel(
                                            getString(R.string.Youtube_Channel),
                                            true
                                    );
                                    break;

                                case 7:
                                    new ShareHelper(About.this).shareText(
                                            getString(R.string.share_app_description)
                                    );
                                    break;

                                case 8:
                                    // AppIntro.isRunning is passed along with a slide-in-right and
                                    // slide-out-left animation pair.
                                    navigator.launchActivity(
                                            AppIntro.class,
                                            AppIntro.isRunning,
                                            null,
                                            null,
                                            R.anim.slide_in_right,
                                            R.anim.slide_out_left
                                    );
                                    break;

                                case 9:
                                    actionHelper.openBrowserLink(
                                            getString(R.string.app_website)
                                    );
                                    break;

                                case 10:
                                    // exitPrompt is set in initFields, but the null check keeps
                                    // these two cells from throwing if it is absent. Cases 10 and
                                    // 11 differ only in the view key passed to show.
                                    if (exitPrompt != null) {
                                        exitPrompt.show(
                                                "mChangeLogView",
                                                "",
                                                false,
                                                true
                                        );
                                    }
                                    break;

                                case 11:
                                    if (exitPrompt != null) {
                                        exitPrompt.show(
                                                "mSupportView",
                                                "",
                                                false,
                                                true
                                        );
                                    }
                                    break;
                            }
                        }, 300);
                    }

                    @Override
                    public void onItemLongClick(Item item, int position) {
                        // A long press shows the full label, so cell 0 shows both the
                        // check-for-updates title and the version-update line.
                        actionHelper.showStyledToast(menuLabels[position]);
                    }

                }
        ));
    }

    public final void showHeader(
            CardView headerCard,
            ImageView headerImage,
            TextView headerTitle,
            TextView headerSubtitle,
            String titleText,
            String subtitleText
    ) {
        headerTitle.setText(titleText);
        headerSubtitle.setText(subtitleText);
        // The logo resource is fixed; only the two texts come from the arguments.
        headerImage.setImageResource(R.drawable.ic_logo_new);
        headerCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 550 is handled. When its result is anything but RESULT_OK, such as
        // RESULT_CANCELED, startHighFullscreenUpdate(false) is called, provided adManager is set.
        if (requestCode == 550
                && resultCode != Activity.RESULT_OK
                && adManager != null) {
            adManager.startHighFullscreenUpdate(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleExit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    // Closes the open prompt first; otherwise leaves the screen.
    public final void handleExit() {
        if (exitPrompt != null) {
            // The prompt is dismissed only if it is both showing and cancelable. A showing prompt
            // that is not cancelable does not block: the activity finishes with the prompt still
            // up.
            if (exitPrompt.isShowing() && exitPrompt.getCancelable()) {
                exitPrompt.dismiss();
            } else {
                finish();
                // Called right after finish, so this pair replaces the default exit animation.
                overridePendingTransition(
                        R.anim.close_slide_from_left,
                        R.anim.close_zoom_out
                );
            }
        } else {
            finish();
            overridePendingTransition(
                    R.anim.close_slide_from_left,
                    R.anim.close_zoom_out
            );
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The update dialog is closed when the screen leaves the foreground, and onResume rechecks
        // the update state so the flow can continue.
        if (adManager != null) {
            adManager.dismissDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adManager != null) {
            adManager.checkUpdateState();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // True from onStart until onStop, that is, while the screen is started.
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All three listener kinds are unregistered, so none of them stays registered after the
        // activity is destroyed.
        if (adManager != null) {
            adManager.unregisterNormalListener();
            adManager.unregisterFullscreenListener();
            adManager.unregisterHighFullscreenListener();
        }
    }

    public final void initFields() {
        actionHelper = new UiHelper(this);
        // A Handler built with no looper uses the calling thread's looper, here the main thread,
        // because onCreate calls this.
        handler = new Handler();
        navigator = new ActivityLauncher(this);
        adManager = new AppUpdater(this);
        exitPrompt = new FirstSetupPresenter(this);

        // The array comes from resources; entry 0 is then replaced by the check-for-updates title
        // and the version-update text, joined by a newline.
        menuLabels =
                getResources().getStringArray(R.array.options_menu);

        menuLabels[0] = getString(R.string.title_check_for_updates)
                + "\n"
                + getString(R.string.options_version_update);

        // Twelve icons, in the same order as the labels and the onItemClick cases, from the update
        // check at index 0 to the support view at index 11.
        menuIcons = new int[]{
                R.drawable.ic_sync_problem_white_24dp,
                R.drawable.ic_setting_open_source_vector,
                R.drawable.ic_shop_white_24dp,
                R.drawable.ic_option_option_four,
                R.drawable.ic_option_two,
                R.drawable.ic_option_option_five,
                R.drawable.ic_option_option_six,
                R.drawable.ic_share_white,
                R.drawable.ic_help_white_24dp,
                R.drawable.ic_website_vector,
                R.drawable.ic_reset_white_24dp,
                R.drawable.ic_phone_vector
        };
    }
}
