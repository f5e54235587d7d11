// Stand-in for the API client library's answer to a server change.
package com.cloudbees.api;

public class ServerStatusResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
