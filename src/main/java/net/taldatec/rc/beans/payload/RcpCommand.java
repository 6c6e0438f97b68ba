/*
 * Base command payload holding only a timeout in milliseconds, which is 0 until set; the setter
 * accepts any long, including negatives.
 */
package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpCommandペイロード.
 */
public class RcpCommand {

    /** タイムアウトまで時間(msec). */
    private long timeoutMillis = 0;

    /**
     * @return タイムアウトまで時間を取得.
     */
    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * タイムアウトまで時間を設定.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

}
