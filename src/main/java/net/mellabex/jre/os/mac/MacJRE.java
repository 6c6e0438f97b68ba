/*
 * Starts a Java program using a bundled JRE, choosing its root from two fixed directories before
 * handing off to the inherited spawn.
 */
package net.mellabex.jre.os.mac;

import java.io.File;
import java.io.FileNotFoundException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class MacJRE extends AbstractJRE {
	
	private static final String DEFAULT_PATH = "/timeglobe";
	private static final String MAC_SPECIAL_PATH = "/Users/Shared/timeglobe";

	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		File defaultFile = new File(DEFAULT_PATH);
		File macSpecialFile = new File(MAC_SPECIAL_PATH);
		
		File dir;
		// The shared-users root is preferred when both exist; if neither exists, a
		// CommandException is raised.
		if(macSpecialFile.exists()){
			dir = macSpecialFile;
		}else if(defaultFile.exists()){
			dir = defaultFile;
		}else{
			throw new CommandException("timeglobe environment not exists");
		}
		
		// With only the default root present, this yields /timeglobe/launch/jre/bin/java.
		String path = dir.getAbsolutePath();
		path += "/launch";
		path += "/jre/bin/java";
		
		return spawn(new File(path), classPath, mainClass, parameters);
	}
}
