/*
 * Hashes file contents read through any executor with SHA-512 and encodes the digest as unpadded
 * URL-safe Base64, so a 64-byte digest gives 86 characters that can be compared with a known hash
 * string.
 */
package net.taldatec.rc.executor;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.tomcat.util.codec.binary.Base64;

/**
 * {@link IRcExecutor} のファイル操作ユーティリティ.
 */
public class RcExecutorUtils {

    /**
     * @return ファイルの SHA-512 (Base64 URL-safe)
     */
    public static String hashFile(IRcExecutor executor, String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        return Base64.encodeBase64URLSafeString(md.digest(executor.readFile(path)));
    }

    /**
     * @return ファイルが存在し、そのハッシュが hash と等しいか
     */
    public static boolean compareHashIfExists(IRcExecutor executor, String path, String hash) throws IOException, NoSuchAlgorithmException {
        // A missing file answers false before any read is tried.
        if (!executor.existsFile(path)) {
            return false;
        }
        return hashFile(executor, path).equals(hash);
    }

}
