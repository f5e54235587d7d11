// Plain stand-in for the API server: keeps the servers and applications of a JSON data file in
// memory and answers each action that BeesClient sends from them, on loopback only.
package com.cloudbees.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private final JsonArray servers;
    private final JsonArray applications;
    private int created;

    private ApiServer(JsonObject data) {
        servers = data.getAsJsonArray("servers");
        applications = data.getAsJsonArray("applications");
    }

    /** Usage: ApiServer PORT DATA_FILE */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("API stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        ApiServer api;
        try (Reader in = Files.newBufferedReader(Path.of(dataFile))) {
            api = new ApiServer(GSON.fromJson(in, JsonObject.class));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject answer;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<String, String> parameters = GSON.fromJson(in, new TypeToken<Map<String, String>>() { }.getType());
            answer = answer(exchange.getRequestURI().getQuery().replaceFirst("^action=", ""), parameters);
        } catch (IllegalArgumentException e) {
            code = 400;
            answer = new JsonObject();
            answer.addProperty("message", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String action, Map<String, String> parameters) {
        String id = parameters.get("server_id");
        switch (action) {
            case "server.create":
                JsonObject server = new JsonObject();
                do {
                    id = "server-" + ++created;
                } while (servers.toString().contains("\"" + id + "\""));
                server.addProperty("id", id);
                server.addProperty("size", parameters.getOrDefault("size", "m1.small"));
                server.addProperty("state", "active");
                server.addProperty("poolId", parameters.remove("pool_id"));
                server.add("parameters", GSON.toJsonTree(parameters));
                server.add("applicationIDs", new JsonArray());
                servers.add(server);
                return server;
            case "server.info":
                return find(servers, id);
            case "application.info":
                return find(applications, parameters.get("app_id"));
            case "server.update":
                server = find(servers, id);
                if (parameters.containsKey("enable")) {
                    server.addProperty("state", Boolean.parseBoolean(parameters.get("enable")) ? "active" : "disabled");
                }
                if (parameters.containsKey("pool_id")) {
                    server.addProperty("poolId", parameters.get("pool_id"));
                }
                return status(id, "updated");
            case "server.deactivate":
                find(servers, id).addProperty("state", "deactivated");
                return status(id, "deactivated");
            case "server.restore":
                find(servers, id).addProperty("state", "active");
                return status(id, "restored");
            case "server.delete":
                servers.remove(find(servers, id));
                return status(id, "deleted");
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    private static JsonObject find(JsonArray entries, String id) {
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("Not found: " + id);
    }

    private static JsonObject status(String id, String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("serverId", id);
        answer.addProperty("status", status);
        return answer;
    }
}
