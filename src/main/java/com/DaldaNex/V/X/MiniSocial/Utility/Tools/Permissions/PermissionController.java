/*
 * onCreate takes the request name from the first extra key and passes it to askFor, which either
 * starts one system request or closes the screen at once. Every path ends in finishRequest: the
 * overlay path through onActivityResult, and runtime permissions through
 * onRequestPermissionsResult, whatever the user answered. onStart and onStop keep the open flag in
 * step with the screen's visibility.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;

import app.navigation.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen without a window of its own that asks for the runtime permission named by its extra and
 * closes when the user has answered. The extra's key and value are the same name:
 * ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE or RECORD_AUDIO ask for that permission,
 * DEFAULT_PERMISSION asks for every permission of UiHelper.permissions, and
 * DIALOG_OVERLAY_PERMISSION opens the system screen that allows drawing over other apps.
 */
public class PermissionController extends BaseActivityLanguage {

    // Request codes of the two kinds of request
    public static final int PERMISSION_REQUEST = 100;
    public static final int OVERLAY_REQUEST = 101;

    /**
     * True while the screen is open, so callers do not open it a second time.
     */
    public static boolean isChatHeadBubbleAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when the intent has no extras, and askFor then falls to the default branch
        // and closes at once.
        String request = "";
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            // Only the first key is read; with several extras the key set's iteration order
            // decides which one is used, so the screen expects exactly one extra.
            request = intent.getExtras().keySet().iterator().next();
        }

        // Asked only once: a re-created screen waits for the answer of the first request
        if (savedInstanceState == null) {
            askFor(request);
        }
    }

    /**
     * Asks for the permissions of the request name, or closes at once when there is nothing to
     * ask.
     */
    public final void askFor(String request) {
        if (request.equals("DIALOG_OVERLAY_PERMISSION")) {
            // Below Android M, drawing over other apps needs no runtime grant, and an app that
            // already holds it needs no settings screen, so both cases close at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // The package: URI opens the overlay setting for this app only, not the full list
                // of apps.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), OVERLAY_REQUEST);
            } else {
                finishRequest();
            }
            return;
        }

        String[] wanted;
        switch (request) {
            case "ACCESS_FINE_LOCATION":
                // Fine and coarse location are asked for together in one system dialog.
                wanted = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            case "CAMERA":
                wanted = new String[]{Manifest.permission.CAMERA};
                break;
            case "READ_EXTERNAL_STORAGE":
                wanted = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case "RECORD_AUDIO":
                wanted = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            case "DEFAULT_PERMISSION":
                wanted = new UiHelper(this).permissions;
                break;
            default:
                // An unknown name gives an empty list, which leaves nothing missing and closes the
                // screen.
                wanted = new String[]{};
                break;
        }

        // Only the permissions not held yet are asked for
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            finishRequest();
        } else {
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The screen closes whether the permissions were granted or denied; this class does not
        // record the outcome.
        if (requestCode == PERMISSION_REQUEST) {
            finishRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST) {
            finishRequest();
        }
    }

    public final void finishRequest() {
        finish();
        // Zero for both animations makes the window-less screen disappear without any transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on start and cleared on stop, so the flag follows visibility rather than creation
        // and destruction.
        isChatHeadBubbleAvailable = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isChatHeadBubbleAvailable = false;
    }
}
