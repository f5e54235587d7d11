/*
 * Updates one server's enabled state and pool assignment by building a parameter map from the
 * options and sending it with the force flag. Options left unset add no key. The response status
 * is printed as text or through the output formatter.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.ServerStatusResponse;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;

import java.util.HashMap;
import java.util.Map;

@BeesCommand(group = "Server", description = "Update a server settings")
@CLICommand("app:server:update")
public class ServerUpdate extends ServerPoolBase {

    private Boolean enable;
    private Boolean disable;
    private String pool;
    private Boolean force;

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public void setPool(String pool) {
        this.pool = pool;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    /**
     * An unset force option maps to false.
     */
    public boolean isForce() {
        return force != null ? force : false;
    }

    @Override
    protected boolean preParseCommandLine() {
        if (super.preParseCommandLine()) {
            addOption(null, "enable", false, "enable the server");
            addOption(null, "disable", false, "disable the server");
            addOption("p", "pool", true, "the server pool");
            addOption("f", "force", false, "force update", true);
        }
        return true;
    }

    @Override
    protected boolean execute() throws Exception {
        ServerClient client = getBeesClient(ServerClient.class);
        Map<String, String> parameters = new HashMap<>();
        // Enable takes precedence if both flags are given, and the flag's presence, not its value,
        // decides which setting is sent.
        if (enable != null) {
            parameters.put("enable", "true");
        } else if (disable != null) {
            parameters.put("enable", "false");
        }
        if (pool != null) {
            // A pool name without a slash is qualified with the account, so web becomes
            // account/web, while acme/web is sent unchanged. The field itself is overwritten.
            String[] parts = pool.split("/");
            if (parts.length < 2) {
                pool = getAccount() + "/" + pool;
            }
            parameters.put("pool_id", pool);
        }
        ServerStatusResponse res = client.serverUpdate(getParameterID(), parameters, isForce());
        if (isTextOutput()) {
            System.out.println("Server [" + getParameterID() + "] " + res.getStatus());
        } else {
            printOutput(res, ServerStatusResponse.class);
        }
        return true;
    }
}
