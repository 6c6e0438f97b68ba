package net.mellabex;

/**
 * Receives the output of a command, line by line.
 */
public interface ICommandResultListener {

	void onLine(String line);
}
