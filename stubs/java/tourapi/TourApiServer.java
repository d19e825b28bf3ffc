package tourapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the museum's web API (api/v4/), which cannot be had here. Runs in-process on
 * 127.0.0.1 and a free port under the path /museum/, and serves everything from a content folder:
 * GET api/v4/check gives {"date": ...} from last-changed.txt, the time the content last changed;
 * GET api/v4/data (and data/seconds) gives data.json; POST api/v4/survey keeps the raw body;
 * GET api/v4/asset/id/linkId/name.ext and any other path (the map images) give the file at that
 * path under the folder (asset/... for assets), or 404 when there is none.
 */
public class TourApiServer implements HttpHandler {
    // Not the host root: the map screen asks for base + "/" + image, and HttpServer refuses a path
    // that starts with "//", but takes "/museum//maps/a.png".
    private static final String ROOT = "/museum/";
    private final HttpServer server;
    private volatile File contentDir;
    private final List<String> surveys = new CopyOnWriteArrayList<>();

    private TourApiServer(File contentDir) throws IOException {
        this.contentDir = contentDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this);
        server.start();
    }

    public static TourApiServer start(File contentDir) throws IOException {
        return new TourApiServer(contentDir);
    }

    /**
     * The value for RemoteApi's base URL (system property "tourapp.baseUrl").
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /**
     * Serves another content folder from now on; a folder without data.json answers no data.
     */
    public void setContentDir(File contentDir) {
        this.contentDir = contentDir;
    }

    /**
     * The raw bodies posted to api/v4/survey, in the order received.
     */
    public List<String> surveys() {
        return surveys;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Leading slashes after the root are dropped, so "//maps/a.png" finds "maps/a.png".
        String path = exchange.getRequestURI().getPath().substring(ROOT.length()).replaceFirst("^/+", "");
        File dir = contentDir;
        byte[] body = null;
        if (path.equals("api/v4/check")) {
            byte[] date = read(new File(dir, "last-changed.txt"));
            if (date != null) {
                body = ("{\"date\": \"" + new String(date, StandardCharsets.UTF_8).trim() + ".000000\"}")
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.equals("api/v4/data") || path.startsWith("api/v4/data/")) {
            body = read(new File(dir, "data.json"));
        } else if (path.equals("api/v4/survey") && exchange.getRequestMethod().equals("POST")) {
            surveys.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            body = new byte[0];
        } else if (path.startsWith("api/v4/asset/")) {
            body = read(new File(dir, path.substring("api/v4/".length())));
        } else if (!path.startsWith("api/")) {
            body = read(new File(dir, path));
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
