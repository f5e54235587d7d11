/*
 * Fetches one server's details by the ID argument and prints them, either as labelled text lines
 * or through the output formatter for other formats.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.BeesClient;
import com.cloudbees.api.ServerInfo;
import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;
import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

import java.util.Map;

@BeesCommand(group = "Server", description = "Get server information")
@CLICommand("app:server:info")
public class ServerGetInfo extends ServerPoolBase {

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    @Override
    protected boolean execute() throws Exception {
        BeesClient client = getBeesClient(BeesClient.class);
        ServerInfo serverInfo = client.serverInfo(getParameterID());
        if (isTextOutput()) {
            System.out.println("Server ID  : " + serverInfo.getId());
            System.out.println("size       : " + serverInfo.getSize());
            System.out.println("state      : " + serverInfo.getState());
            System.out.println("pool ID    : " + serverInfo.getPoolId());

            Map<String, String> params = serverInfo.getParameters();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each parameter key is padded to 11 characters so its colon lines up with
                    // fixed labels such as "Server ID  ".
                    System.out.println(Helper.getPaddedString(entry.getKey(), 11) + ": " + entry.getValue());
                }
            }

            // The applications header is printed whenever the list is present, so an empty list
            // still prints the header with no entries below it.
            if (serverInfo.getApplicationIDs() != null) {
                System.out.println("applications:");

                for (String appId : serverInfo.getApplicationIDs()) {
                    System.out.println("  " + appId);
                }
            }
        } else {
            printOutput(serverInfo, ServerInfo.class);
        }
        return true;
    }

}
