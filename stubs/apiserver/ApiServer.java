// Replacement of the API server behind io.dcloud.uniplugin.http.Api (not to be had here), on
// 127.0.0.1: it stores uploads in memory, and answers a check whose api_sign verifies and that
// names an upload it holds. Start: java -cp target/classes apiserver.ApiServer [port] [sign key]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("; filename=\"([^\"]*)\"");

    public static class Upload {
        public final String key;
        public final String lid;
        public final String fileName;
        public final byte[] data;

        Upload(String key, String lid, String fileName, byte[] data) {
            this.key = key;
            this.lid = lid;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The uploads held, by pid. */
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** The parameters of each request received, in order; a file is not among them. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger mLastPid = new AtomicInteger();
    private final String mSignKey;
    private final HttpServer mServer;

    public ApiServer(int port, String signKey) throws IOException {
        mSignKey = signKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/mobile/index.php", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port, args.length > 1 ? args[1] : "YOUR_SIGN_KEY");
        System.out.println("API server at http://127.0.0.1:" + port + "/mobile/");
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply = answer(exchange).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String fileName = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher filename = FILENAME.matcher(part.substring(0, split));
                if (filename.find()) {
                    fileName = filename.group(1);
                    file = content;
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        } else {
            decode(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), params);
        }
        requests.add(new HashMap<>(params));
        String op = String.valueOf(params.get("op"));
        if (op.equals("gzwbaq_study_photo")) {
            return upload(params, fileName, file);
        } else if (op.equals("gzwbaq_checkImg")) {
            return check(params);
        }
        return error("unknown op " + op);
    }

    private String upload(Map<String, String> params, String fileName, byte[] file) {
        for (String field : new String[]{"key", "lid"}) {
            if (isEmpty(params.get(field))) {
                return error(field + " is missing");
            }
        }
        if (file == null || file.length == 0) {
            return error("file is missing");
        }
        String pid = String.valueOf(mLastPid.incrementAndGet());
        String name = pid + "_" + fileName;
        uploads.put(pid, new Upload(params.get("key"), params.get("lid"), name, file));
        return "{\"error_code\":0,\"datas\":{\"file_name\":" + quote(name) + ",\"pid\":" + pid + "}}";
    }

    private String check(Map<String, String> params) {
        String sign = params.remove("api_sign");
        if (isEmpty(sign)) {
            return error("api_sign is missing");
        } else if (!sign.equals(sign(params))) {
            return error("api_sign is wrong");
        }
        String pid = params.get("pid");
        Upload upload = pid == null ? null : uploads.get(pid);
        if (upload == null || !upload.key.equals(params.get("key")) || !upload.lid.equals(params.get("lid"))
                || !upload.fileName.equals(params.get("member_image"))) {
            return error("no upload matches pid " + pid);
        }
        return "{\"error_code\":0,\"message\":" + quote("photo " + upload.fileName + " checked") + "}";
    }

    /** MD5 of the parameters sorted by name, URL-encoded (a space as %20) and joined, then the sign key. */
    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue().trim(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + mSignKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void decode(String query, Map<String, String> params) {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String error(String message) {
        return "{\"error_code\":1,\"message\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
