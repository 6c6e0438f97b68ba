package net.taldatec.rc.beans.payload;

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

        if (!shouldIStop()) {
            // 処理内容
            try {
                Thread.sleep(1000L);
            } catch (Exception ignorable) {
            }
        }

        reportProgress("started " + getServiceName());
    }

}
