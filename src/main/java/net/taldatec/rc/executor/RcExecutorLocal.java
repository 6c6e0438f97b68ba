/*
 * Implements the executor on this machine's file system and os.name, with java.nio for reading and
 * writing and java.io.File for existence checks and listings.
 */
package net.taldatec.rc.executor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.mellabex.OperatingSystem;

/**
 * このマシンを対象とする {@link IRcExecutor}.
 */
public class RcExecutorLocal implements IRcExecutor {

    @Override
    public OperatingSystem.Type getOperatingSystem() {
        return OperatingSystem.getOperatingSystem();
    }

    @Override
    public byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    @Override
    public void writeFile(String path, byte[] data) throws IOException {
        // Making the path absolute gives a bare name like "a.txt" a parent, so createDirectories
        // is not handed null.
        Path file = Paths.get(path).toAbsolutePath();
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    @Override
    public boolean existsFile(String path) {
        return new File(path).exists();
    }

    @Override
    public String[] listFiles(String dir) throws IOException {
        String[] names = new File(dir).list();
        // File.list returns null for a missing path or a non-folder, which becomes an IOException.
        if (names == null) {
            throw new IOException("not a folder: " + dir);
        }
        return names;
    }

}
