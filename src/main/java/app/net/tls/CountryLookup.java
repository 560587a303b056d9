/*
 * Looks up the device's country over plain HTTP on an io thread and stores its name and code as
 * the private strings "country" and "countryCode". The fields are written in the emitter and read
 * in onComplete, and both run on the io thread because there is no observeOn. On a null, empty or
 * malformed response the fields keep their earlier values, null on a first call, and those are
 * saved anyway.
 */
package app.net.tls;

import android.content.Context;

import app.navigation.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryLookup {

    public final AppPreferences prefs;
    public String countryName, countryCode;

    public CountryLookup(Context context) {
        this.prefs = new AppPreferences(context);
    }

		public void fetchCountry() {
				Observable.create(zipSubscribe -> {
						HttpFetcher fetcher = new HttpFetcher();
						String response = fetcher.fetchHttp(HttpFetcher.countryServer());
						String responseLog = "Response from url: " + response;
						if (response != null) {
								if (!response.equals("")) {
										try {
												JSONObject jsonObj = new JSONObject(response);
												// If "country" parses but "countryCode" is missing,
												// countryName is already updated while countryCode
												// keeps its old value.
												countryName = jsonObj.getString("country");
												countryCode = jsonObj.getString("countryCode");

										} catch (JSONException e) {
												String errorLog = "Response from url: " + response;
										}
								}
						}
						zipSubscribe.onComplete();
				}).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
						@Override
						public void onError(Throwable e) {}
						@Override
						public void onComplete() {
								// Runs after every response, including failed ones, so earlier or
								// null values can be written back.
								saveCountry(countryName, countryCode);
						}
						@Override
						public void onNext(Object o) {
							String nextLog = "onNext - " + o;
						}
				});
		}
		public final void saveCountry(String country, String countryCode) {
				prefs.savePrivateString("country", country);
				prefs.savePrivateString("countryCode", countryCode);
            
				String countryLog = "SaveCountryCody() - country - " + country;
				String countryCodeLog = "SaveCountryCody() - countryCode - " + countryCode;
		}
}
