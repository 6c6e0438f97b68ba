/*
 * Parses socket listing lines into the ids of processes listening on a wildcard address for the
 * given protocol.
 */
package net.mellabex.pid;

import java.util.ArrayList;
import java.util.List;

public class PidGrabberMac {

	public static int[] parse(String proto, int port, String... lines) {

		List<Integer> pidList = new ArrayList<Integer>();
		// The first line is a header and is skipped.
		for (int i = 1; i < lines.length; i++) {

			String token = "";
			int state = 0;

			// Each run of spaces ends a column, and the columns are joined with tabs for the split
			// below.
			for (char c : lines[i].toCharArray()) {

				if (state == 0) {

					if (c != ' ') {

						if (!token.isEmpty())
							token += "\t";

						token += c;
						state = 1;
					}
				} else if (state == 1) {

					if (c != ' ')
						token += c;
					else
						state = 0;

				} else
					break;
			}

			String[] args = token.split("\t");

			// A row needs at least ten columns; for example, columns 7 to 9 of UDP, *:53, (LISTEN)
			// match proto "udp".
			if (args.length > 9 && args[7].equalsIgnoreCase(proto) && args[9].equals("(LISTEN)") && args[8].startsWith("*")) {

				Integer pid = new Integer(args[1]);
				// Keeps each positive id once, in first-seen order.
				if (pid.intValue() > 0 && !pidList.contains(pid))
					pidList.add(pid);
			}
		}

		int[] pids = new int[pidList.size()];
		for (int i = 0; i < pidList.size(); i++)
			pids[i] = pidList.get(i).intValue();

		return pids;
	}
}
