/*
 * Follows a crash from the handler App installs to ErrorActivity and through its three buttons.
 * The intent the handler starts is used to build ErrorActivity, whose title shows the exception's
 * simple class name. Report starts a chooser holding a mail to the first feedback address with the
 * message in its text, details shows a dialog, and restart starts ActivityHandler. Each click is
 * followed by 400 ms of idle so posted work runs before the check.
 */
package com.DaldaNex.V.X.MiniSocial.ContactTeam.ReportSection.ExceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.AppSettings.Activities.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lib.shared.common.core.base.contact.report.feedback.FeedbackHelper;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Test
    public void crashOpensTheCrashScreenWhoseButtonsReportShowAndRestart() {
        // The crash handler that App installs
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Here the crash screen is the first started intent, because no other screen was started
        // before the crash.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), crash.getComponent().getClassName());

        // Building the activity from the crash intent gives it the extras the handler filled in.
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
        assertEquals("IllegalStateException", ((TextView) screen.findViewById(R.id.title_label)).getText().toString());

        screen.findViewById(R.id.bnt_report).performClick();
        SettingsScreens.idle(400);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // feedbackEmails is a comma-separated list; its first entry with surrounding spaces
        // trimmed must be the first recipient, so "a, b" gives "a".
        assertEquals(FeedbackHelper.feedbackEmails.split(",")[0].trim(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text includes the exception message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));

        screen.findViewById(R.id.bnt_details).performClick();
        SettingsScreens.idle(400);
        // The details button leaves a dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        screen.findViewById(R.id.bnt_restart).performClick();
        SettingsScreens.idle(400);
        assertEquals(ActivityHandler.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
