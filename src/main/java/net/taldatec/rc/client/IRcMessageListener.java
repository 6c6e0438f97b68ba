package net.taldatec.rc.client;

import javax.websocket.Session;

import net.taldatec.rc.beans.RcMessage;

/**
 * ソケット接続IF  サーバーからのメッセージを処理する（上位）アプリケーションインタフェース.
 */
public interface IRcMessageListener {

    /**
     * ソケットサーバーからのメッセージ処理.
     */
    public void processMessage(Session serverSession, RcMessage inRcMessage) throws Exception;

}
