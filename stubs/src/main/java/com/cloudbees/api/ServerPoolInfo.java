// Stand-in for the API client library's server pool answer.
package com.cloudbees.api;

import java.util.List;

public class ServerPoolInfo {
    private List<ApplicationInfo> applications;

    public List<ApplicationInfo> getApplications() {
        return applications;
    }
}
