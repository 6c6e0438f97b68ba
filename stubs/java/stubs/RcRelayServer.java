/*
 * Stand-in for the remote-control (relay) server that RcClient talks to, on embedded Tomcat's
 * WebSocket server, listening on loopback. A session's first text is its RcLoginMessage, answered
 * with a "." keep-alive; each later text is an RcMessage, relayed with fromSessionId set to the
 * session whose id is toSessionId, or else to the logged-in sessions whose customerCd, siteCd and
 * stationCd equal its toCustomerCd, toSiteCd and toStationCd. The secret is not checked.
 *
 * Usage: RcRelayServer <port> <path>
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;

import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import net.taldatec.rc.beans.RcLoginMessage;
import net.taldatec.rc.beans.RcMessage;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;

import com.google.gson.Gson;

public class RcRelayServer extends Endpoint {

    private static final String LOGIN = "login";

    public static Tomcat start(int port, String path) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("rc-relay").toString());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", null);
        context.addServletContainerInitializer(new WsSci(), null);
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        tomcat.start();
        ServerContainer container = (ServerContainer) context.getServletContext().getAttribute(ServerContainer.class.getName());
        container.addEndpoint(ServerEndpointConfig.Builder.create(RcRelayServer.class, path).build());
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]).getServer().await();
    }

    @Override
    public void onOpen(final Session session, EndpointConfig config) {
        session.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String text) {
                try {
                    relay(session, text);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void relay(Session from, String text) throws IOException {
        Gson gson = new Gson();
        if (!from.getUserProperties().containsKey(LOGIN)) {
            from.getUserProperties().put(LOGIN, gson.fromJson(text, RcLoginMessage.class));
            send(from, ".");
            return;
        }
        RcMessage message = gson.fromJson(text, RcMessage.class);
        message.setFromSessionId(from.getId());
        String json = gson.toJson(message);
        for (Session to : from.getOpenSessions()) {
            RcLoginMessage login = (RcLoginMessage) to.getUserProperties().get(LOGIN);
            if (message.getToSessionId() != null ? message.getToSessionId().equals(to.getId())
                    : login != null && equal(login.getCustomerCd(), message.getToCustomerCd())
                            && equal(login.getSiteCd(), message.getToSiteCd())
                            && equal(login.getStationCd(), message.getToStationCd())) {
                send(to, json);
            }
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void send(Session to, String text) throws IOException {
        synchronized (to) {
            to.getBasicRemote().sendText(text);
        }
    }
}
