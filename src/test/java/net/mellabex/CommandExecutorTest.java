/*
 * Exercises command execution end to end through the shell builder, plus operating-system
 * detection from the os.name property.
 */
package net.mellabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class CommandExecutorTest {

	@Test
	public void runsACommandLineAndCollectsItsOutputAndExitCode() throws Exception {
		StringWriter out = new StringWriter();
		// The builder merges stderr into stdout, so two reaches the same listener after one, and
		// exit 3 becomes the return value.
		int code = CommandExecutor.execute(CliUtils.createProcessBuilder("echo one; echo two >&2; exit 3"),
				new PrintWriterCommandResult(new PrintWriter(out)));

		assertEquals(3, code);
		assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), out.toString());
		// A large output with no listener must still be read to the end so the process is not left
		// blocked on a full pipe and waitFor returns 0.
		assertEquals(0, CommandExecutor.execute(CliUtils.createProcessBuilder("seq 100000"), null));
	}

	@Test(expected = CommandException.class)
	public void aProgramThatIsNotThereGivesACommandException() throws Exception {
		// A missing executable fails in start with an IOException, which execute wraps.
		CommandExecutor.execute(new ProcessBuilder("no-such-program-here"), null);
	}

	@Test
	public void tellsTheOperatingSystemFromOsName() {
		String osName = System.getProperty("os.name");
		// os.name is a JVM-wide property, so it is restored in finally before the last assertion
		// checks detection on the host, which this test expects to be Linux.
		try {
			System.setProperty("os.name", "Windows 10");
			assertEquals(OperatingSystem.Type.WINDOWS, OperatingSystem.getOperatingSystem());
			System.setProperty("os.name", "Mac OS X");
			assertEquals(OperatingSystem.Type.MAC, OperatingSystem.getOperatingSystem());
			System.setProperty("os.name", "SunOS");
			// An unrecognized name gives null rather than a default type.
			assertNull(OperatingSystem.getOperatingSystem());
		} finally {
			System.setProperty("os.name", osName);
		}
		assertEquals(OperatingSystem.Type.LINUX, OperatingSystem.getOperatingSystem());
	}
}
