/*
 * Fetches the game resource JSON on an io thread and stores one photo map per section in
 * AppPreferences. When it completes, it picks a random stored photo, plus a quiz title when
 * AppPreferences.isIndia is set, and may show a PromoBanner. The random gameZopTurn chooses which
 * banner kind this instance considers. Each kind is shown at most once per eight hours, tracked by
 * a stored timestamp. The context must be an Activity, because the banner is posted with
 * runOnUiThread.
 */
package app.net.tls;

import android.app.Activity;
import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.R;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.ui.banner.PromoBanner;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResourceLoader {
    public final AppPreferences prefs;
    /**
     * Set randomly in the constructor, so each new instance has an even chance of considering the
     * "GameZop" banner rather than the quiz banner.
     */
    public boolean gameZopTurn    = false;
    /**
     * Only read into local tag strings. The URL built in fetchResources uses its own literal.
     */
    public static String resourceKey = "GetResourceForGame";
    public Context context;
    //init
    public GameResourceLoader(Context context) {
        prefs = new AppPreferences(context);
        this.context = context;
        gameZopTurn = new Random().nextBoolean();
    }
    //method fetch
	public void fetchResources() {
        Observable.create(zipSubscribe -> {
            HttpFetcher fetcher = new HttpFetcher();
            String response = fetcher.fetchHttps(HttpFetcher.rulesServer() + "GetResourceForGame");
            if (response != null) {
                if (!response.equals("")) {
                    try {
                        JSONObject reader = new JSONObject(response);
                        //Quiz
                        if(AppPreferences.isIndia) {
                        // Read only when isIndia is set. A missing "QuizQuereka" array throws,
                        // which also skips the "GameZop" section below.
                        JSONArray rss = reader.getJSONArray("QuizQuereka");
                        for (int i = 0; i < rss.length(); i++) {
                            JSONArray jsonArray = rss.getJSONObject(i).getJSONArray("BannerPhotos");
                            HashMap<String, String> photoMap = new HashMap<>();
                            for (int b = 0; b < jsonArray.length(); b++) {
                                String entryLog = "BannerPhotosArray_" + b + " - " + jsonArray.getString(b);
                                // Keys are numbered from the array index. Three photos give
                                // "BannerPhotosArray_0" to "BannerPhotosArray_2".
                                photoMap.put("BannerPhotosArray_" + b, jsonArray.getString(b));
                            }
                            // Every element is saved under the same key "QuizBannerPhotos".
                            prefs.saveMap("QuizBannerPhotos", photoMap);
                        }
                    }
                        //GameZop
                        JSONArray rss2 = reader.getJSONArray("GameZop");
                        // Parsed whatever isIndia is. Every element is saved under
                        // "GameZopPhotos", with keys "CoverPhotos_0", "CoverPhotos_1" and so on.
                        for (int i = 0; i < rss2.length(); i++) {
                            JSONArray jsonArray = rss2.getJSONObject(i).getJSONArray("CoverPhotos");
                            HashMap<String, String> photoMap = new HashMap<>();
                            for (int b = 0; b < jsonArray.length(); b++) {
                                String entryLog = "CoverPhotos_" + b + " - " + jsonArray.getString(b);
                                photoMap.put("CoverPhotos_" + b, jsonArray.getString(b));
                            }
                            prefs.saveMap("GameZopPhotos", photoMap);
                        }
                    } catch (JSONException e) {
                        String errorLog = "Response from url: " + response;
                    }
                }
            }
            // Completion follows even a parse error, so the picks and banner logic below run on
            // whatever maps were stored before.
            zipSubscribe.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                String tag = resourceKey;
            }
            @Override
            public void onComplete() {
                String tag = resourceKey;
                // Like the fetch, these picks run on the io thread, because there is no observeOn.
                if(AppPreferences.isIndia) {
                    pickQuizBanner();
                }
                pickGameZopPhoto();
                String turnTag = resourceKey;
                String turnLog = "GameZopTurn: " + gameZopTurn;
              
                // When gameZopTurn is false and isIndia is not set, no banner is considered.
                if(gameZopTurn) {
                    long aLongExpected = prefs.getLong("GameZopPopDialog");
                    // 28800000 ms is eight hours. For example, if the banner was last shown at T
                    // and it is now T+3h, T is not before now-8h, so the else branch runs and
                    // finds a remaining wait of 5h.
                    if(aLongExpected < System.currentTimeMillis() - 28800000) {
                        ((Activity) context).runOnUiThread(() -> new PromoBanner(context).show("GameZop", false));
                         // The timestamp is saved at once on the io thread, while the banner
                         // itself appears later on the UI thread.
                         prefs.saveLong("GameZopPopDialog", System.currentTimeMillis());
                    } else {
                         long duration = prefs.getLong("GameZopPopDialog") - (System.currentTimeMillis() - 28800000);
                          String delayTag = resourceKey;
                          String delayLog = "GameZopPopDialog " + UiHelper.formatDuration(duration);
                    }

                } else if(AppPreferences.isIndia) {
                   
                    long aLongExpected = prefs.getLong("QuizGetResourceLaunch");
                     // Same eight-hour window as the "GameZop" branch, kept under its own
                     // timestamp key.
                     if(aLongExpected < System.currentTimeMillis() - 28800000) {
                        ((Activity) context).runOnUiThread(() -> new PromoBanner(context).show("QuizEureka", false));
                         prefs.saveLong("QuizGetResourceLaunch", System.currentTimeMillis());
                     } else {
                        long duration = prefs.getLong("QuizGetResourceLaunch") - (System.currentTimeMillis() - 28800000);
                        String delayTag = resourceKey;
                        String delayLog = "QuizGetResourceLaunch " + UiHelper.formatDuration(duration);
                     }
                }

            }
            @Override
            public void onNext(Object o) {
                String tag = resourceKey;
            	String nextLog = "onNext - " + o;
            }
        });
	}
    /**
     * Picks a random key from the stored quiz photo map and saves its value. An empty map returns
     * early, which leaves the stored title unchanged too.
     */
    public final void pickQuizBanner() {
        HashMap<String, Object> map = prefs.getMap("QuizBannerPhotos");
        Set<String> keys = map.keySet();
        List<String> keyList = new ArrayList<>(keys);
        int listLength = keyList.size();
        if (listLength == 0) return;
        String randomKey = keyList.get(new Random().nextInt(listLength));
        // The cast expects every value in the stored map to be a String, as fetchResources puts it
        // there.
        String pickedPhoto = (String) map.get(randomKey);
        prefs.savePrivateString("SingleQuizBannerPhoto", pickedPhoto);
        //Now pick Title
        String[] arrayTitle = context.getResources().getStringArray(R.array.quiz_default_titles);
        // The "quiz_default_titles" array must not be empty, because Random.nextInt(0) throws
        // IllegalArgumentException.
        int randIndex = new Random().nextInt(arrayTitle.length);
            prefs.savePrivateString("SingleQuizTitle", arrayTitle[randIndex]);
        }
    /**
     * Same random pick over the stored "GameZopPhotos" map. An empty map leaves the saved single
     * photo as it was.
     */
    public final void pickGameZopPhoto() {
        HashMap<String, Object> map = prefs.getMap("GameZopPhotos");
        Set<String> keys = map.keySet();
        List<String> keyList = new ArrayList<>(keys);
        int listLength = keyList.size();
        if (listLength == 0) return;
        String randomKey = keyList.get(new Random().nextInt(listLength));
        String pickedPhoto = (String) map.get(randomKey);
        prefs.savePrivateString("GameZopPhotos_Single_Photo", pickedPhoto);
    }

}
