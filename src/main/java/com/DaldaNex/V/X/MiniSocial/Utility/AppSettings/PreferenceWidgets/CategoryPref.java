/*
 * Preference category header used to group settings rows; every constructor calls super and then
 * initUiHelper. Colouring happens only in onBindViewHolder, so a change to
 * MainActivity.accentColor shows on the next bind.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.PreferenceWidgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.navigation.UiHelper;

/**
 * Category header whose title text is recoloured with accentColor on every bind.
 */
public class CategoryPref extends PreferenceCategory {


    public CategoryPref(Context context) {
        super(context);
        initUiHelper(context);
    }

    public CategoryPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUiHelper(context);

    }

    public CategoryPref(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUiHelper(context);

    }

    public final void initUiHelper(Context context) {
        UiHelper uiHelper = new UiHelper(context);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // super.onBindViewHolder runs first so the title view is filled in; the cast needs
        // android.R.id.title to be a TextView in the row layout.
        TextView category = (TextView) holder.findViewById(android.R.id.title);
        // Color.parseColor throws IllegalArgumentException if accentColor is not a valid colour
        // string.
        category.setTextColor(Color.parseColor(MainActivity.accentColor));

    }
}
