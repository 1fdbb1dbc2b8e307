// Stand-in replacement server for tests and the start command; it is not the product's server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One in-memory server for every host the app talks to: content API (/happycase2015/app/), SNS API
 * (/snsapi/), sign-in API (/api/), WeChat token (/sns/oauth2/), update check (/api/v2/check-version)
 * with its APK downloads, and placeholder images (any path under /images/ or /avatars/).
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** A parsed request: query and form fields merged into one map (form wins). */
    static final class Req {
        String method, rawPath, client;
        final Map<String, String> p = new HashMap<>();
        String get(String key) { return p.get(key); }
    }

    /** A reply: JSON, or raw bytes with a content type. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(int status, Object value) {
            Reply r = new Reply();
            r.status = status;
            r.body = (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
            return r;
        }
        static Reply json(Object value) { return json(200, value); }
        static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }
        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    interface Route { Reply handle(Req q, String[] groups) throws Exception; }

    private final Map<Pattern, Route> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Auth auth;
    private final Content content;
    private volatile String latestVersion;
    private volatile boolean channelFails;
    private volatile boolean downloadsRedirect, gzipDownloads;
    private final String updateMessage;

    private StubServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IOException("missing resource /stubserver/data.json");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject update = data.getAsJsonObject("update");
        latestVersion = update.get("latest_version").getAsString();
        updateMessage = update.get("message").getAsString();
        auth = new Auth(data);
        content = new Content(data, auth);

        route("/api/v2/check-version", (q, g) -> checkVersion(q));
        route("/downloads/(channel/)?([^/]+\\.apk)", (q, g) -> downloadsRedirect && q.get("direct") == null
                ? Reply.json(302, "").header("Location", url() + q.rawPath + "?direct=1") : download(g[0] != null, g[1]));
        // Any path under /images/ or /avatars/ gets a 64x48 PNG in one colour computed from the
        // path, not a stored picture, so the same path always gives the same colour whatever file
        // it names.
        route("/(?:images|avatars)/.+", (q, g) -> Reply.bytes("image/png", solidPng(q.rawPath)));
        // A page under /pages/ is built from the name in its path alone, as a heading and one line
        // of text, with no stored content behind it.
        route("/pages/([^/]+)\\.html", (q, g) -> Reply.bytes("text/html; charset=utf-8",
                ("<html><body><h1>" + g[0] + "</h1><p>Page " + g[0] + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        auth.addRoutes(this);
        content.addRoutes(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** Base URL, e.g. http://127.0.0.1:8080 (the value for the happycase.server property). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code of the last captcha image served. */
    public synchronized String lastCaptcha() { return auth.lastCaptcha; }

    /** The last SMS code sent to a phone (registration or password reset), or null. */
    public synchronized String lastSmsCode(String phone) { return auth.lastSms.get(Auth.digits(phone)); }

    /** The version the update check compares against (default from data.json: the app's own). */
    public void setLatestVersion(String version) { latestVersion = version; }

    /** Makes the channel download URL answer 404, so the client must fall back to the default URL. */
    public void setChannelUrlFails(boolean fails) { channelFails = fails; }

    /** Makes each download URL answer with a redirect to the same file (?direct=1), as a mirror may. */
    public void setDownloadsRedirect(boolean redirect) { downloadsRedirect = redirect; }

    /** Sends an APK gzip-encoded to a client whose Accept-Encoding names gzip. */
    public void setGzipDownloads(boolean gzip) { gzipDownloads = gzip; }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + server.url());
    }

    // ---- routing ---------------------------------------------------------------------------

    void route(String regex, Route r) { routes.put(Pattern.compile(regex), r); }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = parse(ex);
            reply = dispatch(q);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("success", false);
            err.addProperty("message", String.valueOf(e));
            reply = Reply.json(500, err);
        }
        byte[] body = reply.body;
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (gzipDownloads && reply.type.endsWith("package-archive") && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(gz)) { z.write(body); }
            body = gz.toByteArray();
            reply.header("Content-Encoding", "gzip");
        }
        if (reply.type.startsWith("application/json") || reply.type.startsWith("text/html")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        h.set("Date", date.format(new Date()));
        for (Map.Entry<String, String> e : reply.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Reply dispatch(Req q) throws Exception {
        for (Map.Entry<Pattern, Route> e : routes.entrySet()) {
            Matcher m = e.getKey().matcher(q.rawPath);
            if (m.matches()) {
                String[] groups = new String[m.groupCount()];
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = m.group(i + 1) == null ? null : URLDecoder.decode(m.group(i + 1), "UTF-8");
                }
                synchronized (this) {
                    return e.getValue().handle(q, groups);
                }
            }
        }
        JsonObject err = new JsonObject();
        err.addProperty("success", false);
        err.addProperty("message", "not found: " + q.rawPath);
        return Reply.json(404, err);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.rawPath = ex.getRequestURI().getRawPath();
        q.client = ex.getRemoteAddress().getAddress().getHostAddress();
        parseForm(ex.getRequestURI().getRawQuery(), q.p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.size() > 0 && (type == null || type.contains("form-urlencoded"))) {
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), q.p);
        }
        return q;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---- update check and APK download ----------------------------------------------------

    private Reply checkVersion(Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("have_update", compareVersions(latestVersion, q.get("vc")) > 0);
        o.addProperty("message", updateMessage);
        o.addProperty("channel_url", "{base}/downloads/channel/happycase-" + latestVersion + ".apk");
        o.addProperty("default_url", "{base}/downloads/happycase-" + latestVersion + ".apk");
        return Reply.json(o);
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Reply download(boolean channel, String file) throws IOException {
        if (channel && channelFails) return Reply.json(404, "{\"success\":false,\"message\":\"channel unavailable\"}");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            // The downloaded file is a zip holding only version.txt, with the file name and the
            // latest version, not an installable Android package, although it is sent with the
            // package-archive content type.
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0); // the same bytes on every download
            zip.putNextEntry(entry);
            zip.write((file + " " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Reply.bytes("application/vnd.android.package-archive", apk.toByteArray());
    }

    // ---- images -----------------------------------------------------------------------------

    /** A 64x48 PNG in one colour derived from the path. */
    static byte[] solidPng(String path) {
        int colour = (path.hashCode() & 0x7f7f7f) + 0x404040;
        int[] pixels = new int[64 * 48];
        java.util.Arrays.fill(pixels, colour);
        return png(64, 48, pixels);
    }

    /** Digits drawn in a 3x5 pixel font, scaled 4 times, dark on light. */
    static byte[] digitsPng(String code) {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int scale = 4, w = code.length() * 4 * scale + 2 * scale, h = 7 * scale;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xeeeeee);
        for (int c = 0; c < code.length(); c++) {
            String glyph = font[code.charAt(c) - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) != '1') continue;
                int x0 = scale + (c * 4 + i % 3) * scale, y0 = scale + (i / 3) * scale;
                for (int y = y0; y < y0 + scale; y++) for (int x = x0; x < x0 + scale; x++) px[y * w + x] = 0x203060;
            }
        }
        return png(w, h, px);
    }

    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 0xff);
                        z.write(c >> 8 & 0xff);
                        z.write(c & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
