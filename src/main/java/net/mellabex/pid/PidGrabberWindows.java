/*
 * Finds the process IDs bound to a local port for a protocol by running netstat -ano and parsing
 * its text output. lookup captures the command output into a string and passes its lines to parse,
 * which can also be called directly with prepared lines.
 */
package net.mellabex.pid;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import net.mellabex.CliUtils;
import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.PrintWriterCommandResult;

public class PidGrabberWindows {

	public static String TCP = "TCP";
	public static String UDP = "UDP";

	public static int[] lookup(String proto, int port) throws CommandException {
		
		StringWriter strwr = new StringWriter();

		// A non-zero exit code yields null rather than an empty array.
		int code = CommandExecutor.execute(CliUtils.createProcessBuilder("netstat -ano"), new PrintWriterCommandResult(
				new PrintWriter(strwr)));
		if (code == 0) {
			String buf = new String(strwr.getBuffer());
			String[] lines = buf.split(System.lineSeparator());

			return parse(proto, port, lines);
		} else
			return null;
	}

	public static int[] parse(String proto, int port, String... lines) {

		List<Integer> pidList = new ArrayList<Integer>();
		// Skips the first four lines; only later lines are parsed.
		for (int i = 4; i < lines.length; i++) {

			String token = "";
			int state = 0;

			// Collapses each run of spaces into one tab so the fields can be split: state 0 means
			// between fields and state 1 means inside one.
			for (char c : lines[i].toCharArray()) {

				if (state == 0) {

					if (c != ' ') {

						if (!token.isEmpty())
							token += "\t";

						token += c;
						state = 1;
					}
				} else if (state == 1) {

					if (c != ' ') {
						token += c;
					} else
						state = 0;

				} else
					break;
			}

			String[] args = token.split("\t");

			if (args[0].equalsIgnoreCase(proto)) {

				int localPort = Integer.parseInt(readLast(args[1].split(":")));

				if (localPort == port) {

					// The PID is the last field; zero and repeated PIDs are dropped.
					Integer pid = new Integer(readLast(args));
					if (pid.intValue() > 0 && !pidList.contains(pid))
						pidList.add(pid);
				}
			}
		}

		int[] pids = new int[pidList.size()];
		for (int i = 0; i < pidList.size(); i++)
			pids[i] = pidList.get(i).intValue();

		return pids;
	}

	private static String readLast(String[] array) {

		if (array != null && array.length > 0)
			return array[array.length - 1];

		return null;
	}
}
