/*
 * Draws a row of page-indicator dots. Every page gets a dot in the unselected colour, and the
 * current page's dot is painted again on top in the selected colour. initPaints runs from both
 * constructors and picks the two colours from the theme index. It also fixes the dot diameter and
 * the spacing, which measureWidth, measureHeight and onDraw all share. Callers set the dot count
 * with setPageIndicators and move the highlight with setCurrentPage.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.BaseAppIntro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.navigation.UiHelper;

public class CircleIndicatorView
extends View {
    public Paint selectedPaint;
    public Paint unselectedPaint;
    /**
     * Pixel diameter of each dot; onDraw uses it as the y centre and half of it as the radius, so
     * a dot spans from d/2 to 3d/2 vertically.
     */
    public int circleDiameter;
    /**
     * Distance between dot centres, set in initPaints to twice the diameter, which leaves a gap of
     * one diameter between dots.
     */
    public int circleSpacing;
    public int pageCount;
    /**
     * Zero-based index of the dot drawn with selectedPaint.
     */
    public int currentPage;

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints(context);
    }

    public final void initPaints(Context context) {
        this.selectedPaint = new Paint();
        this.unselectedPaint = new Paint();
        // Themes 1 to 6 mark the current page with the accent colour
        switch (new UiHelper(context).getThemeIndex()) {
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: {
                this.selectedPaint.setColor(Color.parseColor(MainActivity.accentColor));
                this.unselectedPaint.setColor(Color.parseColor(MainActivity.textColor));
                break;
            }
            // Any other theme index uses the text colour for the current dot and the secondary
            // colour for the rest.
            default: {
                this.selectedPaint.setColor(Color.parseColor(MainActivity.textColor));
                this.unselectedPaint.setColor(Color.parseColor(MainActivity.secondaryColor));
            }
        }
        this.selectedPaint.setAntiAlias(true);
        this.unselectedPaint.setAntiAlias(true);
        this.circleDiameter = this.getResources().getDimensionPixelSize(2131165195);
        this.circleSpacing = this.circleDiameter * 2;
    }

    public final int measureHeight(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // 1073741824 is MeasureSpec.EXACTLY, so the parent's size is taken as is.
        if (specMode == 1073741824) {
            return specSize;
        }
        // Dots reach down to 1.5 diameters, so 2 diameters plus vertical padding fits them; e.g.
        // diameter 8 with 4 px padding each side gives 16 + 4 + 4 = 24.
        int result = this.circleDiameter * 2 + this.getPaddingTop() + this.getPaddingBottom();
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the wanted size is capped by the parent's
        // limit; UNSPECIFIED returns it uncapped.
        if (specMode == Integer.MIN_VALUE) {
            return Math.min(result, specSize);
        }
        return result;
    }

    public final int measureWidth(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == 1073741824) {
            return specSize;
        }
        // One spacing per page with no padding: 3 pages at diameter 8 give 16 * 3 = 48, and the
        // last dot, centred at 8 + 2 * 16 = 40, ends at 44.
        int result = this.circleSpacing * this.pageCount;
        if (specMode == Integer.MIN_VALUE) {
            return Math.min(result, specSize);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres start one diameter in from the left edge and step by circleSpacing.
        for (int i = 0; i < this.pageCount; ++i) {
            canvas.drawCircle(this.circleDiameter + i * this.circleSpacing, this.circleDiameter, this.circleDiameter / 2.0f, this.unselectedPaint);
        }
        // Painted after the loop so the selected colour covers the unselected dot at the same
        // centre.
        canvas.drawCircle(this.circleDiameter + this.currentPage * this.circleSpacing, this.circleDiameter, this.circleDiameter / 2.0f, this.selectedPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
    }

    public void setPageIndicators(int pageCount) {
        this.pageCount = pageCount;
        // invalidate only schedules onDraw; the width derived from pageCount is recomputed on the
        // next measure pass.
        this.invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.invalidate();
    }
}
