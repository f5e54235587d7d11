// Stand-in for the API client library's server answer.
package com.cloudbees.api;

import java.util.List;
import java.util.Map;

public class ServerInfo {
    private String id;
    private String size;
    private String state;
    private String poolId;
    private Map<String, String> parameters;
    private List<String> applicationIDs;

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public String getPoolId() {
        return poolId;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public List<String> getApplicationIDs() {
        return applicationIDs;
    }
}
