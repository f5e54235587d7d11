/*
 * Runs the server commands end to end through Main.run against an in-process HTTP API. The API is
 * started afresh from the JSON data file before each test, so changes such as a deletion in one
 * test never reach another. Standard input is fed from a string so that prompts can be answered.
 * Each test checks the exit status and the captured text.
 */
package com.cloudbees.sdk.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cloudbees.api.ApiServer;
import com.cloudbees.sdk.cli.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs each command through the host's dispatch against the API stand-in with stubs/data.json. */
class ServerCommandsTest {

    private HttpServer api;
    private String output;

    @BeforeEach
    void startApi() throws Exception {
        // Port 0 lets the system pick a free port, which run reads back when building the
        // endpoint.
        api = ApiServer.start(0, "stubs/data.json");
    }

    @AfterEach
    void stopApi() {
        api.stop(0);
    }

    /** Runs the command with the given standard input; the output, errors included, goes to this.output. */
    private int run(String input, String... args) {
        List<String> line = new ArrayList<>(Arrays.asList(args));
        // The endpoint is added only when a command is named: with no arguments, --endpoint would
        // become the command name instead of giving the command list.
        if (args.length > 0) {
            line.addAll(List.of("--endpoint", "http://localhost:" + api.getAddress().getPort() + "/"));
        }
        // System.in, out and err are global, so they are saved here and restored in the finally
        // block, even when Main.run throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(buffer, true));
        // Pointing err at the same PrintStream keeps ERROR and WARNING lines in order with the
        // normal output.
        System.setErr(System.out);
        try {
            return Main.run(line.toArray(new String[0]));
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
            output = buffer.toString();
        }
    }

    @Test
    void hostListsCommandsAndRejectsUnknownOnes() {
        // No arguments lists the commands and exits 0; an unknown name prints an error and the
        // list, and exits 1.
        assertEquals(0, run(""));
        assertTrue(output.contains("app:server:stats        Get server capacity information"), output);
        assertEquals(1, run("", "app:server:nothing"));
        assertTrue(output.contains("ERROR: unknown command app:server:nothing"), output);
    }

    @Test
    void createAsksForThePlanAgainAfterAnEmptyAnswer() {
        assertEquals(0, run("\n \ngold\n", "app:server:create", "acme/web", "--ip", "192.0.2.10", "region=eu"));
        assertEquals(3, output.split("Billing plan name: ", -1).length - 1, output);
        assertTrue(output.contains("pool ID    : acme/web"), output);
        assertTrue(output.contains("plan       : gold"), output);
        assertTrue(output.contains("server_key : 192_0_2_10"), output);
        assertTrue(output.contains("region     : eu"), output);

        // A plan given as a setting means no prompt at all; with empty input and no plan, the
        // prompt hits end of input and the command fails.
        assertEquals(0, run("", "app:server:create", "acme/web", "plan=silver"));
        assertTrue(output.contains("plan       : silver") && !output.contains("Billing plan"), output);
        assertEquals(1, run("", "app:server:create", "acme/web"));
        assertTrue(output.contains("ERROR: No answer given to: Billing plan name:"), output);
    }

    @Test
    void infoPrintsSummaryParametersAndApplications() {
        assertEquals(0, run("", "app:server:info", "server-1"));
        // The trailing empty element makes the expected text end with a line separator, as println
        // leaves it.
        assertEquals(String.join(System.lineSeparator(), "Server ID  : server-1", "size       : m1.small",
                "state      : active", "pool ID    : acme/web", "poolName   : web", "applications:", "  acme/shop",
                "  acme/blog", ""), output);
    }

    @Test
    void jsonOutputPrintsTheResponse() {
        assertEquals(0, run("", "app:server:info", "server-2", "-o", "json"));
        assertTrue(output.startsWith("{") && output.contains("\"poolId\": \"acme/batch\""), output);
    }

    @Test
    void missingOrUnknownIdFails() {
        // Without SERVER_ID the usage is printed and the exit is 1; --fast shows in the help, and
        // skipUndeploy must not.
        assertEquals(1, run("", "app:server:deactivate"));
        assertTrue(output.startsWith("usage: app:server:deactivate SERVER_ID"), output);
        assertTrue(output.contains("--fast") && !output.contains("skipUndeploy"), output);
        // The API's error message comes through as the command's ERROR line.
        assertEquals(1, run("", "app:server:info", "server-9"));
        assertTrue(output.contains("ERROR: Not found: server-9"), output);
    }

    @Test
    void statsComputesCapacityFromTheApplicationsMemory() {
        // The expected figures imply 128 MB per app-cell: 1740.80 / 128 = 13.6. Used 870 / 1740.80
        // gives 49.98 %, and free is 1740.80 - 870 = 870.80 MB and 13.6 - 6 = 7.6 cells.
        // acme/blog's 358 MB shows as 2 cells, not 2.8.
        assertEquals(0, run("", "app:server:stats", "server-1"));
        assertTrue(output.contains("size          : m1.small  1740.80 MB  13.6 app-cells"), output);
        assertTrue(output.contains("pool ID       : acme/web (web)"), output);
        assertTrue(output.contains("applications  : 2  using 870 MB  6 app-cells"), output);
        assertTrue(output.contains("acme/blog  (358 MB  2 app-cells) jetty"), output);
        assertTrue(output.contains("capacity used : 49.98 %"), output);
        assertTrue(output.contains("free capacity : 870.80 MB  7.6 app-cells"), output);

        // An application the API cannot find yields a warning, and the command still exits 0,
        // adding nothing to the memory used.
        assertEquals(0, run("", "app:server:stats", "server-2"));
        assertTrue(output.contains("WARNING: Cannot get application information: acme/report"), output);
        assertTrue(output.contains("applications  : 1  using 0 MB  0 app-cells") && output.contains("capacity used : 0.00 %"), output);
    }

    @Test
    void updateQualifiesAPoolNameWithTheAccount() {
        // A bare pool name is qualified with -a, so batch becomes acme/batch; a name that has a
        // slash, such as other/web, is kept as given, and a bare name with no -a fails.
        assertEquals(0, run("", "app:server:update", "server-1", "--disable", "--pool", "batch", "-a", "acme"));
        assertTrue(output.contains("Server [server-1] updated"), output);
        // Only the printed state matters here, so the exit status of info is not checked.
        run("", "app:server:info", "server-1");
        assertTrue(output.contains("state      : disabled") && output.contains("pool ID    : acme/batch"), output);

        assertEquals(0, run("", "app:server:update", "server-1", "--enable", "-p", "other/web"));
        run("", "app:server:info", "server-1");
        assertTrue(output.contains("state      : active") && output.contains("pool ID    : other/web"), output);

        assertEquals(1, run("", "app:server:update", "server-1", "--pool", "web"));
        assertTrue(output.contains("ERROR: No account given: use -a ACCOUNT"), output);
    }

    @Test
    void confirmationGuardsDeactivateRestoreAndDelete() {
        // Answering n declines yet still exits 0, and the server stays active; y goes ahead.
        assertEquals(0, run("n\n", "app:server:deactivate", "server-1"));
        run("", "app:server:info", "server-1");
        assertTrue(output.contains("state      : active"), output);

        assertEquals(0, run("y\n", "app:server:deactivate", "server-1"));
        assertTrue(output.contains("Server [server-1] deactivated"), output);
        // With -f, restore asks nothing, so it runs on empty input.
        assertEquals(0, run("", "app:server:restore", "server-1", "-f"));
        assertTrue(output.contains("Server [server-1] restored"), output);

        // A declined delete leaves the server, so info still exits 0; --force deletes without
        // asking, after which info exits 1.
        assertEquals(0, run("no\n", "app:server:delete", "server-1"));
        assertEquals(0, run("", "app:server:info", "server-1"));
        assertEquals(0, run("", "app:server:delete", "server-1", "--force"));
        assertTrue(output.contains("Server [server-1] deleted"), output);
        assertEquals(1, run("", "app:server:info", "server-1"));
    }
}
