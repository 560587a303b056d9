package app.net.tls;

import android.content.Context;

import app.navigation.AppPreferences;

import j.d.f0.a.b;
import j.d.f0.f.a;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryLookup {

    public final AppPreferences prefs;
    public String countryName, countryCode;

    public CountryLookup(Context context) {
        this.prefs = new AppPreferences(context);
    }

		public void fetchCountry() {
				b.b(zipSubscribe -> {
						HttpFetcher fetcher = new HttpFetcher();
						String response = fetcher.fetchHttp(HttpFetcher.countryServer());
						String responseLog = "Response from url: " + response;
						if (response != null) {
								if (!response.equals("")) {
										try {
												JSONObject jsonObj = new JSONObject(response);
												countryName = jsonObj.getString("country");
												countryCode = jsonObj.getString("countryCode");

										} catch (JSONException e) {
												String errorLog = "Response from url: " + response;
										}
								}
						}
						zipSubscribe.b();
				}).k(j.d.f0.h.a.a()).a(new a<Object>() {
						@Override
						public void a(Throwable e) {}
						@Override
						public void b() {
								saveCountry(countryName, countryCode);
						}
						@Override
						public void c(Object o) {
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
