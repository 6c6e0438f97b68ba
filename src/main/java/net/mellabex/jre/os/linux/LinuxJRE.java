package net.mellabex.jre.os.linux;

import java.io.FileNotFoundException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class LinuxJRE extends AbstractJRE {

	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		// TODO linux
		return false;
	}
}
