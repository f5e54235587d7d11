// Stand-in for the API client library's answer to a server restore.
package com.cloudbees.api;

public class ServerRestoreResponse {
    private String serverId;
    private String status;

    public String getServerId() {
        return serverId;
    }

    public String getStatus() {
        return status;
    }
}
