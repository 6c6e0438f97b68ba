package net.mellabex.jre;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.nio.file.Files;

import net.mellabex.CommandException;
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
	public void spawnsAClassInTheTimeglobeJre() throws Exception {
		TimeglobeStandIn.install();
		File out = new File(folder.getRoot(), "out.txt");

		assertTrue(JREUtils.getJRE().spawnJRE(new File("target/classes").getAbsolutePath(), "sandbox.CliSandbox",
				new String[] { ">", out.getAbsolutePath() }));

		for (int i = 0; i < 100 && out.length() == 0; i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(out.toPath())).startsWith("/"));
	}

	@Test(expected = CommandException.class)
	public void failsWithoutTheTimeglobeEnvironment() throws Exception {
		TimeglobeStandIn.remove();
		assumeFalse(Files.exists(TimeglobeStandIn.TIMEGLOBE));

		JREUtils.getJRE().spawnJRE("classes", "Main", new String[0]);
	}
}
