// Stand-in for the rules server (https://config-server.example/json_helper/...) and the country lookup
// (http://ip-api.com/json), which can't be had: HTTPS and HTTP on loopback. It serves under /json_helper/ the JSON
// bodies set with serve(name, json) and at /json the body set as "country" (anything else answers 404), and prints
// each answer. start() makes a self-signed certificate for 127.0.0.1 with the JDK's keytool, trusts it as the JVM's
// default for HttpsURLConnection (what HttpFetcher.fetchHttps uses from API 21; the app's TLS code is unchanged) and
// points the rules.server and country.server properties at it; stop() points them back. A test serves its own
// answers; the README's start (LaunchApp) serves the plainest ones that ship beside this file, through serveShipped().
package app.net.tls;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalRulesServer {
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static HttpServer country;
    private static String previous, previousCountry;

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
            server.createContext("/json_helper/", exchange ->
                    answer(exchange, bodies.get(exchange.getRequestURI().getPath().substring("/json_helper/".length()))));
            server.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            // the country lookup asks over plain HTTP
            country = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            country.createContext("/json", exchange -> answer(exchange, bodies.get("country")));
            country.start();
        }
        previous = System.getProperty("rules.server");
        previousCountry = System.getProperty("country.server");
        System.setProperty("rules.server", "https://127.0.0.1:" + server.getAddress().getPort() + "/json_helper/");
        System.setProperty("country.server", "http://127.0.0.1:" + country.getAddress().getPort() + "/json");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        System.out.println("== stand-in answered " + exchange.getRequestURI() + " (" + exchange.getResponseCode() + ")");
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void serve(String name, String json) {
        bodies.put(name, json);
    }

    // Serves the rules file and the country answer that ship beside this file (read from the project's folder)
    public static void serveShipped() throws IOException {
        for (String name : new String[]{"AppGiveRuleJSON", "country"}) {
            serve(name, new String(Files.readAllBytes(Paths.get("stubs/app/net/tls/" + name + ".json")), StandardCharsets.UTF_8));
        }
    }

    public static synchronized void stop() {
        bodies.clear();
        if (previous != null) System.setProperty("rules.server", previous);
        if (previousCountry != null) System.setProperty("country.server", previousCountry);
    }
}
