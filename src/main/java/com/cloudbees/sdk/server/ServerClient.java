/*
 * Adds deactivate, delete and update actions to the client. Each builds a parameter map of
 * strings, with booleans as "true" or "false", and passes it with an action name and the answer
 * class to the inherited call.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.BeesClient;
import com.cloudbees.api.ServerStatusResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server actions that the API client library lacks, sent through its request method.
 */
public class ServerClient extends BeesClient {

    public ServerClient(String url) {
        super(url);
    }

    public ServerStatusResponse serverDeactivate(String id, boolean fast, boolean skipUndeploy) throws IOException {
        // Map.of throws on a null value, so id must never be null here.
        return call("server.deactivate", Map.of("server_id", id, "fast", String.valueOf(fast),
                "skip_undeploy", String.valueOf(skipUndeploy)), ServerStatusResponse.class);
    }

    public ServerStatusResponse serverDelete(String id, boolean force) throws IOException {
        return call("server.delete", Map.of("server_id", id, "force", String.valueOf(force)), ServerStatusResponse.class);
    }

    public ServerStatusResponse serverUpdate(String id, Map<String, String> parameters, boolean force) throws IOException {
        // Copying leaves the caller's map untouched and works even when that map is immutable;
        // server_id and force are put after the copy, so they replace any entries of the same name
        // in parameters.
        Map<String, String> request = new HashMap<>(parameters);
        request.put("server_id", id);
        request.put("force", String.valueOf(force));
        return call("server.update", request, ServerStatusResponse.class);
    }
}
