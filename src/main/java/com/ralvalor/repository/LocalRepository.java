/*
 * Resolves a module zip by organisation, name and revision to a file in the local folder,
 * downloading it from the remote only when the file is absent. After that, the local copy is
 * returned without contacting the remote. Both properties are read when an instance is built, so
 * they must be set first, or the constructor throws NullPointerException with the message shown.
 */
package com.ralvalor.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Objects;

/**
 * A folder of module zips on this machine, filled on demand from a remote module repository. The
 * folder is the system property repository.local, the remote's URL repository.remote.
 */
public class LocalRepository {
    private final File folder = new File(Objects.requireNonNull(System.getProperty("repository.local"),
            "Set the local module folder with -Drepository.local=PATH"));
    private final String remote = Objects.requireNonNull(System.getProperty("repository.remote"),
            "Set the remote module repository with -Drepository.remote=URL");

    public File getModuleZip(String org, String name, String rev) throws IOException {
        // The same relative path is used locally and remotely: acme, core, 1.0 gives
        // acme/core/1.0/core-1.0.zip.
        String path = org + "/" + name + "/" + rev + "/" + name + "-" + rev + ".zip";
        File zip = new File(folder, path);
        if (!zip.exists()) {
            // Files.copy does not create parent folders, so the org/name/rev folders are made
            // first.
            zip.getParentFile().mkdirs();
            // The regex ensures exactly one slash between base and path: "base" and "base/" both
            // become "base/".
            try (InputStream in = new URL(remote.replaceFirst("/?$", "/") + path).openStream()) {
                Files.copy(in, zip.toPath());
            } catch (FileNotFoundException e) {
                throw new FileNotFoundException("Module " + org + "/" + name + "/" + rev
                        + " is not in the remote repository " + remote);
            }
        }
        return zip;
    }
}
