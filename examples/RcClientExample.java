import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.websocket.Session;

import net.taldatec.rc.beans.RcLoginMessage;
import net.taldatec.rc.beans.RcMessage;
import net.taldatec.rc.client.IRcMessageListener;
import net.taldatec.rc.client.RcClient;

/**
 * Example: log in to the remote-control server, send one message to our own codes, print what comes back.
 *
 * Usage: RcClientExample <ws-url> <customerCd> <siteCd> <stationCd>
 */
public class RcClientExample {

    public static void main(String[] args) throws Exception {
        RcLoginMessage login = new RcLoginMessage();
        login.setCustomerCd(args[1]);
        login.setSiteCd(args[2]);
        login.setStationCd(args[3]);

        final CountDownLatch received = new CountDownLatch(1);
        RcClient client = new RcClient(args[0], login, new IRcMessageListener() {
            @Override
            public void processMessage(Session serverSession, RcMessage inRcMessage) {
                System.out.println("received from " + inRcMessage.getFromSessionId() + ": " + inRcMessage.getPayload());
                received.countDown();
            }
        });
        client.start();

        RcMessage message = new RcMessage();
        message.setToCustomerCd(args[1]);
        message.setToSiteCd(args[2]);
        message.setToStationCd(args[3]);
        message.setPayload("hello");
        // the client drops messages until it is connected: send again until one comes back
        for (int i = 0; i < 10 && !received.await(1, TimeUnit.SECONDS); i++) {
            client.sendMessage(message);
        }

        client.close();
        client.join();
    }

}
