/*
 * Stand-in for the servers the app talks to (catalogue/CMS, search, images, files, country codes,
 * sign-in, billing, downloads and game configs, each class adding its routes to ROUTES). One small
 * HTTP server on 127.0.0.1:80, and on 443 for the https host, answering from catalogue.json kept
 * beside this file. Test side only: stubs/hosts maps the app's host names to 127.0.0.1.
 *
 * Tests call StandInServer.ensureStarted(). Robolectric loads test classes again in its sandbox, so
 * the running server always lives in the JVM's system class loader (one per JVM); call server-side
 * state from a test with onServer("method", args...), which runs that static method there.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Answers one request. */
    public interface Route {
        void handle(Req req) throws IOException;
    }

    /**
     * The one handler map: "host/path-prefix" to route; the longest matching prefix wins. Each
     * endpoint is on the host the code uses.
     */
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        Catalogue.addRoutes(ROUTES);
        Accounts.addRoutes(ROUTES);
        Downloads.addRoutes(ROUTES);
        Configs.addRoutes(ROUTES);
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static void ensureStarted() {
        if (!inServerLoader()) {
            onServer("ensureStarted");
            return;
        }
        synchronized (StandInServer.class) {
            if (http != null) {
                return;
            }
            try {
                pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                });
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                http.createContext("/", StandInServer::dispatch);
                http.setExecutor(pool);
                http.start();
                SSLContext ssl = sslContext();
                if (ssl != null) {
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    https.createContext("/", StandInServer::dispatch);
                    https.setExecutor(pool);
                    https.start();
                }
            } catch (Exception e) {
                stop();
                throw new IllegalStateException("stand-in server cannot start on 127.0.0.1:80/443 (another test JVM"
                        + " holding the port? run it in its own network namespace: unshare -n)", e);
            }
        }
    }

    /** Stops the server (a test of "server down"); ensureStarted starts it again. */
    public static void stop() {
        if (!inServerLoader()) {
            onServer("stop");
            return;
        }
        synchronized (StandInServer.class) {
            if (http != null) {
                http.stop(0);
            }
            if (https != null) {
                https.stop(0);
            }
            if (pool != null) {
                pool.shutdownNow();
            }
            http = null;
            https = null;
            pool = null;
        }
    }

    /**
     * Runs a public static method of this class (or of "Class.method" in this package) in the
     * server's class loader. Pass only strings, numbers and booleans.
     */
    public static Object onServer(String method, Object... args) {
        try {
            ClassLoader sys = ClassLoader.getSystemClassLoader();
            String cls = StandInServer.class.getName();
            int dot = method.lastIndexOf('.');
            if (dot > 0) {
                cls = StandInServer.class.getPackage().getName() + "." + method.substring(0, dot);
                method = method.substring(dot + 1);
            }
            Class<?> c = inServerLoader() ? Class.forName(cls) : Class.forName(cls, true, sys);
            for (Method m : c.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(cls + "." + method);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean inServerLoader() {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == sys) {
            return true;
        }
        try {
            return Class.forName(StandInServer.class.getName(), false, sys).getClassLoader() != sys;
        } catch (ClassNotFoundException e) {
            return true; // not on the system class path: this copy is the only one
        }
    }

    /** The key pair made by the build (keytool), named by -Dstandin.keystore. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null || !new java.io.File(path).isFile()) {
            return null;
        }
        char[] pass = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        try {
            String key = req.host + req.path;
            String best = null;
            for (String prefix : ROUTES.keySet()) {
                if (key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best == null) {
                req.text(404, "no route for " + key);
            } else {
                req.prefix = best.substring(req.host.length());
                ROUTES.get(best).handle(req);
            }
        } catch (RuntimeException e) {
            req.text(500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** One request, with the helpers the routes answer through. */
    public static final class Req {
        public final HttpExchange ex;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        String prefix = "";
        private String body;

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        /** The path after the route's prefix, URL-decoded. */
        public String rest() {
            return decode(path.substring(Math.min(prefix.length(), path.length())));
        }

        public String param(String name, String def) {
            String v = query.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            return body;
        }

        public void json(int code, Object value) throws IOException {
            String s = value instanceof String ? (String) value : new GsonBuilder().disableHtmlEscaping().create().toJson(value);
            send(code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public void text(int code, String s) throws IOException {
            send(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** Sends bytes; HEAD gets the length only, a Range request its slice (206). */
        public void send(int code, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            int from = 0;
            int to = data.length - 1;
            String range = code == 200 ? header("Range") : null;
            if (range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", 2);
                from = p[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(p[1])) : Integer.parseInt(p[0]);
                if (!p[0].isEmpty() && p.length > 1 && !p[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(p[1]));
                }
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            int len = to - from + 1;
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, len == 0 ? -1 : len);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, len);
            }
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!k.isEmpty() && !into.containsKey(k)) {
                into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
