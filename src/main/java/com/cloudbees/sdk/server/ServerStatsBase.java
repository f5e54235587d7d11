/*
 * Prints a server's memory capacity and how much of it its applications use, in megabytes and in
 * app-cells of 128 MB. Server capacity comes from a fixed table keyed by instance size.
 * Application usage comes from each application's maxMemory setting, taken from a supplied pool
 * listing when usable and otherwise fetched per application. Summary mode can instead use the
 * server's own memoryUsage parameter and skip the lookups.
 */
package com.cloudbees.sdk.server;

import com.cloudbees.api.ApplicationInfo;
import com.cloudbees.api.BeesClient;
import com.cloudbees.api.ServerInfo;
import com.cloudbees.api.ServerPoolInfo;
import com.cloudbees.sdk.pool.ServerPoolBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents the common base class for all the stats command.
 */
public abstract class ServerStatsBase extends ServerPoolBase {

    /**
     * Fetches the server by ID and passes no pool listing, so every application lookup goes to the
     * client.
     */
    protected void printServerStats(String serverId, boolean details) throws Exception {
        BeesClient client = getBeesClient(BeesClient.class);
        ServerInfo serverInfo = client.serverInfo(serverId);

        printServerStats(serverInfo, details, null);
    }

    protected void printServerStats(ServerInfo serverInfo, boolean details, ServerPoolInfo serverPoolInfo) throws Exception {
        BeesClient client = getBeesClient(BeesClient.class);
        System.out.println("Server ID       : " + serverInfo.getId());

        String containerSize = serverInfo.getSize();
        // Sizes are computed before the null label swap below, because getServerSize treats null
        // as m1.small but would throw on the label m1.small?.
        double serverSize = getServerSize(containerSize);
        double serverAppcells = getServerAppcell(containerSize);

        if (containerSize == null) {
            containerSize = "m1.small?";
        }

        System.out.println(String.format("  size          : %s  %.2f MB  %.1f app-cells", containerSize, serverSize, serverAppcells));

        if (details) {
            String poolName = serverInfo.getParameters() == null ? null : serverInfo.getParameters().get("poolName");
            String msg = "  pool ID       : " + serverInfo.getPoolId();
            if (poolName != null) {
                msg += " (" + poolName + ")";
            }

            System.out.println(msg);
        }

        if (serverInfo.getApplicationIDs() != null) {
            int totalSize = 0;
            int totalAppCells = 0;
            List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

            String totalSizeStr = serverInfo.getParameters() == null ? null : serverInfo.getParameters().get("memoryUsage");
            // Summary mode uses the reported memoryUsage when present. For example, 300 gives 300
            // MB and 300 / 128 = 2 app-cells by integer division, and the application list stays
            // empty.
            if (!details && totalSizeStr != null) {
                totalSize = Integer.parseInt(totalSizeStr);
                totalAppCells = totalSize / 128;
            } else {

                for (String appId : serverInfo.getApplicationIDs()) {
                    // A failed lookup or unparseable maxMemory only prints a warning. That
                    // application is left out of the totals and the list, but still counts in the
                    // application total printed below.
                    try {
                        ApplicationInfo res = getApplicationInfo(serverPoolInfo, appId, client);
                        totalSize += getApplicationSize(res);
                        totalAppCells += getApplicationAppCell(res);
                        apps.add(res);
                    } catch (Exception e) {
                        System.err.println("WARNING: Cannot get application information: " + appId + " >" + e.getMessage());
                    }
                }
            }

            // serverSize is a double, so this is floating division; for example, 512 MB on
            // m1.small gives 512 / 1740.8 * 100 = 29.41 %.
            double ratio = (totalSize / serverSize) * 100;

            System.out.println(String.format("  applications  : %s  using %d MB  %d app-cells", serverInfo.getApplicationIDs().size(), totalSize, totalAppCells));

            if (details) {
                for (ApplicationInfo app : apps) {
                    System.out.println(String.format("    %s  (%d MB  %d app-cells) %s", app.getId(), getApplicationSize(app), getApplicationAppCell(app), getApplicationContainer(app)));
                }
            }

            System.out.println(String.format("  capacity used : %.2f %%", ratio));
            System.out.println(String.format("  free capacity : %.2f MB  %.1f app-cells", serverSize - totalSize, serverAppcells - totalAppCells));
        } else {
            System.out.println("  no applications");
            System.out.println("  capacity used : 0 %");
        }
    }

    /**
     * Returns maxMemory in MB. A null settings map gives 0, while a map without a numeric
     * maxMemory makes parseInt throw NumberFormatException.
     */
    private int getApplicationSize(ApplicationInfo applicationInfo) {
        Map<String,String> settings = applicationInfo.getSettings();
        if (settings != null) {
            return Integer.parseInt(settings.get("maxMemory"));
        }
        return 0;
    }

    private String getApplicationContainer(ApplicationInfo applicationInfo) {
        Map<String,String> settings = applicationInfo.getSettings();
        if (settings != null) {
            return settings.get("container");
        }
        return "";
    }

    /**
     * App-cells truncate toward zero: 200 MB gives 1 and 256 MB gives 2.
     */
    private int getApplicationAppCell(ApplicationInfo applicationInfo) {
        Map<String,String> settings = applicationInfo.getSettings();
        if (settings != null) {
            return Integer.parseInt(settings.get("maxMemory")) / 128;
        }
        return 0;
    }

    /**
     * Maps instance size names, ignoring case, to MB. Null falls back to the m1.small figure, and
     * any other name throws IllegalArgumentException, which propagates out of printServerStats.
     */
    private double getServerSize(String size) {
        if (size == null) {
            return 1740.8;
        }

        if (size.equalsIgnoreCase("m1.small")) {
            return 1740.8;
        }

        if (size.equalsIgnoreCase("m1.medium")) {
            return 3840;
        }

        if (size.equalsIgnoreCase("m1.large")) {
            return 7680;
        }

        if (size.equalsIgnoreCase("c1.medium")) {
            return 1740.8;
        }

        throw new IllegalArgumentException("Unknown size: " + size);
    }

    /**
     * For example, m1.medium gives 3840 / 128 = 30 app-cells and m1.small gives 1740.8 / 128 =
     * 13.6.
     */
    private double getServerAppcell(String size) {
        return getServerSize(size) / 128.0;
    }

    /**
     * Reuses the pool's copy of the application only when it carries a positive maxMemory, so an
     * entry without usable sizing still triggers a client fetch.
     */
    private ApplicationInfo getApplicationInfo(ServerPoolInfo serverPoolInfo, String appId, BeesClient client) throws Exception {
        if (serverPoolInfo != null && serverPoolInfo.getApplications() != null) {
            for (ApplicationInfo applicationInfo : serverPoolInfo.getApplications()) {
              if (applicationInfo.getId().equals(appId) && applicationInfo.getSettings() != null
                      && applicationInfo.getSettings().get("maxMemory") != null && getApplicationSize(applicationInfo) > 0) {
                return applicationInfo;
              }
            }
        }

        return client.applicationInfo(appId);
    }
}
