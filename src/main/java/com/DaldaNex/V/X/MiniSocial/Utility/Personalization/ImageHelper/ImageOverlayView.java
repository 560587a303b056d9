/*
 * A RelativeLayout that inflates a two-button overlay (save and share) and colours both buttons
 * from the colours that MainActivity holds statically. The choice of colours depends on the theme
 * index from UiHelper. A viewer shows this view over a picture and installs its own click
 * listeners on the buttons through the two getters. Every constructor runs initViews. That step
 * creates the helper before the buttons are tinted, because tinting reads the theme index from it.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.navigation.UiHelper;

public class ImageOverlayView extends RelativeLayout {

    public FloatingActionButton primaryButton, secondaryButton;
    public UiHelper helper;

    public ImageOverlayView(Context context) {
        super(context);
        initViews();
    }

    /**
     * For theme indices 1, 2, 5 and 6 the background comes from the accent colour and the ripple
     * from the contrast text colour. Any other index uses the main and accent colours. Both state
     * entries match an enabled button, and ColorStateList returns its first match, so the first
     * colour in each array is the one applied.
     */
    public final void applyButtonTint(FloatingActionButton button) {
        int theme = helper.getThemeIndex();

        if (theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            button.setSupportBackgroundTintList(
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_enabled},
                                    new int[]{android.R.attr.state_enabled}
                            },
                            new int[]{
                                    Color.parseColor(MainActivity.accentColor),
                                    Color.parseColor(MainActivity.contrastTextColor)
                            }
                    )
            );

            // This expects contrastTextColor as "#RRGGBB". For example "#FFFFFF" becomes
            // "#5AFFFFFF", a ripple with alpha 0x5A (90 of 255, about 35%).
            button.setRippleColor(Color.parseColor("#5A" + MainActivity.contrastTextColor.substring(1)));
        } else {
            button.setSupportBackgroundTintList(
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_enabled},
                                    new int[]{android.R.attr.state_enabled}
                            },
                            new int[]{
                                    Color.parseColor(MainActivity.mainColor),
                                    Color.parseColor(MainActivity.accentColor)
                            }
                    )
            );

            // The accent colour may be "#AARRGGBB": its last six digits take the alpha prefix
            button.setRippleColor(Color.parseColor("#5A" + MainActivity.accentColor.substring(MainActivity.accentColor.length() - 6)));
        }
    }

    /**
     * The icon is tinted by a colour filter from the same theme split as applyButtonTint: the
     * contrast text colour on indices 1, 2, 5 and 6, and the accent colour otherwise.
     */
    public final void setButtonIcon(FloatingActionButton button, int icon) {
        button.setImageResource(icon);

        int theme = helper.getThemeIndex();

        if (theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            button.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
        } else {
            button.setColorFilter(Color.parseColor(MainActivity.accentColor));
        }
    }

    public FloatingActionButton getPrimaryButton() {
        return primaryButton;
    }

    public FloatingActionButton getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * The helper must exist before applyButtonTint and setButtonIcon run, because both call
     * helper.getThemeIndex().
     */
    public final void initViews() {
        helper = new UiHelper(getContext());

        // With a non-null root, inflate attaches the layout to this view and returns the root. So
        // v is this overlay itself, and GONE hides the whole overlay until its host shows it.
        View v = RelativeLayout.inflate(getContext(), R.layout.view_image_overlay, this);
        v.setBackgroundColor(Color.TRANSPARENT);
        v.setVisibility(GONE);

        primaryButton = v.findViewById(R.id.btnPrimary);
        secondaryButton = v.findViewById(R.id.btnSecondary);

        applyButtonTint(primaryButton);
        applyButtonTint(secondaryButton);

        setButtonIcon(primaryButton, R.drawable.ic_save_24dp);
        setButtonIcon(secondaryButton, R.drawable.ic_share_24dp);
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
