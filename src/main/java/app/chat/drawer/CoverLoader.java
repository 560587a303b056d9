/*
 * Copies the signed-in user's photo, cover and name, held in static fields of MainActivity, into
 * the drawer's profile views, or hides those views when there is no photo. It reads the fields
 * anew on every initViews call and keeps no state of its own beyond the views it was given.
 */
package app.chat.drawer;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fills the profile part of the drawer header (cover, photo and name of the signed-in user) from
 * the values MainActivity keeps. The app part of the header (headerLayout) always shows.
 */
public class CoverLoader {
    public final MainActivity activity;
    public final LinearLayout headerLayout;
    public final FrameLayout profileLayout;

    public CoverLoader(MainActivity activity, LinearLayout headerLayout, FrameLayout profileLayout) {
        this.activity = activity;
        this.headerLayout = headerLayout;
        this.profileLayout = profileLayout;
    }

    /**
     * Runs on each opening of the drawer, so a profile read after start-up shows too. Without a
     * profile photo the profile part stays hidden.
     */
    public void initViews() {
        SimpleDraweeView coverImage = profileLayout.findViewById(R.id.drawer_fb_cover);
        SimpleDraweeView profileImage = profileLayout.findViewById(R.id.drawer_fb_profile);
        TextView nameView = profileLayout.findViewById(R.id.random_button);

        // An empty photo source means there is no profile. The whole profile part is hidden, and
        // the cover and name are left untouched.
        if (MainActivity.clientImageSrc.equals("")) {
            profileLayout.setVisibility(View.GONE);
            return;
        }
        profileLayout.setVisibility(View.VISIBLE);
        profileImage.setImageURI(Uri.parse(MainActivity.clientImageSrc));
        // With an empty cover source the cover view is not cleared, so it keeps whatever image an
        // earlier call set.
        if (!MainActivity.clientCoverSrc.equals("")) {
            coverImage.setImageURI(Uri.parse(MainActivity.clientCoverSrc));
        }
        nameView.setText(MainActivity.clientName);
    }
}
