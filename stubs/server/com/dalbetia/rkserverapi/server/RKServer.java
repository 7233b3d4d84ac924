// Stand-in for the app's REST server, which can't be had here: a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver + Gson) keeping its data in memory, serving every endpoint of UserApi,
// UeApi, OrderApi, PayApi and UploadApi. Run alone: java ... RKServer <port> (0 = a free port), or
// mvn -B -q test-compile exec:java@server -Drk.port=<port>;
// tests: RKServer.startLocal() starts one on a free port and points System property rk.server at it.
package com.dalbetia.rkserverapi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class RKServer {
    public static final String PROPERTY = "rk.server";

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    private static final class Route {
        final String method;
        final String[] segments;
        final Function<Req, Req.Res> handler;
        final boolean auth;

        Route(String method, String pattern, boolean auth, Function<Req, Req.Res> handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(Req r) {
            String[] parts = r.path.split("/");
            if (!method.equals(r.method) || parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!segments[i].startsWith("{") && !segments[i].equals(parts[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    r.vars.put(segments[i].substring(1, segments[i].length() - 1),
                            java.net.URLDecoder.decode(parts[i], java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            return true;
        }
    }

    public RKServer(int port) throws IOException {
        this.store = Store.seeded();
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rk-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        UserRoutes.register(this, store);
        UeRoutes.register(this, store);
        OrderRoutes.register(this, store);
        PayRoutes.register(this, store);
        UploadRoutes.register(this, store);
        get("/files/{name}", false, r -> {
            byte[] b = store.files.get(r.vars.get("name"));
            return b == null ? Req.Res.error(404, "文件不存在") : new Req.Res(200, "application/octet-stream", b);
        });
    }

    /** A route; with auth the Authorization header must carry a live token (else 401). */
    void route(String method, String pattern, boolean auth, Function<Req, Req.Res> handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    void get(String pattern, boolean auth, Function<Req, Req.Res> handler) {
        route("GET", pattern, auth, handler);
    }

    void post(String pattern, boolean auth, Function<Req, Req.Res> handler) {
        route("POST", pattern, auth, handler);
    }

    public RKServer start() {
        http.start();
        System.out.println("[server] listening on " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL in the form RKServerApi takes from rk.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    /** Starts a server on a free port and points System property rk.server at it. */
    public static RKServer startLocal() {
        try {
            RKServer server = new RKServer(0).start();
            System.setProperty(PROPERTY, server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Bluetooth auth code of a seeded vehicle: the code the device stand-in should accept. */
    public static String authCodeOf(String serial) {
        return Store.seedAuthCodeOf(serial);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req.Res res;
        try {
            Req r = new Req(ex);
            res = Req.Res.error(404, "没有这个接口: " + r.method + " " + r.path);
            for (Route route : routes) {
                if (route.matches(r)) {
                    synchronized (store) {
                        if (route.auth) {
                            r.account = store.accountOf(r.header("Authorization"));
                            if (r.account == null) {
                                throw new Req.Halt(Req.Res.error(401, "token超时"));
                            }
                        }
                        res = route.handler.apply(r);
                    }
                    break;
                }
            }
        } catch (Req.Halt h) {
            res = h.res;
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Req.Res.error(500, "服务器错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.bytes.length == 0 ? -1 : res.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.bytes);
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + res.status);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("rk.port", 8080);
        RKServer server = new RKServer(port).start();
        System.out.println("[server] seed users: " + server.store.accounts.size() + ", vehicles: " + server.store.vehicles.size()
                + "; point the app at it with -D" + PROPERTY + "=" + server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
