/*
 * Registers each route with a small Answer lambda, and answer() wraps every one of them in the
 * same way. It checks the sign first, then builds the data from the "config" section, and turns a
 * thrown Failure into the error envelope with the Failure's own HTTP status. The two version
 * routes choose their entry by the tm-useragent-appbundleidentifier header. They compare dotted
 * versions part by part, as numbers, with older().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server: the config center's endpoints (com.jaltetro.biz.config_center).
 * Answers from the data's "config" section: "apps" (productKey to secret key), "values" (config
 * items by key), "rules" (rule lists by key) and "versions" (the latest version per package:
 * version, minVersion below which the update is forced, url, message, clearList). Each request must
 * carry a tm-application-identifying that the app's secret key decrypts to "productKey,time".
 * Answers in the envelope {code, data, message}; code SUCCESS or an error code.
 */
final class ConfigEndpoints {
    static void register(StandInServer server) {
        for (String path : new String[]{"/api/nuwa/config/getConfig", "/api/nuwa/content/getSingleAdContent"}) {
            server.handle(path, exchange -> answer(server, exchange, (config, q) -> lookUp(config, "values", q.get("configKey"))));
        }
        for (String path : new String[]{"/api/nuwa/config/getConfigList", "/api/nuwa/content/getPositionsAdContent"}) {
            server.handle(path, exchange -> answer(server, exchange, (config, q) -> {
                JsonObject list = new JsonObject();
                for (String key : String.valueOf(q.get("configKey")).split(",")) {
                    list.add(key, lookUp(config, "values", key));
                }
                return list;
            }));
        }
        for (String path : new String[]{"/api/nuwa/config/getRuleList", "/api/nuwa/content/getMultipleAdContent"}) {
            server.handle(path, exchange -> answer(server, exchange, (config, q) -> {
                JsonArray rules = lookUp(config, "rules", q.get("configKey")).getAsJsonArray();
                int amount = Integer.parseInt(q.getOrDefault("ruleAmount", "0"));
                JsonArray some = new JsonArray();
                for (int i = 0; i < Math.min(amount, rules.size()); i++) {
                    some.add(rules.get(i));
                }
                return some;
            }));
        }
        server.handle("/api/nuwa/config/getVersionUpdate", exchange -> answer(server, exchange, (config, q) -> {
            JsonObject latest = latest(config, exchange);
            if (!older(exchange, latest.get("version").getAsString())) {
                return JsonNull.INSTANCE;
            }
            boolean force = older(exchange, latest.get("minVersion").getAsString());
            JsonObject type = new JsonObject();
            type.addProperty("name", force ? "FORCE" : "OPTIONAL");
            type.addProperty("value", force ? 1 : 0);
            type.addProperty("dsc", latest.get("message").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("name", latest.get("version").getAsString());
            info.addProperty("platform", "Android");
            info.add("updateType", type);
            info.add("url", latest.get("url"));
            return info;
        }));
        server.handle("/api/nuwa/version/checkUpdate", exchange -> answer(server, exchange, (config, q) -> {
            JsonObject latest = latest(config, exchange);
            JsonObject info = new JsonObject();
            info.addProperty("update", older(exchange, latest.get("version").getAsString()));
            info.addProperty("forceUpdate", older(exchange, latest.get("minVersion").getAsString()));
            info.add("resourceUrl", latest.get("url"));
            info.add("message", latest.get("message"));
            info.add("version", latest.get("version"));
            info.add("clearList", latest.has("clearList") ? latest.get("clearList") : new JsonArray());
            return info;
        }));
    }

    private interface Answer {
        JsonElement data(JsonObject config, Map<String, String> query) throws Failure;
    }

    private static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static void answer(StandInServer server, HttpExchange exchange, Answer answer) throws java.io.IOException {
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            JsonObject config = server.data.getAsJsonObject("config");
            checkSign(config, exchange);
            envelope.add("data", answer.data(config, StandInServer.query(exchange)));
            envelope.addProperty("code", "SUCCESS");
            envelope.addProperty("message", "ok");
        } catch (Failure f) {
            status = f.status;
            envelope.addProperty("code", f.code);
            envelope.addProperty("message", f.getMessage());
        }
        StandInServer.reply(exchange, status, envelope.toString());
    }

    /** The sign is AES/ECB/PKCS5 of "productKey,time" under the app's secret key, in Base64. */
    private static void checkSign(JsonObject config, HttpExchange exchange) throws Failure {
        String productKey = exchange.getRequestHeaders().getFirst("tm-useragent-productkey");
        String sign = exchange.getRequestHeaders().getFirst("tm-application-identifying");
        JsonElement secret = productKey == null ? null : config.getAsJsonObject("apps").get(productKey);
        if (secret == null || sign == null) {
            throw new Failure(401, "UNKNOWN_APP", "unknown app: " + productKey);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getAsString().getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(sign)), StandardCharsets.UTF_8);
            if (plain.startsWith(productKey + ",")) {
                return;
            }
        } catch (Exception e) {
            // falls through to the failure below
        }
        throw new Failure(401, "SIGN_ERROR", "bad tm-application-identifying");
    }

    private static JsonElement lookUp(JsonObject config, String section, String key) throws Failure {
        JsonElement found = key == null ? null : config.getAsJsonObject(section).get(key);
        if (found == null) {
            throw new Failure(200, "CONFIG_NOT_FOUND", "unknown config key: " + key);
        }
        return found;
    }

    private static JsonObject latest(JsonObject config, HttpExchange exchange) throws Failure {
        String app = exchange.getRequestHeaders().getFirst("tm-useragent-appbundleidentifier");
        return lookUp(config, "versions", app).getAsJsonObject();
    }

    /** Whether the app's version (tm-useragent-productversion) is below the given one. */
    private static boolean older(HttpExchange exchange, String than) {
        String[] mine = String.valueOf(exchange.getRequestHeaders().getFirst("tm-useragent-productversion")).split("\\.");
        String[] other = than.split("\\.");
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i].replaceAll("\\D", "0")) : 0;
            int b = i < other.length ? Integer.parseInt(other[i].replaceAll("\\D", "0")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
