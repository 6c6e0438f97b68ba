package net.mellabex.jre;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.mellabex.CommandException;
import net.mellabex.ICommandResultListener;

public abstract class AbstractJRE implements IJRE {

	private ICommandResultListener listener = null;
	
	public AbstractJRE(){}
	
	/**
	 * @param listener the listener to set
	 */
	public void setListener(ICommandResultListener listener){
		this.listener = listener;
	}

	/**
	 * @return the listener
	 */
	public ICommandResultListener getListener(){
		return listener;
	}

	/**
	 * Starts the java binary with the class path, main class and parameters as one command of the shell.
	 */
	protected boolean spawn(File javaFile, String classPath, String mainClass, String[] parameters, String shell, String shellOption) throws FileNotFoundException, CommandException {
		
		if(!javaFile.exists())
			throw new FileNotFoundException(javaFile.getAbsolutePath());
		
		String cmd = javaFile.getAbsolutePath();
		cmd += " -cp " + classPath;
		cmd += " " + mainClass;
		
		for(String parameter : parameters)
			cmd += " " + parameter;
		
		System.err.println("SPAWN " + cmd);
		
		ProcessBuilder builder = new ProcessBuilder(shell, shellOption, cmd);
		try {
			builder.start();
			return true;
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}
}
