// Stand-in for the command-line tool's host: finds the command named by the first argument among
// the registered commands and runs it with the rest.
package com.cloudbees.sdk.cli;

import com.cloudbees.sdk.pool.ServerPoolBase;
import com.cloudbees.sdk.utils.Helper;

import java.util.Arrays;
import java.util.ServiceLoader;

public class Main {

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /** Returns the exit status: 0 when the command succeeded, 1 otherwise. */
    public static int run(String... args) {
        ServiceLoader<ServerPoolBase> commands = ServiceLoader.load(ServerPoolBase.class);
        for (ServiceLoader.Provider<ServerPoolBase> command : commands.stream().toList()) {
            if (args.length > 0 && command.type().getAnnotation(CLICommand.class).value().equals(args[0])) {
                try {
                    return command.get().run(Arrays.copyOfRange(args, 1, args.length)) ? 0 : 1;
                } catch (Exception e) {
                    System.err.println("ERROR: " + e.getMessage());
                    return 1;
                }
            }
        }
        if (args.length > 0) {
            System.err.println("ERROR: unknown command " + args[0]);
        }
        System.out.println("Commands:");
        for (ServiceLoader.Provider<ServerPoolBase> command : commands.stream().toList()) {
            System.out.println("  " + Helper.getPaddedString(command.type().getAnnotation(CLICommand.class).value(), 24)
                    + command.type().getAnnotation(BeesCommand.class).description());
        }
        return args.length > 0 ? 1 : 0;
    }
}
