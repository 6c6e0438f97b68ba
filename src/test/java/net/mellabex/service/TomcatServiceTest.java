/*
 * Installs a Tomcat as a system service and drives it through start, restart, stop and removal.
 * Each step is checked by whether port 8080 answers HTTP and by the init.d script and rc links
 * left behind.
 */
package net.mellabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.mellabex.CliUtils;
import net.mellabex.CommandExecutor;
import net.mellabex.service.tomcat.ITomcatService;
import net.welrovan.service.RestartService;

import org.junit.Test;

/**
 * Needs root, Debian's service and update-rc.d, and stubs/bin first on PATH (systemctl stand-in).
 */
public class TomcatServiceTest {

	private static final String NAME = "rcagent-test-tomcat";
	/**
	 * Init script the install is expected to create; the finally block uses its presence to decide
	 * on cleanup.
	 */
	private static final File SCRIPT = new File("/etc/init.d", NAME);

	@Test
	public void installsStartsRestartsStopsAndRemovesTomcatAsAService() throws Exception {
		File tomcatDir = new File("target/apache-tomcat-9.0.98").getAbsoluteFile();
		ITomcatService tomcat = ServiceUtils.getTomcatService(NAME, tomcatDir);
		try {
			assertTrue(tomcat.installService(new File(System.getProperty("java.home")), 64, 256));
			// A second install with the same name reports false instead of installing again.
			assertFalse(tomcat.installService(new File(System.getProperty("java.home")), 64, 256));

			IService service = ServiceUtils.getService(NAME);
			assertTrue(service.startService());
			assertTrue(answers(30));
			// The pid file content before restart is kept to show later that restart started a new
			// process.
			String pid = new String(Files.readAllBytes(new File(tomcatDir, "tomcat.pid").toPath()));

			RestartService.main(new String[] { NAME });
			assertTrue(answers(30));
			assertNotEquals(pid, new String(Files.readAllBytes(new File(tomcatDir, "tomcat.pid").toPath())));

			assertTrue(service.stopService());
			// One try only, since after a successful stop no answer is expected.
			assertFalse(answers(1));

			assertTrue(tomcat.removeService());
			assertFalse(SCRIPT.exists());
			// grep exits 1 when it finds no line, so 1 means no rc?.d link for the name is left.
			assertEquals(1, CommandExecutor.execute(CliUtils.createProcessBuilder("ls /etc/rc?.d | grep " + NAME), null));
		} finally {
			// Cleans up only when the script still exists, so a failed assertion midway does not
			// leave the service registered.
			if (SCRIPT.exists()) {
				CommandExecutor.execute(CliUtils.createProcessBuilder("service " + NAME + " stop; update-rc.d -f " + NAME + " remove"), null);
				SCRIPT.delete();
			}
		}
	}

	/**
	 * Any HTTP status counts as an answer; only connection failures are retried, every half
	 * second, so 30 tries wait about 15 seconds plus connect timeouts.
	 */
	private static boolean answers(int tries) throws InterruptedException {
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection();
				connection.setConnectTimeout(1000);
				connection.getResponseCode();
				return true;
			} catch (IOException e) {
				Thread.sleep(500);
			}
		}
		return false;
	}
}
