package app.net.tls;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The rules server's stand-in for tests: HTTPS on loopback, serving under /json_helper/ the JSON bodies a test sets
 * with serve(name, json) (any other name answers 404). start() makes a self-signed certificate for 127.0.0.1 with the
 * JDK's keytool, trusts it as the JVM's default for HttpsURLConnection (what HttpFetcher.fetchHttps uses from API 21;
 * the app's TLS code is unchanged) and points the rules.server property at it; stop() points it back.
 */
public final class LocalRulesServer {
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static String previous;

    private LocalRulesServer() {}

    public static synchronized void start() throws Exception {
        bodies.clear();
        if (server == null) {
            char[] pass = "changeit".toCharArray();
            File store = File.createTempFile("rules", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "rules", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, pass);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/json_helper/", exchange -> {
                String body = bodies.get(exchange.getRequestURI().getPath().substring("/json_helper/".length()));
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        previous = System.getProperty("rules.server");
        System.setProperty("rules.server", "https://127.0.0.1:" + server.getAddress().getPort() + "/json_helper/");
    }

    public static void serve(String name, String json) {
        bodies.put(name, json);
    }

    public static synchronized void stop() {
        bodies.clear();
        if (previous != null) System.setProperty("rules.server", previous);
    }
}
