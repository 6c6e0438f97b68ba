/*
 * Test helper that links /timeglobe to a temporary copy of stubs/timeglobe when nothing is at
 * /timeglobe. copy holds that temporary folder once install has made it, and remove acts only
 * then.
 */
package net.welrovan.service.timeglobe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Puts a copy of stubs/timeglobe at /timeglobe (a symlink) when /timeglobe is absent, and removes only that.
 */
public class TimeglobeStandIn {

    public static final Path TIMEGLOBE = Paths.get("/timeglobe");

    private static Path copy;

    /** @return whether /timeglobe is the tests' own copy */
    public static synchronized boolean install() throws IOException {
        if (copy == null && !Files.exists(TIMEGLOBE)) {
            copy = Files.createTempDirectory("timeglobe");
            Path source = Paths.get("stubs/timeglobe").toAbsolutePath();
            try (Stream<Path> files = Files.walk(source)) {
                // Files.walk gives the source root first, mapped to copy itself, which already
                // exists, so the directory check skips it. Subfolders do not exist yet, so
                // Files.copy creates each one empty before its files follow.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = copy.resolve(source.relativize(file).toString());
                    if (!Files.isDirectory(target)) {
                        Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
            Files.createSymbolicLink(TIMEGLOBE, copy);
        }
        return copy != null;
    }

    public static synchronized void remove() throws IOException {
        if (copy != null) {
            Files.delete(TIMEGLOBE);
            delete(copy.toFile());
            copy = null;
        }
    }

    /**
     * Deletes depth first, since File.delete fails on a non-empty folder; listFiles gives null for
     * a plain file, and failed deletes are ignored.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
