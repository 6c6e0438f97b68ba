/*
 * Declares the operations the remote-control code runs on a target machine: reading its OS type,
 * and reading, writing, checking and listing files by path string.
 */
package net.taldatec.rc.executor;

import java.io.IOException;

import net.mellabex.OperatingSystem;

/**
 * リモート操作の対象マシン.
 */
public interface IRcExecutor {

    public OperatingSystem.Type getOperatingSystem() throws IOException;

    public byte[] readFile(String path) throws IOException;

    /**
     * 親フォルダが無ければ作成する.
     */
    public void writeFile(String path, byte[] data) throws IOException;

    public boolean existsFile(String path) throws IOException;

    /**
     * @return フォルダ内のファイル名
     */
    public String[] listFiles(String dir) throws IOException;

}
