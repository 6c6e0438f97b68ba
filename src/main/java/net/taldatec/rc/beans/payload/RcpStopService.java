package net.taldatec.rc.beans.payload;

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

        if (!shouldIStop()) {
            // 処理内容
            try {
                Thread.sleep(1000L);
            } catch (Exception ignorable) {
            }
        }

        reportProgress("stopped " + getServiceName());
    }

}
