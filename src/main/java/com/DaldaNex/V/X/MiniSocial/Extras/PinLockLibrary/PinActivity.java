/*
 * Shows a PIN lock screen whose mode (create, change, or the "InputIncome" unlock check) comes
 * from whichever intent extra is present. In the unlock mode it also lets a fingerprint or a
 * device credential stand in for the PIN. onCreate builds the helpers, picks the mode and shows
 * the PinLockView. Only then does it wire the fingerprint button, because that step needs handler
 * and preferences to exist. A successful biometric result goes to
 * pinLockView.onUnlockResult(true), the same view that handles typed PINs.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.PinLockLibrary;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;

import co.infinum.goldfinger.Goldfinger;
import co.infinum.goldfinger.rx.RxGoldfinger;

import app.passcode.PinLockView;
import app.navigation.ActivityLauncher;
import app.navigation.AppPreferences;

import io.reactivex.observers.DisposableObserver;

public class PinActivity extends BaseActivityLanguage {

    /**
     * Set true in onStart and false in onStop, so other code can tell whether this screen is
     * visible.
     */
    public static boolean isForeground;

    public PinLockView pinLockView;

    public AppPreferences preferences;
    public ActivityLauncher navigator;
    public Handler handler;
    /**
     * Stays empty when the intent carries none of the three mode extras, and show() then receives
     * the empty string.
     */
    public String pinMode = "";

    /**
     * Sets up fingerprint authentication for the PIN lock UI.
     * Handles hardware checks, and sets up click listeners for fingerprint icon.
     */
    public void setupFingerprintButtons() {
        if (pinMode.equals("InputIncome")) {
            RxGoldfinger biometricAuth;

            biometricAuth = new RxGoldfinger.Builder(this).build();

            if (biometricAuth.hasFingerprintHardware() && biometricAuth.hasEnrolledFingerprint()) {
                // A tap waits 300 ms before prompting, while a long press prompts at once and
                // is consumed, so no tap prompt follows it.
                pinLockView.getFingerprintButton().setOnClickListener(v -> handler.postDelayed(() -> authenticateFingerprint(biometricAuth), 300));
                pinLockView.getFingerprintButton().setOnLongClickListener(v -> {
                    authenticateFingerprint(biometricAuth);
                    return true;
                });
            } else {
                // Without hardware or an enrolled fingerprint, the preference is forced to "false"
                // and the button layout is hidden. Any later call to authenticateFingerprint then
                // returns early.
                preferences.saveString("FingerprintSecurityKey", "false");

                pinLockView.getFingerprintLayout().setVisibility(View.GONE);
            }
        }
    }

    public final void authenticateFingerprint(RxGoldfinger biometricAuth) {
        // The prompt is shown only when the preference is exactly "true", the device runs API 23
        // or newer, and biometricAuth.canAuthenticate() holds.
        if (!preferences.getString("FingerprintSecurityKey").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !biometricAuth.canAuthenticate()) {
            return;
        }

        Goldfinger.PromptParams.Builder builder = new Goldfinger.PromptParams.Builder(this);
        builder.title(getString(R.string.app_lock));
        builder.description(getString(R.string.app_lock_message));

        // Lets the system prompt fall back to the device PIN, pattern or password.
        builder.deviceCredentialsAllowed(true);

        biometricAuth.authenticate(builder.build()).subscribe(new DisposableObserver<Goldfinger.Result>() {
            @Override
            public void onNext(Goldfinger.Result result) {
                handleFingerprintResult(result);
            }

            // An error from the observable is swallowed here; only results delivered through
            // onNext reach handleFingerprintResult.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void handleFingerprintResult(@NonNull Goldfinger.Result pResult) {

        // Only SUCCESS and ERROR change the view; every other result type falls to the empty
        // default and is ignored.
        switch (pResult.type()) {
            case SUCCESS:
                {
                    pinLockView.onUnlockResult(true);
                    break;
                }
            case ERROR:
                {
                    pinLockView.showError(getString(R.string.error), getString(R.string.app_lock), true);
                    break;
                }
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // In the unlock mode, back does not finish this screen but launches AutoLogin, so back
        // never simply pops the lock.
        if (pinMode.equals("InputIncome")) {
            navigator.launchActivity(AutoLogin.class, AutoLogin.isActive, "", "", R.anim.scale_up, R.anim.scale_down);
        } else {
            finish();
            overridePendingTransition(R.anim.scale_up, R.anim.scale_down);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity is rebuilt, and onCreate derives pinMode again from the same intent.
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_lock_activity);

        preferences = new AppPreferences(this);
        pinLockView = new PinLockView(this);
        navigator = new ActivityLauncher(this);
        handler = new Handler();

        // With no intent extras at all, the PIN view is not shown and the fingerprint button is
        // not wired.
        Intent mPinView = getIntent();
        if (mPinView != null && mPinView.getExtras() != null) {
            if (mPinView.hasExtra("Create Pin")) {
                pinMode = "Create Pin";
            } else if (mPinView.hasExtra("Change Pin")) {
                pinMode = "Change Pin";
            } else if (mPinView.hasExtra("InputIncome")) {
                pinMode = "InputIncome";
            }

            pinLockView.show(pinMode);

            setupFingerprintButtons();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }
}
