/*
 * Builds a mailto Intent from a Builder's fields and hands it to a chooser. Builder gathers the
 * address, the source and whether to attach device info. launch builds the Intent at call time,
 * and buildInfo produces the optional body text.
 */
package app.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.DaldaNex.V.X.MiniSocial.R;

/**
 * Opens the user's mail app with a message to the developer. The subject names the app and the
 * source ("FeedBack", "BugReport", "ContactUs"); with info enabled the body starts with the
 * device and app version, so a report says where it came from.
 */
public class FeedbackLauncher {

    public final String email;
    public final String source;
    public final boolean withInfo;

    public FeedbackLauncher(Builder builder) {
        this.email = builder.email;
        this.source = builder.source;
        this.withInfo = builder.withInfo;
    }

    public void launch(Activity activity) {
        // ACTION_SENDTO with a bare mailto URI limits the matching apps to mail clients. The
        // address goes in EXTRA_EMAIL rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // Example: with source "BugReport" the subject is the app name, then " - ", then
        // "BugReport". An unset source leaves the subject ending in " - ".
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + source);
        if (withInfo) {
            intent.putExtra(Intent.EXTRA_TEXT, buildInfo(activity));
        }
        // A device without a mail app gets a short note instead of a crash.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_message)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.send_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Device and version lines, followed by an empty line for the user's own text.
     */
    public final String buildInfo(Activity activity) {
        String versionName;
        // A failure to read the package info only replaces the version with "Unknown"; the mail
        // still opens.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "Unknown";
        }
        // The two leading newlines leave empty lines at the start of the body, above the
        // separator, where the user types.
        return "\n\n-----\n"
                + "Source: " + source + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")\n"
                + "App Version: " + versionName + "\n";
    }

    public static class Builder {
        public final Activity activity;
        /**
         * The defaults are an empty address, an empty source and no info, so each must be set for
         * a complete message.
         */
        public String email = "";
        public String source = "";
        public boolean withInfo = false;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder enableWithInfo() {
            this.withInfo = true;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public FeedbackLauncher build() {
            return new FeedbackLauncher(this);
        }
    }
}
