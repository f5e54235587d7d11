/*
 * Prints capacity statistics for the single server named by the argument, always in the detailed
 * form that lists the pool and each application.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.sdk.cli.BeesCommand;
import com.cloudbees.sdk.cli.CLICommand;

@BeesCommand(group = "Server", description = "Get server capacity information")
@CLICommand("app:server:stats")
public class ServerStats extends ServerStatsBase {

    @Override
    protected String getUsageMessage() {
        return "SERVER_ID";
    }

    @Override
    protected boolean execute() throws Exception {
        printServerStats(getParameterID(), true);
        return true;
    }

}
