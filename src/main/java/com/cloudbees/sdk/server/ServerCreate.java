/*
 * Creates a server in the pool named by the command argument, sending the command's settings map
 * with the billing plan added and, when given, an elastic IP. The plan is resolved lazily from the
 * option, the settings or an interactive prompt. The created server is printed either as aligned
 * text lines or through the generic output formatter.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.BeesClient;
import com.cloudbees.api.ServerInfo;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

import java.io.IOException;
import java.util.Map;

@BeesCommand(group = "Server", description = "Create a new server")
@CLICommand("app:server:create")
public class ServerCreate extends ServerPoolBase {

    private String plan;
    private String elasticIP;

    /**
     * Resolves the plan in priority order: a value already on the field, then the "plan" setting,
     * then a required prompt. Whichever is found is cached, so later calls do not prompt again.
     */
    public String getPlan() throws IOException { 
        if (this.plan == null) {
            this.plan = getSettings().get("plan");
        }
        if (this.plan == null) {
            this.plan = Helper.promptFor("Billing plan name: ", true);
        }
        return this.plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setElasticIP(String elasticIP) {
        this.elasticIP = elasticIP;
    }

    @Override
    protected boolean preParseCommandLine() {
        // Options are registered only when the parent's pre-parse succeeds, but this method
        // returns true either way.
        if (super.preParseCommandLine()) {
            addOption("ip", "elasticIP", true, "the public elastic IP address");
            addOption("p", "plan", true, "the billing plan");
        }
        return true;
    }

    protected String getUsageMessage() { 
       return "POOL_ID [param=value]"; 
    }

    @Override
    protected boolean execute() throws Exception {
        BeesClient client = getBeesClient(BeesClient.class);
        Map<String, String> settings = getSettings();
        if (this.elasticIP != null) {
          settings.put("public_ip", this.elasticIP); 
          settings.put("server_key", this.elasticIP.replace('.','_')); 
        }
        settings.put("plan", getPlan());
        ServerInfo serverInfo = client.serverCreate(getParameterID(), getSettings()); 
        if (isTextOutput()) {
            System.out.println("Server ID  : " + serverInfo.getId());
            System.out.println("size       : " + serverInfo.getSize());
            System.out.println("state      : " + serverInfo.getState());
            System.out.println("pool ID    : " + serverInfo.getPoolId());

            Map<String, String> params = serverInfo.getParameters();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Keys are padded to 11 characters so their colons line up with the fixed
                    // labels above.
                    System.out.println(Helper.getPaddedString(entry.getKey(), 11) + ": " + entry.getValue());
                }
            }
        } else {
            printOutput(serverInfo, ServerInfo.class);
        }
        return true;
    }

}
