package com.DaldaNex.V.X.MiniSocial.Productivity.GoldFingerWeb;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.WebViewHelpers.WebViewCore;

/**
 * Stand-in for the background site routine that the remote rules switch on ("SiteCheck", saved as
 * mSiteCheckFinale). Its pages are not part of the project and the rules carry only the on/off
 * flag, so this stand-in loads nothing: it keeps its hidden WebViews and follows the start, resume
 * and stop calls of MainActivity, pausing the views while stopped. It works as GoldFingerWebBomPop
 * does, under the routine's names.
 */
public class GoldFingerWebSwitch extends GoldFingerWebBomPop {

    public GoldFingerWebSwitch(MainActivity activity, WebViewCore ownView, WebViewCore sharedView) {
        super(activity, ownView, sharedView);
    }

    public void startRoutine() {
        startBrowser();
    }

    public void resumeRoutine() {
        resumeBrowser();
    }

    public void stopRoutine() {
        stopBrowser();
    }
}
