/*
 * Downloads a rules document and keeps its last entry as app settings and a sponsored video.
 * fetchRules reads the rules server on an RxJava io thread and turns each element of the
 * "MiniSocial" array into two string maps, appended to videoList and appRuleList. Its observer
 * then runs saveSponsoredVideo and saveAppStuff, in that order, but only when parsing did not
 * throw. Those methods copy the last map of each list into the public fields and store them
 * through AppPreferences. The context must be an Activity, because both save methods cast it to
 * post UI work.
 */
package app.net.tls;

import android.app.Activity;
import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.AppPreferences;
import app.firstsetup.dialog.FirstSetupPresenter;
import app.mobile.base.core.main.feature.media.image.ImageDiskCache;
import app.update.AppUpdater;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRuleLoader {

    public final AppPreferences prefs;
    /**
     * One map per array element, in response order. The maps are appended and never cleared, so a
     * second fetchRules on the same instance adds to what the first one left.
     */
    public final ArrayList<HashMap<String, String>> videoList, appRuleList;
    /**
     * These hold the values of the last list entry once the save methods have run, and stay null
     * until then.
     */
    public String titleVideo, photoUrl, videoUrl, promoter,
                   updatedCheck, siteCheck, redirectCheck, packageName,
                   titleName, buttonName, subTitleName, mainColor,
                   colorAccent, textColorKey,proFeature, intermediate, intermediatePackageName;

   public final Context context;
   /**
    * Written inside the emitter and read in onComplete, so volatile keeps the flag visible between
    * those steps. It is reset at the start of every fetch.
    */
   private volatile boolean rulesMalformed;

    /**
     * Only a context that is an Activity works with the save methods, which cast it to call
     * runOnUiThread.
     */
    public AppRuleLoader(Context context) {
       this.context   = context;
       this.prefs     = new AppPreferences(context);
       this.videoList = new ArrayList<>();
       this.appRuleList = new ArrayList<>();
  }

/**
 * Every pass of the loop overwrites every field, so only the last map counts. For example, entries
 * with PackageName "a" and then "b" leave packageName as "b". With an empty list the fields keep
 * their earlier values, which are null on a first call, and those values are still stored below.
 */
public final void saveAppStuff() {
     for(int i = 0; i < appRuleList.size(); i++){
         updatedCheck = appRuleList.get(i).get("UpdatedCheck");
           siteCheck = appRuleList.get(i).get("SiteCheck");
           redirectCheck = appRuleList.get(i).get("RedirectCheck");
           packageName = appRuleList.get(i).get("PackageName");
           titleName = appRuleList.get(i).get("TitleName");
           buttonName = appRuleList.get(i).get("ButtonName");
           subTitleName = appRuleList.get(i).get("SubTitleName");
           mainColor = appRuleList.get(i).get("MainColor");
           colorAccent = appRuleList.get(i).get("ColorAccent");
           textColorKey = appRuleList.get(i).get("TextColorKey");
           proFeature = appRuleList.get(i).get("ProFeature");
           intermediate = appRuleList.get(i).get("Intermediate");
           intermediatePackageName = appRuleList.get(i).get("IntermediatePackageName");
    }
    //PackageNameCLicked
     if(!prefs.getPrivateString("mPackageNameFinale").equals(packageName)) {
                // The stored name is compared before the save further down replaces it. This
                // resets the clicked flag to "false" only when the package name changes, and
                // leaves it alone when the same name arrives again.
                prefs.savePrivateString("mPackageNameFinaleClicked", "false");
        }


    prefs.savePrivateString("mUpdatedCheckFinale", updatedCheck);
    prefs.savePrivateString("mSiteCheckFinale", siteCheck);
    prefs.savePrivateString("mRedirectCheckFinale", redirectCheck);
    prefs.savePrivateString("mPackageNameFinale", packageName);
    prefs.savePrivateString("mTitleNameFinale", titleName);
    prefs.savePrivateString("mButtonNameFinale", buttonName);
    prefs.savePrivateString("mSubTitleNameFinale", subTitleName);
    prefs.savePrivateString("mMainColorFinale", mainColor);
    prefs.savePrivateString("mColorAccentFinale", colorAccent);
    prefs.savePrivateString("mTextColorKeyFinale", textColorKey);
    prefs.savePrivateString("mProFeatureFinale", proFeature);
    prefs.savePrivateString("mIntermediateFinale", intermediate);
    prefs.savePrivateString("mIntermediatePackageNameFinale", intermediatePackageName);


    String updatedCheckLog = " mUpdatedCheckFinale: " + updatedCheck;
    String siteCheckLog = " mSiteCheckFinale: " + siteCheck;
    String redirectCheckLog = " mRedirectCheckFinale: " + redirectCheck;
    String packageNameLog = " mPackageNameFinale: " + packageName;
    String titleNameLog = " mTitleNameFinale: " + titleName;
    String buttonNameLog = " mButtonNameFinale: " + buttonName;
    String subTitleNameLog = " mSubTitleNameFinale: " + subTitleName;
    String mainColorLog = " mMainColorFinale: " + mainColor;
    String colorAccentLog = " mColorAccentFinale: " + colorAccent;
    String textColorKeyLog = " mTextColorKeyFinale: " + textColorKey;
    String proFeatureLog = " mProFeatureFinale: " + proFeature;
    String intermediateLog = " mIntermediateFinale: " + intermediate;
    String intermediatePackageNameLog = " mIntermediatePackageNameFinale: " + intermediatePackageName;

    // Only the exact string "true", read with getString under this key, sets the flag. Any other
    // value, including a different case, clears it.
    MainActivity.unusedFlag = prefs.getString("mProFeatureFinale").equals("true");

    // This runs from onComplete, which has no observeOn and so stays on the io thread. The dialog
    // therefore has to be posted to the UI thread.
    if (prefs.getString("mIntermediateFinale").equals("true")) {
        ((Activity) context).runOnUiThread(() ->
                new FirstSetupPresenter(context)
                        .show("mIntermediateMessage", context.getString(R.string.history_key_message),
                                true, false));
    }

  }

/**
 * Same last-entry-wins loop as saveAppStuff, over videoList, with the four video fields.
 */
public final void saveSponsoredVideo() {
     for(int i = 0; i < videoList.size(); i++){
                           titleVideo = videoList.get(i).get("TitleVideo");
                           photoUrl = videoList.get(i).get("PhotoUrl");
                           videoUrl = videoList.get(i).get("VideoUrl");
                           promoter = videoList.get(i).get("Promoter");
     }
    // No rules fetched leaves photoUrl null, and there is no image to fetch
    if(photoUrl != null && !prefs.getPrivateString("mPhotoUrlFinale").equals(photoUrl)) {
       ((Activity) context).runOnUiThread(() -> {
         // The image cached under the previously stored photo key is removed before the new one is
         // fetched, so only one sponsored image is kept on disk.
         new ImageDiskCache(context).
                 deleteImage(prefs.getPrivateString("mPhotoUrlFinale"));
         // The new image is cached under photoUrl as its key, and its download address is built by
         // placing photoUrl into a fixed thumbnail pattern.
         new ImageDiskCache(context).
                 downloadImage(photoUrl, "https://img.youtube.com/vi/"+photoUrl+"/maxresdefault.jpg");
       });
    }

     // These saves run even when the list was empty, so null values are passed to the preferences
     // in that case.
     prefs.savePrivateString("mTitleVideoFinale", titleVideo);
     prefs.savePrivateString("mPhotoUrlFinale", photoUrl);
     prefs.savePrivateString("mVideoUrlFinale", videoUrl);
     prefs.savePrivateString("mPromoterFinale", promoter);


       String titleVideoLog = " mTitleVideoFinale: " + titleVideo;
       String photoUrlLog = " mPhotoUrlFinale: " + photoUrl;
       String videoUrlLog = " mVideoUrlFinale: " + videoUrl;
       String promoterLog = " mPromoterFinale: " + promoter;

}

/**
 * The fetch and parse run on an io thread. Completion always triggers the update check and the
 * game resource load, and the rules are saved only when the JSON parsed fully.
 */
public void fetchRules(AppUpdater updater) {
        Observable.create(zipSubscribe -> {
                rulesMalformed = false;
                HttpFetcher fetcher = new HttpFetcher();
                // fetchHttps returns null on any failure. A null or empty response skips parsing
                // and leaves rulesMalformed false, so the save methods still run on whatever the
                // lists already hold.
                String response = fetcher.fetchHttps(HttpFetcher.rulesServer() + "AppGiveRuleJSON");
                if (response != null) {
                    if (!response.equals("")) {
                        try {
                            JSONObject reader = new JSONObject(response);
                            // Each element needs a "SponsoredVideo" and an "AppStuff" object with
                            // every key read below. A missing key makes getString throw
                            // JSONException, which ends the whole loop.
                            JSONArray rss = reader.getJSONArray("MiniSocial");
                                for(int i = 0; i < rss.length(); i++){
                                        JSONObject jsonObject = rss.getJSONObject(i);
                                        JSONObject videoObject = jsonObject.getJSONObject("SponsoredVideo");
                                        String titleVideo = videoObject.getString("TitleVideo");
                                        String photoUrl   = videoObject.getString("PhotoUrl");
                                        String videoUrl   = videoObject.getString("VideoUrl");
                                        String promoter   = videoObject.getString("Promoter");
                                        HashMap<String, String> photoMap = new HashMap<>();
                                        photoMap.put("TitleVideo", titleVideo);
                                        photoMap.put("PhotoUrl", photoUrl);
                                        photoMap.put("VideoUrl", videoUrl);
                                        photoMap.put("Promoter", promoter);
                                        // The video map is added before AppStuff is read. A bad
                                        // AppStuff can therefore leave videoList one entry longer
                                        // than appRuleList, though the saves are then skipped.
                                        videoList.add(photoMap);

                                       JSONObject appComponents = jsonObject.getJSONObject("AppStuff");
                                       String updatedCheck = appComponents.getString("UpdatedCheck");
                                       String siteCheck    = appComponents.getString("SiteCheck");
                                       String redirectCheck = appComponents.getString("RedirectCheck");
                                       String packageName = appComponents.getString("PackageName");
                                       String titleName = appComponents.getString("TitleName");
                                       String buttonName = appComponents.getString("ButtonName");
                                       String subTitleName = appComponents.getString("SubTitleName");
                                       String mainColor = appComponents.getString("MainColor");
                                       String colorAccent = appComponents.getString("ColorAccent");
                                       String textColorKey = appComponents.getString("TextColorKey");
                                       String proFeature = appComponents.getString("ProFeature");
                                       String intermediate = appComponents.getString("Intermediate");
                                       String intermediatePackageName = appComponents.getString("IntermediatePackageName");

                                        HashMap<String, String> appRuleMap = new HashMap<>();
                                        appRuleMap.put("UpdatedCheck", updatedCheck);
                                        appRuleMap.put("SiteCheck", siteCheck);
                                        appRuleMap.put("RedirectCheck", redirectCheck);
                                        appRuleMap.put("PackageName", packageName);
                                        appRuleMap.put("TitleName", titleName);
                                        appRuleMap.put("ButtonName", buttonName);
                                        appRuleMap.put("SubTitleName", subTitleName);
                                        appRuleMap.put("MainColor", mainColor);
                                        appRuleMap.put("ColorAccent", colorAccent);
                                        appRuleMap.put("TextColorKey", textColorKey);
                                        appRuleMap.put("ProFeature", proFeature);
                                        appRuleMap.put("Intermediate", intermediate);
                                        appRuleMap.put("IntermediatePackageName", intermediatePackageName);
                                        appRuleList.add(appRuleMap);
                                }
                        } catch (JSONException e) {
                            String errorLog = "Response from url: " + response;
                            // Entries added before the failure stay in the lists, but the flag
                            // stops onComplete from saving them.
                            rulesMalformed = true;
                        }
                    }
                }
                // The parse error is caught above, so completion is still signalled. Any other
                // exception thrown in this block goes to onError, which does nothing, and then the
                // update check and resource load below never run.
                zipSubscribe.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
                // Skips both saves after a parse error, so the values from the last good response
                // stay stored.
                if (!rulesMalformed) {
                    saveSponsoredVideo();
                    saveAppStuff();
                }
                // Runs whether or not the rules saved. The GameResourceLoader gets the same
                // Activity context, which it also casts.
                updater.checkForUpdate(false);
                new GameResourceLoader(context).fetchResources();
            }
            @Override
            public void onNext(Object o) {
            	String nextLog = "onNext - " + o;
            }
        });

	}

}
