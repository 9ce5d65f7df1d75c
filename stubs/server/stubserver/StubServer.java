// Replacement for the app's backend: a small HTTP server on loopback that the app reaches through the "app.server" setting.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST &lt;base&gt;ApiService.ashx: the app's API (see Api). GET: the pages the app loads (main/*.htm, kept beside this
 * class), main/places.json (the seed places, for those pages), maps/api/geocode/json?latlng=lat,lng (reverse geocode
 * from the seed), files/&lt;name&gt; (uploaded media and avatars), pic/*, User/AppUserHeadImage/default/c1..c7.png and
 * save_images (plain pictures), music/*.mp3, video/*.mp4, apk/*.apk, routebook/&lt;journeyId&gt;_map.mbtiles and
 * routebook/&lt;journeyId&gt;_res.db (the offline pack).
 * Run alone: java -cp &lt;classes&gt;:&lt;gson jar&gt; stubserver.StubServer [port]
 */
public final class StubServer {

    private static String address;
    private static Api api;

    private StubServer() {
    }

    /**
     * Starts the server once (127.0.0.1, a free port), points "app.server" at it and returns its address. When
     * "app.server" already names a loopback port (set when the JVM starts, so that the app's NetWorkCommon reads the
     * same address whenever it first loads), that port is taken if it is free.
     */
    public static synchronized String ensureStarted() {
        if (address == null) {
            Matcher preset = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(System.getProperty("app.server", ""));
            try {
                try {
                    address = start(preset.matches() ? Integer.parseInt(preset.group(1)) : 0);
                } catch (BindException e) {
                    address = start(0);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("app.server", address);
        return address;
    }

    public static void main(String[] args) throws IOException {
        String a = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement backend running at " + a + " (start the app with -Dapp.server=" + a + ")");
        System.out.println("Methods: " + api.methods());
    }

    /** Test hook: the last SMS code issued to the phone (null if none). */
    public static synchronized String lastCode(String phone) {
        if (api == null) {
            return null;
        }
        synchronized (api) {
            return api.accounts.codes.get(phone);
        }
    }

    /** Test hook: the version SystemConfigUpdate and VersionUpdate announce (the app's own 1.0.0 by default). */
    public static synchronized void setVersion(String version) {
        ensureStarted();
        synchronized (api) {
            api.version = version;
        }
    }

    private static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        api = new Api(base, Files.createTempDirectory("stubserver").toFile());
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST") && path.endsWith("/ApiService.ashx")) {
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", api.answer(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = null;
            String type = "application/octet-stream";
            if (path.equals("/main/places.json")) {
                body = api.places.seedJson().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/main/") && name.endsWith(".htm")) {
                body = page(name);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/maps/api/geocode/json")) {
                synchronized (api) {
                    // Only the latlng parameter is read, and any key or language parameter is
                    // ignored. Google's geocoding service answers REQUEST_DENIED to a request
                    // without a valid key.
                    body = api.places.geocode(query(ex.getRequestURI().getRawQuery(), "latlng")).getBytes(StandardCharsets.UTF_8);
                }
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/files/") && !name.isEmpty() && !name.startsWith(".")) {
                File f = new File(api.dir, name);
                body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : type;
            } else if (path.startsWith("/pic/") || path.startsWith("/User/AppUserHeadImage/") || path.equals("/save_images")) {
                body = Media.png(96, Media.color(name));
                type = "image/png";
            } else if (path.startsWith("/music/")) {
                body = Media.mp3();
                type = "audio/mpeg";
            } else if (path.startsWith("/video/")) {
                body = Media.mp4();
                type = "video/mp4";
            } else if (path.startsWith("/apk/")) {
                body = Media.apk(api.version);
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/routebook/")) {
                body = pack(name);
            }
            if (body == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] pack(String name) throws IOException {
        synchronized (api) {
            int cut = name.lastIndexOf('_');
            Journeys.Journey j = cut < 0 ? null : api.journeys.journeys.get(name.substring(0, cut));
            if (j == null || !Journeys.packs()) {
                return null;
            }
            return name.endsWith("_map.mbtiles") ? Pack.map(api, j) : name.endsWith("_res.db") ? Pack.resource(api, j) : null;
        }
    }

    /** A page kept beside this class (stubserver/main/), from the class path or else from the source tree. */
    private static byte[] page(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_]+\\.htm")) {
            return null;
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/main/" + name)) {
            if (in != null) {
                return read(in);
            }
        }
        File here;
        try {
            here = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            here = new File(".");
        }
        for (File dir : new File[]{new File(".").getAbsoluteFile(), here}) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/stubserver/main/" + name);
                if (f.isFile()) {
                    return Files.readAllBytes(f.toPath());
                }
            }
        }
        return null;
    }

    private static String query(String raw, String key) throws UnsupportedEncodingException {
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(key)) {
                return URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
