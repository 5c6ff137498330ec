// Stand-in for the shop's server (not part of the app): a small HTTP server on localhost
// (the JDK's com.sun.net.httpserver) whose parts (Parts.ALL) register their endpoints. Each client
// has a session store (Request.session()), found by the app's session header X-Session-Id (or the web
// view's cookie of that name) or by the SHOPSESSION cookie; a new session is told to the client in both.
// Its port answers both http and https (a connection that opens with a TLS handshake): the https side
// uses the key store of the javax.net.ssl.keyStore settings, which the build makes and whose
// certificate the JVM trusts (pom.xml).
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {
    public static final String SESSION_COOKIE = "SHOPSESSION";
    /** The app's session header (its string http_header_session_id): the session key when sent. */
    public static final String SESSION_HEADER = "X-Session-Id";

    private static final String STOP_HOOK = "shopserver.stop.";
    private static final Map<Integer, ShopServer> RUNNING = new HashMap<>();
    private static final List<Record> RECORDS = Collections.synchronizedList(new ArrayList<>());
    private static final ThreadLocal<Request> CURRENT = new ThreadLocal<>();

    /** The port's listener; each connection is passed on to the plain or the TLS side. */
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shopserver");
        t.setDaemon(true);
        return t;
    });
    /** The connections taken and not yet ended: closed on stop, so that no client waits for an answer that won't come. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Runnable stopHook = this::stop;
    private boolean stopped;
    private final List<Entry> routes = new ArrayList<>();
    private final List<BiConsumer<Request, Response>> decorators = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    private ShopServer(ServerSocket front, HttpServer http, HttpsServer https) {
        this.front = front;
        this.http = http;
        this.https = https;
    }

    /** Starts the server on localhost:port with every part of Parts.ALL; a server already running on that port is returned. */
    public static synchronized ShopServer start(int port) {
        ShopServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        // a server that another Robolectric sandbox of this JVM left running on the port (a class
        // of its own there) is stopped through the hook that it left in the system properties
        Object foreign = port == 0 ? null : System.getProperties().get(STOP_HOOK + port);
        if (foreign instanceof Runnable) {
            ((Runnable) foreign).run();
        }
        try {
            ServerSocket front = bind(port);
            InetSocketAddress inside = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            HttpServer http = HttpServer.create(inside, 0);
            HttpsServer https = HttpsServer.create(inside, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            ShopServer server = new ShopServer(front, http, https);
            for (Part part : Parts.ALL) {
                part.register(server);
            }
            for (HttpServer side : new HttpServer[]{http, https}) {
                side.createContext("/", server::serve);
                side.setExecutor(server.executor);
                side.start();
            }
            server.executor.execute(server::accept);
            RUNNING.put(server.port(), server);
            System.getProperties().put(STOP_HOOK + server.port(), server.stopHook);
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("shop server can't listen on port " + port, e);
        }
    }

    /** The https side's key and certificate: the key store named by javax.net.ssl.keyStore. */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Passes each connection on: one that opens with a TLS handshake record (22) to the https side, others to the plain one. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                open.add(client);
                executor.execute(() -> {
                    try (Socket outer = client) {
                        int first = outer.getInputStream().read();
                        if (first < 0) {
                            return;
                        }
                        HttpServer side = first == 22 ? https : http;
                        try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), side.getAddress().getPort())) {
                            inner.getOutputStream().write(first);
                            executor.execute(() -> pipe(inner, outer));
                            pipe(outer, inner);
                        }
                    } catch (IOException e) {
                        // the client or the server went away
                    } finally {
                        open.remove(client);
                    }
                });
            } catch (IOException e) {
                // the listener was closed: stopped
            }
        }
    }

    /** Copies what one socket receives to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed from the other side
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Binds localhost:port, waiting up to ten seconds for a server of another test run to let the port go. */
    private static ServerSocket bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                if (attempt >= 50) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public void stop() {
        int port = port();
        synchronized (ShopServer.class) {
            if (stopped) {
                return;
            }
            stopped = true;
            RUNNING.remove(port, this);
            System.getProperties().remove(STOP_HOOK + port, stopHook);
        }
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
        // a connection that a side took while stopping is never answered nor closed by it
        for (Socket client : open) {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    /** method: GET, POST, ... or "*" for any. pathPattern: "/a/{id}/b" or "/a/*" (a prefix; the rest is pathParam("*")). */
    public synchronized void route(String method, String pathPattern, Route route) {
        routes.add(new Entry(method, pathPattern, route));
    }

    /** Runs on every answer, after its route (or the 404): adds headers that depend on the request, e.g. a market's site status. */
    public synchronized void decorate(BiConsumer<Request, Response> decorator) {
        decorators.add(decorator);
    }

    /** An endpoint that records what was sent to it (tracking, analytics, logs) and answers 200 with an empty body. */
    public void recordAt(String method, String pathPattern) {
        route(method, pathPattern, request -> {
            record(request);
            return Response.text("");
        });
    }

    /** Adds a request to records(), for a route that answers something of its own. */
    public static void record(Request request) {
        RECORDS.add(new Record(request.method(), request.path(), new HashMap<>(request.params()), request.body()));
    }

    /** What the recording endpoints received, oldest first (all servers of this JVM). */
    public static List<Record> records() {
        return RECORDS;
    }

    /** The request that this thread is answering (what its market is), or null outside one. */
    public static Request current() {
        return CURRENT.get();
    }

    /** The sessions' stores, by session cookie value. */
    public Map<String, Map<String, Object>> sessions() {
        return sessions;
    }

    /** A data file on the class path, e.g. "/shopserver/core/markets.json". */
    public static JsonElement readJson(String resource) {
        InputStream in = ShopServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalArgumentException("no data file " + resource);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Record {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Record(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " " + body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        String newSession = null;
        try {
            // the app's session header (both of its HTTP stacks send it once they have one), else the cookie
            String sessionId = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
            if (sessionId == null || sessionId.isEmpty()) {
                // the web view's session cookie (named as the header, its value in quotes), else the server's own
                Map<String, String> cookies = Request.cookies(exchange);
                sessionId = cookies.containsKey(SESSION_HEADER) ? cookies.get(SESSION_HEADER).replace("\"", "")
                        : cookies.get(SESSION_COOKIE);
                if (sessionId == null || !sessions.containsKey(sessionId)) {
                    sessionId = UUID.randomUUID().toString();
                    newSession = sessionId;
                }
            }
            Map<String, Object> session = sessions.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>());
            Map<String, String> pathParams = new HashMap<>();
            Entry entry = find(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), pathParams);
            Request request = new Request(exchange, pathParams, session);
            CURRENT.set(request);
            if (entry == null) {
                response = Response.status(404, "not found: " + exchange.getRequestURI().getPath());
            } else {
                response = entry.route.handle(request);
                if (response == null) {
                    response = Response.status(204, "");
                }
            }
            for (BiConsumer<Request, Response> decorator : decorators) {
                decorator.accept(request, response);
            }
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        CURRENT.remove();
        if (newSession != null) {
            response.withCookie(SESSION_COOKIE, newSession).withHeader(SESSION_HEADER, newSession);
        }
        for (String[] header : response.headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        byte[] bytes = response.data;
        boolean empty = bytes.length == 0 || "HEAD".equals(exchange.getRequestMethod()) || response.code == 204;
        exchange.sendResponseHeaders(response.code, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Exact and {name} patterns first, in the order registered; then the longest matching prefix. */
    private synchronized Entry find(String method, String path, Map<String, String> pathParams) {
        String[] segments = split(path);
        Entry best = null;
        for (Entry e : routes) {
            if (!e.method.equals("*") && !e.method.equalsIgnoreCase(method)) {
                continue;
            }
            if (!e.prefix && e.segments.length == segments.length && e.matches(segments, pathParams)) {
                return e;
            }
            pathParams.clear();
            if (e.prefix && segments.length >= e.segments.length && (best == null || e.segments.length > best.segments.length)) {
                if (e.matches(segments, new HashMap<>())) {
                    best = e;
                }
            }
        }
        if (best != null) {
            best.matches(segments, pathParams);
            StringBuilder rest = new StringBuilder();
            for (int i = best.segments.length; i < segments.length; i++) {
                rest.append(rest.length() == 0 ? "" : "/").append(segments[i]);
            }
            pathParams.put("*", rest.toString());
        }
        return best;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static final class Entry {
        final String method;
        final String[] segments;
        final boolean prefix;
        final Route route;

        Entry(String method, String pattern, Route route) {
            this.method = method;
            this.prefix = pattern.endsWith("*");
            this.segments = split(prefix ? pattern.substring(0, pattern.length() - 1) : pattern);
            this.route = route;
        }

        boolean matches(String[] path, Map<String, String> pathParams) {
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    pathParams.put(s.substring(1, s.length() - 1), Request.decode(path[i]));
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }
}
