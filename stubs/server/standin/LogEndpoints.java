package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server: the log sign and upload endpoints (cn.ralneza.android.core.base.logger).
 * Reads the "log" section of the run's data: accessKeyId, secret, logUrl (PUT of one log line,
 * signed with Date and Authorization), fileUrl (multipart POST of a log file, signed with a
 * policy), keyPrefix. Without a secret the sign endpoints answer 503. Uploads are checked against
 * the signature handed out and kept under store/logs and store/&lt;key&gt;.
 */
final class LogEndpoints {
    private static final Duration VALID = Duration.ofMinutes(15);
    private static final AtomicInteger COUNT = new AtomicInteger();

    static void register(StandInServer server) {
        server.handle("/api/common/portal/aliyunLogUploadSign", exchange -> {
            JsonObject log = section(server);
            if (log == null) {
                StandInServer.reply(exchange, 503, "{\"status\":503,\"info\":\"no signing key\"}");
                return;
            }
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
            String url = log.get("logUrl").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("requestUrl", url);
            result.addProperty("gmtDate", date);
            result.addProperty("sign", authorization(log, URI.create(url).getPath(), date));
            StandInServer.reply(exchange, 200, answer(result));
        });
        server.handle("/api/common/portal/aliyunLogFileUploadSign", exchange -> {
            JsonObject log = section(server);
            if (log == null) {
                StandInServer.reply(exchange, 503, "{\"status\":503,\"info\":\"no signing key\"}");
                return;
            }
            String key = log.get("keyPrefix").getAsString() + UUID.randomUUID() + ".log";
            JsonObject policy = new JsonObject();
            policy.addProperty("expiration", Instant.now().plus(VALID).toString());
            policy.addProperty("key", key);
            String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject result = new JsonObject();
            result.addProperty("requestUrl", log.get("fileUrl").getAsString());
            result.addProperty("accessKeyId", log.get("accessKeyId").getAsString());
            result.addProperty("policy", encoded);
            result.addProperty("sign", hmac(log, encoded));
            result.addProperty("key", key);
            StandInServer.reply(exchange, 200, answer(result));
        });
        // The upload endpoints stand under the paths of the urls that the data names.
        JsonObject log = server.data.getAsJsonObject("log");
        if (log == null) {
            return;
        }
        server.handle(URI.create(log.get("logUrl").getAsString()).getPath(), exchange -> {
            JsonObject current = section(server);
            String date = exchange.getRequestHeaders().getFirst("Date");
            String path = exchange.getRequestURI().getPath();
            if (current == null || !"PUT".equals(exchange.getRequestMethod()) || date == null
                    || !authorization(current, path, date).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || expired(ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().plus(VALID))) {
                StandInServer.reply(exchange, 403, "");
                return;
            }
            keep(new File(server.store, "logs/" + System.currentTimeMillis() + "-" + COUNT.incrementAndGet() + ".json"),
                    StandInServer.body(exchange));
            StandInServer.reply(exchange, 200, "");
        });
        server.handle(URI.create(log.get("fileUrl").getAsString()).getPath(), exchange -> {
            JsonObject current = section(server);
            Map<String, byte[]> form = multipart(exchange);
            String policy = text(form.get("policy"));
            String key = text(form.get("key"));
            JsonObject terms = policy.isEmpty() ? null : JsonParser.parseString(
                    new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
            if (current == null || !"POST".equals(exchange.getRequestMethod()) || terms == null || form.get("file") == null
                    || !current.get("accessKeyId").getAsString().equals(text(form.get("OSSAccessKeyId")))
                    || !hmac(current, policy).equals(text(form.get("Signature")))
                    || !terms.get("key").getAsString().equals(key)
                    || expired(Instant.parse(terms.get("expiration").getAsString()))) {
                StandInServer.reply(exchange, 403, "");
                return;
            }
            keep(new File(server.store, key), form.get("file"));
            StandInServer.reply(exchange, 204, "");
        });
    }

    private static JsonObject section(StandInServer server) {
        JsonObject log = server.data.getAsJsonObject("log");
        return log == null || !log.has("secret") ? null : log;
    }

    private static String answer(JsonObject result) {
        JsonObject data = new JsonObject();
        data.add("result", result);
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("info", "ok");
        body.add("data", data);
        return body.toString();
    }

    private static String authorization(JsonObject log, String path, String date) {
        return "OSS " + log.get("accessKeyId").getAsString() + ":" + hmac(log, "PUT\n" + date + "\n" + path);
    }

    private static String hmac(JsonObject log, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(log.get("secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean expired(Instant until) {
        return Instant.now().isAfter(until);
    }

    private static void keep(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        // Written beside the folder and moved in whole, so a reader never sees a half-written upload.
        File part = new File(file.getParentFile().getParentFile(), file.getName() + ".part");
        Files.write(part.toPath(), bytes);
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: each part's name and bytes. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body = StandInServer.body(exchange);
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so the parts' bytes come back unchanged.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + type.substring(at + 9).replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
