/*
 * Runs MediaDownloader against a loopback HTTP server started before each test, inside a
 * FacebookUrlHandler screen opened on a stories URL. Each test calls download with a server URL
 * and lets time pass through the kit's settle helper. It then reads the dialog title to see
 * whether the start, done or error state was reached. The success test also checks the MediaStore
 * insert recorded by Robolectric's resolver shadow, the intent behind the Open button and the
 * script the web view last loaded.
 */
package app.download.ui;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.webscript.WebScripts;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderTest {
    private ServerSocket server;
    private FacebookUrlHandler host;

    /** A loopback HTTP server: /v/pic.jpg and /v/song.mp3 answer 200 with 4 KB of bytes, anything else 404. */
    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port for each test, and url reads it back through
        // getLocalPort.
        server = new ServerSocket(0);
        // Serves one connection at a time, and every reply carries Connection: close, so each
        // request arrives on a fresh socket.
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                    // The trailing space stops a longer name such as /v/pic.jpgx from matching;
                    // any other path, /v/gone.jpg included, gets a 404 with an empty body.
                    boolean found = head.toString().startsWith("GET /v/pic.jpg ") || head.toString().startsWith("GET /v/song.mp3 ");
                    byte[] body = new byte[found ? 4096 : 0];
                    OutputStream out = s.getOutputStream();
                    // Every reply claims image/jpeg, song.mp3 included, and Content-Length always
                    // matches the body, 4096 or 0 bytes.
                    out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: image/jpeg\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // accept throws once stop closes the socket, which ends this loop; any other
                    // IOException on a connection ends it too.
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        FacebookUrlHandler.started = false;
        host = start(FacebookUrlHandler.class, new Intent().putExtra("FacebookUrlHandler_URL", "https://touch.facebook.com/stories/1"));
        // Reports the stories URL to the web view's client as a visited page before any test runs,
        // and the success test later expects the story close script in the web view.
        client(host.webView).doUpdateVisitedHistory(host.webView, "https://touch.facebook.com/stories/1", false);
    }

    @After
    public void stop() throws IOException {
        server.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** A photo is saved under DCIM/<app name> as Image_<name>.jpg; the done dialog opens it; closing tells the host. */
    @Test
    public void downloadSavesFileAndOffersOpen() {
        MediaDownloader downloader = new MediaDownloader(host);
        downloader.download(url("/v/pic.jpg"), false);
        assertEquals(host.getString(R.string.message_Start_Download), title(downloader.dialog));
        // Polls for at most 100 rounds of settle(100) while downloading stays true, so a hung
        // download fails the next assertion instead of looping forever.
        for (int i = 0; i < 100 && downloader.downloading; i++) settle(100);
        settle(500);
        assertEquals(host.getString(R.string.message_Done_Download), title(downloader.dialog));
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts = shadowOf(host.getContentResolver()).getInsertStatements();
        // Takes the last insert, which belongs to this download.
        ContentValues saved = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals("Image_pic.jpg", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("DCIM/" + host.getString(R.string.app_name), saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(4096, downloader.contentLength);

        downloader.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Open
        settle(200);
        // The kit's next helper gives the host's next started intent, and the view intent is
        // wrapped in its EXTRA_INTENT extra.
        Intent open = next(host).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(downloader.fileUri, open.getData());
        // Clicking Open also closes the story, so the web view's last loaded URL must be the
        // WebScripts close script.
        assertEquals(new WebScripts().storyCloseScript(), lastUrl(host.webView));

        // A later download that fails leaves the saved photo in place
        Uri first = downloader.fileUri;
        downloader.download(url("/v/gone.jpg"), false);
        settle(1500);
        assertFalse(shadowOf(host.getContentResolver()).getDeletedUris().contains(first));
    }

    /** A missing file ends in the error dialog. */
    @Test
    public void failedDownloadShowsErrorDialog() {
        MediaDownloader downloader = new MediaDownloader(host);
        downloader.download(url("/v/gone.jpg"), true);
        settle(1500);
        assertEquals(host.getString(R.string.message_Error_Download), title(downloader.dialog));
    }

    /** An audio file, which gets no gallery entry, ends in the error dialog rather than a success. */
    @Test
    public void audioDownloadFails() {
        MediaDownloader downloader = new MediaDownloader(host);
        // The server answers song.mp3 exactly as it answers pic.jpg, so only the file's name
        // differs from the success case.
        downloader.download(url("/v/song.mp3"), false);
        settle(1500);
        assertEquals(host.getString(R.string.message_Error_Download), title(downloader.dialog));
    }
}
