/*
 * Downloads one media file from a URL, shows its progress in a dialog and a notification, and then
 * offers to open or share it. `download` derives a typed file name and a notification id from the
 * URL, then opens an existing copy or calls `startDownload`. `startDownload` streams the body on
 * an RxJava IO thread into a pending MediaStore entry (Android 10 and later) or a file under DCIM.
 * The observer posts progress to the UI through `handler` and finishes through
 * `onDownloadFinished` or `showErrorState`. Most state lives in fields shared by these steps, so
 * one instance handles one download at a time.
 */
package app.download.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.Permissions.PermissionController;

import app.ads.AdManager;
import app.navigation.ActivityLauncher;
import app.navigation.UiHelper;
import app.share.ShareHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MediaDownloader {
    public final Context context;
    public final UiHelper preferences;
    public final ActivityLauncher permissionHelper;
    public final ShareHelper fileActions;
    public final NotificationManager notificationManager;
    /**
     * Fixed in the constructor from the theme index. It colours every dialog button.
     */
    public final String accentColor;
    /**
     * Set by `download` and never null after it, because an unknown type falls back to image/jpeg.
     * The save branch and the MediaStore collection both depend on it.
     */
    public String mimeType;
    public String fileName;

    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    public View progressView;
    public ProgressBar progressBar;
    public TextView statusText;
    public NativeAdsTemplateView adView;
    public final AdManager adLoader;
    public RelativeLayout adLayout;

    public final OkHttpClient client = new OkHttpClient();
    public Request request;
    public Call call;
    public Response response;

    /**
     * Comes from the response body, so it holds the size of the last successful response. The
     * percent maths, the completion dialog and the completion notification all read it.
     */
    public long contentLength;

    public ContentResolver resolver;
    public ContentValues values;
    /**
     * Reset to null at the start of each `download`. Only the Android 10+ path sets it. While set,
     * it wins over the FileProvider path in `getContentUri` and is the row that `deleteFile`
     * removes.
     */
    public Uri fileUri;

    /**
     * Assigned only after `subscribe` returns. The copy loop reads only while it is non-null and
     * not disposed, so disposing it stops the copy.
     */
    public Disposable disposable;
    public InputStream input = null;
    public OutputStream output = null;
    /**
     * A single instance is reused for every emission. Each `onNext` sees the same object with its
     * text and number updated in place.
     */
    public TimestampedName progressInfo;

    /**
     * Set by the Hide button, cleared when a download starts. When true, the finish and error
     * steps show a snackbar instead of a dialog, and `cancelDownload` skips dismissing the already
     * hidden dialog.
     */
    public boolean cancelled = false;
    /**
     * When true, a finished or already present file is shared instead of shown in a dialog. It is
     * reset after the share so a later finish does not share again.
     */
    public Boolean openWhenDone = false;
    public DismissListener listener;

    /**
     * Built with the no-argument constructor, so it runs work on the thread that created this
     * object. All view and dialog work from the IO thread goes through it.
     */
    public final Handler handler = new Handler();
    /**
     * Derived from the file name by `parseNotificationId`. Progress, completion, error and cancel
     * all use this id, so they replace one another in the shade.
     */
    public int notificationId = 0;


    /**
     * The percent last pushed to the UI and notification; -1 before the first push so the first
     * emission always updates.
     */
    public int status = -1;
    /**
     * The percent carried by the previous emission. `onNext` compares it with `status` before
     * overwriting it.
     */
    public int progress = 0;

    /**
     * True from `startDownload` until `onComplete`. `cancelIfDownloading` reads it.
     */
    public boolean downloading = false;

    /**
     * `MimeTypeMap` takes the extension from the URL's last path part and ignores a query or
     * fragment. The result is null when the map knows no type for that extension.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * A host screen that implements DismissListener (main screen, link viewer, search) hears when
     * the done or error dialog closes.
     */
    public MediaDownloader(Context context) {
        this.context = context;
        adLoader = new AdManager(context);
        // Hosts that implement the interface get dismissal callbacks; others get none, and
        // `listener` stays null.
        if (context instanceof DismissListener) {
            listener = (DismissListener) context;
        }
        preferences = new UiHelper(context);
        // The context must be an AppCompatActivity. This cast and the Activity casts in the dialog
        // and finish code depend on it.
        fileActions = new ShareHelper((AppCompatActivity) context);
        permissionHelper = new ActivityLauncher(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int mThemePosition = preferences.getThemeIndex();
        // Theme indexes 1, 2, 5 and 6 use the secondary colour for buttons; every other index uses
        // the main colour.
        if (mThemePosition == 1 || mThemePosition == 2 || mThemePosition == 5 || mThemePosition == 6) {
            accentColor = MainActivity.secondaryColor;
        } else {
            accentColor = MainActivity.mainColor;
        }
    }

    /**
     * Every call in this class passes true.
     */
    public interface DismissListener {
        void onDismissed(boolean isReloadingNeeded);
    }


    /**
     * A no-op when no download is running, so a host can call it at any time, for example while
     * closing.
     */
    public void cancelIfDownloading() {
        if (downloading)
            cancelDownload();
    }



    /**
     * Builds the final name, then opens an existing copy or starts a fresh download. A true
     * `openAfterDownload` leads to `shareFile`, not `openFile`.
     */
    public void download(String fileURL, boolean openAfterDownload) {

        openWhenDone = openAfterDownload;
        fileUri = null;
        fileName = extractFileName(fileURL);

        notificationId = parseNotificationId(fileName);

        mimeType = getMimeType(fileURL);
        // An unknown extension gets the image defaults below
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        Log.v("TAGS", "mStringMimeType - " + mimeType);

        String extension = ".jpg";
        String preFile = "Image_";

        // The gif check comes first because "image/gif" would also match the image branch. For
        // example, "image/png" gets ".jpg" and "Image_", and "application/zip" keeps the jpg
        // defaults.
        if (mimeType.endsWith("gif")) {
            extension = ".gif";
            preFile = "Gift_";
        } else if (mimeType.startsWith("image/")) {
            extension = ".jpg";
            preFile = "Image_";
        } else if (mimeType.startsWith("video/")) {
            extension = ".mp4";
            preFile = "Video_";
        } else if (mimeType.startsWith("audio/")) {
            extension = ".mp3";
            preFile = "Audio_";
        } else if (mimeType.endsWith("pdf")) {
            extension = ".pdf";
            preFile = "Document_";
        }

        // `replaceAll` takes the extension as a regular expression. For example, "img_123.jpg"
        // becomes "img_123", and then "Image_img_123.jpg".
        fileName = fileName.replaceAll(extension, "");
        fileName = preFile + fileName + extension;
        Log.v("TAGS", "NameOfFile - " + fileName);

        File fileObject = new File(getFilePath());
        // This check uses the DCIM file path on every API level. A file with the same final name
        // is opened or shared without being downloaded again.
        if (fileObject.exists()) {
            if (openWhenDone) {
                shareFile();
            } else {
                openFile();
            }
        } else {
            // Below Android 10 without read permission, only the permission screen opens and
            // nothing is downloaded. The caller must call `download` again once permission is
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startDownload(fileURL);
            } else if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionHelper.launchActivity(PermissionController.class,
                        PermissionController.isChatHeadBubbleAvailable,
                        "READ_EXTERNAL_STORAGE",
                        "READ_EXTERNAL_STORAGE", R.anim.dialog_show, R.anim.dialog_dismiss);
            } else {
                startDownload(fileURL);
            }
        }
    }

    /**
     * Each call replaces `progressView`, `progressBar` and `statusText` with fresh views, so later
     * dialogs never reuse views from a dismissed one.
     */
    public final void createDialogBuilder() {
        initProgressView();

        int mThemePosition = preferences.getThemeIndex();

        // Theme 5 picks the dark or light dialog style from the brightness of the main colour.
        // Indexes 2, 3, 4 and 6 use the light style; all others use the dark style.
        switch (mThemePosition) {
            case 5:
                if (preferences.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme_Black);
                } else {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                }
                break;
            case 2:
            case 6:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                break;
            case 3:
            case 4:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                break;
            default:
                dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme_Black);
                break;
        }
    }

    /**
     * Resets the flags and shows the progress dialog, then subscribes an Observable that performs
     * the blocking request on `Schedulers.io()`. The caller's thread is not blocked. All results
     * come back through the observer below.
     */
    public final void startDownload(final String fileUrl) {

        downloading = true;
        cancelled = false;
        progress = 0;

        showProgressDialog();

        // Below Android 10 the file is written to a plain path, so the app folder under DCIM is
        // created first. `mkdir` creates only the last folder level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File mDir = new File(getDownloadDir());
            boolean isDirectoryCreated = mDir.exists();
            Log.v("TAGS", "isDirectoryCreated - " + isDirectoryCreated);
            if (!isDirectoryCreated) {
                isDirectoryCreated = mDir.mkdir();
            }
            Log.v("TAGS", "isDirectoryCreated - " + isDirectoryCreated);
        }

        progressInfo = new TimestampedName("0%", 0);
        // This body runs on an IO thread. It touches no views directly, and every UI change is
        // posted through `handler` by the methods it reaches.
        Observable observable = Observable.create(emitter -> {
            input = null;
            output = null;
            try {
                request = new Request.Builder()
                        .url(fileUrl)
                        .get()
                        .build();
                call = client.newCall(request);
                response = call.execute();
                int responseCode = response.code();
                Log.v("TAGS", "responseCode - " + responseCode);

                // Any code other than 200 goes to the error path, including other 2xx codes.
                if (responseCode == 200) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Scoped storage: write through a pending MediaStore entry
                        resolver = context.getContentResolver();
                        values = new ContentValues();
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name));
                        values.put(MediaStore.MediaColumns.IS_PENDING, true);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        // Only image and video types get a MediaStore entry. For any other type
                        // fileUri stays null and the download fails without reading the body.
                        if (mimeType.startsWith("image/")) {
                            fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else if (mimeType.startsWith("video/")) {
                            fileUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        Log.v("TAGS", "mFileURI - " + fileUri);
                        if (fileUri != null) {
                            output = resolver.openOutputStream(fileUri);
                        } else {
                            throw new IOException("No MediaStore entry for " + mimeType);
                        }
                    } else {
                        output = new FileOutputStream(new File(getDownloadDir(), fileName));
                    }
                    // With no body, `input` stays null. Only the single "0%" emission follows, and
                    // the download completes with an empty file.
                    if (response.body() != null) {
                        input = response.body().byteStream();
                        contentLength = response.body().contentLength();
                    }
                    Log.v("TAGS", "mTotalLength - " + preferences.formatFileSize(contentLength, true));
                    byte[] buffer = new byte[1024];
                    int len;
                    long total = 0;
                    progressInfo.setName("0%");
                    progressInfo.setTimestamp(0);
                    // This first emission sets the bar and notification to 0% before any bytes are
                    // read.
                    emitter.onNext(progressInfo);
                    if (input != null) {
                        try {
                            // Copy until the stream ends or the subscription is disposed, emitting percent progress
                            while (disposable != null && !disposable.isDisposed() && (len = input.read(buffer)) != -1) {
                                total += len;
                                // For example, 512000 bytes read of 1024000 gives 50, so the text
                                // is "50%". Integer division rounds down, so 100 appears only on
                                // the last buffer.
                                progressInfo.setName((total * 100 / contentLength) + "%");
                                progressInfo.setTimestamp(total * 100 / contentLength);
                                emitter.onNext(progressInfo);
                                if (output != null) {
                                    output.write(buffer, 0, len);
                                }
                            }
                        } catch (IOException e) {
                            // Re-asserts the thread's interrupt status so the interruption is not
                            // lost. The error is passed on unless the download was cancelled.
                            if (e instanceof InterruptedIOException) {
                                Thread.currentThread().interrupt();
                            }
                            if (!call.isCanceled()) {
                                throw e;
                            }
                        }
                    }

                    // Reached also after a cancelled call, because the catch above swallows that
                    // exception. The file is then closed with whatever bytes were written.
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } else {
                    showErrorState();
                    // A failed download does not complete
                    return;
                }
            } finally {
                // Runs on both the success and the non-200 paths. Streams already closed above are
                // closed again here. A close failure is reported through `onError`.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                }
            }
            // After `cancelDownload` disposes the observer, RxJava's create emitter drops this
            // call, so a cancelled download never reaches `onDownloadFinished`.
            emitter.onComplete();

        }).subscribeOn(Schedulers.io());
        // There is no `observeOn`, so these callbacks run on the IO thread. That is why view
        // updates go through `handler` and why `failDownload` and `onDownloadComplete` post their
        // own work.
        DisposableObserver<TimestampedName> observer = new DisposableObserver<TimestampedName>() {

            @Override
            public void onError(@NonNull Throwable t) {
                failDownload(MediaDownloader.this);
            }

            @Override
            public void onComplete() {
                setDownloading(MediaDownloader.this, false);
                onDownloadComplete(MediaDownloader.this);
            }

            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(TimestampedName t) {
                // The UI updates only when a percent change is seen one emission later. For
                // example, with emissions 0, 0, 1, 1: the first updates (status -1 vs 0), the
                // second and third are skipped (0 vs 0), and the fourth shows "1%" (0 vs 1). So
                // each notification update matches one percent step.
                if (getStatus(MediaDownloader.this) != getProgress(MediaDownloader.this)) {
                    getHandler(MediaDownloader.this).post(() -> {
                        if (getProgressBar(MediaDownloader.this) != null) {
                            getStatusText(MediaDownloader.this).setText(t.getName());
                            // Animating from the recorded percent to the same value just sets the
                            // bar to it.
                            ObjectAnimator.ofInt(getProgressBar(MediaDownloader.this), "progress", getProgress(MediaDownloader.this), getProgress(MediaDownloader.this)).start();
                        }
                    });
                    Log.v("TAGS", "mCurrentStatus - " + getProgress(MediaDownloader.this));
                    postNotification(MediaDownloader.this,
                            "NotificationDownloadStart",
                            getNotificationId(MediaDownloader.this),
                            getFileName(MediaDownloader.this),
                            getProgress(MediaDownloader.this));
                    setStatus(MediaDownloader.this, getProgress(MediaDownloader.this));
                }
                MediaDownloader.setProgress(MediaDownloader.this, t.getTimestampAsInt());
            }
        };
        observable.subscribe(observer);
        // Set after `subscribe`. The copy loop runs only once this field holds the observer.
        disposable = observer;
    }

    /**
     * Shows a non-cancelable dialog with a progress bar, a Cancel button that stops the download,
     * and a Hide button that keeps it running in the background.
     */
    public final void showProgressDialog() {

        createDialogBuilder();

        statusText.setText("0%");
        Drawable dialogIcon = styleStatusText(statusText, R.drawable.ic_file_download);

        dialogBuilder.setTitle(context.getString(R.string.message_Start_Download))
                .setIcon(dialogIcon)
                .setView(progressView)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.TextView_Button_Cancel), null)
                .setNeutralButton(context.getString(R.string.TextView_Button_Hide), null)
                .create();

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        if (!((Activity) context).isFinishing()) {
            // Button listeners are attached after `show`, because an AlertDialog creates its
            // buttons only then. Replacing the click listener also stops the buttons from
            // auto-dismissing.
            dialog.setOnShowListener(dialog -> {
                Button buttonPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNeutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                buttonPositive.setTextColor(Color.parseColor(accentColor));
                buttonNeutral.setTextColor(Color.parseColor(accentColor));
                // The dialog is dismissed first, which nulls the views, and then `cancelDownload`
                // disposes and deletes the partial file.
                buttonPositive.setOnClickListener(view -> {
                    if (MediaDownloader.this.dialog != null) {
                        MediaDownloader.this.dialog.dismiss();
                    }
                    cancelDownload();
                });
                // Only marks the download as hidden. The copy continues, and the finish or error
                // step then shows a snackbar instead of a dialog.
                buttonNeutral.setOnClickListener(view -> {
                    cancelled = true;
                    if (MediaDownloader.this.dialog != null) {
                        MediaDownloader.this.dialog.dismiss();
                    }
                });

            });
            // Nulling the views tells `onNext` and `onDownloadFinished` to skip view updates once
            // the dialog is gone.
            dialog.setOnDismissListener(dialog -> {
                progressBar = null;
                statusText = null;
            });
            dialog.show();
        }
    }

    /**
     * Shows the success dialog with the downloaded size, plus Dismiss, Open and Share buttons, and
     * a native ad view when `adLoader` allows one. Closing it tells the host through `listener`.
     */
    public final void showCompleteDialog() {
        initAdLayout();
        createDialogBuilder();
        // `createDialogBuilder` just made a fresh `statusText`. Styling it here only produces the
        // themed icon for the title.
        Drawable dialogIcon = styleStatusText(statusText, R.drawable.ic_file_done);

        if (adLoader.canShowNativeAd()) {
            dialogBuilder.setView(adLayout);
        }

        dialogBuilder.setTitle(context.getString(R.string.message_Done_Download))
                .setIcon(dialogIcon)
                .setMessage(context.getString(R.string.message_Download_Successful) + "\n\n" +
                        context.getString(R.string.app_name_colons) +
                        " " +
                        "\u2022" +
                        " " +
                        preferences.formatFileSize(contentLength, true))
                .setPositiveButton(context.getString(R.string.TextView_Button_Dismiss), null)
                .setNegativeButton(context.getString(R.string.TextView_Button_Open), null)
                .setNeutralButton(context.getString(R.string.TextView_Button_Share), null)
                .create();

        dialog = dialogBuilder.create();

        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialog -> {
                // The ad view is loaded only once the dialog is shown, into the layout built by
                // `initAdLayout` in this call.
                adLoader.initNativeTemplateAd(adView, true);
                Button buttonPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button buttonNeutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                buttonPositive.setTextColor(Color.parseColor(accentColor));
                buttonNegative.setTextColor(Color.parseColor(accentColor));
                buttonNeutral.setTextColor(Color.parseColor(accentColor));
                buttonPositive.setOnClickListener(v -> dialog.dismiss());
                buttonNegative.setOnClickListener(v -> {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    openFile();
                });
                buttonNeutral.setOnClickListener(v -> {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    shareFile();
                });
            });
            // Fires for every way the dialog closes, including Open and Share, so the host is told
            // each time.
            dialog.setOnDismissListener(dialog -> {
                if (listener != null) {
                    listener.onDismissed(true);
                }
            });
            dialog.show();
        }
    }

    /**
     * Same layout and dismissal callback as the success dialog, with a single Dismiss button and
     * the error text.
     */
    public final void showErrorDialog() {
        initAdLayout();
        createDialogBuilder();

        Drawable dialogIcon = styleStatusText(statusText, R.drawable.ic_error);

        if (adLoader.canShowNativeAd()) {
            dialogBuilder.setView(adLayout);
        }

        dialogBuilder.setTitle(context.getString(R.string.message_Error_Download))
                .setIcon(dialogIcon)
                .setMessage(context.getString(R.string.message_Error_Description))
                .setPositiveButton(context.getString(R.string.TextView_Button_Dismiss), null)
                .create();

        dialog = dialogBuilder.create();

        if (!((Activity) context).isFinishing()) {
            dialog.setOnShowListener(dialog -> {
                adLoader.initNativeTemplateAd(adView, true);
                Button buttonPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setTextColor(Color.parseColor(accentColor));
                buttonPositive.setOnClickListener(v -> dialog.dismiss());
            });
            dialog.setOnDismissListener(dialog -> {
                if (listener != null) {
                    listener.onDismissed(true);
                }
            });
            dialog.show();
        }
    }

    /**
     * Below Android 10 this is where the file is written. On every level, `download` checks it for
     * an existing copy.
     */
    public final String getFilePath() {
        return resolveFilePath(fileName);
    }

    /**
     * Cuts the app-specific external directory at "Android" to reach the storage root. For
     * example, "/storage/emulated/0/Android/data/pkg/files/DCIM" becomes
     * "/storage/emulated/0/DCIM/" followed by the app name.
     */
    public final String getDownloadDir() {
        return String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_DCIM)).split("Android")[0] +
                Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name);
    }

    /**
     * Same root as `getDownloadDir`, with the given name appended after a separator.
     */
    public final String resolveFilePath(String fileName) {
        return String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_DCIM)).split("Android")[0] +
                Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name) + File.separator + fileName;
    }

    /**
     * Uses the type set by `download`; both this and `shareFile` need `download` to have run
     * first.
     */
    public final void openFile() {
        Uri takenUri = getContentUri(new File(getFilePath()));
        fileActions.openFile(mimeType, takenUri);
    }

    public final void shareFile() {
        Uri takenUri = getContentUri(new File(getFilePath()));
        fileActions.shareStream(mimeType, takenUri);
    }

    /**
     * Other apps get a content:// URI, never a file:// one: the MediaStore entry of this download,
     * or the file through the app's FileProvider.
     */
    public final Uri getContentUri(File file) {
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for the app whose paths cover the DCIM folder, or `getUriForFile` throws.
        if (fileUri != null) {
            return fileUri;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Builds a notification id from the digits of the file name. For example, "img_123.jpg" loses
     * "_" and ".jpg" to give "img123", which is then passed through `extractDigits`. If
     * `isNumeric` accepts the result, it is parsed with BigInteger; `intValue` keeps the low 32
     * bits and a negative value is flipped. With no digits or a parse failure, the id is 0, so
     * such downloads share one notification.
     */
    public final int parseNotificationId(String fileName) {
        int mID = 0;
        String _String = fileName;
        if (_String.contains("_")) {
            _String = _String.replaceAll("_", "");
        }
        if (_String.contains(".jpg")) {
            _String = _String.replaceAll(".jpg", "");
        }
        if (_String.contains(".mp4")) {
            _String = _String.replaceAll(".mp4", "");
        }
        _String = preferences.extractDigits(_String);
        if (preferences.isNumeric(_String)) {
            try {
                mID = new BigInteger(_String).intValue();
                if (mID < 0) {
                    mID = mID * -1;
                }
                Log.v("TAGS", "mNotificationId - " + mID);
            } catch (Exception exception) {
            }
        }
        return mID;
    }

    /**
     * Used only below Android 10, where the file was written by path. The broadcast asks the media
     * scanner to index it so galleries list it.
     */
    public final void scanMedia() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri data = Uri.fromFile(new File(getFilePath()));
        mediaScanIntent.setData(data);
        context.sendBroadcast(mediaScanIntent);
    }

    public final String extractFileName(String urlToDownload) {
        if (urlToDownload.contains("[%]")) {
            urlToDownload = urlToDownload.replaceAll("[%]", "");
        }
        String[] split = urlToDownload.split("/");
        urlToDownload = split[split.length - 1];
        if (split[split.length - 1].contains("?")) {
            urlToDownload = urlToDownload.substring(0, urlToDownload.lastIndexOf("?"));
        }
        return urlToDownload;
    }

    /**
     * Reached from the IO thread on a non-200 response or from `onError`. The UI part is posted to
     * `handler`: it disposes and cancels the call, shows a snackbar if the download was hidden or
     * the error dialog after 300 ms otherwise, and deletes the partial file.
     */
    public final void showErrorState() {
        handler.post(() -> {
            if (disposable != null && !disposable.isDisposed()) {
                call.cancel();
                disposable.dispose();
            }
            if (cancelled) {
                preferences.showSnackbarMessage(context.getString(R.string.message_Error_Download));
            } else {
                handler.postDelayed(() -> {
                    if (!((Activity) context).isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showErrorDialog();
                    }
                }, 300);
            }
            deleteFile(fileName);
        });

        // The second post, one second later, puts the error notification back if a progress
        // notification under the same id replaced it in between.
        showNotification("NotificationDownloadError", notificationId, fileName, progress);
        handler.postDelayed(() -> showNotification("NotificationDownloadError", notificationId, fileName, progress), 1000);
    }

    /**
     * `Identify` selects one of four layouts; any other value gets none of the titles or icons set
     * in the switch. On Android 8 and later, the sound is turned off on the channel; before that,
     * it is turned off on the builder.
     */
    public final void showNotification(String Identify, int mID, String Title, int Completed) {
        Log.v("TAGS", "mIdentify - " + Identify);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MiniDownloadChannel_Main_ID_1");
        mBuilder.setLargeIcon(preferences.createCircleAvatar(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_download, null), Color.parseColor("#ff3b5998")))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColor(Color.parseColor("#ff3b5998"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = new NotificationChannel("MiniDownloadChannel_Main_ID_1", "MiniDownloadChannel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setSound(null, null);
            mNotificationChannel.setShowBadge(false);
            if (notificationManager.getNotificationChannel(mNotificationChannel.toString()) == null) {
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        } else {
            mBuilder.setDefaults(0)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_LOW);
        }

        // Start shows a determinate bar at `Completed` percent. Completed opens the file on tap.
        // Error carries an empty intent so that tapping only dismisses it.
        switch (Identify) {
            case "NotificationDownloadStart":
                mBuilder.setContentTitle(Title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Completed + "%"))
                        .setContentText(context.getString(R.string.message_Start_Download))
                        .setContentInfo(Completed + "%")
                        .setProgress(100, Completed, false);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                break;
            case "NotificationDownloadPause":
                mBuilder.setContentTitle(context.getString(R.string.message_Paused_Download))
                        .setContentText(context.getString(R.string.message_Continue_Download))
                        .setContentInfo(Completed + "%");
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                break;
            case "NotificationDownloadCompleted":
                // Uses `mID` as the request code, so each download's open action stays separate
                // from the others.
                Intent openIntent = createOpenIntent(Title);
                PendingIntent openPendingIntent = PendingIntent.getActivity(context, mID, openIntent, PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentTitle(Title)
                        .setContentText(context.getString(R.string.message_Done_Download) +
                                " " +
                                "\u2022" +
                                " " +
                                preferences.formatFileSize(contentLength, true))
                        .setContentInfo("100%")
                        .setContentIntent(openPendingIntent)
                        .setProgress(0, 0, false);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                break;
            case "NotificationDownloadError":
                mBuilder.setContentTitle(context.getString(R.string.message_Error_Download))
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(context.getString(R.string.message_Error_Description)))
                        .setContentIntent(
                                PendingIntent.getActivity(context, mID, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setProgress(0, 0, false);
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                break;
        }

        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only-alert-once keeps the frequent progress updates under one id from sounding or
        // vibrating again.
        mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(mID, mNotification);
    }

    public final Intent createOpenIntent(String Title) {
        String fileURL = resolveFilePath(Title);
        File file = new File(fileURL);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null)
            mime = "*/*";
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(getContentUri(file), mime);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return openIntent;
    }

    /**
     * Inflates a new progress layout and tints its bar by theme: indexes 1, 2 and 6 use the
     * secondary colour, 5 the accent colour, and all others the main colour.
     */
    public final void initProgressView() {
        progressView = LayoutInflater.from(context).inflate(R.layout.item_progress, null);
        progressBar = progressView.findViewById(R.id.Progress_Bar);
        statusText = progressView.findViewById(R.id.Progress_Text);

        int mThemePosition = preferences.getThemeIndex();
        switch (mThemePosition) {
            case 1:
            case 2:
            case 6:
                Drawable indeterminateDrawable = progressBar.getProgressDrawable();
                indeterminateDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(MainActivity.secondaryColor), BlendModeCompat.SRC_IN));
                break;
            case 5:
                Drawable indeterminateDrawable1 = progressBar.getProgressDrawable();
                indeterminateDrawable1.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(MainActivity.accentColor), BlendModeCompat.SRC_IN));
                break;
            default:
                Drawable indeterminateDrawable2 = progressBar.getProgressDrawable();
                indeterminateDrawable2.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor(MainActivity.mainColor), BlendModeCompat.SRC_IN));
                break;
        }
    }

    /**
     * Works from any state. With a live download, cancelling the call makes the blocking read
     * fail, and the copy loop swallows that failure because the call is cancelled. Disposing stops
     * the loop and drops later emissions.
     */
    public final void cancelDownload() {

        if (disposable != null && !disposable.isDisposed()) {
            call.cancel();
            disposable.dispose();
        }

        // When hidden, the dialog was already dismissed by the Hide button. Dismissing is also
        // skipped while the activity is finishing.
        if (!cancelled && !((Activity) context).isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Removes the partial download on both storage paths; see `deleteFile`.
        deleteFile(fileName);
        // The 250 ms delay also clears a progress notification that the IO thread posts in that
        // window.
        handler.postDelayed(() -> {
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }, 250);
    }

    /**
     * From Android 10 on, the argument is ignored and the MediaStore row in `fileUri` is deleted.
     * Nothing is deleted if no row was made. Below Android 10, the named file under the app's DCIM
     * folder is removed if it exists.
     */
    public final void deleteFile(String String_File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (fileUri != null) {
                resolver.delete(fileUri, null, null);
            }
        } else {
            File fileObject = new File(resolveFilePath(String_File));
            if (fileObject.exists()) {
                if (fileObject.delete()) {
                    Log.v("TAGS", "File Deleted :" + resolveFilePath(String_File));
                } else {
                    Log.v("TAGS", "File not Deleted :" + resolveFilePath(String_File));
                }
            }
        }
    }

    /**
     * Publishes the file, then either reports quietly (hidden download) or fills the bar to 100%
     * and, after 300 ms, replaces the progress dialog with the success dialog or a share.
     */
    public final void onDownloadFinished() {
        handler.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (fileUri != null) {
                    // `values` still holds every column from the insert. Re-applying it with
                    // IS_PENDING false makes the entry visible to other apps. It is cleared
                    // afterwards.
                    values.put(MediaStore.MediaColumns.IS_PENDING, false);
                    resolver.update(fileUri, values, null, null);
                    values.clear();
                }
            } else {
                scanMedia();
            }

            if (cancelled) {

                if (openWhenDone) {
                    openWhenDone = false;
                    shareFile();
                } else {
                    preferences.showSnackbarMessage(context.getString(R.string.message_Done_Download));
                }

            } else {
                if (progressBar != null) {
                    statusText.setText(progressInfo.getName());
                    ObjectAnimator.ofInt(progressBar, "progress", progress, 100).start();
                }

                handler.postDelayed(() -> {
                    if (!((Activity) context).isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (openWhenDone) {
                            openWhenDone = false;
                            shareFile();
                        } else {
                            showCompleteDialog();
                        }
                    }
                }, 300);
            }
        });

        // Posted twice, like the error notification. The later post puts the completed state back
        // over any late progress notification under the same id.
        showNotification("NotificationDownloadCompleted", notificationId, fileName, 100);
        handler.postDelayed(() -> showNotification("NotificationDownloadCompleted", notificationId, fileName, 100), 1000);
    }

    /**
     * Wraps the native ad template in a horizontally centred RelativeLayout. `adView` keeps the
     * template for `initNativeTemplateAd` in the dialogs' show listeners.
     */
    public final void initAdLayout() {
        adLayout = new RelativeLayout(context);
        View adParent = LayoutInflater.from(context).inflate(R.layout.main_ad_native_dialog, null);
        adView = adParent.findViewById(R.id.template_View);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(adParent, adParams);
    }

    /**
     * Sets the status text colour and returns the icon tinted for the theme. Text is dark grey for
     * 1 and the default, white for 2, 3, 4 and 6, and for 5 black or white by the main colour's
     * brightness. The icon tint is the secondary colour for 1, 2, 5 and 6, and the main colour
     * otherwise.
     */
    public final Drawable styleStatusText(TextView textView, int drawableResID) {
        Drawable dialogIcon = null;
        int mThemePosition = preferences.getThemeIndex();
        switch (mThemePosition) {
            case 1:
                textView.setTextColor(Color.DKGRAY);
                dialogIcon = preferences.getTintedVectorIcon(drawableResID, MainActivity.secondaryColor);
                break;
            case 2:
            case 3:
            case 4:
            case 6:
                textView.setTextColor(Color.WHITE);
                if (mThemePosition == 2 || mThemePosition == 6) {
                    dialogIcon = preferences.getTintedVectorIcon(drawableResID, MainActivity.secondaryColor);
                } else {
                    dialogIcon = preferences.getTintedVectorIcon(drawableResID, MainActivity.mainColor);
                }
                break;
            case 5:
                if (preferences.isDarkColor(Color.parseColor(MainActivity.mainColor))) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                dialogIcon = preferences.getTintedVectorIcon(drawableResID, MainActivity.secondaryColor);
                break;

            default:
                textView.setTextColor(Color.DKGRAY);
                dialogIcon = preferences.getTintedVectorIcon(drawableResID, MainActivity.mainColor);
                break;
        }
        return dialogIcon;
    }

    /**
     * This and the static accessors below give the anonymous observer in `startDownload` direct
     * access to the downloader's fields and methods; the setters return the value they store.
     */
    public static Handler getHandler(MediaDownloader adapter) {
        return adapter.handler;
    }

    public static int getNotificationId(MediaDownloader adapter) {
        return adapter.notificationId;
    }

    public static String getFileName(MediaDownloader adapter) {
        return adapter.fileName;
    }

    public static void postNotification(MediaDownloader adapter, String Identify, int mID, String Title, int Completed) {
        adapter.showNotification(Identify, mID, Title, Completed);
    }

    public static void failDownload(MediaDownloader adapter) {
        adapter.showErrorState();
    }

    public static boolean setDownloading(MediaDownloader adapter, boolean b) {
        return adapter.downloading = b;
    }

    public static void onDownloadComplete(MediaDownloader adapter) {
        adapter.onDownloadFinished();
    }

    public static ProgressBar getProgressBar(MediaDownloader adapter) {
        return adapter.progressBar;
    }


    public static int getStatus(MediaDownloader adapter) {
        return adapter.status;
    }

    public static int setStatus(MediaDownloader adapter, int status) {
        return adapter.status = status;
    }

    public static int getProgress(MediaDownloader adapter) {
        return adapter.progress;
    }


    public static TextView getStatusText(MediaDownloader adapter) {
        return adapter.statusText;
    }

    public static int setProgress(MediaDownloader adapter, int progress) {
        return adapter.progress = progress;
    }
}
