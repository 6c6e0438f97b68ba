/*
 * Starts a Java program with a bundled java.exe located relative to the process working directory.
 */
package net.mellabex.jre.os.windows;

import java.io.File;
import java.io.FileNotFoundException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class WindowsJRE extends AbstractJRE {
	
	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		// There is no root check here, so spawn reports an absent binary as FileNotFoundException.
		return spawn(new File("../jre8-win32/bin/java.exe"), classPath, mainClass, parameters);
	}
}
