/*
 * Deletes one server after a yes/no confirmation, which is skipped when forced, and prints the
 * returned status as text or formatted output.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.ServerStatusResponse;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

@BeesCommand(group = "Server", description = "Permanently delete a server")
@CLICommand("app:server:delete")
public class ServerDelete extends ServerPoolBase {

    private Boolean force;

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    /**
     * Maps an unset force option to false.
     */
    private boolean forceDelete() {
        return force != null ? force : false;
    }

    @Override
    protected boolean preParseCommandLine() {
        if (super.preParseCommandLine()) {
            addOption("f", "force", false, "force delete without prompting");
        }
        return true;
    }

    @Override
    protected boolean execute() throws Exception {      
        // The force value both skips the prompt and is sent with the delete request, so a forced
        // delete and a confirmed one differ in that flag. A declined prompt sends nothing and
        // still returns true.
        if (forceDelete() || Helper.promptMatches("Are you sure you want to delete this server [" + getParameterID() + "]: (y/n) ", "[yY].*")) {
            ServerClient client = getBeesClient(ServerClient.class);
            ServerStatusResponse res = client.serverDelete(getParameterID(), forceDelete());
            if (isTextOutput()) {
                System.out.println("Server [" + getParameterID() + "] " + res.getStatus());
            } else {
                printOutput(res, ServerStatusResponse.class);
            }
        }
        return true;
    }
}
