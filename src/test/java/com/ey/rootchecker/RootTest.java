/*
 * Tests Root's probes against files, directories and scripts created by the tests themselves.
 * Paths inside a TemporaryFolder are handed to the file, su, ls and pm probes. The build.prop test
 * writes into /system and removes whatever it added afterwards. The pm test depends on the
 * PM_PACKAGES environment variable to find its package list.
 */
package com.ey.rootchecker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Root's probes on files, folders and commands that the tests make. */
@RunWith(RobolectricTestRunner.class)
public class RootTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Root root = new Root();

    /**
     * Writes a sh script that echoes output inside single quotes, marks it executable and returns
     * its path. The output must not contain a single quote.
     */
    private String script(String name, String output) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), ("#!/bin/sh\necho '" + output + "'\n").getBytes());
        file.setExecutable(true);
        return file.getPath();
    }

    @Test
    public void fileProbesFindOnlyWhatExists() throws Exception {
        String present = folder.newFile("present").getPath();
        // This path is never created, so every probe on it should fail.
        String missing = new File(folder.getRoot(), "missing").getPath();
        assertTrue(root.checkfopen(present));
        assertTrue(root.checkifstream(present));
        assertTrue(root.statfile(present));
        assertFalse(root.checkfopen(missing));
        assertFalse(root.checkifstream(missing));
        assertFalse(root.statfile(missing));
    }

    @Test
    public void runsuNeedsUidZero() throws Exception {
        // runsu should be true only when the echoed identity shows uid=0. For example,
        // "uid=2000(shell)" gives false.
        assertTrue(root.runsu(script("rootsu", "uid=0(root) gid=0(root)")));
        assertFalse(root.runsu(script("shellsu", "uid=2000(shell) gid=2000(shell)")));
    }

    @Test
    public void runlsMatchesTheFilterAndNeedsSuWhenAsked() throws Exception {
        folder.newFile("busybox");
        String path = folder.getRoot().getPath();
        // The filter "busy" matches the file name "busybox", and "magisk" matches no file.
        assertTrue(root.runls(path, "busy", false));
        assertFalse(root.runls(path, "magisk", false));
        // The device here has no su.
        assertFalse(root.runls(path, "busy", true));
    }

    @Test
    public void runpmlistFindsInstalledPackages() throws Exception {
        // PM_PACKAGES must be set, because File throws on a null path. The finally block deletes
        // the written list so later runs start empty.
        File packages = new File(System.getenv("PM_PACKAGES"));
        Files.write(packages.toPath(), "com.example.superuser\n".getBytes());
        try {
            assertTrue(root.runpmlist("superuser", false));
            assertFalse(root.runpmlist("magisk", false));
        } finally {
            packages.delete();
        }
    }

    @Test
    public void buildPropFlagsComeFromSystemBuildProp() throws Exception {
        File system = new File("/system");
        // mkdir returns true only if it created /system, so the directory is removed only when
        // this test made it.
        boolean made = system.mkdir();
        File prop = new File(system, "build.prop");
        try {
            // Each flag's grep needs its own line, so both are written.
            Files.write(prop.toPath(), "ro.debuggable=1\nro.secure=0\n".getBytes());
            assertTrue(root.hasBuildPropFlag());
            assertTrue(root.hasRootFlag());
        } finally {
            prop.delete();
            if (made) {
                system.delete();
            }
        }
        // Once the file is deleted, both greps fail, and both flags should read false.
        assertFalse(root.hasBuildPropFlag());
        assertFalse(root.hasRootFlag());
    }
}
