package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;

/**
 * Stand-in for the app's backends (its Firebase Realtime Databases and its news server), which
 * can't be had here. One HTTP server on 127.0.0.1 holds one JSON tree per host and answers the
 * Firebase REST way: GET of {@code /<path>.json} (or of a path without the suffix) gives that node,
 * or {@code null} where there is none, and PUT of a node replaces it. Once a backend has started,
 * the app's {@code https://HOST/PATH} URLs reach it unchanged: a JVM-wide URL handler sends them
 * to {@code http://127.0.0.1:PORT/HOST/PATH}, and the host chooses the tree.
 */
public class LocalBackend {

    /** Kept JVM-wide, where the URL handler installed by any class loader reads it. */
    public static final String PORT_PROPERTY = "localbackend.port";

    private final JSONObject hosts = new JSONObject();
    private final HttpServer server;

    private LocalBackend(File dataDir) throws IOException, JSONException {
        File[] files = dataDir == null ? new File[0] : dataDir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".json")) {
                hosts.put(file.getName().replaceFirst("\\.json$", ""), new JSONTokener(new String(Files.readAllBytes(file.toPath()), "UTF-8")).nextValue());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts a backend holding the trees of dataDir's {@code <host>.json} files, or none for null. */
    public static LocalBackend start(File dataDir) throws IOException, JSONException {
        LocalBackend backend = new LocalBackend(dataDir);
        System.setProperty(PORT_PROPERTY, String.valueOf(backend.server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), "/" + url.getHost() + url.getFile()).openConnection();
                        }
                    } : null;
                }
            });
        } catch (Error alreadyInstalled) {
            // An earlier start in this JVM installed the handler; it reads the port on every call.
        }
        return backend;
    }

    /** After this the app's requests are refused, as with no network. */
    public void stop() {
        server.stop(0);
    }

    /** Replaces the node at path on host with node (parsed JSON); null or JSONObject.NULL removes it. */
    public synchronized void put(String host, String path, Object node) throws JSONException {
        JSONObject parent = hosts;
        String key = host;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            JSONObject child = parent.optJSONObject(key);
            if (child == null) {
                child = new JSONObject();
                parent.put(key, child);
            }
            parent = child;
            key = segment;
        }
        if (node == null || node == JSONObject.NULL) {
            parent.remove(key);
        } else {
            parent.put(key, node);
        }
    }

    private synchronized String get(String host, String path) {
        Object node = hosts.opt(host);
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(key);
            } else if (node instanceof JSONArray && key.matches("\\d+")) {
                node = ((JSONArray) node).opt(Integer.parseInt(key));
            } else {
                node = null;
            }
        }
        return node == null ? "null" : node instanceof String ? JSONObject.quote((String) node) : node.toString();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] hostAndPath = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        String path = hostAndPath.length > 1 ? hostAndPath[1].replaceFirst("\\.json$", "") : "";
        String body;
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                request.write(buffer, 0, n);
            }
            body = request.toString("UTF-8");
            try {
                put(hostAndPath[0], path, new JSONTokener(body).nextValue());
            } catch (JSONException e) {
                status = 400;
                body = JSONObject.quote(e.getMessage());
            }
        } else {
            body = get(hostAndPath[0], path);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
