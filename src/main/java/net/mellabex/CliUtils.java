package net.mellabex;

public class CliUtils {

	/**
	 * @return a builder that runs the command line through the shell
	 *         (cmd.exe /c on Windows, bash -c elsewhere), error stream merged
	 */
	public static ProcessBuilder createProcessBuilder(String commandLine) {

		ProcessBuilder builder;
		if (OperatingSystem.isWindows())
			builder = new ProcessBuilder("cmd.exe", "/c", commandLine);
		else
			builder = new ProcessBuilder("bash", "-c", commandLine);

		builder.redirectErrorStream(true);
		return builder;
	}
}
