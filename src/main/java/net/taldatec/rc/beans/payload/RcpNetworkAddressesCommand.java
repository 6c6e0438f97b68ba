package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpNetworkAddressesCommandペイロード.
 */
public class RcpNetworkAddressesCommand extends RcpCommand {

}
