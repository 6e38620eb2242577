/*
 * Stand-in for the app's portal server (hosts portal.example and news.example), for local runs
 * and tests. It answers every request the app sends there, from the data folder read by
 * PortalData, and keeps the notices, uploads, feedback and registrations in a log file.
 * Start: java -cp <classes> portal.PortalServer [--port 8765] [--data stubs/portal-data] [--log file]
 * The emulator's JVM reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests
 * arrive in absolute form and are routed by path. It bills nothing: a fee paper stays unpaid
 * unless a test calls setPaid.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";

    private final int port;
    private final PortalData data;
    private final File log;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private ExecutorService pool;

    public PortalServer(int port, File dataDir, File log) throws IOException {
        this.port = port;
        this.data = new PortalData(dataDir);
        this.log = log != null ? log : new File(dataDir.getAbsoluteFile().getParentFile(), "portal-log.txt");
    }

    public PortalServer(int port, String dataDir) throws IOException {
        this(port, new File(dataDir), null);
    }

    /** For tests only: marks a fee paper as paid (or not). Nothing over HTTP can do this. */
    public void setPaid(String itemId, boolean isPaid) {
        if (isPaid) {
            paid.add(itemId);
        } else {
            paid.remove(itemId);
        }
    }

    public boolean isRegistered(String seque) {
        return registered.contains(seque);
    }

    public PortalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The bound port (useful when started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        String dir = "stubs/portal-data";
        File log = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                dir = args[i + 1];
            } else if (args[i].equals("--log")) {
                log = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: PortalServer [--port N] [--data dir] [--log file]");
            }
        }
        PortalServer s = new PortalServer(port, new File(dir), log).start();
        System.out.println("portal stand-in on 127.0.0.1:" + s.getPort() + ", data " + dir + ", log " + s.log
                + "; run the emulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String p = path.toLowerCase();
            Map<String, String> q = query(uri.getRawQuery());
            System.out.println(ex.getRequestMethod() + " " + uri);
            if (p.equals("/freewap12/freewap/getstartparam.aspx")) {
                send(ex, 200, TEXT, startParam(q));
            } else if (p.equals("/freewap12/freewap/getpaper.aspx")) {
                send(ex, 200, TEXT, getPaper(q));
            } else if (p.equals("/freewap12/freewap/subpaper.aspx")) {
                record("SUBSCRIBE", "item_id=" + q.get("item_id") + " SEQUE=" + q.get("SEQUE") + " ISSEND="
                        + q.get("ISSEND") + " subscribeSms=" + q.get("subscribeSms") + " provider=" + q.get("provider"));
                send(ex, 200, TEXT, "result=0");
            } else if (p.equals("/freewap12/freewap/unsubpaper.aspx")) {
                String id = q.get("item_id");
                String result = id != null && paid.remove(id) ? "1" : "-1";
                record("UNSUBSCRIBE", "item_id=" + id + " SEQUE=" + q.get("SEQUE") + " feeType=" + q.get("feeType")
                        + " result=" + result);
                send(ex, 200, TEXT, "result=" + result);
            } else if (p.equals("/freewap12/statad/getad.aspx")) {
                String ads = data.ads();
                send(ex, 200, TEXT, ads == null ? "result=-1;" : "result=0;ad=" + ads);
            } else if (p.equals("/freewap12/statad/uplog.aspx")) {
                record("AD_CLICK", "id=" + q.get("id") + " SEQUE=" + q.get("SEQUE") + " cop=" + q.get("cop"));
                send(ex, 200, TEXT, "result=0");
            } else if (p.equals("/freewap12/freewap/uplog.aspx")) {
                record("STATS", "SEQUE=" + q.get("SEQUE") + " platform=" + q.get("platform") + " body=" + body(ex));
                send(ex, 200, TEXT, "result=0");
            } else if (p.equals("/freewap12/freewap/upusermessage.aspx")) {
                record("MESSAGE", "SEQUE=" + q.get("SEQUE") + " body=" + body(ex));
                send(ex, 200, TEXT, "result=0");
            } else if (p.equals(pathOf(data.get("register.wap"))) || p.equals(pathOf(data.get("register.ucwap")))) {
                String user = q.containsKey("uid") ? q.get("uid") : q.get("id");
                if (user != null && user.length() > 0 && !user.equals("null")) {
                    registered.add(user);
                }
                record("REGISTER", "user=" + user + " via " + path);
                send(ex, 200, TEXT, user == null || user.length() == 0 || user.equals("null") ? "0" : "1");
            } else if (p.equals(pathOf(data.get("app.update.url")))) {
                send(ex, 200, TEXT, "The portal stand-in offers the update but has no download.");
            } else if (p.startsWith("/freewap12/paper/") || p.startsWith("/freewap12/icon/")) {
                file(ex, path);
            } else {
                send(ex, 404, TEXT, "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, "error: " + e);
        }
    }

    /** getStartParam: update check, then the user config and the package of the user's city. */
    private String startParam(Map<String, String> q) throws IOException {
        String mdn = q.get("mdn");
        if (mdn == null || mdn.length() == 0 || mdn.equals("null")) {
            mdn = data.get("user.mdn");
        }
        String seque = q.get("SEQUE");
        if (seque == null || seque.length() == 0 || seque.equals("null")) {
            seque = "U" + mdn;
        }
        String city = data.cityFor(mdn);
        StringBuilder b = new StringBuilder();
        boolean update = older(q.get("ver"), data.get("app.version"));
        b.append("res_ver=").append(update ? 1 : 0).append(';');
        if (update) {
            b.append("url=").append(data.get("app.update.url")).append(";ver=").append(data.get("app.version"))
                    .append(";info=").append(data.get("app.update.info")).append(';');
        }
        boolean sendPpak = !data.ppakVersion(city).equals(q.get("v_ppak"));
        b.append("res_config=").append(sendPpak ? 1 : 0).append(';');
        b.append("config=").append(data.userConfig(mdn, seque, city, registered.contains(seque), paid)).append(';');
        b.append("ppak=").append(sendPpak ? data.ppak(city) : "null");
        record("START", "mdn=" + mdn + " SEQUE=" + seque + " city=" + city + " ver=" + q.get("ver") + " update="
                + update + " v_ppak=" + q.get("v_ppak") + " ppak sent=" + sendPpak);
        return b.toString();
    }

    /** GetPaper: a free or paid paper opens (result 1 when the app's copy is older, else 0). */
    private String getPaper(Map<String, String> q) throws IOException {
        String id = q.get("item_id");
        if (!data.isPaper(id)) {
            return "result=-1";
        }
        String fee = data.paper(id, "fee");
        boolean open = data.isFree(id) || paid.contains(id);
        String ver = data.paperField(id, "VER");
        String header = data.paperField(id, "VER_HEADER");
        String result = !open ? "-1" : ver.equals(q.get("v_paper")) && header.equals(q.get("v_paper_header")) ? "0" : "1";
        StringBuilder b = new StringBuilder();
        b.append("result=").append(result).append(";res_header_ver=").append(header).append(";feeType=").append(fee);
        if (fee.equals("1")) {
            b.append(";paperProvider=").append(data.paper(id, "provider")).append(";paperType=")
                    .append(data.paper(id, "type"));
        }
        b.append(";subscribeSms=").append(data.paper(id, "subscribeSms"))
                .append(";cancleSms=").append(data.paper(id, "cancleSms"))
                .append(";serviceCode=").append(data.paper(id, "serviceCode"))
                .append(";introInfo=").append(data.paper(id, "intro"))
                .append(";smsCount=").append(data.isFree(id) ? "0" : data.paper(id, "smsCount"))
                .append(";status=").append(open ? 1 : 0)
                .append(";subtype=null;subpoint=null;DATE=").append(data.paperField(id, "DATE"));
        if (open) {
            b.append(";url=").append(data.get("base.news")).append("/freewap12/paper/").append(id).append("/paper.xml");
        }
        return b.toString();
    }

    /** Paper bodies and pictures (papers/<id>/<file>) and icons (icons/<file>). */
    private void file(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        File f;
        if (path.startsWith("/freewap12/paper/") && parts.length == 5 && data.isPaper(parts[3])) {
            if (name.equals("paper.xml")) {
                if (!data.isFree(parts[3]) && !paid.contains(parts[3])) {
                    send(ex, 403, TEXT, "not subscribed: " + parts[3]);
                } else {
                    send(ex, 200, XML, data.paperXml(parts[3]));
                }
                return;
            }
            f = new File(data.dir, "papers/" + parts[3] + "/" + name);
        } else {
            f = new File(data.dir, "icons/" + name);
        }
        if (parts.length >= 4 && name.matches("[A-Za-z0-9_.-]+\\.png") && f.isFile()) {
            send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, TEXT, "not found: " + path);
        }
    }

    private static boolean older(String ver, String newest) {
        if (ver == null || !ver.matches("[0-9]+(\\.[0-9]+)*") || !newest.matches("[0-9]+(\\.[0-9]+)*")) {
            return false;
        }
        String[] a = ver.split("\\.");
        String[] b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String pathOf(String url) {
        int host = url.indexOf("//");
        int slash = url.indexOf('/', host < 0 ? 0 : host + 2);
        return slash < 0 ? "" : url.substring(slash).toLowerCase();
    }

    /** The query as sent by the app: raw values, not URL-encoded; %XX is decoded when present. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String v = pair.substring(eq + 1);
                    try {
                        v = v.indexOf('%') >= 0 ? URLDecoder.decode(v, "UTF-8") : v;
                    } catch (Exception e) {
                        // kept raw
                    }
                    q.put(pair.substring(0, eq), v);
                }
            }
        }
        return q;
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized void record(String kind, String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + kind + " "
                + text.replace("\r", "").replace("\n", "\\n");
        System.out.println(line);
        try (OutputStream out = new FileOutputStream(log, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("cannot write " + log + ": " + e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Every reply: Content-Type, a Content-Length (never chunked, never empty) and Connection: close. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
