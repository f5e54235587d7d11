// Stand-in for the API client library: sends each action to the API endpoint over HTTP.
package com.cloudbees.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BeesClient {
    private static final Gson GSON = new Gson();
    private final String url;

    public BeesClient(String url) {
        this.url = url;
    }

    public ServerInfo serverCreate(String poolId, Map<String, String> settings) throws IOException {
        Map<String, String> parameters = new HashMap<>(settings);
        parameters.put("pool_id", poolId);
        return call("server.create", parameters, ServerInfo.class);
    }

    public ServerInfo serverInfo(String id) throws IOException {
        return call("server.info", Map.of("server_id", id), ServerInfo.class);
    }

    public ServerRestoreResponse serverRestore(String id) throws IOException {
        return call("server.restore", Map.of("server_id", id), ServerRestoreResponse.class);
    }

    public ApplicationInfo applicationInfo(String appId) throws IOException {
        return call("application.info", Map.of("app_id", appId), ApplicationInfo.class);
    }

    /**
     * Posts the parameters as a JSON object to the endpoint with the action in the query; an
     * error answer carries the server's message.
     */
    protected <T> T call(String action, Map<String, String> parameters, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?action="
                + URLEncoder.encode(action, StandardCharsets.UTF_8)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(GSON.toJson(parameters).getBytes(StandardCharsets.UTF_8));
        }
        boolean failed = connection.getResponseCode() >= 400;
        try (Reader in = new InputStreamReader(failed ? connection.getErrorStream() : connection.getInputStream(),
                StandardCharsets.UTF_8)) {
            JsonObject answer = GSON.fromJson(in, JsonObject.class);
            if (failed) {
                throw new IOException(answer.get("message").getAsString());
            }
            return GSON.fromJson(answer, type);
        }
    }
}
