package app.mobile.base.core.main.feature.media.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps downloaded images, such as an account's profile picture and cover, as files under the
 * app's files directory, one file per key. Downloads run one at a time off the main thread; a
 * failed download leaves no file.
 */
public class ImageDiskCache {

    public static final String DIRECTORY = "image_cache";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static OkHttpClient client;

    public final File directory;

    public ImageDiskCache(Context context) {
        directory = new File(context.getFilesDir(), DIRECTORY);
    }

    /**
     * The file for a key. Characters that can't stand in a file name are replaced by '_'.
     */
    public File getImageFile(String key) {
        return new File(directory, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    // A null key (AppRuleLoader after a failed rules fetch) has no file: nothing is fetched
    public void downloadImage(String key, String url) {
        if (key == null) {
            return;
        }
        final File target = getImageFile(key);
        executor.execute(() -> download(url, target));
    }

    // Replaces the stored image of the key with the one at the URL
    public void refreshImage(String key, String url) {
        deleteImage(key);
        downloadImage(key, url);
    }

    public void deleteImage(String key) {
        final File target = getImageFile(key);
        executor.execute(target::delete);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            directory.mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = getClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            part.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            // Unreachable host or bad URL: nothing is stored
        } finally {
            part.delete();
        }
    }
}
