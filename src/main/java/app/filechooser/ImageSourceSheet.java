/*
 * Shows a bottom sheet of four choices, camera, gallery, files and close, and turns a tap into
 * launching one of its three intents or into an empty answer to the pending callback. A tap is
 * handled 150 ms later: it dismisses the dialog and starts the reveal-hide animation, then acts
 * 400 ms after that. The sourceChosen flag links the taps to the dismiss listener. A launched
 * source leaves the callback for FileChooserLauncher.onActivityResult, while close, a tap on the
 * frame or any other dismissal answers it empty. The launcher passes one of the two callbacks and
 * null for the other, and each callback is nulled once answered.
 */
package app.filechooser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Animation.MiniRevalAnimation.Widget.RevealFrameLayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import app.reveal.ViewAnimator;
import app.navigation.UiHelper;
import app.ui.menu.adapter.MenuAdapter;
import app.ui.menu.model.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class ImageSourceSheet {

    public final AppCompatActivity activity;

    /**
     * Read from R.array.image_source and indexed in step with iconIds, so it needs at least as
     * many entries as there are icons.
     */
    public final String[] labels;

    /**
     * The order fixes what a tap position means: 0 camera, 1 gallery, 2 files, 3 close.
     */
    public final int[] iconIds = {R.drawable.ic_menu_camera, R.drawable.ic_menu_gallery, R.drawable.ic_menu_files, R.drawable.ic_close};

    /**
     * The no-argument Handler uses the constructing thread's Looper, which runs all the delayed
     * tap steps.
     */
    public final Handler handler = new Handler();

    /**
     * Set in show after createView returns, before any tap or dismissal can reach the listeners
     * that use it.
     */
    public DialogPlus dialog;

    public final UiHelper uiHelper;

    public final ViewAnimator animator;

    /**
     * The subParent view that the reveal animations show and hide.
     */
    public LinearLayout sheetLayout;

    /**
     * Passed to startActivityForResult so the launcher's onActivityResult knows which callback to
     * answer, 1 or 2888.
     */
    public final int requestCode;

    public final Intent pickIntent;
    public final Intent contentIntent;
    public final Intent cameraIntent;

    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> uriCallback;

    /**
     * Set when camera, gallery or files was chosen: FileChooserLauncher.onActivityResult answers
     * the callback then, so closing the sheet must not answer it first.
     */
    public boolean sourceChosen = false;

    public ImageSourceSheet(AppCompatActivity activity, Intent cameraIntent, Intent pickIntent, Intent contentIntent, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uriCallback, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.cameraIntent = cameraIntent;
        this.pickIntent = pickIntent;
        this.contentIntent = contentIntent;
        this.filePathCallback = filePathCallback;
        this.uriCallback = uriCallback;
        this.uiHelper = new UiHelper(activity);
        this.animator = new ViewAnimator(activity);
        this.labels = activity.getResources().getStringArray(R.array.image_source);
    }

    public final View createView() {
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.image_source, null, false);

        RecyclerView recyclerView = sheetView.findViewById(R.id.grid_recycler_view);
        List<MenuItem2> menuItemList = new ArrayList<>();

        // One item per icon, so the four icons read labels[0] to labels[3].
        for (int i = 0; i < iconIds.length; i++) menuItemList.add(new MenuItem2(iconIds[i], labels[i]));

        // Three columns, so the four items fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(new MenuAdapter(menuItemList, (item, position) -> {
            handler.postDelayed(() -> {
                // Set before dismissing so the dismiss listener in show skips answerEmpty for
                // positions 0 to 2; for 3 (close) it is false and the callback is answered empty.
                sourceChosen = position < 3;
                dialog.dismiss();
                // The chosen action runs 400 ms later, while the hide animation posted below is
                // already running.
                handler.postDelayed(() -> {

                    try {
                        switch (position) {
                            case 0:
                                // cameraIntent may be null, so a toast is shown instead of a
                                // launch, and the request is answered empty.
                                if (this.cameraIntent != null)
                                    activity.startActivityForResult(this.cameraIntent, this.requestCode);
                                else {
                                    uiHelper.showStyledToast(activity.getString(R.string.not_found));
                                    answerEmpty();
                                }
                                break;
                            case 1:
                                activity.startActivityForResult(this.pickIntent, this.requestCode);
                                break;
                            case 2:
                                activity.startActivityForResult(this.contentIntent, this.requestCode);
                                break;
                            // Close answers the request itself in the same way as answerEmpty.
                            case 3:
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(new Uri[]{});
                                    filePathCallback = null;
                                }
                                if (uriCallback != null) {
                                    uriCallback.onReceiveValue(null);
                                    uriCallback = null;
                                }
                                break;
                        }
                    } catch (ActivityNotFoundException exception) {
                        uiHelper.showStyledToast(activity.getString(R.string.not_found));
                        answerEmpty();
                    }
                }, 400);

                // Queued on the sheet layout, so the hide starts well before the action scheduled
                // 400 ms away.
                sheetLayout.post(() -> animator.revealHide(dialog.getHolderView(), sheetLayout, 300, 2, 1));
            }, 150);
        }));

        RevealFrameLayout parentFrameLayout = sheetView.findViewById(R.id.parent_frame_layout);
        sheetLayout = sheetView.findViewById(R.id.subParent);
        TextView titleView = sheetView.findViewById(R.id.title);

        // Colours come from static strings on MainActivity; Color.parseColor throws
        // IllegalArgumentException if a string isn't a valid colour.
        sheetLayout.setBackground(uiHelper.getColoredDrawable(R.drawable.shadow_rounded_rect, Color.parseColor(MainActivity.backgroundOptionColor)));
        titleView.setTextColor(Color.parseColor(MainActivity.backgroundOptionTextColor));

        // A tap on the parent frame closes the sheet with nothing chosen. If the dismiss listener
        // has already answered, both callbacks are null by the time this runs, and nothing is sent
        // twice.
        parentFrameLayout.setOnClickListener(view -> {
            dialog.dismiss();
            handler.postDelayed(() -> {
                try {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{});
                        filePathCallback = null;
                    }
                    if (uriCallback != null) {
                        uriCallback.onReceiveValue(null);
                        uriCallback = null;
                    }
                } catch (ActivityNotFoundException exception) {
                    uiHelper.showStyledToast(activity.getString(R.string.not_found));
                }
            }, 400);

            sheetLayout.post(() -> animator.revealHide(dialog.getHolderView(), sheetLayout, 300, 2, 1));
        });

        titleView.setText(activity.getString(R.string.select_photos));

        return sheetView;
    }

    public void show() {
        DialogPlusBuilder bottomSheetBuilder = DialogPlus.newDialog(this.activity);
        // Same animation resource for entering and leaving
        bottomSheetBuilder.setInAnimation(R.anim.options_sheet_fade);
        bottomSheetBuilder.setOutAnimation(R.anim.options_sheet_fade);
        bottomSheetBuilder.setContentHolder(new ViewHolder(this.createView()));

        // Any other dismissal still reports an empty result if a callback is pending.
        bottomSheetBuilder.setOnDismissListener(dialog1 -> {
            if (!sourceChosen) {
                answerEmpty();
            }
            // The holder is made invisible right after the dialog shows, so revealShow can animate
            // it in from hidden.
            sheetLayout.post(() -> animator.revealHide(dialog.getHolderView(), sheetLayout, 300, 2, 1));
        });

        dialog = bottomSheetBuilder.create();
        dialog.show();
        dialog.getHolderView().setVisibility(View.INVISIBLE);

        animator.revealShow(dialog.getHolderView(), sheetLayout, 300, 2, 1);
    }

    /**
     * Answers a pending request with no file: an empty array for the multi-file callback, null for
     * the single one.
     */
    public final void answerEmpty() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{});
            // Nulling each callback after use means the dismiss listener, a close tap and an error
            // path together send at most one answer.
            filePathCallback = null;
        }
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
    }
}
