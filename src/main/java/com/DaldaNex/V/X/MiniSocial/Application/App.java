/*
 * Sets up the whole process before any screen opens. It wraps the base context in the saved
 * language before multidex is installed. onCreate then sets a global RxJava error handler, loads
 * the static isIndia flag from stored preferences and starts Firebase and Fresco. Last, it applies
 * an empty VM policy and builds a non-cancelable feedback prompt that carries the
 * collecting-option text.
 */
package com.DaldaNex.V.X.MiniSocial.Application;

import android.content.Context;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.DaldaNex.V.X.MiniSocial.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.main.base.lib.ui.feedback.prompt.FeedbackPrompt;
import app.language.LanguageHelper;
import app.navigation.AppPreferences;
import com.google.firebase.FirebaseApp;

import io.reactivex.plugins.RxJavaPlugins;

public class App extends MultiDexApplication {



    @Override
    public void attachBaseContext(Context base) {
        // The language is applied to the context before it reaches super, so resources resolved
        // through this application use the saved language.
        super.attachBaseContext(LanguageHelper.applyLanguage(base, LanguageHelper.getLanguage(base)));
        MultiDex.install(this);
    }



    static {
        // Runs once when the class loads, before any activity can inflate vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Errors passed to this handler are ignored.
        RxJavaPlugins.setErrorHandler(error -> {
        });
        // The stored value is read, but the result is not used.
        new AppPreferences(getApplicationContext()).getPreference("AllowCollecting").equals("true");
        // The country stored by an earlier run; each new lookup's save keeps isIndia in step.
        AppPreferences.isIndia = new AppPreferences(getApplicationContext()).getString("countryCode").equals("IN");

        // A RuntimeException from either initializer is caught so startup goes on; if Firebase
        // throws, Fresco is skipped.
        try {
            FirebaseApp.initializeApp(this);
            Fresco.initialize(this);
        } catch (RuntimeException e) {
            e.getMessage();
        }
        // A builder with no detections or penalties set yields a VM policy that checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        FeedbackPrompt.Builder builder = new FeedbackPrompt.Builder(getApplicationContext());
        builder.setCancelable(false);
        builder.setEnabled(true);
        builder.setMessage(getString(R.string.collecting_option_description));
        builder.build();
    }

}
