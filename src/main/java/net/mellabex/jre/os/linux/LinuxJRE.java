package net.mellabex.jre.os.linux;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.mellabex.CommandException;
import net.mellabex.jre.AbstractJRE;

public class LinuxJRE extends AbstractJRE {

	private static final String DEFAULT_PATH = "/timeglobe";

	@Override
	public boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		File dir = new File(DEFAULT_PATH);
		if(!dir.exists())
			throw new CommandException("timeglobe environment not exists");
		
		File javaFile = new File(dir, "launch/jre/bin/java");
		if(!javaFile.exists())
			throw new FileNotFoundException(javaFile.getAbsolutePath());
		
		String cmd = javaFile.getAbsolutePath();
		cmd += " -cp " + classPath;
		cmd += " " + mainClass;
		
		for(String parameter : parameters)
			cmd += " " + parameter;
		
		System.err.println("SPAWN " + cmd);
		
		ProcessBuilder builder = new ProcessBuilder("bash", "-c", cmd);
		try {
			builder.start();
			return true;
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}
}
