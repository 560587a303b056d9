/*
 * Applies the language that LanguageHelper picks to the base context before the activity attaches
 * it, so each subclass inflates its resources in that language.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.language.LanguageHelper;

public class BaseActivityLanguage extends AppCompatActivity {
    @Override
    public void attachBaseContext(Context base) {
        Context newCtx = LanguageHelper.applyLanguage(base);
        super.attachBaseContext(newCtx);
    }
}
