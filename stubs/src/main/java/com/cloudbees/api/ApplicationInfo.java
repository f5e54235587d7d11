// Stand-in for the API client library's application answer.
package com.cloudbees.api;

import java.util.Map;

public class ApplicationInfo {
    private String id;
    private Map<String, String> settings;

    public String getId() {
        return id;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
