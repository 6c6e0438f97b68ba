package net.taldatec.rc.beans.payload;

/**
 * ソケット接続IF RcpOperatingSystemCommandペイロード.
 */
public class RcpOperatingSystemCommand extends RcpCommand {

}
