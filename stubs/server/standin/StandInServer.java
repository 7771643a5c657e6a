package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the app calls and that are not here: the config center
 * (ConfigEndpoints), the diversion service (DiversionEndpoints) and the log sign and upload service
 * (LogEndpoints). An HTTPS server on 127.0.0.1:443; the app's URLs stay as written and reach it
 * through the hosts file stubs/server/hosts (-Djdk.net.hosts.file) and the trust store that the
 * build makes (target/standin-trust.p12). It answers from the JSON data file that the run gives it
 * and keeps what is uploaded under the store folder.
 *
 * By hand: mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer -Dexec.args="stubs/server/data.json"
 */
public final class StandInServer implements AutoCloseable {
    public static final String KEY_STORE = "target/standin.p12";
    public static final String PASSWORD = "standin";

    /** The run's data; handlers read it on every request, so a run may change it while serving. */
    public final JsonObject data;
    /** Where uploads are kept. */
    public final File store;
    private final HttpsServer http;

    private StandInServer(JsonObject data, File store) throws Exception {
        this.data = data;
        this.store = store;
        store.mkdirs();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ConfigEndpoints.register(this);
        DiversionEndpoints.register(this);
        LogEndpoints.register(this);
        http.start();
    }

    public static StandInServer start(File dataFile, File store) throws Exception {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new StandInServer(JsonParser.parseString(json).getAsJsonObject(), store);
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, String.valueOf(e));
            }
        });
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(new File(args[0]), new File(args.length > 1 ? args[1] : "target/standin-store"));
        System.out.println("stand-in server on https://127.0.0.1:443, data " + args[0] + ", store " + server.store);
        Thread.currentThread().join();
    }
}
