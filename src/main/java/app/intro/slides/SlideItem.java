/*
 * Holds the content and colours of one intro page, which IntroActivity's SlideAdapter reads each
 * time that page is built. Text and picture are fixed at construction, while the three colours
 * have defaults and setters.
 */
package app.intro.slides;

import android.graphics.Color;

/**
 * One intro slide: a title, a description and its picture. The picture is the Lottie animation
 * lottieRaw, or the drawable when lottieRaw is 0 or the animation cannot be loaded.
 */
public class SlideItem {

    public final String title;
    public final String description;
    public final int lottieRaw;
    public final int drawable;
    /**
     * The animation repeats while the slide is shown.
     */
    public final boolean loopAnimation;

    /**
     * The defaults are white text on dark grey. A changed colour shows on a page only when that
     * page is next built.
     */
    public int titleColor = Color.WHITE;
    public int descriptionColor = Color.WHITE;
    public int backgroundColor = Color.DKGRAY;

    public SlideItem(String title, String description, int lottieRaw, int drawable, boolean loopAnimation) {
        this.title = title;
        this.description = description;
        this.lottieRaw = lottieRaw;
        this.drawable = drawable;
        this.loopAnimation = loopAnimation;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
