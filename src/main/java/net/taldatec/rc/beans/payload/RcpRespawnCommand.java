package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpRespawnCommandペイロード.
 */
public class RcpRespawnCommand extends RcpCommand {

}
