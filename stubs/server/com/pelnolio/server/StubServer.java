/*
 * Stand-in for the app's backend: the service behind https://api.example/service/<handler> and the
 * file and picture hosts, which cannot be had here. A small HTTP server on 127.0.0.1 speaking the
 * app's protocol (POST form fields jsonData and userCode, a JSON object back, errcode on failure),
 * with its state in memory, seeded from the JSON files in stubs/server/data (their top-level keys
 * merged), and pictures and files from stubs/server/files. Setting the system property
 * pelnolio.server points the hosts that the app names at it (AppConfig.host).
 */
package com.pelnolio.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class StubServer {
    public static final String PROPERTY = "pelnolio.server";
    private static final File DIR = new File("stubs/server");

    private final HttpServer http;
    /** The service's state: users, airports, hospitals, airspaces, aircraft, plans, tasks. */
    public final JsonObject data;
    private final Map<String, Function<JsonObject, JsonObject>> handlers = new HashMap<>();

    private StubServer() throws IOException {
        data = new JsonObject();
        for (File file : new File(DIR, "data").listFiles()) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            part.entrySet().forEach(entry -> data.add(entry.getKey(), entry.getValue()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/service/", this::service);
        http.createContext("/files/", this::file);
        http.createContext("/aopaFile/", this::file);
        handle("memberLoginService", this::login);
        MapHandlers.register(this);
        MeHandlers.register(this);
        AirportInfoHandlers.register(this);
        ControlHandlers.register(this);
        PlanHandlers.register(this);
        TaskHandlers.register(this);
    }

    /** Registers the function that answers one handler's requests. */
    void handle(String handler, Function<JsonObject, JsonObject> function) {
        handlers.put(handler, function);
    }

    /** Starts a server with fresh state and points the app's hosts at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        http.stop(0);
    }

    private void service(HttpExchange exchange) throws IOException {
        String handler = exchange.getRequestURI().getPath().substring("/service/".length());
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject reply;
        Function<JsonObject, JsonObject> function = handlers.get(handler);
        if (function == null || form.get("jsonData") == null || !"android_app".equals(form.get("userCode"))) {
            reply = error("unknown request " + handler);
        } else {
            synchronized (this) {
                reply = function.apply(JsonParser.parseString(form.get("jsonData")).getAsJsonObject());
            }
        }
        send(exchange, 200, "application/json;charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(DIR, "files"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    static JsonObject error(String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 1);
        reply.addProperty("errinfo", info);
        return reply;
    }

    static String string(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The first object of the named list in data whose key has the given value, else null. */
    JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (string(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Code 0 with the user's record; 22 for an unknown account, 23 for a wrong password hash. */
    private JsonObject login(JsonObject request) {
        JsonObject user = find("users", "account", string(request, "account"));
        if (user == null) {
            return code(22);
        }
        if (!user.get("password").getAsString().equals(string(request, "password"))) {
            return code(23);
        }
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        JsonArray menus = new JsonArray();
        for (JsonElement menu : user.getAsJsonArray("menus")) {
            JsonObject item = new JsonObject();
            item.add("actionurl", menu);
            menus.add(item);
        }
        reply.remove("menus");
        reply.add("menuList", menus);
        reply.addProperty("code", 0);
        return reply;
    }
}
