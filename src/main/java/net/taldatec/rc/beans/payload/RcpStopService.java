/*
 * Stops the named service through ServiceUtils and reports a progress message before and after the
 * attempt.
 */
package net.taldatec.rc.beans.payload;

import net.mellabex.service.ServiceUtils;

/**
 * ソケット接続IF RcpStopServiceペイロード.
 */
public class RcpStopService extends RcpServiceControl {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        reportProgress("stopping " + getServiceName());

        // Defaults to the failure text, which is reported when a stop was requested or stopService
        // returns false; an exception appends its message, e.g. "failed to stop X: reason".
        String result = "failed to stop " + getServiceName();
        if (!shouldIStop()) {
            // 処理内容
            try {
                if (ServiceUtils.getService(getServiceName()).stopService()) {
                    result = "stopped " + getServiceName();
                }
            } catch (Exception e) {
                result += ": " + e.getMessage();
            }
        }

        reportProgress(result);
    }

}
