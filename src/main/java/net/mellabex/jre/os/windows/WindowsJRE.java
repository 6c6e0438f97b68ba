package net.mellabex.jre.os.windows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class WindowsJRE extends AbstractJRE {
	
	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		File javaFile = new File("../jre8-win32/bin/java.exe");
		if(!javaFile.exists())
			throw new FileNotFoundException(javaFile.getAbsolutePath());
		
		String cmd = javaFile.getAbsolutePath();
		cmd += " -cp " + classPath;
		cmd += " " + mainClass;
		
		for(String parameter : parameters)
			cmd += " " + parameter;
		
		System.err.println("SPAWN " + cmd);
		
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
		try {
			builder.start();
			return true;
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}
}
