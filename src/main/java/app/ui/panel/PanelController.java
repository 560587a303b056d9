/*
 * Builds and shows a DialogPlus options panel with a header for the signed-in user, a native ad
 * view and a list of five buttons. Each button tap closes the panel and then opens settings,
 * copies a link, opens search, calls helper.openPlayStoreApp or opens auto-login. show() saves the
 * root layout and link, raises both flags and, on the handler, creates the dialog from
 * createPanelView(). createPanelView() also assigns the panelLayout and logoView fields that
 * dismiss() and resume() act on. dismiss() clears the flags and runs a hide animation, while
 * resume() replaces an open panel by dismissing it and calling show() again with the saved root
 * and link.
 */
package app.ui.panel;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.MainBaseSettings;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import app.ui.panel.adapter.PanelButtonAdapter;
import app.reconnect.model.CodeLabelPair;
import app.ads.AdManager;
import app.reveal.ViewAnimator;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class PanelController {

    public final AppCompatActivity activity;
    public final ActivityLauncher navigator;
    public final AppPreferences prefs;
    public final UiHelper helper;
    public final ViewAnimator animator;
    public final String[] buttonLabels;
    public final int[] buttonIcons;

    /**
     * Handler() with no Looper argument binds to the looper of the thread that built the
     * controller, and every posted or delayed step below runs there in order.
     */
    public final Handler handler = new Handler();
    /**
     * Holds the link from the latest show(), which case 1 copies and resume() passes back into
     * show(); it stays empty until show() runs.
     */
    public String linkUrl = "";
    public SimpleDraweeView logoView;
    public LinearLayout panelLayout;
    public NativeAdsTemplateView nativeAd;
    public CoordinatorLayout rootLayout;
    /**
     * globalStarted is true from show() until dismiss(), and resume() rebuilds the panel only
     * while it is true.
     */
    public boolean globalStarted = false;
    /**
     * pendingShow guards dismiss(): once it is cleared, further dismiss() calls do nothing until
     * the next show().
     */
    public boolean pendingShow = true;
    public DialogPlus panelDialog;

    public PanelController(AppCompatActivity activity) {
        this.activity = activity;

        navigator = new ActivityLauncher(activity);
        prefs = new AppPreferences(activity);
        animator = new ViewAnimator(activity);
        helper = new UiHelper(activity);

        // Labels and icons are paired by index in createPanelView, and that index is the switch
        // position in the click handler, so both arrays must keep the same length and the order of
        // cases 0 to 4.
        buttonLabels = new String[]{
                activity.getString(2131886346),
                activity.getString(2131886125),
                activity.getString(2131886361),
                activity.getString(2131886668),
                activity.getString(2131886114)
        };

        buttonIcons = new int[]{
                2131231147,
                2131230969,
                2131231097,
                2131230999,
                2131230948
        };
    }

    public void resume(){

        String isStarted = "isGlobalStarted - " + globalStarted;

        if (globalStarted) {
            // This calls panelDialog.dismiss() directly, so the flag reset in dismiss() does not run
            // here.
            panelDialog.dismiss();
            panelLayout.post(() -> animator.revealHide(panelLayout, panelLayout, 300, 2.0, 1.0));
            // 350 ms later, show() runs again with the saved rootLayout and linkUrl, building a
            // new dialog and replacing panelDialog, panelLayout and logoView.
            handler.postDelayed(() -> show(rootLayout, linkUrl), 350);
        }
    }

    public void show(CoordinatorLayout rootLayout, String linkUrl) {

        // Remember root view and link so resume() can show the panel again
        this.linkUrl = linkUrl;
        this.rootLayout = rootLayout;

        globalStarted = true;
        pendingShow = true;

        // Dialog creation is posted to the handler's looper. The lines after it depend on
        // createPanelView(), inside the builder, having just assigned panelLayout.
        handler.post(() -> {

            panelDialog = DialogPlus.newDialog(activity)
                    .setInAnimation(R.anim.options_sheet_fade)
                    .setOutAnimation(R.anim.options_sheet_fade)
                    .setContentHolder(new ViewHolder(createPanelView()))
                    .setOnDismissListener(v -> dismiss())
                    .create();

            if (!panelDialog.isShowing()) {
                // Not showing yet, so show it
                panelDialog.show();
            }

            // The panel starts invisible, and its reveal is posted to a later message, after the
            // dialog has been shown.
            panelLayout.setVisibility(View.INVISIBLE);

            panelLayout.post(() -> animator.revealShow(panelLayout, panelLayout, 300, 2.0, 1.0));
        });
    }

    /**
     * The flags are cleared before panelDialog.dismiss(). If that call re-enters dismiss() through
     * the listener set in show(), the second entry finds pendingShow false and returns at once.
     */
    public final void dismiss() {

        if (pendingShow) {

            globalStarted = false;
            pendingShow = false;

            panelDialog.dismiss();

            panelLayout.post(() -> animator.revealHide(panelLayout, panelLayout, 300, 2.0, 1.0));
        }
    }

    public final View createPanelView() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent; it is attached when DialogPlus shows the content
        // holder built from it in show().
        View panelView = inflater.inflate(2131558523, null, false);

        nativeAd = panelView.findViewById(R.id.nativeTemplateView);
        RecyclerView recyclerView = panelView.findViewById(R.id.buttonList);
        List<CodeLabelPair> buttonList = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(activity);

        // The loop is bounded by buttonIcons.length and reads buttonLabels at the same index, so
        // there must be at least as many labels as icons. Icon 0 with label 0 becomes position 0,
        // which opens settings.
        for (int i = 0; i < buttonIcons.length; i++) {
            buttonList.add(new CodeLabelPair(buttonIcons[i], buttonLabels[i]));
        }

        recyclerView.setLayoutManager(llm);
        // A tap waits 150 ms, closes the panel, then waits another 300 ms before acting, so each
        // action starts about 450 ms after the tap.
        recyclerView.setAdapter(new PanelButtonAdapter(buttonList, (item, position) -> handler.postDelayed(() -> {

            dismiss();

            handler.postDelayed(() -> {
                // position is the value captured when the button was bound, which equals its index
                // in buttonIcons and buttonLabels.
                switch (position) {
                    //Settings
                    case 0: {

                        navigator.launchActivity(
                                MainBaseSettings.class,
                                MainBaseSettings.isActive, null, null,
                                R.anim.slide_in_right, R.anim.slide_out_left

                        );
                        break;
                    }

                    //Copy link
                    case 1: {
                        // The copy uses the rootLayout and linkUrl saved by the most recent
                        // show().
                        helper.copyToClipboard(rootLayout, linkUrl);
                        String isCopiedMessage = "Link Copy - " + linkUrl;

                        break;
                    }

                    //Search
                    case 2: {

                        navigator.launchActivity(
                                SpecialSearchActivity.class,
                                SpecialSearchActivity.isForeground, "", "",
                                R.anim.slide_in_right, R.anim.slide_out_left

                        );
                        break;
                    }

                    //Promo
                    case 3: {

                        helper.openPlayStoreApp(activity.getString(2131886086));
                        break;
                    }

                    //Auto login
                    case 4: {
                        navigator.launchActivity(
                                AutoLogin.class,
                                AutoLogin.isActive, "", "",
                                R.anim.slide_in_left, R.anim.slide_out_right

                        );
                        break;
                    }
                }

            }, 300);
        }, 150)));


        // Assigned after the adapter is set but before centerPanel() and the background call,
        // which both use it. show(), dismiss() and resume() read this field too, so each new panel
        // view replaces the one they act on.
        panelLayout = panelView.findViewById(R.id.panel_layout);
        logoView = panelView.findViewById(R.id.icon);

        TextView signedInName = panelView.findViewById(R.id.signedInName);
        TextView signedInInfo = panelView.findViewById(R.id.signedInInfo);

        // A non-empty "C_User" preference counts as signed in. The logo then loads from
        // MainActivity.clientImageSrc, and the name line shows a prefix plus
        // MainActivity.clientName. When that name is empty or equals one fixed string, a fixed
        // string shows instead.
        if (!prefs.getString("C_User").equals("")) {

            // loadLogo runs before the theme tint is applied below, and its listener removes that
            // tint once the final image is set.
            loadLogo(Uri.parse(MainActivity.clientImageSrc));

            signedInInfo.setText(activity.getString(2131886693) + " " + activity.getString(2131886236));

            if (MainActivity.clientName.equals("") || MainActivity.clientName.equals(activity.getString(2131886443))) {
                signedInName.setText(activity.getString(2131886661));
            } else {
                signedInName.setText(activity.getString(2131886127) + " " + MainActivity.clientName);
            }

        } else {
            // When signed out, the name line shows a fixed string and the info line is set to
            // GONE, so it takes no space in the layout.
            signedInName.setText(activity.getString(2131886213));
            signedInInfo.setVisibility(View.GONE);
        }


        // Must come after the panelLayout assignment, since centerPanel() replaces that view's
        // layout params.
        centerPanel();

        panelLayout.setBackground(
                helper.getColoredDrawable(
                        2131231155,
                        Color.parseColor(MainActivity.backgroundOptionColor)
                )
        );

        // Theme indexes 1 to 4 and 6 tint the header with accentColor, index 5 uses
        // backgroundOptionTextColor, and any other value, including 0, falls to mainColor.
        switch (helper.getThemeIndex()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                signedInName.setTextColor(Color.parseColor(MainActivity.accentColor));
                signedInInfo.setTextColor(Color.parseColor(MainActivity.accentColor));
                logoView.setColorFilter(Color.parseColor(MainActivity.accentColor));
                break;
            case 5:
                signedInName.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                signedInInfo.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));
                logoView.setColorFilter(Color.parseColor(MainActivity.backgroundOptionTextColor));
                break;
            default:
                signedInName.setTextColor(Color.parseColor(MainActivity.mainColor));
                signedInInfo.setTextColor(Color.parseColor(MainActivity.mainColor));
                logoView.setColorFilter(Color.parseColor(MainActivity.mainColor));
                break;
        }

        // A new AdManager is created for each panel view built, and it fills the nativeAd view
        // found at the top of this method.
        new AdManager(activity).initNativeTemplateAd(nativeAd, true);

        return panelView;
    }

    /**
     * Returns the ad view of the most recently built panel, or null before createPanelView() first
     * runs.
     */
    public NativeAdsTemplateView getNativeAd() {
        return nativeAd;
    }

    /**
     * loadLogo's listener calls this when the image arrives, so it reads logoView at that moment.
     * If a newer panel has been built by then, the newer logo is the one whose filter is cleared.
     */
    public static SimpleDraweeView getLogo(PanelController controller) {
        return controller.logoView;
    }

    public final void loadLogo(Uri uri) {

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build();

        logoView.setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // setColorFilter(0) removes the theme tint, so the loaded picture shows in
                        // its own colours.
                        getLogo(PanelController.this).setColorFilter(0);
                    }
                })
                .setImageRequest(request)
                .build());
    }

    /**
     * Centres panelLayout at full width and content height when there are few buttons: fewer than
     * 7 in portrait, fewer than 5 in landscape. With the five labels here, portrait is centred (5
     * < 7), while landscape keeps the layout's own params (5 is not < 5).
     */
    public final void centerPanel() {

        // Any orientation other than landscape, including an undefined one, takes the portrait
        // branch.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (buttonLabels.length < 7) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                panelLayout.setLayoutParams(params);
            }
        } else {
            if (buttonLabels.length < 5) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                panelLayout.setLayoutParams(params);
            }
        }
    }
}
