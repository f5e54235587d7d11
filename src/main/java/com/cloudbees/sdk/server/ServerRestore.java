/*
 * Restores one server after a confirmation prompt unless the force flag is true, then prints the
 * response as text or through the output formatter.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.BeesClient;
import com.cloudbees.api.ServerRestoreResponse;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

@BeesCommand(group = "Server", description = "Restore a server")
@CLICommand("app:server:restore")
public class ServerRestore extends ServerPoolBase {

    private Boolean force;

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    @Override
    protected boolean preParseCommandLine() {
        if (super.preParseCommandLine()) {
            addOption("f", "force", false, "force restore without prompting");
        }
        return true;
    }

    @Override
    protected boolean execute() throws Exception {
        // Force is checked for null before unboxing. A declined prompt skips the request, but the
        // command still returns true.
        if((force != null && force) || Helper.promptMatches("Are you sure you want to restore this server [" + getParameterID() + "]: (y/n) ", "[yY].*")) {
            BeesClient client = getBeesClient(BeesClient.class);
            ServerRestoreResponse res = client.serverRestore(getParameterID());
            if (isTextOutput()) {
                // The printed ID comes from the response rather than the argument, unlike the
                // deactivate and delete commands.
                System.out.println("Server [" + res.getServerId() + "] " + res.getStatus());
            } else {
                printOutput(res, ServerRestoreResponse.class);
            }
        }
        return true;
    }

}
