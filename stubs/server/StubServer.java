/*
 * Serves every request through one handler that dispatches on the path. Catalogue JSON is joined
 * by string concatenation, while zips and dealer XML are built fully in memory, so each reply is
 * sent with its exact length. Any exception thrown while handling becomes a 500 carrying the
 * exception text. State lives in system properties rather than fields, so each request rereads,
 * through dir(), the data folder set by the latest start call. Catalogue and market files are
 * scanned with regular expressions rather than parsed as JSON.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's two servers, not the real services: the car catalogue and content host
 * (api.example, ar-app.example) and the dealer search (dealersearch.example/xml). Serves the data
 * folder (stubs/data) over HTTPS on 127.0.0.1:443; the JVM reaches it by -Djdk.net.hosts.file=stubs/hosts.
 * Its key is the default SSLContext's, from -Djavax.net.ssl.keyStore (target/stub-tls.p12, made by the build).
 * GET /api/cars/<country>: market/<country>.json spliced into catalogue.json, PATH_FILE_BASE added.
 * GET /files/cars/<uid>.zip: car/ plus an inner <uid>.zip of model/; /files/interiors/<uid>.zip: interior/.
 * GET /xml?app=<token>&city=<text>: dealers.csv rows whose city contains the text or whose zip_code
 * starts with it (case-insensitive); &lat=..&lng=..: all rows nearest first with their distance in km.
 */
public class StubServer {

    private static final String FILE_BASE = "https://api.example/files/";

    /**
     * Starts the server once per JVM (a later call, also from another class loader such as a
     * Robolectric sandbox, only switches the data folder); fails if another process holds port 443.
     */
    public static synchronized void start(Path dataDir) throws Exception {
        System.setProperty("stubserver.data", dataDir.toString());
        if (System.getProperty("stubserver.running") != null) return;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        System.setProperty("stubserver.running", "true");
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path dir = dir();
        Matcher m;
        if ((m = Pattern.compile("/api/cars/([a-z]{2})").matcher(path)).matches()
                && Files.exists(dir.resolve("market/" + m.group(1) + ".json"))) {
            String market = read("market/" + m.group(1) + ".json").trim();
            String body = "{\"PATH_FILE_BASE\":\"" + FILE_BASE + "\",\"market\":" + market + ","
                    + read("catalogue.json").trim().substring(1);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/files/(cars|interiors)/(\\w+)\\.zip").matcher(path)).matches()
                && uids(m.group(1).equals("interiors")).contains(m.group(2))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                if (m.group(1).equals("cars")) {
                    addDir(z, dir.resolve("car"));
                    ByteArrayOutputStream inner = new ByteArrayOutputStream();
                    try (ZipOutputStream zi = new ZipOutputStream(inner)) {
                        addDir(zi, dir.resolve("model"));
                    }
                    z.putNextEntry(new ZipEntry(m.group(2) + ".zip"));
                    z.write(inner.toByteArray());
                } else {
                    addDir(z, dir.resolve("interior"));
                }
            }
            send(ex, 200, "application/zip", out.toByteArray());
        } else if (path.equals("/xml")) {
            dealers(ex);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Interior uids (the uid opening each "interior" object) or the other uids of the catalogue. */
    private static Set<String> uids(boolean interiors) throws IOException {
        String json = read("catalogue.json");
        Set<String> all = new HashSet<>(), in = new HashSet<>();
        find("\"uid\":\"([^\"]+)\"", json, all);
        find("\"interior\":\\{[^{]*\"uid\":\"([^\"]+)\"", json, in);
        if (interiors) return in;
        all.removeAll(in);
        return all;
    }

    private static void dealers(HttpExchange ex) throws IOException {
        String app = null, city = null, lat = null, lng = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            String v = p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "";
            switch (p[0]) {
                case "app": app = v; break;
                case "city": city = v.trim().toLowerCase(Locale.ROOT); break;
                case "lat": lat = v; break;
                case "lng": lng = v; break;
            }
        }
        Set<String> tokens = new HashSet<>();
        try (Stream<Path> markets = Files.list(dir().resolve("market"))) {
            for (Path f : (Iterable<Path>) markets::iterator) {
                find("\"dealer_finder_api_token\":\"([^\"]*)\"", Files.readString(f), tokens);
            }
        }
        if (app == null || !tokens.contains(app)) {
            send(ex, 403, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (city == null && (lat == null || lng == null)) {
            send(ex, 400, "text/plain", "city or lat and lng needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> lines = Files.readAllLines(dir().resolve("dealers.csv"));
        List<String> head = List.of(lines.get(0).split(";"));
        int iLat = head.indexOf("latitude"), iLng = head.indexOf("longitude");
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] r = line.split(";");
            if (city == null || r[head.indexOf("city")].toLowerCase(Locale.ROOT).contains(city)
                    || r[head.indexOf("zip_code")].toLowerCase(Locale.ROOT).startsWith(city)) {
                rows.add(r);
            }
        }
        double la = city == null ? Double.parseDouble(lat) : 0, ln = city == null ? Double.parseDouble(lng) : 0;
        if (city == null) {
            rows.sort(Comparator.comparingDouble(r -> km(la, ln, r[iLat], r[iLng])));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partners>");
        for (String[] r : rows) {
            xml.append("<partner>");
            for (int i = 0; i < head.size(); i++) {
                if (i != iLat && i != iLng) tag(xml, head.get(i), r[i]);
            }
            if (city == null) tag(xml, "distance", String.format(Locale.ROOT, "%.1f", km(la, ln, r[iLat], r[iLng])));
            xml.append("<mapcoordinate>");
            tag(xml, "latitude", r[iLat]);
            tag(xml, "longitude", r[iLng]);
            xml.append("</mapcoordinate></partner>");
        }
        xml.append("</partners>");
        send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Great-circle distance in km. */
    private static double km(double lat, double lng, String lat2, String lng2) {
        double a = Math.toRadians(lat), b = Math.toRadians(Double.parseDouble(lat2));
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b)
                * Math.pow(Math.sin(Math.toRadians(Double.parseDouble(lng2) - lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static void find(String regex, String text, Set<String> into) {
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) into.add(m.group(1));
    }

    private static void addDir(ZipOutputStream z, Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                z.putNextEntry(new ZipEntry(folder.relativize(f).toString().replace('\\', '/')));
                z.write(Files.readAllBytes(f));
            }
        }
    }

    private static Path dir() {
        return Path.of(System.getProperty("stubserver.data"));
    }

    private static String read(String name) throws IOException {
        return Files.readString(dir().resolve(name));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
