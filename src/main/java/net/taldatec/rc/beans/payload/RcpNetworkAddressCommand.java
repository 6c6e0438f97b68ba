package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpNetworkAddressCommandペイロード.
 */
public class RcpNetworkAddressCommand extends RcpCommand {

}
