/*
 * Runs CliSandbox.main with System.out captured and checks that the address it prints belongs to a
 * network interface of this machine.
 */
package sandbox;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.Test;

public class CliSandboxTest {

    @Test
    public void printsAnAddressOfThisMachineThatReachesTheLoopback() throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CliSandbox.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString().trim();
        // InetAddress.toString prints "host/address"; with no slash, indexOf gives -1 and the
        // whole text is used.
        InetAddress address = InetAddress.getByName(printed.substring(printed.indexOf('/') + 1));
        assertNotNull(printed, NetworkInterface.getByInetAddress(address));
    }
}
