/*
 * Checks that ModuleDownloader fetches each module named in an application descriptor into the
 * local folder. This covers top-level dependencies and those nested under modules. Each test
 * builds a remote tree in a temporary folder and points the repository properties at it, and a
 * module already present locally is expected to be reused, not fetched again.
 */
package com.ralvalor.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleDownloaderTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void settings() throws Exception {
        // Laid out as org/name/rev/name-rev.zip; the contents are only markers, so a copy can be
        // traced back to where it came from.
        Path remote = dir.resolve("remote/acme/core/1.0/core-1.0.zip");
        Files.createDirectories(remote.getParent());
        Files.writeString(remote, "core");
        Path web = dir.resolve("remote/acme/web/2.1/web-2.1.zip");
        Files.createDirectories(web.getParent());
        Files.writeString(web, "web");
        // toUri gives a file: URL, which the repository opens like any other URL; the properties
        // are set before each test because they are read when a repository is built, and they stay
        // set after it.
        System.setProperty("repository.remote", dir.resolve("remote").toUri().toString());
        System.setProperty("repository.local", dir.resolve("local").toString());
    }

    private File descriptor(String dependencies) throws Exception {
        return Files.writeString(dir.resolve("application.xml"), "<application>" + dependencies + "</application>").toFile();
    }

    @Test
    void copiesEachModuleOnceIntoTheLocalFolder() throws Exception {
        // core is a top-level dependency and web is nested under modules, so both places are read.
        File descriptor = descriptor("<dependencies><dependency org='acme' name='core' rev='1.0'/></dependencies>"
                + "<modules><dependencies><dependency org='acme' name='web' rev='2.1'/></dependencies></modules>");
        new ModuleDownloader().loadApplicationModules(descriptor);
        assertEquals("web", Files.readString(dir.resolve("local/acme/web/2.1/web-2.1.zip")));

        // Overwriting the local core and deleting the remote web checks the second run: it must
        // keep the local core as it is, and it must not need the remote web, whose absence would
        // otherwise throw.
        Files.writeString(dir.resolve("local/acme/core/1.0/core-1.0.zip"), "kept");
        Files.delete(dir.resolve("remote/acme/web/2.1/web-2.1.zip"));
        new ModuleDownloader().loadApplicationModules(descriptor);
        assertEquals("kept", Files.readString(dir.resolve("local/acme/core/1.0/core-1.0.zip")));
    }

    @Test
    void aModuleTheRemoteLacksIsNamed() throws Exception {
        // acme/db/3 does not exist remotely, so the error must name its coordinates.
        File descriptor = descriptor("<dependencies><dependency org='acme' name='db' rev='3'/></dependencies>");
        Exception e = assertThrows(FileNotFoundException.class, () -> new ModuleDownloader().loadApplicationModules(descriptor));
        assertTrue(e.getMessage().startsWith("Module acme/db/3 is not in the remote repository"), e.getMessage());
    }
}
