/*
 * Keeps one WebSocket connection to a server alive from its own thread, reconnecting whenever the
 * session is lost until close() is called. run() connects this endpoint, and onOpen stores the
 * session and sends the login message. onMessage hands decoded messages to the listener, and
 * sendMessage writes through the stored session. onClose clears the session, which run() sees as a
 * lost connection. run(), onClose and close() share the semaphore: waits in run() are cut short by
 * notifyAll from onClose or close().
 */
package net.taldatec.rc.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import net.taldatec.rc.beans.RcLoginMessage;
import net.taldatec.rc.beans.RcMessage;

import org.apache.tomcat.websocket.WsSession;

/**
 * Remote CPool（ソケット）Client : 通信スレッド管理クラス.
 */
@ClientEndpoint
public class RcClient extends Thread implements Closeable {

    /** Web Socket Container. */
    private static final WebSocketContainer CONTAINER = ContainerProvider.getWebSocketContainer();

    /** セマフォ. */
    private final Object semaphore = new Object();

    /** 停止フラグ. */
    private volatile boolean stop = false;

    /** WebSocketServerセッション. */
    private WsSession wsSession = null;

    /** サーバーURL. */
    private String uriString = null;

    /** ログイン信号. */
    private RcLoginMessage rcLogin = null;

    /** リスナ. */
    private IRcMessageListener listener = null;

    /**
     * コンストラクタ.
     */
    public RcClient(String uriString, RcLoginMessage rcLogin, IRcMessageListener listener) {
        this.uriString = uriString;
        this.rcLogin = rcLogin;
        this.listener = listener;
    }

    @OnOpen
    public void onOpen(Session session) {
        // Both buffers allow 1 MiB (1024 * 1024 bytes); the idle timeout of 300000 ms is five
        // minutes.
        session.setMaxBinaryMessageBufferSize(1024 * 1024);
        session.setMaxTextMessageBufferSize(1024 * 1024);
        session.setMaxIdleTimeout(300000);
        // Only a Tomcat WsSession is stored, and only then is the login sent, so another Session
        // type leaves wsSession null and run() keeps trying to connect.
        if (session instanceof WsSession) {
            wsSession = (WsSession) session;
            Gson gson = new Gson();
            try {
                // ログにはシークレットを出力しない
                JsonElement loginLog = gson.toJsonTree(rcLogin);
                // The secret is removed from a separate Gson tree used for logging, while the text
                // sent below is serialized again from rcLogin and still contains it.
                if (loginLog.isJsonObject()) {
                    loginLog.getAsJsonObject().remove("secret");
                }
                System.err.println(new Date() + " [OPEN] > " + loginLog);
                wsSession.getBasicRemote().sendText(gson.toJson(rcLogin));
            } catch (java.io.IOException ioex) {
                ioex.printStackTrace();
            }
        }
    }

    /**
     * 接続先WebSocketServerへメッセージを送信.
     *
     * @param rcMessage JSONデータ
     */
    public void sendMessage(RcMessage rcMessage) {
        // While disconnected the message is dropped without an error reaching the caller.
        if (wsSession != null) {
            Gson gson = new Gson();
            try {
                wsSession.getBasicRemote().sendText(gson.toJson(rcMessage));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @OnMessage
    public void onMessage(Session session, String message) {

        // 疎通確認パケットは処理しない
        if (message != null && !message.equals(".")) {
            if (wsSession != null && listener != null) {
                Gson gson = new Gson();
                RcMessage rcMessage = gson.fromJson(message, RcMessage.class);
                try {
                    // An exception from the listener is only printed, so one bad message does not
                    // close the session.
                    listener.processMessage(session, rcMessage);
                } catch (Exception e) {
                    // すべての例外
                    e.printStackTrace();
                }
            }
        }
    }

    @OnError
    public void onError(Session session, Throwable throwable) {
        throwable.printStackTrace();
        if (wsSession != null) {
            try {
                wsSession.close();
            } catch (IOException ioex) {
            }
        }
    }

    @OnClose
    public void onClose(Session session, CloseReason reason) {
        System.err.println(new Date() + " [CLOSE] > " + session + ":" + reason);
        // Clearing the session makes run() reconnect, and notifyAll ends its current wait at once
        // instead of after the timeout.
        wsSession = null;
        synchronized (semaphore) {
            semaphore.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!this.stop) {

            // 通信回線が切れている
            if (wsSession == null) {
                try {
                    // Every failure is swallowed, so an unreachable server or a bad URI only leads
                    // to the 5-second wait and another attempt.
                    CONTAINER.connectToServer(this, new URI(uriString));
                } catch (DeploymentException devx) {
                } catch (IOException ioex) {
                } catch (URISyntaxException urisex) {
                } catch (Throwable t) {
                }
            }

            // シャットダウン
            if (this.stop) {
                break;
            }

            // 接続待機
            if (wsSession == null) {
                synchronized (semaphore) {
                    try {
                        // If the server stays down, a connect attempt is made about every 5
                        // seconds, plus however long each attempt takes.
                        semaphore.wait(5000);
                    } catch (InterruptedException iex) {
                    }
                }
                continue;
            }

            // セッションポーリング
            synchronized (semaphore) {
                try {
                    // While connected, the thread wakes at least once per second to recheck the
                    // stop flag and the session.
                    semaphore.wait(1000);
                } catch (InterruptedException iex) {
                }
            }

        }

        // 通信回線の開放
        if (wsSession != null) {
            try {
                wsSession.close();
            } catch (IOException ioex) {
            }
        }
        wsSession = null;

    }

    @Override
    public void close() {
        // The session is not closed here; the run() thread closes it after leaving its loop.
        this.stop = true;
        synchronized (semaphore) {
            semaphore.notifyAll();
        }
    }

}
