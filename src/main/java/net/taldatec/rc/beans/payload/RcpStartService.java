/*
 * Starts the named service through ServiceUtils and reports a progress message before and after
 * the attempt.
 */
package net.taldatec.rc.beans.payload;

import net.mellabex.service.ServiceUtils;

/**
 * ソケット接続IF RcpStartServiceペイロード.
 */
public class RcpStartService extends RcpServiceControl {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        reportProgress("starting " + getServiceName());

        // Defaults to the failure text, which is reported when a stop was requested or
        // startService returns false; an exception appends its message, e.g. "failed to start X:
        // reason".
        String result = "failed to start " + getServiceName();
        if (!shouldIStop()) {
            // 処理内容
            try {
                if (ServiceUtils.getService(getServiceName()).startService()) {
                    result = "started " + getServiceName();
                }
            } catch (Exception e) {
                result += ": " + e.getMessage();
            }
        }

        reportProgress(result);
    }

}
