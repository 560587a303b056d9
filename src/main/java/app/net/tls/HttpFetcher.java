/*
 * Performs blocking GET requests and returns the response body as text, or null on any failure.
 * The server base addresses come from system properties with built-in defaults. Callers must run
 * it off the main thread, as the loaders here do on RxJava io threads.
 */
package app.net.tls;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpFetcher {

        /**
         * Base address of the rules server. The system property "rules.server" points it at another
         * host, such as a local stand-in for runs and tests.
         */
        public static String rulesServer() {
            return System.getProperty("rules.server", "https://config-server.example/json_helper/");
        }

        /**
         * Address of the country lookup. The system property "country.server" points it at another
         * host, such as a local stand-in for runs and tests.
         */
        public static String countryServer() {
            return System.getProperty("country.server", "http://ip-api.com/json");
        }

        /**
         * Reads line by line and appends '\n' after each line, so "a\r\nb" becomes "a\nb\n". It
         * uses the platform default charset. A read error returns the text read so far, and the
         * stream is always closed.
         */
        public final String readStream(InputStream stream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
        /**
         * An http URL makes the cast to HttpsURLConnection throw ClassCastException. The last
         * catch handles it, so such a URL returns null.
         */
        public String fetchHttps(String urlString) {
            try {
                URL requestUrl = new URL(urlString);
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) requestUrl.openConnection();
                // Below API 21, https requests use the custom TLS socket factory
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                            requestUrl.toString().startsWith("https")) {
                    try {
                        // If the factory cannot be built, the connection keeps its default factory
                        // and the request still goes ahead.
                        httpsUrlConnection.setSSLSocketFactory(new TlsSocketFactory());
                    } catch (Exception e) {
                        String errorLog = "Exception: " + e;
                    }
                }
                httpsUrlConnection.setRequestMethod("GET");
                // getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx reply
                // returns null rather than the error body.
                return readStream(new BufferedInputStream((httpsUrlConnection.getInputStream())));
            } catch (MalformedURLException e) {
                String errorLog = "MalformedURLException: " + e.getMessage();
            } catch (ProtocolException e) {
                String errorLog = "ProtocolException: " + e.getMessage();
            } catch (IOException e) {
                String errorLog = "IOException: " + e.getMessage();
            } catch (Exception e) {
                String errorLog = "Exception: " + e.getMessage();
            }
            return null;
        }
        /**
         * Takes http or https URLs, because HttpsURLConnection is a subclass of HttpURLConnection.
         * Unlike fetchHttps, it never sets a custom TLS factory.
         */
        public String fetchHttp(String urlString) {
            try {
                URL requestUrl = new URL(urlString);
                HttpURLConnection httpsUrlConnection = (HttpURLConnection) requestUrl.openConnection();
                httpsUrlConnection.setRequestMethod("GET");
                return readStream(new BufferedInputStream((httpsUrlConnection.getInputStream())));
            } catch (MalformedURLException e) {
                String errorLog = "MalformedURLException: " + e.getMessage();
            } catch (ProtocolException e) {
                String errorLog = "ProtocolException: " + e.getMessage();
            } catch (IOException e) {
                String errorLog = "IOException: " + e.getMessage();
            } catch (Exception e) {
                String errorLog = "Exception: " + e.getMessage();
            }
            return null;
        }
}
