/*
 * Starts system share and view intents for the activity, each wrapped in a chooser. shareText
 * picks one of two fixed messages by checking whether the URL is in a fixed list. shareStream
 * sends a Uri with a read grant. openFile opens a Uri with a given MIME type.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.DaldaNex.V.X.MiniSocial.R;

import java.util.Arrays;

public class ShareHelper {

    public final AppCompatActivity activity;

    /**
     * Matched by exact string equality, so a listed URL with an added query string or a different
     * trailing slash counts as unlisted.
     */
    public final String[] trustedUrls = {
            "https://touch.facebook.com/",
            "https://m.facebook.com/friends/center/suggestions",
            "https://m.facebook.com/messages",
            "https://m.facebook.com/notifications.php",
            "https://m.facebook.com/base_settings"
    };

    public ShareHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void shareText(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain")
              .putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name_full));

        // A listed URL shares reel_share and you_tube_link and leaves the URL out; any other URL
        // is placed between the text_share and via_app strings.
        if (Arrays.asList(trustedUrls).contains(url)) {
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.reel_share) + "\n\n" + activity.getString(R.string.you_tube_link));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.text_share) + "\n\n" + url + "\n\n" + activity.getString(R.string.via_app));
        }

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_link)));
    }

    public void shareStream(String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app may read the content:// URI
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_link)));
    }

    public void openFile(String mimeType, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any earlier flags, and the read grant is added only from N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, mimeType);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.download)));
    }
}
