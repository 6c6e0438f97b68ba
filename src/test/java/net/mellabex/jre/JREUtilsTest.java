package net.mellabex.jre;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mellabex.CommandException;
import net.mellabex.ICommandResultListener;
import net.welrovan.service.timeglobe.TimeglobeStandIn;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JREUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@AfterClass
	public static void removeStandIn() throws Exception {
		TimeglobeStandIn.remove();
	}

	@Test
	public void spawnsAClassInTheTimeglobeJreAndHandsOnItsOutput() throws Exception {
		TimeglobeStandIn.install();
		/* a class path that the shell would split */
		File classes = Files.createSymbolicLink(new File(folder.getRoot(), "my classes (1)").toPath(),
				new File("target/classes").getAbsoluteFile().toPath()).toFile();
		// A thread-safe list, because the listener may be called from a thread other than the
		// test's.
		final List<String> lines = new CopyOnWriteArrayList<String>();
		AbstractJRE jre = (AbstractJRE) JREUtils.getJRE();
		jre.setListener(new ICommandResultListener() {
			@Override
			public void onLine(String line) {
				lines.add(line);
			}
		});

		// The argument holds a space and a semicolon as well; the check below only needs the first
		// output line, expected to be an absolute path.
		assertTrue(jre.spawnJRE(classes.getPath(), "sandbox.CliSandbox", new String[] { "a b;c" }));

		// Output may arrive after spawnJRE returns, so the test polls for up to about ten seconds
		// (100 times 100 ms).
		for (int i = 0; i < 100 && lines.isEmpty(); i++)
			Thread.sleep(100);
		// The list is the failure message so the received lines show up when the check fails.
		assertTrue(lines.toString(), !lines.isEmpty() && lines.get(0).startsWith("/"));
	}

	@Test(expected = CommandException.class)
	public void failsWithoutTheTimeglobeEnvironment() throws Exception {
		TimeglobeStandIn.remove();
		assumeFalse(Files.exists(TimeglobeStandIn.TIMEGLOBE));

		JREUtils.getJRE().spawnJRE("classes", "Main", new String[0]);
	}
}
