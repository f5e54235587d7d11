/*
 * Parses a server pool command's line and hands control to the subclass's execute. The run method
 * first calls preParseCommandLine so subclasses can register their own options, then parses
 * against every registered option and pushes each option found into a public setter by reflection.
 * It then stores the first positional argument and the name=value pairs in fields that execute
 * reads back through the protected getters. The account, output format and endpoint are filled the
 * same way, and the getters for account and client throw if theirs was never given.
 */
package com.cloudbees.sdk.pool;

import com.cloudbees.api.BeesClient;
import com.cloudbees.sdk.cli.CLICommand;
import com.google.gson.GsonBuilder;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime of the server pool commands: shared options, parsing, and the API client.
 */
public abstract class ServerPoolBase {

    /**
     * Every option the parser accepts, hidden ones included, so a hidden option still parses even
     * though the help leaves it out.
     */
    private final Options options = new Options();
    // The options shown in the usage help: all but the hidden ones.
    private final Options visibleOptions = new Options();
    /**
     * Filled by run from name=value arguments; a repeated name keeps the last value, since each
     * one is a plain put.
     */
    private final Map<String, String> settings = new HashMap<>();
    /**
     * Null until run has found at least one positional argument.
     */
    private String parameterID;
    private String account;
    /**
     * Null when -o was not given, which isTextOutput treats as text.
     */
    private String output;
    private String endpoint;

    protected abstract String getUsageMessage();

    protected abstract boolean execute() throws Exception;

    /**
     * Returning false makes run stop before parsing; an override that adds options should call
     * this one too, or -a, -o and --endpoint are never registered and their setters are never
     * reached.
     */
    protected boolean preParseCommandLine() {
        addOption("a", "account", true, "the account name");
        addOption("o", "output", true, "the output format [txt | json]");
        // A null short name makes --endpoint a long-only option.
        addOption(null, "endpoint", true, "the API endpoint URL");
        return true;
    }

    protected void addOption(String opt, String longOpt, boolean hasArg, String description) {
        addOption(opt, longOpt, hasArg, description, false);
    }

    /**
     * A hidden option goes into the parser's set but not into the usage help.
     */
    protected void addOption(String opt, String longOpt, boolean hasArg, String description, boolean hidden) {
        options.addOption(opt, longOpt, hasArg, description);
        if (!hidden) {
            visibleOptions.addOption(opt, longOpt, hasArg, description);
        }
    }

    /**
     * Hands each given option to the setter named after its long name, then takes the first plain
     * argument as the ID and each further name=value argument as a setting.
     */
    public boolean run(String[] args) throws Exception {
        if (!preParseCommandLine()) {
            return false;
        }
        CommandLine line = new GnuParser().parse(options, args);
        for (Option option : line.getOptions()) {
            // The setter is found from the long name alone, so every registered option needs a
            // long name.
            String name = option.getLongOpt();
            // An option with an argument reaches a setter taking String, and a flag reaches one
            // taking Boolean, the wrapper class, since getMethod matches the exact class; for
            // example --fast calls setFast(Boolean.TRUE). The setter must be public, or
            // NoSuchMethodException leaves run.
            Object value = option.hasArg() ? option.getValue() : Boolean.TRUE;
            getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), value.getClass())
                    .invoke(this, value);
        }
        List<String> arguments = line.getArgList();
        if (arguments.isEmpty()) {
            // The command name comes from the subclass's CLICommand annotation, so every subclass
            // must carry one.
            new HelpFormatter().printHelp(getClass().getAnnotation(CLICommand.class).value() + " " + getUsageMessage(),
                    visibleOptions);
            return false;
        }
        parameterID = arguments.get(0);
        for (String argument : arguments.subList(1, arguments.size())) {
            int equals = argument.indexOf('=');
            // A name must come before the '=': "region=eu" gives region to eu, and "a=b=c" gives a
            // to "b=c", while "=x" and an argument with no '=' are skipped without notice.
            if (equals > 0) {
                settings.put(argument.substring(0, equals), argument.substring(equals + 1));
            }
        }
        return execute();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Throws rather than returning null, so a command that needs an account stops with this
     * message; the tests expect it after "ERROR: ".
     */
    protected String getAccount() {
        if (account == null) {
            throw new IllegalArgumentException("No account given: use -a ACCOUNT");
        }
        return account;
    }

    protected String getParameterID() {
        return parameterID;
    }

    protected Map<String, String> getSettings() {
        return settings;
    }

    protected boolean isTextOutput() {
        // Any value other than json, in any case, and also a missing -o, counts as text.
        return !"json".equalsIgnoreCase(output);
    }

    protected void printOutput(Object object, Type type) {
        // The Type lets Gson write generic collections by their declared element types; the output
        // is pretty-printed, so keys appear as "poolId": "acme/batch".
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(object, type));
    }

    protected <T extends BeesClient> T getBeesClient(Class<T> type) throws Exception {
        if (endpoint == null) {
            throw new IllegalArgumentException("No API endpoint given: use --endpoint URL");
        }
        // The client class needs a public constructor taking the endpoint String, as ServerClient
        // has.
        return type.getConstructor(String.class).newInstance(endpoint);
    }
}
