// Stand-in for the media box: in-process on the loopback address, 3030 (library JSON and files), 3035 (HTTPS
// gateway: info, cards, sessions, search) and 3040 (UPnP description and ContentDirectory). Billing answers unpaid.
package mediabox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs one in-process box per JVM: start() loads the catalog once and binds three loopback servers
 * on fixed ports that share a daemon thread pool, and stop() lets a later start() bind again with
 * the same catalog and state. Each request is logged by path, then routed by its port to the
 * library and file handler, the HTTPS gateway (whose self-signed key store keytool makes once) or
 * the UPnP handler; an exception becomes a 500 carrying its text. Tests set cards, the primary
 * account and a per-chunk file delay, and read back timeline reports, active sessions and request
 * counts; this state is guarded by the instance lock, apart from the volatile delay. Media files
 * are 256 KB of bytes derived from the path's hash, so a path gives the same content each time,
 * and byte ranges are served as 206.
 */
public class MediaBox {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPQsKnAihiGlgQAagM3AVLmbNYAAAAASUVORK5CYII=");
    private static final Pattern METADATA = Pattern.compile("/library/metadata/(\\d+)(/children)?/?");
    private static final Pattern SECTION = Pattern.compile("/library/sections/([^/]+)/all");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int CHUNK = 8192;
    private static MediaBox instance;

    private static class Card {
        int credit;
        boolean blocked, inUse;
    }

    private final Catalog catalog;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mediabox");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Card> cards = new HashMap<>();
    private final List<Map<String, String>> timeline = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private String primaryAccount = "";
    private volatile int partDelayMs;

    private MediaBox(Catalog catalog) {
        this.catalog = catalog;
    }

    /** Starts the box once per JVM (again after stop()) and returns it. */
    public static synchronized MediaBox start() throws IOException {
        if (instance == null) instance = new MediaBox(Catalog.load());
        if (instance.servers.isEmpty()) instance.bind();
        return instance;
    }

    public static MediaBox get() {
        return instance;
    }

    public void stop() {
        synchronized (MediaBox.class) {
            for (HttpServer server : servers) server.stop(0);
            servers.clear();
        }
    }

    private void bind() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            HttpServer media = HttpServer.create(new InetSocketAddress(loopback, 3030), 0);
            media.createContext("/", ex -> handle(ex, 3030));
            servers.add(media);
            HttpsServer gateway = HttpsServer.create(new InetSocketAddress(loopback, 3035), 0);
            gateway.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            gateway.createContext("/", ex -> handle(ex, 3035));
            servers.add(gateway);
            HttpServer upnp = HttpServer.create(new InetSocketAddress(loopback, 3040), 0);
            upnp.createContext("/", ex -> handle(ex, 3040));
            servers.add(upnp);
        } catch (IOException e) {
            servers.clear();
            throw e;
        }
        for (HttpServer server : servers) {
            server.setExecutor(pool);
            server.start();
        }
    }

    /** A self-signed certificate made once with the JDK's keytool into target/. */
    private static SSLContext sslContext() throws IOException {
        File store = new File(System.getProperty("user.dir"), "target/mediabox.p12");
        char[] password = "mediabox".toCharArray();
        try {
            if (!store.exists()) {
                store.getParentFile().mkdirs();
                String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "mediabox", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", "mediabox", "-keypass", "mediabox").redirectErrorStream(true).start();
                String output = new String(read(p.getInputStream()), "UTF-8");
                if (p.waitFor() != 0) throw new IOException("keytool: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---- state the tests set and read ----

    public synchronized void addCard(String number, int credit) {
        Card card = new Card();
        card.credit = credit;
        cards.put(number, card);
    }

    public synchronized void blockCard(String number) {
        card(number).blocked = true;
    }

    public synchronized void setCardInUse(String number, boolean inUse) {
        card(number).inUse = inUse;
    }

    public synchronized void setCredit(String number, int credit) {
        card(number).credit = credit;
    }

    public synchronized void setPrimaryAccount(String number) {
        primaryAccount = number == null ? "" : number;
    }

    private Card card(String number) {
        if (!cards.containsKey(number)) cards.put(number, new Card());
        return cards.get(number);
    }

    /** Milliseconds to wait before each 8 KB of a media file, so a transfer can be caught midway. */
    public void setPartDelayMs(int ms) {
        partDelayMs = ms;
    }

    /** Clears cards, primary account, reports, sessions, request log and delay. */
    public synchronized void reset() {
        cards.clear();
        primaryAccount = "";
        timeline.clear();
        sessions.clear();
        requests.clear();
        partDelayMs = 0;
    }

    /** The parameters of every /:/timeline and /live_session report, plus "path". */
    public synchronized List<Map<String, String>> timeline() {
        return new ArrayList<>(timeline);
    }

    public synchronized int activeSessions() {
        return sessions.size();
    }

    public synchronized int requestCount(String pathPrefix) {
        int n = 0;
        for (String path : requests) if (path.startsWith(pathPrefix)) n++;
        return n;
    }

    // ---- requests ----

    private void handle(HttpExchange ex, int port) {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                requests.add(path);
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (port == 3030) media(ex, path, q);
            else if (port == 3035) gateway(ex, path, q);
            else upnp(ex, path);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void media(HttpExchange ex, String path, Map<String, String> q) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Cache-Control", "max-age=300");
        Matcher m;
        if (path.equals("/subtitle")) {
            Catalog.Item item = itemOf(query(new String(read(ex.getRequestBody()), "UTF-8")).get("object_id"));
            if (item == null) send(ex, 404, "application/json", "{}".getBytes("UTF-8"));
            else json(ex, 200, object("objectKey", "/library/metadata/" + item.id));
        } else if (path.equals("/hubs/home/recentlyAdded")) {
            json(ex, 200, catalog.recentlyAdded(q));
        } else if ((m = SECTION.matcher(path)).matches()) {
            json(ex, 200, catalog.sectionAll(m.group(1), q));
        } else if ((m = METADATA.matcher(path)).matches()) {
            Catalog.Item item = catalog.items.get(Integer.valueOf(m.group(1)));
            if (item == null) send(ex, 404, "application/json", "{}".getBytes("UTF-8"));
            else json(ex, 200, catalog.container(m.group(2) != null ? item.children : Collections.singletonList(item), 0, 1000));
        } else if (path.startsWith("/photo/") || path.startsWith("/media/") || path.matches("/library/metadata/\\d+/(thumb|art).*")) {
            send(ex, 200, "image/png", PNG);
        } else if (path.startsWith("/library/parts/") || path.startsWith("/s/")) {
            file(ex, path, path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
        } else if (path.startsWith("/live/")) {
            file(ex, path, "video/mp2t");
        } else if (path.startsWith("/library/streams/")) {
            send(ex, 200, "text/plain; charset=utf-8", subtitle(path).getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The item of a details id: "/library/metadata/42", a DLNA object id ending in "/42", or "42". */
    private Catalog.Item itemOf(String id) {
        if (id == null) return null;
        String last = id.replaceAll("/+$", "").replaceAll(".*/", "");
        return last.matches("\\d+") ? catalog.items.get(Integer.valueOf(last)) : null;
    }

    private String subtitle(String path) {
        Matcher m = Pattern.compile("/library/streams/(\\d+).*").matcher(path);
        Catalog.Item item = m.matches() ? catalog.items.get(Integer.parseInt(m.group(1)) / 10) : null;
        String title = item != null ? item.title : "Subtitle";
        boolean english = !m.matches() || m.group(1).endsWith("1");
        return "1\n00:00:01,000 --> 00:00:04,000\n" + title + "\n\n2\n00:00:05,000 --> 00:00:08,000\n"
                + (english ? "English subtitle" : "ترجمة عربية") + "\n";
    }

    /** Deterministic bytes of a media file, with Range support and the optional per-chunk delay. */
    private void file(HttpExchange ex, String path, String type) throws IOException, InterruptedException {
        int size = Catalog.PART_SIZE, from = 0, to = size - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, type, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        byte[] bytes = new byte[size];
        int seed = path.replaceFirst("^/s/", "/library/parts/").hashCode();
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 131 + seed ^ i >>> 9);
        ex.sendResponseHeaders(code, to - from + 1);
        OutputStream out = ex.getResponseBody();
        for (int off = from; off <= to; off += CHUNK) {
            if (partDelayMs > 0) Thread.sleep(partDelayMs);
            out.write(bytes, off, Math.min(CHUNK, to - off + 1));
            out.flush();
        }
    }

    private void gateway(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String card = ex.getRequestHeaders().getFirst("Card-Identifier");
        if (path.equals("/info")) {
            JsonObject data = new JsonObject();
            data.addProperty("syvetor_disabled", 0);
            data.addProperty("allow_download", 1);
            data.addProperty("max_active_sessions", 2);
            data.addProperty("syvetor_plan", 1);
            data.addProperty("syvetor_version", "1.4.0");
            data.addProperty("syvetor_token", "mediabox");
            synchronized (this) {
                data.addProperty("primary_account", primaryAccount);
            }
            reply(ex, 200, "200", null, data);
        } else if (path.startsWith("/library/sections")) {
            JsonObject mc = new JsonObject();
            mc.addProperty("size", catalog.libraries.size());
            JsonArray dirs = new JsonArray();
            for (Catalog.Library lib : catalog.libraries) {
                JsonObject dir = new Gson().toJsonTree(lib).getAsJsonObject();
                dir.remove("trailers");
                dirs.add(dir);
            }
            mc.add("Directory", dirs);
            json(ex, 200, object("MediaContainer", mc));
        } else if (path.startsWith("/charge")) {
            String body = new String(read(ex.getRequestBody()), "UTF-8").trim();
            String number = body.startsWith("card") ? body.substring(4).replaceFirst("^=", "") : card;
            synchronized (this) {
                Card c = number == null ? null : cards.get(number);
                int code = c == null ? 401 : c.blocked ? 403 : c.inUse ? 423 : 200;
                reply(ex, code, String.valueOf(code), String.valueOf(c == null ? 0 : c.credit), new JsonObject());
            }
        } else if (path.startsWith("/check")) {
            synchronized (this) {
                Card c = card == null ? null : cards.get(card);
                if (c == null) reply(ex, 401, "401", "0", new JsonObject());
                else if (c.blocked) reply(ex, 403, "403", String.valueOf(c.credit), new JsonObject());
                else if (c.inUse) reply(ex, 423, "423", String.valueOf(c.credit), new JsonObject());
                else if (c.credit <= 0) reply(ex, 403, "509", "0", new JsonObject());
                else reply(ex, 200, "200", String.valueOf(c.credit), new JsonObject());
            }
        } else if (path.startsWith("/channels")) {
            JsonObject data = new JsonObject();
            data.addProperty("recordsFiltered", catalog.channels.size());
            data.addProperty("recordsTotal", catalog.channels.size());
            data.add("data", catalog.channels);
            reply(ex, 200, "200", null, data);
        } else if (path.equals("/api") && "get_activity_count".equals(q.get("cmd"))) {
            reply(ex, 200, "200", null, object("stream_count", activeSessions()));
        } else if (path.equals("/api") && "search".equals(q.get("cmd"))) {
            reply(ex, 200, "200", null, catalog.search(q.get("query")));
        } else if (path.equals("/:/timeline") || path.equals("/live_session")) {
            report(ex, path, q);
            reply(ex, 200, "200", null, new JsonObject());
        } else {
            reply(ex, 404, "404", null, new JsonObject());
        }
    }

    /** Records a report; playing, paused or buffering marks the client's item active, stopped ends it. */
    private synchronized void report(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Map<String, String> entry = new LinkedHashMap<>(q);
        entry.putAll(query(new String(read(ex.getRequestBody()), "UTF-8")));
        entry.put("path", path);
        timeline.add(entry);
        if ("download".equals(ex.getRequestHeaders().getFirst("X-Plex-Device-Vendor"))) return;
        String client = ex.getRequestHeaders().getFirst("X-Plex-Client-Identifier");
        String session = (client != null ? client : entry.get("machine_id")) + "|"
                + (entry.containsKey("ratingKey") ? entry.get("ratingKey") : entry.get("rating_key"));
        String state = String.valueOf(entry.get("state"));
        if (state.equals("stopped")) sessions.remove(session);
        else if (state.matches("playing|paused|buffering")) sessions.add(session);
    }

    private void upnp(HttpExchange ex, String path) throws IOException {
        String host = host(ex);
        if (path.equals("/DeviceDescription.xml")) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion><URLBase>http://" + host + ":3040/</URLBase>"
                    + "<device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                    + "<friendlyName>Plex Media Server: syvetor-MediaBox</friendlyName><manufacturer>MediaBox</manufacturer>"
                    + "<modelName>MediaBox</modelName><UDN>uuid:6d656469-6162-6f78-8000-000000003040</UDN>"
                    + "<presentationURL>http://" + host + ":3030/</presentationURL><serviceList><service>"
                    + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                    + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/ContentDirectory/scpd.xml</SCPDURL>"
                    + "<controlURL>/ContentDirectory/control</controlURL><eventSubURL>/ContentDirectory/event</eventSubURL>"
                    + "</service></serviceList></device></root>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
        } else if (path.equals("/ContentDirectory/control")) {
            String body = new String(read(ex.getRequestBody()), "UTF-8");
            Catalog.Node node = catalog.nodes.get(unxml(tag(body, "ObjectID")));
            int start = Catalog.number(tag(body, "StartingIndex").trim(), 0);
            int count = Catalog.number(tag(body, "RequestedCount").trim(), 0);
            if (node == null) {
                send(ex, 500, "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"/>".getBytes("UTF-8"));
                return;
            }
            int total = node.children.size();
            int returned = Math.max(0, (count == 0 ? total : Math.min(total, start + count)) - start);
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                    + Catalog.xml(catalog.didl(node, start, count, host)) + "</Result><NumberReturned>" + returned
                    + "</NumberReturned><TotalMatches>" + total + "</TotalMatches><UpdateID>1</UpdateID>"
                    + "</u:BrowseResponse></s:Body></s:Envelope>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- helpers ----

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String unxml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return ex.getLocalAddress().getAddress().getHostAddress();
        return host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.replaceFirst(":\\d+$", "");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JsonObject object(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    /** A gateway reply {"response":{"result","data"}} with the status and credit headers. */
    private static void reply(HttpExchange ex, int code, String status, String credit, JsonObject data) throws IOException {
        ex.getResponseHeaders().set("status", status);
        if (credit != null) ex.getResponseHeaders().set("credit", credit);
        JsonObject response = new JsonObject();
        response.addProperty("result", code == 200 ? "success" : "error");
        response.add("data", data);
        json(ex, code, object("response", response));
    }

    private static void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body.length == 0) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
