/*
 * Stand-in for the app's VPN backend (login, token refresh, server list,
 * speed-test download), run for development and tests.
 * Usage: java stubs/backend/BackendServer.java [port] [serversJsonPath]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    private static final long MAX_SPEEDTEST_BYTES = 50_000_000L;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final File serversJson;
    private final long tokenTtlMillis;
    private final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    private final AtomicInteger refreshes = new AtomicInteger();

    public BackendServer(int port, File serversJson, long tokenTtlMillis) throws IOException {
        this.serversJson = serversJson;
        this.tokenTtlMillis = tokenTtlMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int refreshes() {
        return refreshes.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                case "POST /login" -> {
                    String refresh = UUID.randomUUID().toString();
                    refreshTokens.put(refresh, Boolean.TRUE);
                    sendTokens(ex, refresh);
                }
                case "POST /refresh" -> {
                    String refresh = bearer(ex);
                    if (!refreshTokens.containsKey(refresh)) {
                        send(ex, 401, new byte[0]);
                    } else {
                        refreshes.incrementAndGet();
                        sendTokens(ex, refresh);
                    }
                }
                case "GET /servers" -> {
                    Long expiry = accessExpiry.get(bearer(ex));
                    if (expiry == null || System.currentTimeMillis() >= expiry) {
                        send(ex, 401, new byte[0]);
                    } else {
                        ex.getResponseHeaders().set("Content-Type", "application/json");
                        send(ex, 200, Files.readAllBytes(serversJson.toPath()));
                    }
                }
                case "GET /speedtest" -> speedtest(ex);
                default -> send(ex, 404, new byte[0]);
            }
        }
    }

    private void sendTokens(HttpExchange ex, String refresh) throws IOException {
        String access = UUID.randomUUID().toString();
        accessExpiry.put(access, System.currentTimeMillis() + tokenTtlMillis);
        String body = "{\"token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\"}";
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private void speedtest(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        long n;
        try {
            n = query == null || !query.startsWith("bytes=") ? 0 : Long.parseLong(query.substring(6));
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (n < 0) {
            send(ex, 400, new byte[0]);
            return;
        }
        n = Math.min(n, MAX_SPEEDTEST_BYTES);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, n == 0 ? -1 : n); // -1 means length 0; 0 would mean chunked
        byte[] chunk = new byte[8192];
        Arrays.fill(chunk, (byte) 'x');
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = n; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        }
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        File json = new File(args.length > 1 ? args[1] : "stubs/backend/servers.json");
        BackendServer backend = new BackendServer(port, json, 60 * 60 * 1000L);
        backend.start();
        System.out.println("BackendServer listening on http://127.0.0.1:" + port + " serving " + json);
    }
}
