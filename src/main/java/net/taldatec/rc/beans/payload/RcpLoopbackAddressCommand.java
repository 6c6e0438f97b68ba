package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpLoopbackAddressCommandペイロード.
 */
public class RcpLoopbackAddressCommand extends RcpCommand {

}
