// Stand-in for the event platform's server: its identity service (auth codes, tokens, refresh,
// logout), API v2 (event config, data dump, favourites, logout) and plugin bundle host. A small
// HTTP server on the loopback address, port 8089, serving the event in stubs/eventserver/.
package me.welretor.eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Runs an HTTP server on the loopback address once per JVM, retrying the bind every 500 ms for up
 * to five minutes while the port is taken, and routes every request through one handler that turns
 * exceptions into a 500 reply. Query and form-body parameters are merged, with body values
 * winning. Authorize redirects with a new one-use code, and the token endpoint trades a code or a
 * live refresh token for a new access and refresh pair. Plugin files need no sign-in, while every
 * other route needs a Bearer token from the sessions map. Config and dump are JSON read from
 * stubs/eventserver, and favourites live in an in-memory set that favorites() exposes read-only.
 */
public class EventServer {

    public static final int PORT = 8089;
    private static final File DATA = new File("stubs/eventserver");
    private static final long BIND_TIMEOUT_MS = 5 * 60 * 1000;

    private static HttpServer sServer;
    private static final Set<String> sCodes = ConcurrentHashMap.newKeySet();
    /** Access token to refresh token of each live session. */
    private static final Map<String, String> sSessions = new ConcurrentHashMap<>();
    private static final Set<String> sFavorites = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("Event server stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT + "/");
    }

    /**
     * Starts the server once per JVM; waits while another process holds the port.
     */
    public static synchronized void ensureStarted() throws IOException, InterruptedException {
        if (sServer != null) {
            return;
        }
        long deadline = System.currentTimeMillis() + BIND_TIMEOUT_MS;
        while (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        sServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.start();
    }

    /**
     * The item ids the user marked as favourites.
     */
    public static Set<String> favorites() {
        return Collections.unmodifiableSet(sFavorites);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        boolean signedIn = token != null && sSessions.containsKey(token);

        if (path.equals("/identity/oauth2/authorize")) {
            String code = UUID.randomUUID().toString();
            sCodes.add(code);
            exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code);
            send(exchange, 302, "");
        } else if (path.equals("/identity/oauth2/token") && method.equals("POST")) {
            String grant = params.get("grant_type");
            String refreshToken = params.get("refresh_token");
            if ("authorization_code".equals(grant) && sCodes.remove(params.get("code"))
                    || "refresh_token".equals(grant) && refreshToken != null && sSessions.values().remove(refreshToken)) {
                String accessToken = UUID.randomUUID().toString();
                refreshToken = UUID.randomUUID().toString();
                sSessions.put(accessToken, refreshToken);
                send(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken
                        + "\",\"token_type\":\"Bearer\",\"user\":" + read("user.json") + "}");
            } else {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            }
        } else if (path.startsWith("/plugins/") && method.equals("GET")) {
            File file = new File(DATA, path.substring(1));
            if (file.isFile()) {
                send(exchange, 200, read(path.substring(1)));
            } else {
                send(exchange, 404, "Not found");
            }
        } else if (!signedIn) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
        } else if (path.equals("/identity/oauth2/logout") || path.equals("/api/v2/logout")) {
            sSessions.remove(token);
            send(exchange, 200, "{\"Data\":true}");
        } else if (path.equals("/api/v2/event/config")) {
            send(exchange, 200, read("config.json"));
        } else if (path.equals("/api/v2/event/dump")) {
            send(exchange, 200, read("dump.json"));
        } else if (path.startsWith("/api/v2/favorites/") && (method.equals("PUT") || method.equals("DELETE"))) {
            String itemId = URLDecoder.decode(path.substring("/api/v2/favorites/".length()), "UTF-8");
            if (method.equals("PUT")) {
                sFavorites.add(itemId);
            } else {
                sFavorites.remove(itemId);
            }
            send(exchange, 200, "{\"Data\":true}");
        } else {
            send(exchange, 404, "Not found");
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
