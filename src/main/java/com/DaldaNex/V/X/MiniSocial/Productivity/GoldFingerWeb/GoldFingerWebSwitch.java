package com.DaldaNex.V.X.MiniSocial.Productivity.GoldFingerWeb;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;

/**
 * Stand-in for the background site routine that the remote rules switch on ("SiteCheck", saved as
 * mSiteCheckFinale). Its pages are not part of the project and the rules carry only the on/off
 * flag, so this stand-in loads nothing: it keeps its hidden WebViews and follows the start, resume
 * and stop calls of MainActivity, pausing the views while stopped.
 */
public class GoldFingerWebSwitch {

    public final MainActivity activity;
    public final WebViewCore ownView;
    public final WebViewCore sharedView;

    /**
     * Set by startRoutine and never cleared, so resumeRoutine only continues a started run.
     */
    public boolean started = false;
    public boolean running = false;

    public GoldFingerWebSwitch(MainActivity activity, WebViewCore ownView, WebViewCore sharedView) {
        this.activity = activity;
        this.ownView = ownView;
        this.sharedView = sharedView;
    }

    public void startRoutine() {
        started = true;
        resumeRoutine();
    }

    public void resumeRoutine() {
        if (started && !running) {
            running = true;
            ownView.onResume();
            sharedView.onResume();
        }
    }

    /**
     * Called on every stop of the app and on destroy, also when nothing was started.
     */
    public void stopRoutine() {
        if (running) {
            running = false;
            ownView.stopLoading();
            ownView.onPause();
            sharedView.onPause();
        }
    }
}
