/*
 * Hosts a ViewPager of intro slides whose content a subclass supplies after onCreate, through
 * setSlides, setBackgroundColors, setTypeface and the button setters. Each page change moves the
 * dot indicator and recolours the status bar, navigation bar and bottom bar from the colour list.
 * The start button runs finishIntro, which decides from stored preferences whether to route onward
 * or just close. Slides and colours are separate lists matched by position.
 */
package app.intro.slides;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.BaseAppIntro.CircleIndicatorView;
import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the intro: a pager of slides with a dot indicator and a "get started" button in a
 * bottom bar. The subclass hands in the slides, their colours, the button style and the font.
 * "Get started" ends the intro: AppIntroPref is stored as "false" and, on the first run, the app
 * goes on along the splash's route (first setup, login or main screen).
 */
public class IntroActivity extends BaseActivityLanguage {

    public ViewPager slidePager;
    public CircleIndicatorView pageIndicator;
    public LinearLayout bottomBar;
    public Button startButton;

    public List<SlideItem> slides = new ArrayList<>();
    /**
     * One colour per slide, used for the status bar and the bottom bar of that slide.
     */
    public List<Integer> backgroundColors = new ArrayList<>();
    /**
     * Applied to the button at once and to pages as they are built. Pages already built keep their
     * old font.
     */
    public Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setter below uses the views found here, so they work only after this onCreate has
        // run.
        setContentView(R.layout.activity_intro);

        slidePager = findViewById(R.id.intro_pager);
        pageIndicator = findViewById(R.id.intro_indicator);
        bottomBar = findViewById(R.id.intro_bottom_bar);
        startButton = findViewById(R.id.intro_button);

        // The bottom bar stays hidden until showBottomBar.
        bottomBar.setVisibility(View.GONE);
        startButton.setOnClickListener(v -> finishIntro());
        // The listener fires only on a page change. The first page's colour is therefore applied
        // by setSlides and setBackgroundColors instead.
        slidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);
                applyPageColor(position);
            }
        });
    }

    public void setButtonText(String text) {
        startButton.setText(text);
    }

    public void styleButton(String iconColor, String textColor) {
        new UiHelper(this).styleButton(startButton, iconColor, textColor);
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void setBackgroundColors(List<Integer> colors) {
        backgroundColors = colors;
        // Applies the colour of the page already showing, so colours set after the slides take
        // effect without a swipe.
        applyPageColor(slidePager.getCurrentItem());
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (typeface != null) {
            startButton.setTypeface(typeface);
        }
    }

    public void setSlides(List<SlideItem> slides) {
        this.slides = slides;
        // A new adapter rebuilds every page from the new list. The indicator is then resized to
        // the slide count and moved to the current item.
        slidePager.setAdapter(new SlideAdapter());
        pageIndicator.setPageIndicators(slides.size());
        pageIndicator.setCurrentPage(slidePager.getCurrentItem());
        pageIndicator.requestLayout();
        applyPageColor(slidePager.getCurrentItem());
    }

    /**
     * Pages without a colour of their own keep the current bars.
     */
    public final void applyPageColor(int position) {
        // Example: with three colours and page 3 selected, the index is out of range and the bars
        // keep their current colour.
        if (position < 0 || position >= backgroundColors.size()) {
            return;
        }
        int color = backgroundColors.get(position);
        // Window bar colours are set only from Lollipop on; older versions recolour only the
        // bottom bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
            getWindow().setNavigationBarColor(color);
        }
        bottomBar.setBackgroundColor(color);
    }

    /**
     * The intro shown by the splash (AppIntroPref "true") continues along the splash's route.
     * Opened again later (About), it just closes.
     */
    public void finishIntro() {
        AppPreferences preferences = new AppPreferences(this);
        // This read must come before the save below. Reversing the two lines would always treat
        // the intro as a repeat.
        boolean firstRun = preferences.getString("AppIntroPref").equals("true");
        preferences.saveString("AppIntroPref", "false");

        if (firstRun) {
            ActivityLauncher navigator = new ActivityLauncher(this);
            // The checks run in this order: a pending first setup wins over login, and login is
            // chosen only when no C_User value is stored.
            if (preferences.getString("FirstSetupClass").equals("true")) {
                navigator.launchActivity(FirstSetupClass.class, false, null, null, R.anim.zoom_in, R.anim.zoom_out);
            } else if (preferences.getString("C_User").equals("")) {
                navigator.launchActivity(LoginActivity.class, false, "LoginActivity", "https://touch.facebook.com/login", R.anim.zoom_in, R.anim.zoom_out);
            } else {
                navigator.launchActivity(MainActivity.class, false, "", "", R.anim.fade_in, R.anim.fade_out);
            }
            // The intro finishes after the next screen is started, so it is not left in the back
            // stack.
            finish();
        } else {
            finish();
            // The transition override follows finish so that it applies to this closing.
            overridePendingTransition(R.anim.no_animation, R.anim.bottom_out);
        }
    }

    /**
     * One page per slide, built from R.layout.intro_slide.
     */
    public class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match a page to its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SlideItem slide = slides.get(position);
            View page = LayoutInflater.from(IntroActivity.this).inflate(R.layout.intro_slide, container, false);
            LottieAnimationView picture = page.findViewById(R.id.intro_slide_picture);
            TextView title = page.findViewById(R.id.intro_slide_title);
            TextView description = page.findViewById(R.id.intro_slide_description);

            // Each page is painted from its SlideItem.backgroundColor, while the bar colours come
            // from backgroundColors.
            page.setBackgroundColor(slide.backgroundColor);
            title.setText(slide.title);
            title.setTextColor(slide.titleColor);
            description.setText(slide.description);
            description.setTextColor(slide.descriptionColor);
            if (typeface != null) {
                title.setTypeface(typeface, Typeface.BOLD);
                description.setTypeface(typeface);
            }

            // A slide without an animation shows its drawable; the drawable is also the fallback
            // when the animation fails to load.
            if (slide.lottieRaw == 0) {
                picture.setImageResource(slide.drawable);
            } else {
                picture.setFallbackResource(slide.drawable);
                picture.setAnimation(slide.lottieRaw);
                // A repeat count of 0 plays the animation once; INFINITE loops it.
                picture.setRepeatCount(slide.loopAnimation ? LottieDrawable.INFINITE : 0);
                picture.playAnimation();
            }

            // The adapter must add the page to the container itself; the pager only receives the
            // returned object.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages that leave the pager's range are removed, then rebuilt from their slide when
            // they return, so their animation starts again.
            container.removeView((View) object);
        }
    }
}
