/*
 * Builds the camera, gallery and document intents that answer an android.webkit ValueCallback with
 * chosen file Uris. It either hands them straight to the activity or passes them to an
 * ImageSourceSheet so the user can pick one. openChooser serves the array callback under request
 * code 1, and openLegacyChooser serves the single-Uri callback under 2888. Each stores its
 * callback and a camera output location in fields. The activity must forward its results to
 * onActivityResult, which reads those fields back: when a camera result carries no data, the
 * stored camera path or Uri becomes the answer.
 */
package app.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.DaldaNex.V.X.MiniSocial.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileChooserLauncher {

    public final AppCompatActivity activity;

    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> uriCallback;

    /**
     * Holds "file:" plus the absolute path of the temp file last made by openChooser; request-1
     * results without data are parsed from it.
     */
    public String cameraPhotoPath;
    /**
     * When non-null, openChooser answers the callback with this one Uri at once and launches
     * nothing.
     */
    public Uri lastUri;
    /**
     * Output Uri given to the legacy camera intent; request-2888 results without data fall back to
     * it.
     */
    public Uri cameraUri = null;

    /**
     * Camera intent built by openChooser; set to null only when a camera app resolves but no temp
     * file could be made, which ImageSourceSheet answers with a toast.
     */
    public Intent captureIntent;

    public FileChooserLauncher(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void openChooser(String mimeType, ValueCallback<Uri[]> filePathCb, boolean useDefault) {
        // The intents below are still built in this case, but the launch at the end is skipped.
        if (lastUri != null) filePathCb.onReceiveValue(new Uri[]{lastUri});
        this.filePathCallback = filePathCb;

        // The substring test checks "image" first, so a type naming both image and video gets
        // image capture. Any other type ("*/*", "") gets image capture too, as in the legacy
        // chooser.
        if (mimeType.contains("image")) {
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (mimeType.contains("video")) {
            captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        // Ensure that there's a camera activity to handle the intent
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo/video should go
            File photoFile = null;
            // A failed createImageFile leaves photoFile null, which drops the camera intent below
            // instead of launching it without an output.
            try {
                photoFile = createImageFile();
                captureIntent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ignored) {
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file: scheme lets Uri.parse in onActivityResult turn this string straight
                // back into a file Uri.
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri photoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else captureIntent = null;
        }

        // The document picker always asks for any type, whatever mimeType says.
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");

        // Any other type ("*/*", "") gets images and videos, as in the legacy chooser: a pick
        // without a type finds no gallery
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        if (mimeType.contains("image")) {
            pickIntent.setType("image/*|video/*");
        } else if (mimeType.contains("video")) {
            pickIntent.setType("video/*");
        } else {
            pickIntent.setType("image/*|video/*");
        }

        // With useDefault the sheet is skipped and only the document picker opens.
        if (lastUri == null) {
            if (useDefault) activity.startActivityForResult(contentIntent, 1); else
                new ImageSourceSheet(activity, captureIntent, pickIntent, contentIntent, filePathCallback, null, 1).show();
        }
    }

    public void openLegacyChooser(ValueCallback<Uri> valueCallback, String mimeType, boolean useDefault) {
        this.uriCallback = valueCallback;

        // Any exception here, from the folder, the file Uri or the launch, is swallowed, and the
        // stored callback is left unanswered by this method.
        try {
            // Camera output goes into a named folder under the public Pictures directory, created
            // when absent.
            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_external_file_folder));
            if (!imageStorageDir.exists()) imageStorageDir.mkdirs();

            // Named from the current milliseconds, as IMG_<millis>.jpg, with the .jpg suffix kept
            // even for video capture.
            File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
            cameraUri = Uri.fromFile(file);

            Intent captureIntent;

            // Unlike openChooser, only "video" selects video capture here; every other type, image
            // types included, gets image capture.
            if (mimeType.contains("video")) {
                captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            if (mimeType.contains("video")) {
                pickIntent.setType("video/*");
            } else {
                pickIntent.setType("image/*|video/*");
            }

            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");

            if (useDefault) activity.startActivityForResult(contentIntent, 2888); else
                new ImageSourceSheet(activity, captureIntent, pickIntent, contentIntent, null, uriCallback, 2888).show();

        } catch (Exception ignored) {
        }
    }

    /**
     * createTempFile adds a random part after the prefix, so two calls within the same second
     * still get distinct files.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // The app's own Pictures folder (FileProvider path app_pictures): no storage permission,
        // and writable from Q on, where the public folder cannot be written by path
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    // Request code 1 serves the multi-file chooser, 2888 the legacy single-file chooser
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Which request is served depends on the API level: from LOLLIPOP on only code 1 is
        // handled, below it only 2888.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1) {
                if (filePathCallback == null) return;
                Uri[] results = null;

                if (resultCode == Activity.RESULT_OK) {
                    // A camera app that wrote to EXTRA_OUTPUT usually returns no data Intent, so
                    // the path saved by openChooser becomes the single result.
                    if (data == null) {
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        // Only getDataString is read, so at most one Uri is returned even though
                        // the callback takes an array.
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                // results stays null on cancel or when nothing was found, and that null is passed
                // on as is.
                try {
                    filePathCallback.onReceiveValue(results);
                } catch (IllegalStateException ignored) {
                }
            }
        } else if (requestCode == 2888) {
            if (uriCallback == null) return;

            Uri result = null;

            try {
                activity.getApplicationContext();
                if (resultCode == Activity.RESULT_OK) {
                    // No data Intent means a camera result, so the Uri set in openLegacyChooser is
                    // returned.
                    result = data == null ? cameraUri : data.getData();
                }
            } catch (Exception ignored) {
            }

            uriCallback.onReceiveValue(result);
            // Cleared so that a later result can't answer the same callback twice.
            uriCallback = null;
        }
    }
}
