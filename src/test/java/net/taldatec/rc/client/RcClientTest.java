/*
 * Starts a relay server on a free port and connects two clients that log in as stations A and B of
 * one customer and site. It checks that a message sent by A addressed to B reaches only B, and
 * that both client threads end after close.
 */
package net.taldatec.rc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.Session;

import net.taldatec.rc.beans.RcLoginMessage;
import net.taldatec.rc.beans.RcMessage;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import stubs.RcRelayServer;

public class RcClientTest {

    @Test
    public void logsInAndExchangesMessagesThroughTheServer() throws Exception {
        Tomcat server = RcRelayServer.start(0, "/rc");
        // Port 0 lets the server choose a free port, read back from the connector.
        String uri = "ws://127.0.0.1:" + server.getConnector().getLocalPort() + "/rc";
        // Copy-on-write lists, because listeners add from client threads while the test reads.
        List<RcMessage> toA = new CopyOnWriteArrayList<RcMessage>();
        List<RcMessage> toB = new CopyOnWriteArrayList<RcMessage>();
        RcClient a = client(uri, "A", toA);
        RcClient b = client(uri, "B", toB);
        try {
            RcMessage message = new RcMessage();
            message.setToCustomerCd("c1");
            message.setToSiteCd("s1");
            message.setToStationCd("B");
            message.setPayload("hello");
            // messages are dropped until both clients have logged in
            for (int i = 0; i < 50 && toB.isEmpty(); i++) {
                a.sendMessage(message);
                Thread.sleep(200);
            }
            // The extra wait lets any stray delivery to A arrive before A's list is checked.
            Thread.sleep(500);

            assertFalse(toB.isEmpty());
            for (RcMessage received : toB) {
                assertEquals("hello", received.getPayload());
                assertNotNull(received.getFromSessionId());
            }
            assertEquals(0, toA.size());
        } finally {
            // Each client is closed, then joined with a ten-second limit, before the server stops.
            a.close();
            b.close();
            a.join(10000);
            b.join(10000);
            server.stop();
            server.destroy();
        }
        // Checked outside finally so a failure here does not hide one from the try block.
        assertFalse(a.isAlive());
        assertFalse(b.isAlive());
    }

    /**
     * All clients share customer c1, site s1 and the secret; only the station code differs.
     */
    private static RcClient client(String uri, String stationCd, final List<RcMessage> received) {
        RcLoginMessage login = new RcLoginMessage();
        login.setCustomerCd("c1");
        login.setSiteCd("s1");
        login.setStationCd(stationCd);
        login.setSecret("secret");
        RcClient client = new RcClient(uri, login, new IRcMessageListener() {
            @Override
            public void processMessage(Session serverSession, RcMessage inRcMessage) {
                received.add(inRcMessage);
            }
        });
        client.start();
        return client;
    }
}
