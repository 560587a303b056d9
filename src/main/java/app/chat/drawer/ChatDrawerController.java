/*
 * Builds and themes the main navigation drawer of MainActivity with the MaterialDrawer library,
 * then attaches a second chat drawer through ChatNavigationViewPart. initialize derives six color
 * strings from the theme index. initDrawerMenu turns those colors into menu items and builds the
 * drawer, and setupDrawer then styles the toggle and the sticky header, so these calls must run in
 * that order. Each item click becomes a switch on the item's numeric identifier, and the chosen
 * action is posted to the shared Handler, mostly after a short delay. The drawer-open listener
 * reaches back into this controller to start the header and the chat drawer when each opens.
 */
package app.chat.drawer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.DaldaNex.V.X.MiniSocial.ContactTeam.AboutSection.About;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniNavigationDrawer.ChatNavigationViewPart;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import app.ads.AdManager;
import app.feedback.FeedbackLauncher;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds helpers created once per activity; the Drawer, the chat part, the colors and the header
 * views stay null until initialize fills them in.
 */
public class ChatDrawerController {

    public final MainActivity activity;
    public final ActivityLauncher navigator;
    public final UiHelper dialogManager;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the controller; every click action and its delay goes through it.
     */
    public final Handler handler;
    /**
     * Its callAdMobAtSpecificNumber(0) is invoked once for each non-null item click, before the
     * action is dispatched.
     */
    public final AdManager analyticsTracker;
    /**
     * Shows the rating prompt, both for identifier 9002 and when the header cover image is tapped.
     */
    public final FirstSetupPresenter feedbackPrompt;

    public Drawer drawerNav;
    public ChatNavigationViewPart chatNavigationPart;

    /**
     * Color strings in #RRGGBB or #AARRGGBB form, handed to Color.parseColor; initialize sets them
     * and every item builder reads them, so they must be assigned before initDrawerMenu runs.
     */
    public String textColor, tintColor, primaryColor, accentTextColor, highlightColor, selectedColor;
    /**
     * Holds the drawer's sticky header view, assigned in setupDrawer; setupHeader and
     * setupContentViews look up their child views inside it.
     */
    public View contentView;
    public LinearLayout headerLayout;
    /**
     * Null until setupContentViews creates it, which is why the open listener checks it before
     * use.
     */
    public CoverLoader headerHelper;

    /**
     * Only creates helpers tied to the activity; no drawer or view exists until initialize is
     * called.
     */
    public ChatDrawerController(MainActivity activity) {
        this.activity = activity;
        this.navigator = new ActivityLauncher(activity);
        this.dialogManager = new UiHelper(activity);
        this.handler = new Handler();
        this.analyticsTracker = new AdManager(activity);
        this.feedbackPrompt = new FirstSetupPresenter(activity);
    }

    /**
     * Must run once, with the activity's toolbar, before any getter is used, because getDrawer and
     * getChatDrawer return objects built here.
     */
    public void initialize(Toolbar toolbar, Bundle savedInstanceState) {
        // Set colors based on theme
        switch (dialogManager.getThemeIndex()) {
            case 4:
            case 5:
            case 3:
                textColor = MainActivity.oppositeBackgroundColor;
                tintColor = primaryColor = MainActivity.accentColor;
                // highlightColor is the chosen color with its alpha replaced by 0x33 (51 of 255,
                // about 20 % opacity): "#FF2196F3" has length 9, so substring(3) gives "2196F3"
                // and the result is "#332196F3"; "#2196F3" has its "#" stripped and yields the
                // same "#332196F3".
                if (primaryColor.length() == 9) highlightColor = "#33" + MainActivity.accentColor.substring(3);
                else highlightColor = "#33" + MainActivity.accentColor.replace("#", "");
                selectedColor = MainActivity.accentColor;
                accentTextColor = textColor;
                break;
            case 2:
            case 6:
                textColor = "#ffffff";
                tintColor = primaryColor = MainActivity.accentColor;
                if (MainActivity.accentColor.length() == 9) highlightColor = "#33" + MainActivity.accentColor.substring(3);
                else highlightColor = "#33" + MainActivity.accentColor.replace("#", "");
                selectedColor = MainActivity.accentColor;
                accentTextColor = textColor;
                break;
            case 1:
                textColor = "#616161";
                tintColor = primaryColor = MainActivity.accentColor;
                if (primaryColor.length() == 9) highlightColor = "#33" + MainActivity.accentColor.substring(3);
                else highlightColor = "#33" + MainActivity.accentColor.replace("#", "");
                selectedColor = MainActivity.accentColor;
                accentTextColor = MainActivity.contrastTextColor;
                break;
            default:
                textColor = "#616161";
                tintColor = primaryColor = MainActivity.mainColor;
                // Same alpha-0x33 derivation as the other branches, but based on mainColor.
                if (primaryColor.length() == 9) highlightColor = "#33" + MainActivity.mainColor.substring(3);
                else highlightColor = "#33" + MainActivity.mainColor.replace("#", "");
                selectedColor = MainActivity.mainColor;
                // accentTextColor is used only by the sticky item, for its text and icon.
                accentTextColor = MainActivity.textColor;
                break;
        }

        // initDrawerMenu assigns drawerNav, which setupDrawer dereferences at once, so the two
        // calls cannot swap.
        initDrawerMenu(toolbar, savedInstanceState);
        setupDrawer();

        // Select default item
        if (savedInstanceState == null) {
            // Selects the item whose identifier is 0 without invoking the click listener, so
            // nothing reloads; when a saved state exists this is skipped, and that state was
            // handed to the builder through withSavedInstance.
            drawerNav.setSelection(0, false);
        }
    }

    // Setup drawer menu
    public final void initDrawerMenu(Toolbar toolbar, Bundle savedInstanceState) {
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(activity);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withStickyFooterShadow(false);
        // Delay in milliseconds between an item click and the drawer starting to close.
        drawerBuilder.withDelayOnDrawerClose(300);
        // This layout becomes the fixed header; setupDrawer fetches it later with getStickyHeader
        // and finds views in it by id.
        drawerBuilder.withStickyHeader(2131558515);

        // Add header section items
        IDrawerItem[] items = new IDrawerItem[33];

        // Section headers get no identifier here, so no case of the click switch refers to them.
        items[0] = new SectionDrawerItem().withName(2131886237).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        // The first section uses identifiers 9001, 9002, 9004 and 9005, apart from the 0 to 22
        // range used below; each identifier must match a case in the click switch.
        items[1] = createMenuItem(activity.getString(2131886596), 2131231069, 9001);
        items[2] = createMenuItem(activity.getString(2131886178), 2131230999, 9002);
        items[3] = createMenuItem(activity.getString(2131886361), 2131231097, 9004);
        // Built like the other items except for withIconTintingEnabled(false).
        items[4] = createPlainMenuItem(activity.getString(2131886175), 2131230993, 9005);

        items[5] = new SectionDrawerItem().withName(2131886598).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        // From here on the identifiers run 0 to 22 in list order; each must stay unique, because
        // stable ids are enabled and the click switch dispatches on them.
        items[6] = createMenuItem(activity.getString(2131886588), 2131231002, 0);
        items[7] = createMenuItem(activity.getString(2131886581), 2131230945, 1);
        items[8] = createMenuItem(activity.getString(2131886599), 2131231046, 2);
        items[9] = createMenuItem(activity.getString(2131886604), 2131230926, 3);

        items[10] = new SectionDrawerItem().withName(2131886580).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        items[11] = createMenuItem(activity.getString(2131886593), 2131230925, 4);
        items[12] = createMenuItem(activity.getString(2131886595), 2131230924, 5);
        items[13] = createMenuItem(activity.getString(2131886601), 2131230990, 6);
        items[14] = createMenuItem(activity.getString(2131886597), 2131231040, 7);

        items[15] = new SectionDrawerItem().withName(2131886592).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        items[16] = createMenuItem(activity.getString(2131886600), 2131230942, 8);
        items[17] = createMenuItem(activity.getString(2131886594), 2131230992, 9);
        items[18] = createMenuItem(activity.getString(2131886608), 2131231157, 10);
        items[19] = createMenuItem(activity.getString(2131886607), 2131230931, 11);

        items[20] = new SectionDrawerItem().withName(2131886590).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        items[21] = createMenuItem(activity.getString(2131886159), 2131230985, 12);
        items[22] = createMenuItem(activity.getString(2131886185), 2131231038, 13);
        items[23] = createMenuItem(activity.getString(2131886412), 2131231093, 14);
        items[24] = createMenuItem(activity.getString(2131886391), 2131231156, 15);
        items[25] = createMenuItem(activity.getString(2131886377), 2131231088, 16);

        items[26] = new SectionDrawerItem().withName(2131886240).withTextColor(Color.parseColor(primaryColor)).withDivider(false);
        items[27] = createMenuItem(activity.getString(2131886591), 2131231034, 17);
        items[28] = createMenuItem(activity.getString(2131886350), 2131231070, 18);
        items[29] = createMenuItem(activity.getString(2131886243), 2131230991, 19);
        items[30] = createMenuItem(activity.getString(2131886349), 2131230941, 20);
        items[31] = createMenuItem(activity.getString(2131886589), 2131231147, 21);
        items[32] = createMenuItem(activity.getString(2131886587), 2131231098, 22);

        drawerBuilder.addDrawerItems(items);

        // Theme 5 uses backgroundColor for the slider and every other theme uses
        // backgroundOptionColor; setupContentViews makes the same theme-5 split for the background
        // option view.
        if (dialogManager.getThemeIndex() == 5)
            drawerBuilder.withSliderBackgroundColor(Color.parseColor(MainActivity.backgroundColor));
        else
            drawerBuilder.withSliderBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));

        drawerBuilder.withStickyHeaderShadow(false);
        drawerBuilder.withTranslucentStatusBar(false);
        drawerBuilder.withDisplayBelowStatusBar(true);

        // Sticky item, only added when the preference flag is set
        if (AppPreferences.isIndia) {
            // Identifier 1000 lies outside both ranges used by the list items, and the item is not
            // selectable, so clicking it leaves the current highlight where it is.
            IDrawerItem[] itemSupportButton = new IDrawerItem[1];
            // Unlike the list items, its background is filled with selectedColor and its text and
            // icon use accentTextColor.
            itemSupportButton[0] = new ColoredPrimaryDrawerItem().withBackgroundColor(Color.parseColor(selectedColor))
                    .withIdentifier(1000)
                    .withIconTintingEnabled(false)
                    .withSelectable(false)
                    .withIconColor(Color.parseColor(accentTextColor))
                    .withTextColor(Color.parseColor(accentTextColor))
                    .withSelectedIconColor(Color.parseColor(tintColor))
                    .withSelectedTextColor(Color.parseColor(tintColor))
                    .withSelectedBackgroundAnimated(true)
                    .withSelectedColor(Color.parseColor(highlightColor))
                    .withName(2131886151)
                    .withIcon(2131230982);
            drawerBuilder.addStickyDrawerItems(itemSupportButton);
        }

        drawerBuilder.withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) { }

            @Override
            public void onDrawerOpened(View view) {
                // Unblock Horizontal Swipe
                activity.getViewPager().setPagingEnabled(true);
                // Both drawers report here. Comparing the view with each drawer's getSlider() tells which
                // one opened.
                if (view == getDrawerNav(ChatDrawerController.this).getSlider()) {
                    // headerHelper stays null until setupContentViews assigns it, so the check
                    // avoids dereferencing it before then.
                    if (getHeaderHelper(ChatDrawerController.this) != null)
                        getHeaderHelper(ChatDrawerController.this).initViews();
                }
                // chatNavigationPart is assigned only after build(), so it is checked for null
                // before its slider is compared.
                if (getChatNavigationPart(ChatDrawerController.this) != null) {
                    if (view == getChatNavigationPart(ChatDrawerController.this).getDrawer().getSlider()) {
                        getChatNavigationPart(ChatDrawerController.this).scheduleInitialLoad();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View view) { }
        });

        // For a non-null item, an Observable subscribed on the io scheduler does nothing but post
        // a Runnable to the Handler and complete, so the switch itself runs on the Handler's
        // looper thread.
        drawerBuilder.withOnDrawerItemClickListener((view, position, drawerItem) -> {
            if (drawerItem != null) {
                analyticsTracker.callAdMobAtSpecificNumber(0);
                Observable.create(emitter -> {
                    try {
                        handler.post(() -> {
                            // The identifier is cast from long to int; an identifier with no case
                            // does nothing.
                            switch ((int) drawerItem.getIdentifier()) {
                                // Cases 1000 and 9005 open a custom tab as soon as the Runnable
                                // runs; 17 and 18 wait a further 300 ms and all other cases 600
                                // ms.
                                case 1000:
                                    dialogManager.openLinkInCustomTab(activity.getString(2131886152));
                                    break;
                                case 9001:
                                    handler.postDelayed(dialogManager::openDeveloperPage, 600);
                                    break;
                                case 9002: // Rate
                                    handler.postDelayed(() -> feedbackPrompt.show("RateView", activity.getString(2131886666), true, true), 600);
                                    break;
                                case 9004:
                                    handler.postDelayed(() -> navigator.launchActivity(SpecialSearchActivity.class, SpecialSearchActivity.isForeground, "", "", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 9005:
                                    dialogManager.openLinkInCustomTab(activity.getString(2131886174));
                                    break;
                                case 0:
                                    handler.postDelayed(activity::reloadFragment, 600);
                                    break;
                                case 1:
                                    // getChatDrawer reads chatNavigationPart, which initDrawerMenu
                                    // assigns before initialize returns.
                                    handler.postDelayed(() -> getChatDrawer().openDrawer(), 600);
                                    break;
                                case 2: // Facebook Messenger
                                    // The arguments are the target class, that class's static flag
                                    // as it stands, an extra name with its URL value, and the
                                    // enter and exit animations.
                                    handler.postDelayed(() -> navigator.launchActivity(MessageActivity.class, MessageActivity.launchFlag, "MessageActivity", "https://touch.facebook.com/messages/?more", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 3:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", "https://touch.facebook.com/me", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 4:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", "https://touch.facebook.com/friends/center/suggestions/?mff_nav=1", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 5: // Facebook Groups
                                    // Cases 5 to 11 use the FacebookUrlHandler_URL_Without_Style
                                    // key, while cases 3 and 4 use the plain
                                    // FacebookUrlHandler_URL key.
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/groups/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 6:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/pages/launchpoint/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 7:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/local_surface/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 8:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/onthisday/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 9:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/nt/?id=gaming", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 10:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/weather/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 11:
                                    handler.postDelayed(() -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL_Without_Style", "https://touch.facebook.com/saved/", R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 12:
                                    // Cases 12 to 16 each pass string resources to the matching
                                    // UiHelper open method.
                                    handler.postDelayed(() -> dialogManager.openFacebookPage(activity.getString(2131886162), activity.getString(2131886161)), 600);
                                    break;
                                case 13:
                                    handler.postDelayed(() -> dialogManager.openInstagramProfile(activity.getString(2131886187)), 600);
                                    break;
                                case 14:
                                    handler.postDelayed(() -> dialogManager.openYoutubeChannel(activity.getString(2131886411), true), 600);
                                    break;
                                case 15:
                                    handler.postDelayed(() -> dialogManager.openTwitterProfile(activity.getString(2131886393)), 600);
                                    break;
                                case 16:
                                    handler.postDelayed(() -> dialogManager.openTelegramProfile(activity.getString(2131886379)), 600);
                                    break;
                                case 17:
                                    // The second argument is the same string resource that names
                                    // item 17 in the list.
                                    handler.postDelayed(() -> dialogManager.sendEmail(activity.getString(2131886146), activity.getString(2131886591)), 300);
                                    break;
                                case 18: // Share
                                    handler.postDelayed(() -> dialogManager.shareText(activity.getString(2131886085)), 300);
                                    break;
                                case 19: // Feedback
                                    // Cases 19 and 20 build identical feedback launchers and
                                    // differ only in the label passed to setSource.
                                    handler.postDelayed(() -> {
                                        FeedbackLauncher.Builder feedbackBuilder = new FeedbackLauncher.Builder(activity);
                                        feedbackBuilder.setEmail(activity.getString(2131886146));
                                        feedbackBuilder.enableWithInfo();
                                        feedbackBuilder.setSource("FeedBack");
                                        feedbackBuilder.build().launch(activity);
                                    }, 600);
                                    break;
                                case 20: // Bugreport
                                    handler.postDelayed(() -> {
                                        FeedbackLauncher.Builder feedbackBuilder = new FeedbackLauncher.Builder(activity);
                                        feedbackBuilder.setEmail(activity.getString(2131886146));
                                        feedbackBuilder.enableWithInfo();
                                        feedbackBuilder.setSource("BugReport");
                                        feedbackBuilder.build().launch(activity);
                                    }, 600);
                                    break;
                                case 21:
                                    // Settings and About pass null for both the extra name and its
                                    // value.
                                    handler.postDelayed(() -> navigator.launchActivity(MainBaseSettings.class, MainBaseSettings.isActive, null, null, R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                                case 22: // About
                                    handler.postDelayed(() -> navigator.launchActivity(About.class, About.visible, null, null, R.anim.slide_in_right, R.anim.slide_out_left), 600);
                                    break;
                            }
                        });
                        // onComplete runs right after posting, before the posted action executes,
                        // so onError can only see an exception thrown by handler.post itself and
                        // none thrown later by the action.
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new DebugLogObserver(this));
            }
            // Returning false lets MaterialDrawer close the drawer after the click; returning true
            // would keep it open.
            return false;
        });

        // The toggle enabled here is the one setupDrawer reaches through getActionBarDrawerToggle.
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);
        drawerBuilder.withSavedInstance(savedInstanceState);
        drawerBuilder.withShowDrawerOnFirstLaunch(false);
        drawerBuilder.withDrawerGravity(Gravity.START);
        drawerBuilder.withHasStableIds(true);
        // drawerNav is non-null from here on, which the chat part and setupDrawer both rely on.
        drawerNav = drawerBuilder.build();

        // Chat navigation drawer
        chatNavigationPart = new ChatNavigationViewPart(activity, drawerNav);
        chatNavigationPart.initDrawer(toolbar, savedInstanceState);
    }

    /**
     * Unselected icon and text use textColor, and the selected state uses tintColor over a
     * highlightColor background; each must be a valid color string, or Color.parseColor throws
     * IllegalArgumentException.
     */
    public final SecondaryDrawerItem createMenuItem(String title, int iconRes, int identifier) {
        return new SecondaryDrawerItem()
                .withIcon(iconRes)
                .withName(title)
                .withIconTintingEnabled(true)
                .withIconColor(Color.parseColor(textColor))
                .withTextColor(Color.parseColor(textColor))
                .withSelectedIconColor(Color.parseColor(tintColor))
                .withSelectedTextColor(Color.parseColor(tintColor))
                .withSelectedBackgroundAnimated(true)
                .withSelectedColor(Color.parseColor(highlightColor))
                .withIdentifier(identifier);
    }

    /**
     * Same as createMenuItem but with withIconTintingEnabled(false).
     */
    public final SecondaryDrawerItem createPlainMenuItem(String title, int iconRes, int identifier) {
        // Called once, for items[4]; with tinting off, the icon keeps its own colors even though
        // an icon color is still set.
        return new SecondaryDrawerItem()
                .withIcon(iconRes)
                .withName(title)
                .withIconTintingEnabled(false)
                .withIconColor(Color.parseColor(textColor))
                .withTextColor(Color.parseColor(textColor))
                .withSelectedIconColor(Color.parseColor(tintColor))
                .withSelectedTextColor(Color.parseColor(tintColor))
                .withSelectedBackgroundAnimated(true)
                .withSelectedColor(Color.parseColor(highlightColor))
                .withIdentifier(identifier);
    }

    // Drawer additional settings
    public final void setupDrawer() {
        // Depends on withActionBarDrawerToggle(true) in initDrawerMenu, since
        // getActionBarDrawerToggle is dereferenced three times here.
        drawerNav.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        DrawerArrowDrawable toggleDrawable = drawerNav.getActionBarDrawerToggle().getDrawerArrowDrawable();
        // syncState matches the toggle icon to the drawer's current open or closed state.
        drawerNav.getActionBarDrawerToggle().syncState();

        contentView = drawerNav.getStickyHeader();
        contentView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        // The arrow is tinted with MainActivity.textColor, not the theme-derived textColor field.
        toggleDrawable.setColor(Color.parseColor(MainActivity.textColor));

        // setupHeader must come first, because it assigns headerLayout, which setupContentViews
        // passes to CoverLoader.
        setupHeader();
        setupContentViews();
    }

    /**
     * Colors the header with MainActivity.mainColor and MainActivity.textColor whatever the theme
     * index, and sets the subtitle to two string resources joined by a space.
     */
    public final void setupHeader() {
        headerLayout = contentView.findViewById(R.id.linear);
        ImageView coverView = contentView.findViewById(R.id.drawer_cover);
        TextView nameView = contentView.findViewById(R.id.drawer_name);
        TextView subtitleView = contentView.findViewById(R.id.drawer_slogan);

        headerLayout.setBackgroundColor(Color.parseColor(MainActivity.mainColor));
        coverView.setColorFilter(Color.parseColor(MainActivity.textColor));
        nameView.setTextColor(Color.parseColor(MainActivity.textColor));
        subtitleView.setTextColor(Color.parseColor(MainActivity.textColor));
        subtitleView.setText(activity.getString(2131886398) + " " + activity.getString(2131886236));
        coverView.setImageResource(2131230923);
    }

    /**
     * Needs contentView and headerLayout already assigned by setupDrawer and setupHeader.
     */
    public final void setupContentViews() {
        FrameLayout headerMainLayout = contentView.findViewById(R.id.headerlayout);
        SimpleDraweeView coverImage = contentView.findViewById(R.id.drawer_fb_cover);
        SimpleDraweeView profileImage = contentView.findViewById(R.id.drawer_fb_profile);
        View backgroundOption = contentView.findViewById(R.id.backgroundoption);
        TextView randomBtn = contentView.findViewById(R.id.random_button);

        // Theme 5 uses secondaryColor for the background option and every other theme uses
        // backgroundOptionColor.
        if (dialogManager.getThemeIndex() == 5)
            backgroundOption.setBackgroundColor(Color.parseColor(MainActivity.secondaryColor));
        else
            backgroundOption.setBackgroundColor(Color.parseColor(MainActivity.backgroundOptionColor));

        randomBtn.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

        // Assigning headerHelper here lets the open listener call initViews when the main drawer
        // opens.
        headerHelper = new CoverLoader(activity, headerLayout, headerMainLayout);

        // Launches the same page as item 3, but directly rather than through the Handler and
        // without delay.
        profileImage.setOnClickListener(v -> navigator.launchActivity(FacebookUrlHandler.class, FacebookUrlHandler.started, "FacebookUrlHandler_URL", "https://touch.facebook.com/me", R.anim.slide_in_right, R.anim.slide_out_left));

        // Calls drawerNav.closeDrawer(), then shows the same rating prompt as item 9002 after 300 ms.
        coverImage.setOnClickListener(v -> {
            drawerNav.closeDrawer();
            handler.postDelayed(() -> feedbackPrompt.show("RateView", activity.getString(2131886666), true, true), 300);
        });
    }

    // Getters
    public Drawer getDrawer() {
        return drawerNav;
    }

    public Drawer getChatDrawer() {
        // Throws NullPointerException if called before initDrawerMenu assigns chatNavigationPart.
        return chatNavigationPart.getDrawer();
    }

    /**
     * These static accessors take the controller explicitly; the anonymous drawer listener reads
     * drawerNav, headerHelper and chatNavigationPart through them.
     */
    public static Drawer getDrawerNav(ChatDrawerController controller) {
        return controller.drawerNav;
    }

    public static CoverLoader getHeaderHelper(ChatDrawerController controller) {
        return controller.headerHelper;
    }

    public static ChatNavigationViewPart getChatNavigationPart(ChatDrawerController controller) {
        return controller.chatNavigationPart;
    }

    public static MainActivity getActivity(ChatDrawerController controller) {
        return controller.activity;
    }
}
