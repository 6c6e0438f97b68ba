/*
 * Starts a Java program using the JRE bundled under a fixed root directory, via the inherited
 * spawn.
 */
package net.mellabex.jre.os.linux;

import java.io.File;
import java.io.FileNotFoundException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class LinuxJRE extends AbstractJRE {

	private static final String DEFAULT_PATH = "/timeglobe";

	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		File dir = new File(DEFAULT_PATH);
		// A missing root raises CommandException, while a missing java binary inside it raises
		// FileNotFoundException from spawn.
		if(!dir.exists())
			throw new CommandException("timeglobe environment not exists");
		
		return spawn(new File(dir, "launch/jre/bin/java"), classPath, mainClass, parameters);
	}
}
