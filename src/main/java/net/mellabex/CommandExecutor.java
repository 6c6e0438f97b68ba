package net.mellabex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandExecutor {

	/**
	 * Starts the process, hands each line of its output to the listener (when
	 * there is one) and waits for its end.
	 * 
	 * @return the exit code
	 */
	public static int execute(ProcessBuilder builder, ICommandResultListener listener) throws CommandException {

		try {
			return execute(builder.start(), listener);
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Hands each line of the started process's output to the listener (when
	 * there is one) and waits for its end.
	 * 
	 * @return the exit code
	 */
	public static int execute(Process process, ICommandResultListener listener) throws CommandException {

		try {
			// Read every line to the end before waiting, even with no listener. A process whose
			// output pipe fills up blocks, so waiting first could hang on long output. Bytes are
			// decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (listener != null)
						listener.onLine(line);
				}
			} finally {
				reader.close();
			}
			// The output is already at its end here, so this only collects the exit code.
			return process.waitFor();
		} catch (IOException e) {
			throw new CommandException(e);
		} catch (InterruptedException e) {
			throw new CommandException(e);
		}
	}
}
