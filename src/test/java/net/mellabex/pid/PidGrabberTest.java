/*
 * Feeds canned netstat and lsof listings to the platform pid parsers and checks which process ids
 * each picks for port 8080.
 */
package net.mellabex.pid;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PidGrabberTest {

	@Test
	public void findsThePidsOnAPortInNetstatOutput() {
		// The rows cover another port, IPv4 and IPv6 listeners of one process, a TIME_WAIT row
		// with pid 0, a client whose remote port is 8080, and a UDP row with no state.
		String[] lines = {
				"",
				"Active Connections",
				"",
				"  Proto  Local Address          Foreign Address        State           PID",
				"  TCP    0.0.0.0:135            0.0.0.0:0              LISTENING       1234",
				"  TCP    0.0.0.0:8080           0.0.0.0:0              LISTENING       4321",
				"  TCP    [::]:8080              [::]:0                 LISTENING       4321",
				"  TCP    127.0.0.1:8080         127.0.0.1:50000        TIME_WAIT       0",
				"  TCP    127.0.0.1:50001        127.0.0.1:8080         ESTABLISHED     777",
				"  UDP    0.0.0.0:8080           *:*                                    999" };

		// Only 4321 is expected for TCP: its two listener rows yield one pid, and the TIME_WAIT
		// row and the row where 8080 is the remote port are left out.
		assertArrayEquals(new int[] { 4321 }, PidGrabberWindows.parse(PidGrabberWindows.TCP, 8080, lines));
		assertArrayEquals(new int[] { 999 }, PidGrabberWindows.parse(PidGrabberWindows.UDP, 8080, lines));
	}

	@Test
	public void findsThePidsListeningOnAllAddressesInLsofOutput() {
		String[] lines = {
				"COMMAND   PID USER   FD   TYPE DEVICE SIZE/OFF NODE NAME",
				"java     4321 root   45u  IPv6  12345      0t0  TCP *:http-alt (LISTEN)",
				"java     4321 root   46u  IPv4  12346      0t0  TCP *:8080 (LISTEN)",
				"init        0 root    7u  IPv4  12349      0t0  TCP *:8080 (LISTEN)",
				"sshd      100 root    3u  IPv4  12347      0t0  TCP 127.0.0.1:8080 (LISTEN)",
				"curl     5555 root    5u  IPv4  12348      0t0  TCP 127.0.0.1:50000->127.0.0.1:8080 (ESTABLISHED)",
				"java     4321 root   47u  IPv4  12350      0t0  UDP *:8080",
				"" };

		// 4321 appears once though three of its rows mention 8080; the Mac parser is given
		// lowercase tcp against the same uppercase listing.
		assertArrayEquals(new int[] { 4321 }, PidGrabberLinux.parse("TCP", 8080, lines));
		assertArrayEquals(new int[] { 4321 }, PidGrabberMac.parse("tcp", 8080, lines));
	}
}
