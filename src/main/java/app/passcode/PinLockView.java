/*
 * Runs a four-digit passcode screen that is inflated into the host activity from a ViewStub and
 * works in one of three modes chosen by a string: "Create Pin", "InputIncome" (unlock) or "Change
 * Pin". show() inflates the layout, looks up the views, colors them from MainActivity's static
 * color strings, and then calls setupMode() to attach the keypad listeners for that mode. Each
 * digit tap appends to pinDisplay, and its length is the only counter; at four digits the mode's
 * listener compares the entry with the stored "PassCodeSave" preference or with the first entry.
 * The flags awaitingUnlock and awaitingFirstPin track which step comes next. Success saves or
 * accepts the PIN, removes the listeners and, after a delay posted on the main-thread handler,
 * finishes the activity or zooms the view out; failure goes through showError, which clears the
 * display and shakes the keypad.
 */
package app.passcode;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.daimajia.androidanimations.library.Techniques;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import animation.AnimationTypes;
import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;

public class PinLockView {
    public final AppCompatActivity activity;
    public final AppPreferences preferences;
    /**
     * Rebuilt from windowHelper each time the forgot button is tapped, so it only holds the
     * builder of the most recent dialog.
     */
    public MaterialAlertDialogBuilder dialogBuilder;
    public final UiHelper windowHelper;
    public final ViewAnimator animator;
    /**
     * Bound to the main looper, so every postDelayed callback below changes views on the UI
     * thread.
     */
    public final Handler handler;

    /**
     * Null until show() inflates the stub; bindViews dereferences it, so it must not run before
     * show().
     */
    public View rootView;
    public ScrollView scrollView;
    public ImageView lockIcon;
    public ImageView backspaceButton;
    /**
     * Shows the digits typed so far, and its length decides when a four-digit entry is complete.
     * bindViews removes its key listener, so only the keypad listeners change it.
     */
    public EditText pinDisplay;
    public TextView digitOne;
    public TextView digitTwo;
    public TextView digitThree;
    public TextView digitFour;
    public TextView digitFive;
    public TextView digitSix;
    public TextView digitSeven;
    public TextView digitEight;
    public TextView digitNine;
    public TextView digitZero;
    public TextView statusText;
    public TextView forgotButton;
    public LinearLayout keypad;
    public LinearLayout fingerprintLayout;
    public FloatingActionButton fingerprintButton;
    public TextView titleText;

    /**
     * Set by setupMode and read again in onUnlockResult to choose between finishing the activity
     * and zooming the view out.
     */
    public String mode;
    public String enteredPin = "";
    /**
     * First four-digit entry in create or change flows; a confirmation entry must equal it before
     * anything is saved.
     */
    public String firstPin = "";
    public String confirmPin = "";
    /**
     * Scratch copy used only by the backspace listener while it trims the last character.
     */
    public String tempPin = "";
    /**
     * True while the next four digits count as the first entry; set false after it and set back to
     * true when a confirmation does not match.
     */
    public boolean awaitingFirstPin = true;
    /**
     * Read only by bindVerifyKey: true until the current stored PIN has been entered correctly,
     * after which new-PIN entry begins.
     */
    public boolean awaitingUnlock = true;

    /**
     * Creates only the helpers; no view is touched here, so show() must run before any method that
     * uses the view fields.
     */
    public PinLockView(AppCompatActivity activity) {
        this.activity = activity;

        this.preferences = new AppPreferences(this.activity);
        this.windowHelper = new UiHelper(this.activity);
        this.animator = new ViewAnimator(this.activity);

        // Handlers
        this.handler = new Handler(Looper.getMainLooper());
    }

    public FloatingActionButton getFingerprintButton() {
        return fingerprintButton;
    }

    /**
     * Must run after bindViews, since every view field is dereferenced. Color.parseColor throws
     * IllegalArgumentException if one of MainActivity's color strings is not a valid color.
     */
    public final void applyTheme() {

        scrollView.setBackgroundColor(Color.parseColor(MainActivity.mainColor));

        pinDisplay.setHintTextColor(Color.parseColor(MainActivity.textColor));
        statusText.setTextColor(Color.parseColor(MainActivity.textColor));
        pinDisplay.setTextColor(Color.parseColor(MainActivity.textColor));

        digitOne.setTextColor(Color.parseColor(MainActivity.textColor));
        digitTwo.setTextColor(Color.parseColor(MainActivity.textColor));
        digitThree.setTextColor(Color.parseColor(MainActivity.textColor));
        digitFour.setTextColor(Color.parseColor(MainActivity.textColor));
        digitFive.setTextColor(Color.parseColor(MainActivity.textColor));
        digitSix.setTextColor(Color.parseColor(MainActivity.textColor));
        digitSeven.setTextColor(Color.parseColor(MainActivity.textColor));
        digitEight.setTextColor(Color.parseColor(MainActivity.textColor));
        digitNine.setTextColor(Color.parseColor(MainActivity.textColor));
        digitZero.setTextColor(Color.parseColor(MainActivity.textColor));
        forgotButton.setTextColor(Color.parseColor(MainActivity.textColor));
        lockIcon.setColorFilter(Color.parseColor(MainActivity.textColor));
        backspaceButton.setColorFilter(Color.parseColor(MainActivity.textColor));
        titleText.setTextColor(Color.parseColor(MainActivity.textColor));
        tintButton(fingerprintButton);
        styleFabIcon(fingerprintButton);
    }

    /**
     * Gives the floating button an accent-colored background tint and a ripple derived from
     * MainActivity.contrastTextColor.
     */
    public final void tintButton(FloatingActionButton floatingActionButton) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                Color.parseColor(MainActivity.accentColor),
                Color.parseColor(MainActivity.contrastTextColor)
        };

        ColorStateList csl = new ColorStateList(states, colors);
        floatingActionButton.setSupportBackgroundTintList(csl);

        // Semi-transparent ripple in the contrast color
        floatingActionButton.setRippleColor(Color.parseColor("#5A" + MainActivity.contrastTextColor.substring(1)));
    }

    /**
     * Clears the entry and plays a shake; currentStatus is shown at once and showStatus replaces
     * it after one second. With implementorCal true, the error is shown on the title and
     * fingerprint button, and the status text is left alone.
     */
    public void showError(String currentStatus, String showStatus, boolean implementorCal) {
        pinDisplay.setText("");
        if(implementorCal) {
            animator.showAndPlayTechnique(keypad, Techniques.Shake, 500);
            animator.showAndPlayTechnique(fingerprintButton, Techniques.Shake, 500);
            // The title switches to a resource picked by its raw id, and the fingerprint button is
            // tinted red with white.
            titleText.setText(activity.getString(2131886309));
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    Color.RED,
                    Color.WHITE
            };
            ColorStateList csl = new ColorStateList(states, colors);
            fingerprintButton.setSupportBackgroundTintList(csl);
            // After 1000 ms the title resource changes again and tintButton restores the theme
            // tint, undoing the red set just above.
            handler.postDelayed(() -> {
                titleText.setText(activity.getString(2131886307));
                tintButton(fingerprintButton);
            }, 1000);
        }else {
            // Status-only error path: the message shakes with the keypad, then after 1000 ms the
            // normal prompt fades back in.
            statusText.setText(currentStatus);
            animator.showAndPlayTechnique(statusText, Techniques.Shake, 500);
            animator.showAndPlayTechnique(keypad, Techniques.Shake, 500);
            handler.postDelayed(() -> {
                statusText.setText(showStatus);
                animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 300);
            }, 1000);
        }
    }

    public final void styleFabIcon(FloatingActionButton fab){
        // Set icon
        fab.setImageResource(R.drawable.baseline_fingerprint_24);

        // Set icon color (tint)
        fab.setColorFilter(Color.parseColor(MainActivity.contrastTextColor));
    }

    /**
     * Caches every view from rootView and sets the system bar colors through windowHelper; the
     * view fields stay null until this has run.
     */
    public final void bindViews() {
        windowHelper.setStatusAndNavigationBarColor(this.activity, 0, Color.parseColor(MainActivity.secondaryColor), false, 0);
        scrollView = rootView.findViewById(R.id.rePassCodeScrollView);
        lockIcon = rootView.findViewById(R.id.reLock);
        backspaceButton = rootView.findViewById(R.id.reDeleteBtn);
        fingerprintLayout = rootView.findViewById(R.id.fpLayout);
        fingerprintButton = rootView.findViewById(R.id.fingerprint_button);
        titleText = rootView.findViewById(R.id.titleText);
        keypad = rootView.findViewById(R.id.keymapLinearLayout);
        pinDisplay = rootView.findViewById(R.id.digitsTextView);
        digitOne = rootView.findViewById(R.id.digit1_textview);
        digitTwo = rootView.findViewById(R.id.digit2_textview);
        digitThree = rootView.findViewById(R.id.digit3_textview);
        digitFour = rootView.findViewById(R.id.digit4_textview);
        digitFive = rootView.findViewById(R.id.digit5_textview);
        digitSix = rootView.findViewById(R.id.digit6_textview);
        digitSeven = rootView.findViewById(R.id.digit7_textview);
        digitEight = rootView.findViewById(R.id.digit8_textview);
        digitNine = rootView.findViewById(R.id.digit9_textview);
        digitZero = rootView.findViewById(R.id.digit0_textview);
        statusText = rootView.findViewById(R.id.statusTextView);
        forgotButton = rootView.findViewById(R.id.digit_forgot_textview);

        // Makes the lock icon square, with each side one fifth of
        // windowHelper.getScreenDimension(false); a value of 1080 gives a 216 by 216 layout.
        lockIcon.setLayoutParams(
                new LinearLayout.LayoutParams(
                        (windowHelper.getScreenDimension(false) / 5),
                        (windowHelper.getScreenDimension(false) / 5)
                )
        );

        backspaceButton.setImageResource(R.drawable.baseline_arrow_back_24);
        // With no key listener the field cannot be edited by the soft keyboard, so digits enter
        // only through the keypad TextViews.
        pinDisplay.setKeyListener(null);
        pinDisplay.setText("");
    }

    // Mode Actions
    public final void completePinSetup() {
        clearKeyListeners();
        // confirmPin equals firstPin here, because the caller checks that before calling.
        preferences.saveString("PassCodeSave", confirmPin);
        preferences.saveString("SecurityKey", "true");
        lockIcon.setImageResource(R.drawable.baseline_lock_open_24);
        statusText.setText(activity.getString(R.string.repass_text10));
        animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 500);
        // The one-second delay leaves time for the fade-in of the success message before the
        // activity closes with its exit animation.
        handler.postDelayed(() -> {
            activity.finish();
            activity.overridePendingTransition(R.anim.view_anim_1, R.anim.view_anim_5);
        }, 1000);
    }

    /**
     * Reached from bindCreateKey in "Create Pin" mode. It does the same save and finish steps as
     * completePinSetup and differs only in the status string shown.
     */
    public final void completePinChange() {
        clearKeyListeners();
        preferences.saveString("PassCodeSave", confirmPin);
        preferences.saveString("SecurityKey", "true");
        lockIcon.setImageResource(R.drawable.baseline_lock_open_24);
        statusText.setText(activity.getString(R.string.repass_text16));
        animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 500);
        handler.postDelayed(() -> {
            activity.finish();
            activity.overridePendingTransition(R.anim.view_anim_1, R.anim.view_anim_5);
        }, 1000);
    }

    /**
     * Ends an unlock attempt: listeners are removed first so no further taps count, then the icon
     * and status change. isMatched picks between a green fingerprint tint with a new title and a
     * Landing animation on the status.
     */
    public void onUnlockResult(boolean isMatched) {
        clearKeyListeners();
        pinDisplay.setText("");
        lockIcon.setImageResource(R.drawable.baseline_lock_open_right_24);
        statusText.setText(activity.getString(R.string.repass_text21));
        if (isMatched) {
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    Color.parseColor("#388E3C"),
                    Color.WHITE
            };
            ColorStateList csl = new ColorStateList(states, colors);
            fingerprintButton.setSupportBackgroundTintList(csl);
            titleText.setText(activity.getString(R.string.repass_text15));
        } else {
            animator.showAndPlayTechnique(statusText, Techniques.Landing, 300);
        }
        // After 300 ms, unlock mode finishes the activity; any other mode zooms the lock view out
        // instead.
        handler.postDelayed(() -> {
            if (mode.equals("InputIncome")) {
                activity.finish();
                activity.overridePendingTransition(R.anim.view_anim_1, R.anim.view_anim_5);
            } else {
                animator.animateIn(scrollView, AnimationTypes.Type.ZOOM_OUT, 200);
            }
        }, 300);
    }

    public LinearLayout getFingerprintLayout() {
        return fingerprintLayout;
    }

    /**
     * Removes the click handlers from all digits, the forgot button and backspace, so taps made
     * during an exit animation cannot restart a flow; the fingerprint button keeps its listener.
     */
    public final void clearKeyListeners() {
        digitOne.setOnClickListener(null);
        digitTwo.setOnClickListener(null);
        digitThree.setOnClickListener(null);
        digitFour.setOnClickListener(null);
        digitFive.setOnClickListener(null);
        digitSix.setOnClickListener(null);
        digitSeven.setOnClickListener(null);
        digitEight.setOnClickListener(null);
        digitNine.setOnClickListener(null);
        digitZero.setOnClickListener(null);
        forgotButton.setOnClickListener(null);
        backspaceButton.setOnClickListener(null);
    }

    /**
     * Change flow in three steps: verify the stored PIN, take a new PIN, then confirm it.
     * awaitingUnlock and awaitingFirstPin choose the step each time four digits are complete.
     */
    public final void bindVerifyKey(TextView digit) {
        digit.setOnClickListener(view -> {
            String key = digit.getText().toString();
            pinDisplay.append(key);
            // There is no early return at four digits; every branch except a successful
            // confirmation clears pinDisplay itself. A successful confirmation removes the
            // listeners instead.
            if (pinDisplay.length() == 4) {
                if (awaitingUnlock) {
                    enteredPin = pinDisplay.getText().toString();
                    // The typed PIN is compared with the stored "PassCodeSave" string; if no PIN
                    // was saved, no four-digit entry can match.
                    if (enteredPin.equals(preferences.getString("PassCodeSave"))) {
                        awaitingUnlock = false;
                        lockIcon.setImageResource(R.drawable.baseline_lock_open_right_24);
                        statusText.setText(activity.getString(R.string.repass_text4));
                        animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 500);
                    } else {
                        // The flow stays in the verify step; showError clears the display and
                        // shows the prompt that asks for the current PIN again.
                        awaitingUnlock = true;
                        showError(activity.getString(R.string.repass_text17), activity.getString(R.string.repass_text2), false);
                    }
                    pinDisplay.setText("");
                } else if (awaitingFirstPin) {
                    firstPin = pinDisplay.getText().toString();
                    statusText.setText(activity.getString(R.string.repass_text3));
                    animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 500);
                    pinDisplay.setText("");
                    awaitingFirstPin = false;
                } else {
                    confirmPin = pinDisplay.getText().toString();
                    if (firstPin.equals(confirmPin)) {
                        completePinSetup();
                    } else {
                        // A mismatch returns to the first-entry step, not to verification, because
                        // awaitingUnlock stays false. For example, 1234 and then 1243 asks for a
                        // new PIN again.
                        awaitingFirstPin = true;
                        showError(activity.getString(R.string.repass_text17), activity.getString(R.string.repass_text4), false);
                    }
                }
            }
        });
    }

    /**
     * Unlock flow: the fourth digit triggers one comparison with the stored PIN.
     */
    public final void bindUnlockKey(TextView digit) {
        digit.setOnClickListener(view -> {
            // Ignores taps while four digits are still shown, for example during the one-second
            // error window before showError restores the prompt.
            if (pinDisplay.length() == 4) {
                return;
            }
            String key = digit.getText().toString();
            pinDisplay.append(key);
            if (pinDisplay.length() == 4) {
                enteredPin = pinDisplay.getText().toString();
                if (enteredPin.equals(preferences.getString("PassCodeSave"))) {
                    // A match passes false to onUnlockResult, so the Landing-animation branch runs
                    // and the green tint is not applied; then the activity finishes, because mode
                    // is "InputIncome".
                    onUnlockResult(false);
                } else {
                    // A mismatch shows one message briefly and then returns to the unlock prompt;
                    // the display is cleared, so the next four taps form a new attempt.
                    showError(activity.getString(R.string.repass_text17), activity.getString(R.string.repass_text5), false);
                }
            }
        });
    }

    /**
     * Stores the mode, binds backspace and forgot for all modes, and then binds the digit keys for
     * the chosen mode. Views must already be bound.
     */
    public final void setupMode(String selectPin) {
        this.mode = selectPin;
        backspaceButton.setOnClickListener(view -> {
            // Backspace drops the last character, so "123" becomes "12"; with an empty display it
            // just sets it to empty again.
            if (pinDisplay.getText().length() != 0) {
                tempPin = pinDisplay.getText().toString();
                tempPin = tempPin.substring(0, tempPin.length() - 1);
                pinDisplay.setText(tempPin);
            } else {
                pinDisplay.setText("");
            }
        });
        // Forgot opens a confirmation dialog whose positive button logs out all accounts.
        forgotButton.setOnClickListener(view -> {
            // Skips building the dialog while the activity is finishing, so no dialog is shown on
            // a closing window.
            if (!activity.isFinishing()) {
                dialogBuilder = windowHelper.createDialogBuilder();
                dialogBuilder.setIcon(windowHelper.getTintedIcon(R.drawable.baseline_lock_reset_24));
                dialogBuilder.setTitle(activity.getString(R.string.repass_text20))
                        .setMessage(activity.getString(R.string.repass_text19))
                        .setNegativeButton(activity.getString(R.string.global_text5), (dialog, which) -> {
                            System.gc();
                        })
                        .setPositiveButton(activity.getString(R.string.global_text6), (dialog, id) -> {
                            // The logout runs 300 ms after the click, on the main handler.
                            handler.postDelayed(windowHelper::logOutAllAccounts, 300);
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                // Buttons exist only once the dialog is shown, so their accent color is applied in
                // the show listener rather than right after create().
                alertDialog.setOnShowListener(dialog -> {
                    Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                    negativeButton.setTextColor(Color.parseColor(MainActivity.accentColor));
                });
                alertDialog.show();
            }
        });
        // The cases compare exact strings. An unmatched mode leaves the digit keys with no
        // listeners, and a null argument throws NullPointerException in the switch.
        switch (selectPin) {
            case "Create Pin":
                lockIcon.setImageResource(R.drawable.baseline_lock_open_right_24);
                statusText.setText(activity.getString(R.string.repass_text4));
                // Create and change modes remove the forgot listener that was set above, so only
                // unlock mode keeps the reset dialog.
                forgotButton.setOnClickListener(null);
                bindCreateKey(digitOne);
                bindCreateKey(digitTwo);
                bindCreateKey(digitThree);
                bindCreateKey(digitFour);
                bindCreateKey(digitFive);
                bindCreateKey(digitSix);
                bindCreateKey(digitSeven);
                bindCreateKey(digitEight);
                bindCreateKey(digitNine);
                bindCreateKey(digitZero);
                break;
            case "InputIncome":
                lockIcon.setImageResource(R.drawable.baseline_lock_open_24);
                statusText.setText(activity.getString(R.string.repass_text5));
                forgotButton.setVisibility(View.VISIBLE);
                // The fingerprint controls appear only when the "FingerprintSecurityKey"
                // preference holds the string "true".
                if (preferences.getString("FingerprintSecurityKey").equals("true")) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                    fingerprintButton.show();
                    titleText.setText(activity.getString(R.string.repass_text7));
                }
                bindUnlockKey(digitOne);
                bindUnlockKey(digitTwo);
                bindUnlockKey(digitThree);
                bindUnlockKey(digitFour);
                bindUnlockKey(digitFive);
                bindUnlockKey(digitSix);
                bindUnlockKey(digitSeven);
                bindUnlockKey(digitEight);
                bindUnlockKey(digitNine);
                bindUnlockKey(digitZero);
                break;
            case "Change Pin":
                lockIcon.setImageResource(R.drawable.baseline_lock_open_24);
                statusText.setText(activity.getString(R.string.repass_text2));
                forgotButton.setOnClickListener(null);
                bindVerifyKey(digitOne);
                bindVerifyKey(digitTwo);
                bindVerifyKey(digitThree);
                bindVerifyKey(digitFour);
                bindVerifyKey(digitFive);
                bindVerifyKey(digitSix);
                bindVerifyKey(digitSeven);
                bindVerifyKey(digitEight);
                bindVerifyKey(digitNine);
                bindVerifyKey(digitZero);
                break;
        }
    }

    /**
     * Entry point. The stub can be inflated only once, so this must be called once per activity
     * instance.
     */
    public void show(String selectPin) {
        // Locks the current orientation while the passcode screen is shown.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        ViewStub stub = this.activity.findViewById(R.id.reLockViewID);
        // ViewStub.inflate replaces the stub in the hierarchy; a second inflate on the same stub
        // throws IllegalStateException.
        rootView = stub.inflate();
        stub.setVisibility(View.VISIBLE);

        // The order matters: bindViews needs rootView, applyTheme needs the bound views, and
        // setupMode needs both the views and the theme before it attaches listeners.
        bindViews();
        applyTheme();
        setupMode(selectPin);
    }

    /**
     * Create flow in two steps: a first entry, then a confirmation that must match it.
     */
    public final void bindCreateKey(TextView digit) {
        digit.setOnClickListener(view -> {
            String key = digit.getText().toString();
            pinDisplay.append(key);
            if (pinDisplay.length() == 4) {
                if (awaitingFirstPin) {
                    firstPin = pinDisplay.getText().toString();
                    statusText.setText(activity.getString(R.string.repass_text3));
                    animator.showAndPlayTechnique(statusText, Techniques.FadeIn, 500);
                    pinDisplay.setText("");
                    awaitingFirstPin = false;
                } else {
                    confirmPin = pinDisplay.getText().toString();
                    if (firstPin.equals(confirmPin)) {
                        completePinChange();
                    } else {
                        // A mismatch resets to the first-entry step; showError clears the display
                        // and shows the create prompt again, and the old firstPin is overwritten
                        // by the next entry.
                        awaitingFirstPin = true;
                        showError(activity.getString(R.string.repass_text17), activity.getString(R.string.repass_text4), false);
                    }
                }
            }
        });
    }
}
