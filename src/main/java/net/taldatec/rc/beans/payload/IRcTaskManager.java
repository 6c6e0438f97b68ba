package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF ペイロードのコマンド処理を実行するタスクに関するインタフェース.
 */
public interface IRcTaskManager {

    /**
     * @param destSessionId 送信先セッションID
     * @param payloadId     ペイロードID
     * @param message       メッセージ
     */
    public void reportProgress(String destSessionId, Integer payloadId, String message);

    /**
     * @param rcpTask ペイロードを処理するタスク
     */
    public void rcpTaskEnded(RcpTask rcpTask);

}
