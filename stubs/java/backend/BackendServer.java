// Stand-in for the app's backend: a JDK HttpServer on 127.0.0.1 that hands each request to Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static BackendServer start(int port) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4);
        final BackendServer backend = new BackendServer(server, executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setContestEnd(String contestId, long endMillis) {
        store.setContestEnd(contestId, endMillis);
    }

    public String lastOtp(String email) {
        return store.lastOtp(email);
    }

    public String deviceToken(String email) {
        return store.deviceToken(email);
    }

    public static void main(String[] args) {
        BackendServer backend = start(Integer.getInteger("backend.port", 3013));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            if (path.startsWith("images/")) {
                byte[] image = store.image(path.substring("images/".length()));
                if (image == null) {
                    send(exchange, 404, JSON, Store.fail("Image not found").toString());
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
            } else if (path.equals("uploadImage")) {
                String kind = param(exchange.getRequestURI().getRawQuery(), "kind");
                send(exchange, 200, JSON, store.upload(kind, body, host).toString());
            } else if (path.equals("ephemeralKeyGen")) {
                String email = param(new String(body, StandardCharsets.UTF_8), "email");
                send(exchange, 200, JSON, store.ephemeralKey(email).toString());
            } else {
                JSONObject request;
                try {
                    request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    send(exchange, 400, JSON, Store.fail("The request is not JSON").toString());
                    return;
                }
                JSONObject response = store.call(path, request);
                if (response == null) {
                    send(exchange, 404, JSON, Store.fail("Not found: /" + path).toString());
                } else {
                    send(exchange, 200, JSON, response.toString());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, JSON, Store.fail("Server error: " + e).toString());
        }
    }

    private static String param(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
