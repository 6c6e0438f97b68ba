package net.mellabex;

import java.io.PrintWriter;

/**
 * Prints each line of a command's output to a writer.
 */
public class PrintWriterCommandResult implements ICommandResultListener {

	private PrintWriter writer;

	public PrintWriterCommandResult(PrintWriter writer) {
		this.writer = writer;
	}

	@Override
	public void onLine(String line) {
		writer.println(line);
		writer.flush();
	}
}
