/*
 * Shows a crash screen built from the Intent extras that launched it (exception name, stack trace,
 * activity log) and from device and package info, and lets the user email a report, view or share
 * the full log, or restart the app. onCreate calls the setup methods in a fixed order, because
 * styling and click wiring read the fields that initHelpers and bindViews set. buildErrorLog
 * builds the report text once and caches it in errorLog, so the details dialog, the share text,
 * the email body and the saved file all carry the same text and the same "Current Date". Each
 * button posts its action 300 ms later on the shared Handler. sendReport saves the log to external
 * storage first and attaches the file only if it exists.
 */
package com.DaldaNex.V.X.MiniSocial.ContactTeam.ReportSection.ExceptionHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Languages.Base.BaseActivityLanguage;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;

import lib.shared.common.core.base.contact.report.feedback.FeedbackHelper;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ErrorActivity extends BaseActivityLanguage {

	/**
	 * Cache for the full report text; stays empty until buildErrorLog first runs, after which
	 * every call returns this same string.
	 */
	public String errorLog;
	public UiHelper styleHelper;
    public Handler handler;
    public ActivityLauncher actionHelper;
    public LottieAnimationView animationView;
    public NestedScrollView scrollView;
    public Toolbar toolbar;
    public TextView titleText;
    public TextView detailsText;
    public TextView summaryText;
    public Button reportButton;
    public Button detailsButton;
    public Button restartButton;
    /**
     * Set by saveLogToStorage once the log directory exists, even if the file could not be
     * created; null before any save, which sendReport checks.
     */
    public File logFile;
    /**
     * The details dialog last created; its button handlers dismiss through this field, and
     * onDestroy dismisses and clears it.
     */
    public AlertDialog dialog;
    public AlertDialog.Builder dialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        initHelpers();
        bindViews();
        applyStyling();
        setupClickListeners();
        showErrorDetails();
	}

    public final void initHelpers() {
        styleHelper = new UiHelper(this);
        // The no-argument Handler binds to the calling thread's Looper, the main thread here, so
        // the delayed click actions run on the UI thread.
        handler = new Handler();
        actionHelper = new ActivityLauncher(this);
    }

    public void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_label);
        detailsText = findViewById(R.id.details);
        animationView = findViewById(R.id.logo);
        scrollView = findViewById(R.id.error_scrollview);
        summaryText = findViewById(R.id.error_summary_label);

        reportButton = findViewById(R.id.bnt_report);
        detailsButton = findViewById(R.id.bnt_details);
        restartButton = findViewById(R.id.bnt_restart);
    }

    public final void applyStyling() {
        styleHelper.setStatusAndNavigationBarColor(this, 0, Color.parseColor("#ff2F477A"), false, 0);
        toolbar.setTitle(getString(R.string.crash_title));
        setSupportActionBar(toolbar);

        // Only configures the up arrow when an action bar exists; the arrow becomes a close icon,
        // and the tap is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Color.parseColor("#ff3b5998"));
        scrollView.setBackgroundColor(Color.parseColor("#fefefe"));

        animationView.setColorFilter(Color.parseColor("#ffE91E63"));
        styleHelper.loadLottieAnimation(animationView, true, "",
                R.raw.key,
                R.drawable.error_logo,
                false,
                "#ffE91E63",
                true,
                true,
                Techniques.FadeInUp,
                true,
                (int) getResources().getDimension(R.dimen.widget_margin_big),
                250,
                250);

        styleHelper.styleButton(reportButton, "#ffE91E63", "#ffffff");
        styleHelper.styleButton(detailsButton, "#ffE91E63", "#ffffff");
        styleHelper.styleButton(restartButton, "#ffE91E63", "#ffffff");

        summaryText.setTextColor(Color.parseColor("#444444"));
        // The summary reads "<error_summary_title> <crash_summary_label_title>", then a line
        // break, then error_summary_text.
        summaryText.setText(getString(R.string.error_summary_title) + " " + getString(R.string.crash_summary_label_title) + "\n" + getString(R.string.error_summary_text));
    }

    public final void setupClickListeners() {
        // Each tap posts its own delayed run, so two quick taps on a button run its action twice.
        reportButton.setOnClickListener(view -> handler.postDelayed(this::sendReport, 300));

        detailsButton.setOnClickListener(view -> handler.postDelayed(() -> {
            // A new builder and dialog are made on every tap, with the message taken from the
            // cached log text.
            dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            dialogBuilder.setTitle(getString(R.string.error_log))
                    .setMessage(buildErrorLog(this, getIntent()))
                    .setPositiveButton(getString(R.string.crash_details_share_log_title), (dialogInterface, which) -> {
                        dialog.dismiss();
                        shareLog();
                    })
                    .setNeutralButton(getString(R.string.close), (dialogInterface, which) -> dialog.dismiss());
            dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // Skips showing when the activity is already finishing, for example after a back press
            // within the 300 ms delay, since it has no usable window by then.
            if (!isFinishing()) {
                // getButton returns the dialog's buttons only once it is shown, so their text
                // colours are set in the show listener.
                dialog.setOnShowListener(dialogInterface -> {
                    TextView textButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    textButton.setTextColor(Color.parseColor("#ff3b5998"));

                    textButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    textButton.setTextColor(Color.parseColor("#ff3b5998"));
                });

                dialog.show();
            }
        }, 300));

        restartButton.setOnClickListener(view -> handler.postDelayed(() -> {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, then ActivityHandler is started with the bottom_in animation.
            finishAffinity();
            actionHelper.launchActivity(ActivityHandler.class, false, "", "", R.anim.nothing, R.anim.bottom_in);
        }, 300));
    }

    public final void showErrorDetails() {
        titleText.setTextColor(Color.GRAY);
        detailsText.setTextColor(Color.GRAY);
        try {
            // Asks for the text between "java.lang." and ":" in the EXCEPTION_NAME extra; if that
            // throws a NullPointerException, the title becomes the literal "NullPointerException".
            titleText.setText(styleHelper.substringBetween(getExceptionName(getIntent()), "java.lang.", ":"));
        } catch (NullPointerException e) {
            titleText.setText(NullPointerException.class.getSimpleName());
        }

        // The on-screen details hold only device and version info; the stack trace appears only in
        // the dialog, the share text and the report.
        String exceptionSummary = "Brand: " + Build.BRAND +
                "\nDevice: " + Build.DEVICE +
                "\nModel: " + Build.MODEL +
                "\nManufacturer: " + Build.MANUFACTURER +
                "\nProduct: " + Build.PRODUCT +
                "\nSDK: " + Build.VERSION.SDK_INT +
                "\nRelease: " + Build.VERSION.RELEASE +
                "\nApp Version: " + getVersionName(this) +
                "\n";

        detailsText.setText(exceptionSummary);
    }

    public final void sendReport() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Runs before the chooser is built so logFile is set for the attachment check; it also
        // fills the errorLog cache used on the next line.
        saveLogToStorage();
        final String errorInformation = buildErrorLog(this, getIntent());

        // feedbackEmails is a comma-separated list; trimming and then splitting on commas with any
        // surrounding whitespace turns "one , two" into ["one", "two"], and an empty string into a
        // single empty entry.
        String emailPattern = FeedbackHelper.feedbackEmails.trim();
        Pattern regex = Pattern.compile("\\s*,\\s*");
        String[] sendTo = regex.split(emailPattern);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.error_summary_title));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.error_report_message) + errorInformation);

        // Attaches the file only if a save succeeded, in this call or an earlier one; a path whose
        // creation failed is skipped here.
        if (logFile != null && logFile.exists()) {
            final Uri logUri = Uri.fromFile(logFile);
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
        }

        startActivity(Intent.createChooser(intent, getString(R.string.send_message)));
    }

    /**
     * Shares the same cached text with no recipients and no attachment, so any app that accepts
     * plain text can receive it.
     */
    public final void shareLog() {
        final String errorInformation = buildErrorLog(this, getIntent());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Marks the receiving activity to be cleared from the task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.error_summary_title));
        intent.putExtra(Intent.EXTRA_TEXT, errorInformation);

        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    public boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Does nothing unless external storage is mounted; write failures are printed and otherwise
     * ignored, so the report still goes out without an attachment.
     */
    public final void saveLogToStorage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isStorageMounted()) {
            final Date date = new Date();
            // The timestamp uses yyyy-MM-dd HH:mm:ss with the space replaced by "_", so the file
            // is "<app name>_Error-Log_<date>_<time>.txt", colons included.
            final String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date).replace(" ", "_");
            final String logName = getAppName(this) + "_Error-Log" + "_" + timeStamp;
            final String error = buildErrorLog(this, getIntent());
            final String logDir = Environment.getExternalStorageDirectory() + "/AppErrorLogs_Mini/";

            try {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (dir.exists()) {
                    boolean isCreated;
                    logFile = new File(logDir + logName + ".txt");
                    // createNewFile returns false when the file already exists, such as a second
                    // save within the same second; then nothing is written, but logFile still
                    // points at the existing file.
                    isCreated = logFile.createNewFile();
                    if (isCreated) {
                        FileOutputStream fileOutputStream = new FileOutputStream(logFile);
                        fileOutputStream.write(error.getBytes());
                        fileOutputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A labelRes of 0 means the label is not a string resource, so the literal nonLocalizedLabel
     * is used instead.
     */
    public String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Sections are written in order: device info, app info with install, update and current dates,
     * the stack trace, the optional user activities, then an end marker. The context and intent
     * matter only on the first call; later calls return the cached text. A missing stack-trace
     * extra is appended as the text "null".
     */
    public final String buildErrorLog(Context context, Intent intent) {
        if (TextUtils.isEmpty(errorLog)) {
            StringBuilder errorReport = new StringBuilder();
            errorReport.append("\n");
            errorReport.append("***** DEVICE INFO \n");
            errorReport.append("Brand: ");
            errorReport.append(Build.BRAND);
            errorReport.append("\n");
            errorReport.append("Device: ");
            errorReport.append(Build.DEVICE);
            errorReport.append("\n");
            errorReport.append("Model: ");
            errorReport.append(Build.MODEL);
            errorReport.append("\n");
            errorReport.append("Manufacturer: ");
            errorReport.append(Build.MANUFACTURER);
            errorReport.append("\n");
            errorReport.append("Product: ");
            errorReport.append(Build.PRODUCT);
            errorReport.append("\n");
            errorReport.append("SDK: ");
            errorReport.append(Build.VERSION.SDK_INT);
            errorReport.append("\n");
            errorReport.append("Release: ");
            errorReport.append(Build.VERSION.RELEASE);
            errorReport.append("\n");
            errorReport.append("\n");

            errorReport.append("***** APP INFO \n");
            String versionName = getVersionName(context);
            errorReport.append("Version: ");
            errorReport.append(versionName);
            errorReport.append("\n");

            final Date date = new Date();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The install and update lines are left out when their lookup returns an empty string.
            String installedOn = getInstallDate(context, dateFormat);

            if (!TextUtils.isEmpty(installedOn)) {
                errorReport.append("Installed On: ");
                errorReport.append(installedOn);
                errorReport.append("\n");
            }

            String updatedOn = getUpdateDate(context, dateFormat);

            if (!TextUtils.isEmpty(updatedOn)) {
                errorReport.append("Updated On: ");
                errorReport.append(updatedOn);
                errorReport.append("\n");
            }

            errorReport.append("Current Date: ");
            // Because the result is cached, this is the time of the first build, not the time of a
            // later share or send.
            errorReport.append(dateFormat.format(date));
            errorReport.append("\n");
            errorReport.append("\n");

            errorReport.append("***** ERROR LOG \n");
            String stackTrace = getStackTrace(intent);
            errorReport.append(stackTrace);
            errorReport.append("\n");

            String logs = getActivityLog(intent);
            errorReport.append("\n");
            // The user-activities section appears only when the EXTRA_ACTIVITY_LOG extra is
            // present.
            if (logs != null) {
                errorReport.append("\n");
                errorReport.append("***** USER ACTIVITIES ");
                errorReport.append("\n");
                errorReport.append("User Activities: ");
                errorReport.append(logs);
                errorReport.append("\n");
            }

            errorReport.append("\n");
            errorReport.append("***** END OF LOG *****");
            errorReport.append("\n");
            errorLog = errorReport.toString();
        }

        return errorLog;
    }

    public final String getStackTrace(Intent intent) {
        return intent.getStringExtra("EXTRA_STACK_TRACE");
    }

    public final String getActivityLog(Intent intent) {
        return intent.getStringExtra("EXTRA_ACTIVITY_LOG");
    }

    /**
     * Any failure in the package lookup yields "Unknown"; a package with no versionName yields
     * null.
     */
    public final String getVersionName(Context context) {
        String versionName;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "Unknown";
        }
        return versionName;
    }

    public final String getExceptionName(Intent intent) {
        return intent.getStringExtra("EXCEPTION_NAME");
    }

    /**
     * Formats firstInstallTime with the caller's format, or returns "" if the package is not
     * found, which buildErrorLog treats as absent.
     */
    public final String getInstallDate(Context context, DateFormat dateFormat) {
        long installTimeInMillis;
        try {
            installTimeInMillis = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            Date date = new Date(installTimeInMillis);
            return dateFormat.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Same as getInstallDate but for lastUpdateTime.
     */
    public final String getUpdateDate(Context context, DateFormat dateFormat) {
        long updateTimeInMillis;
        try {
            updateTimeInMillis = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            Date date = new Date(updateTimeInMillis);
            return dateFormat.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar close button waits 300 ms like the other buttons, while the system back
            // press navigates at once.
            handler.postDelayed(() -> FeedbackHelper.navigateBack(this), 300);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        FeedbackHelper.navigateBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog from outliving the destroyed activity's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
