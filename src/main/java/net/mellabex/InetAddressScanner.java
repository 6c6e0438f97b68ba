/*
 * Searches the up network interfaces for one through which the target answers a reachability
 * probe, and records a local address of the target's IP family on it. The field is volatile so
 * another thread can read getAddress after run ends; it stays null if nothing answers or an
 * exception is printed.
 */
package net.mellabex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Finds this machine's address through which a target answers.
 */
public class InetAddressScanner implements Runnable {

	private InetAddress target;
	private int timeout;
	private volatile InetAddress address = null;

	public InetAddressScanner(InetAddress target, int timeout) {
		this.target = target;
		this.timeout = timeout;
	}

	@Override
	public void run() {

		try {
			for (NetworkInterface netif : Collections.list(NetworkInterface.getNetworkInterfaces())) {

				if (!netif.isUp())
					continue;

				for (InetAddress local : Collections.list(netif.getInetAddresses())) {

					// Comparing classes pairs Inet4Address only with Inet4Address and Inet6Address
					// only with Inet6Address.
					if (local.getClass() != target.getClass())
						continue;

					if (target.isReachable(netif, 0, timeout)) {
						address = local;
						return;
					}
					// Only the first same-family address on each interface is tried, since the
					// probe tests the interface rather than this address.
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the address found, null when none answered
	 */
	public InetAddress getAddress() {
		return address;
	}
}
