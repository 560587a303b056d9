package com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Template that shows one native ad: headline, advertiser, body and call-to-action button. Its
 * views are built in code, so a layout only needs to place the template itself.
 */
public class NativeAdsTemplateView extends FrameLayout {

    public UnifiedNativeAd nativeAd;
    public final TextView headlineView;
    public final TextView advertiserView;
    public final TextView bodyView;
    public final Button callToActionView;

    public NativeAdsTemplateView(Context context) {
        this(context, null);
    }

    public NativeAdsTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        advertiserView = new TextView(context);
        bodyView = new TextView(context);
        callToActionView = new Button(context);
        column.addView(headlineView);
        column.addView(advertiserView);
        column.addView(bodyView);
        column.addView(callToActionView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until an ad loads: AdManager binds it and makes the template visible then.
        setVisibility(GONE);
    }

    /**
     * Binds the ad's texts.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());
        advertiserView.setText(nativeAd.getAdvertiser());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

    /**
     * Releases the bound ad and clears its texts. Safe to call with no ad bound.
     */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        headlineView.setText("");
        advertiserView.setText("");
        bodyView.setText("");
        callToActionView.setText("");
    }
}
