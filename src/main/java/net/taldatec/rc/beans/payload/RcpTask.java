/*
 * Runnable base for command tasks: run calls execute, which subclasses override, and then hands
 * the task back to its IRcTaskManager through rcpTaskEnded. While executing, reportProgress sends
 * messages tagged with toSessionId and payloadId to the manager. stopTask sets a flag that execute
 * is expected to poll through shouldIStop.
 */
package net.taldatec.rc.beans.payload;

import java.util.Date;

/**
 * ソケット接続IF RcpCommand型ペイロードを実際に処理するタスク.
 */
public class RcpTask implements Runnable {

    /** 停止フラグ. */
    private boolean stop = false;

    /** 進捗報告. */
    private IRcTaskManager rcTaskManager;

    /** 送信先セッションID. */
    private String toSessionId;

    /** ペイロードID. */
    private Integer payloadId;

    /**
     * @param message 進捗メッセージ
     */
    public void reportProgress(String message) {
        // Each message goes to standard error with a timestamp, even when no manager is set.
        System.err.println("DEBUG " + new Date() + " " + message);
        if (rcTaskManager != null) {
            rcTaskManager.reportProgress(toSessionId, payloadId, message);
        }
    }

    /**
     * 処理の停止指示.
     */
    public void stopTask(String reason) {
        // The reason is ignored; only the flag is set, and nothing clears it afterward.
        stop = true;
    }

    /**
     * 停止指示の有無.
     */
    public boolean shouldIStop() {
        return stop;
    }

    /**
     * @param rcTaskManager 設定する rcTaskManager
     */
    public void setRcTaskManager(IRcTaskManager rcTaskManager) {
        this.rcTaskManager = rcTaskManager;
    }

    /**
     * @return toSessionId
     */
    public String getToSessionId() {
        return toSessionId;
    }

    /**
     * @param toSessionId 設定する toSessionId
     */
    public void setToSessionId(String toSessionId) {
        this.toSessionId = toSessionId;
    }

    /**
     * @return payloadId
     */
    public Integer getPayloadId() {
        return payloadId;
    }

    /**
     * @param payloadId 設定する payloadId
     */
    public void setPayloadId(Integer payloadId) {
        this.payloadId = payloadId;
    }

    /**
     * コマンド処理実行. (サブクラスで実装されるべき)
     */
    public void execute() {
        // The base version does nothing, so a task without an override only notifies the manager
        // that it ended.
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        execute();
        // Unlike reportProgress, this has no null check, so setRcTaskManager must be called before
        // run.
        rcTaskManager.rcpTaskEnded(this);
    }

}
