/*
 * Deactivates one server through the server client after a confirmation prompt, unless forced. The
 * fast and skip-undeploy options reach the call as plain booleans. The returned status is printed
 * as text or through the output formatter.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.ServerStatusResponse;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

@BeesCommand(group = "Server", description = "Disable and redeploy apps to other servers")
@CLICommand("app:server:deactivate")
public class ServerDeactivate extends ServerPoolBase {

    private Boolean force;
    private Boolean fast;
    private Boolean skipUndeploy;

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public void setFast(Boolean fast) {
        this.fast = fast;
    }

    public void setSkipUndeploy(Boolean skipUndeploy) {
        this.skipUndeploy = skipUndeploy;
    }

    /**
     * An unset flag counts as false, so an absent option never passes null to the client.
     */
    private boolean isFastDeploy() {
        return fast == null ? false : fast;
    }

    private boolean skipUnDeploy() {
        return skipUndeploy == null ? false : skipUndeploy;
    }

    @Override
    protected boolean preParseCommandLine() {
        if (super.preParseCommandLine()) {
            addOption("f", "force", false, "force deactivation without prompting");
            addOption(null, "fast", false, "enable fast mode (do not wait for application instances to start)");
            addOption(null, "skipUndeploy", false, "skip undeployment of existing application instances", true);
        }
        return true;
    }

    @Override
    protected boolean execute() throws Exception {
        // A true force flag short-circuits the prompt. Otherwise the typed answer is checked
        // against [yY].*, and anything else skips the call, though the command still returns true.
        if ((force != null && force) || Helper.promptMatches("Are you sure you want to deactivate this server [" + getParameterID() + "]: (y/n) ", "[yY].*")) {
            ServerClient client = getBeesClient(ServerClient.class);
            ServerStatusResponse res = client.serverDeactivate(getParameterID(), isFastDeploy(), skipUnDeploy());
            if (isTextOutput()) {
                System.out.println("Server [" + getParameterID() + "] " + res.getStatus());
            } else {
                printOutput(res, ServerStatusResponse.class);
            }
        }
        return true;
    }
}
