/*
 * Task payload holding a single service name, which it exposes only through a read-only getter.
 */
package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF サービス制御ペイロード.
 */
public class RcpServiceControl extends RcpTask {

    /** サービス名. */
    private String serviceName;

    /**
     * @return サービス名を取得.
     */
    public String getServiceName() {
        return serviceName;
    }

}
