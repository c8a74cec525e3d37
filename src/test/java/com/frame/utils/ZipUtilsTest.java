/*
 * Builds a zip with a normal entry, a __MACOSX metadata entry and an entry whose path climbs above
 * the target, each holding its own name as content, then unpacks it with ZipUtils.upZipFile into a
 * subfolder and checks which files appear.
 */
package com.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksSkippingMacFilesAndEscapingEntries() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"web/index.html", "__MACOSX/web/._index.html", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        File dir = new File(tmp.getRoot(), "out");
        ZipUtils.upZipFile(zip, dir.getPath());
        assertEquals("web/index.html", new String(Files.readAllBytes(new File(dir, "web/index.html").toPath()), "UTF-8"));
        assertFalse(new File(dir, "__MACOSX").exists());
        // Had the ../ path been followed, the file would land in the temporary root, the parent of
        // out.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
