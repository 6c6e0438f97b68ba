package net.mellabex;

/**
 * Thrown when a command cannot be run or its outcome cannot be read.
 */
public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandException(String message) {
		super(message);
	}

	public CommandException(Throwable cause) {
		super(cause);
	}
}
