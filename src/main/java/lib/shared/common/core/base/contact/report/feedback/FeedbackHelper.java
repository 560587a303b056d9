/*
 * Static settings read by the crash report screen: the list of addresses that reports are sent to,
 * and how the screen closes.
 */
package lib.shared.common.core.base.contact.report.feedback;

import android.app.Activity;

import com.DaldaNex.V.X.MiniSocial.R;

/**
 * Shared settings of the crash report screen: where reports go and how the screen is left.
 */
public class FeedbackHelper {

    /**
     * Comma-separated report addresses; the same address as R.string.developer_email.
     */
    public static String feedbackEmails = "developer@mail.example";

    /**
     * Leaves the crash screen. Nothing of the crashed task is left to go back to, so the screen
     * simply closes, sliding out the way the settings screens do.
     */
    public static void navigateBack(Activity activity) {
        activity.finish();
        // Called straight after finish, so the closing uses these two slide animations instead of
        // the default transition.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
