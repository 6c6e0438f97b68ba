/*
 * Runs an address scanner seeded with the loopback address and 1000, then prints the address it
 * reports.
 */
package sandbox;

import java.net.InetAddress;

import net.mellabex.InetAddressScanner;

public class CliSandbox {

    public static void main(String[] args) throws Throwable {
        InetAddressScanner scanner = new InetAddressScanner(InetAddress.getLoopbackAddress(), 1000);
        scanner.run();
        System.out.println(scanner.getAddress());
    }

}
